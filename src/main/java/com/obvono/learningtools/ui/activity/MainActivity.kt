/*
 * Startup activity that authenticates the user, initializes the account and then routes to feature
 * screens. Work starts in onResume, which checks connectivity and asks the AuthClient for stored
 * accounts. The listener callbacks are moved onto the UI thread and end in onAuthSuccessful, or in
 * the sign-in, register or anonymous-creation paths. Credentials are persisted, then
 * userInitializer reports back through event-bus events, which lead to push-token registration, an
 * optional user sync, subject loading and a one-time question-of-the-day prompt. Screen-name
 * strings from NavigationEvent or from a new intent's "targetName" extra are resolved through
 * TARGET_ACTIVITY_MAP. Flags such as anonCreateAttempted, routeToRegister, needToRetry and the
 * pending credentials carry state between these asynchronous steps.
 */
package com.obvono.learningtools.ui.activity

import android.accounts.AccountManager
import android.app.ActivityOptions
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import butterknife.ButterKnife

import com.obvono.common.services.VTGooglePlayServicesChecker
import com.obvono.common.services.VtPushNotificationManager
import com.obvono.common.ui.activity.VtAccountAuthenticatorActivity
import com.obvono.learningtools.LearningToolsApplication
import com.obvono.learningtools.mcat.R

import io.branch.referral.Branch
import io.branch.referral.BranchError

import javax.inject.Inject

import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import unnamed.AccountAuthClient
import unnamed.AccountUser
import unnamed.ActivityModule
import unnamed.AnalyticsKeys
import unnamed.AppConfig
import unnamed.AppPreferences
import unnamed.AuthClient
import unnamed.ConnectivityUtil
import unnamed.DeviceInfo
import unnamed.ErrorLogger
import org.greenrobot.eventbus.EventBus
import unnamed.FindTutorEvent
import unnamed.NavigationEvent
import unnamed.RequestOwner
import unnamed.SessionHolder
import unnamed.SubjectService
import unnamed.SyncManager
import unnamed.SyncState
import unnamed.UserInitializer
import unnamed.VtCallback
import unnamed.VtErrorStatus

/**
 * Implements AuthClient.Listener so that authClient's account callbacks land here. Implements
 * RequestOwner so that it can pass itself to userInitializer.establishUser and
 * subjectService.loadSubjects, and later use isFor(this) to ignore subject results meant for other
 * screens.
 */
class MainActivity : VTActivity(), AuthClient.Listener, RequestOwner {

    @Inject
    lateinit var userDataSync: SyncManager<AccountUser>

    /**
     * Built in onCreate, added to userDataSync there and removed in onDestroy, so the same
     * instance must be kept for removal.
     */
    var userSyncListener: SyncManager.Listener<AccountUser>? = null

    @Inject
    lateinit var userInitializer: UserInitializer

    @Inject
    lateinit var subjectService: SubjectService

    @Inject
    lateinit var eventBus: EventBus

    @Inject
    lateinit var sharedPref: AppPreferences

    @Inject
    lateinit var vtGooglePlayServicesCheckerManager: VTGooglePlayServicesChecker

    @Inject
    lateinit var vtPushNotificationManager: VtPushNotificationManager

    /**
     * These three are set together only when a newly created guest is sent to the register form.
     * continuePendingAuth replays them only when all three are non-null, and clears them
     * afterwards.
     */
    private var pendingUserId: Long? = null
    private var pendingAuthToken: String? = null
    private var pendingRegister: Boolean? = null

    private lateinit var authClient: AuthClient
    /**
     * The same state object is handed to userDataSync.configure on every continueSetup call.
     */
    private val userSyncState = SyncState()

    // Flags and Modal References
    private var routeToRegister = false
    /**
     * Set just before createAnonymousAccount, so anonymous creation is tried at most once until a
     * user is signed in. When set, a later "no account" result shows an error instead of retrying,
     * and a found guest is treated as the one just created.
     */
    private var anonCreateAttempted = false
    /**
     * Read once in onCreate from the "shouldNotCreateAnonymousUser" extra; when true, a missing
     * account goes straight to the sign-in form.
     */
    private var skipAnonymousCreation = false
    /**
     * Set when setup first opens the Find Tutor screen, so a later setup of this activity (after
     * re-authorisation or another user's sign-in) does not open it again over the screens in use.
     */
    private var findTutorOpened = false
    private var noConnectionDialog: AlertDialog? = null
    /**
     * Starts true from onCreate so that the first onResume authenticates. It stays true while
     * offline so that returning to the activity tries again, and is cleared once connected.
     */
    private var needToRetry = false
    /**
     * Assigned by the UserInitializer.SuccessEvent handler and read in continueSetup, so
     * continueSetup may only run after that event has arrived.
     */
    private lateinit var userInitializedEvent: UserInitializer.SuccessEvent

    companion object {
        /**
         * Keys are the screen names carried by NavigationEvent and by the "targetName" extra. A
         * name missing from the map makes launchActivity and onNewIntent return without starting
         * anything. "ExitApp" and "SignInAnotherUser" are handled before the map is consulted.
         */
        val TARGET_ACTIVITY_MAP: MutableMap<String, Class<*>> = HashMap()

        init {
            TARGET_ACTIVITY_MAP["DiagnosticTest"] = DiagnosticTestListDrawerActivity::class.java
            TARGET_ACTIVITY_MAP["PracticeTest"] = PracticeTestListDrawerActivity::class.java
            TARGET_ACTIVITY_MAP["TestTaken"] = TestTakenActivity::class.java
            TARGET_ACTIVITY_MAP["LearnByConcept"] = LearnConceptListDrawerActivity::class.java
            TARGET_ACTIVITY_MAP["FlashcardByConcept"] = FlashcardConceptListDrawerActivity::class.java
            TARGET_ACTIVITY_MAP["FlashcardMaker"] = FlashcardMakerDrawerActivity::class.java
            TARGET_ACTIVITY_MAP["FindTutor"] = FindTutorDrawerActivity::class.java
        }
    }

    override fun onAccountCreated(accountName: String, accountType: String) {
        // Checking accounts again with the new account name should produce a found-guest or
        // found-registered callback, or onNoAccountFound if the account still is not seen.
        runOnUiThread {
            ErrorLogger.d("Account created: %s! check for accounts again...", accountName)
            authClient.checkAccounts(false, accountName)
        }
    }

    override fun onError(errMessage: String) {
        ErrorLogger.d("AuthListener:onError: %s", errMessage)
        runOnUiThread { showAuthError(errMessage) }
    }

    override fun onAuthCancelled() {
        ErrorLogger.d("AuthListener:onAuthCancelled: finish activity")
        // When a guest was just created and sent to the register form, cancelling that form still
        // signs in with the stored guest credentials. Otherwise cancelling only logs.
        runOnUiThread { continuePendingAuth() }
    }

    private fun continuePendingAuth() {
        if (pendingUserId != null && pendingAuthToken != null && pendingRegister != null) {
            ErrorLogger.d("we are returning from first anon user register prompt - continue with auth success")
            // The pending values are read before they are cleared, so the sign-in uses them, and a
            // second cancel finds them null and does nothing.
            onAuthSuccessful(pendingUserId!!, pendingAuthToken!!, pendingRegister!!)
            pendingUserId = null
            pendingAuthToken = null
            pendingRegister = null
        } else {
            ErrorLogger.d("auth cancel, not pending first anon user register prompt, just finish")
        }
    }

    private fun showAuthError(errMessage: String) {
        hideProgress()
        DeviceInfo.showAlert(this, getString(R.string.app_name), errMessage, true)
    }

    override fun onNoAccountFound() {
        runOnUiThread { handleNoAccount() }
    }

    private fun onGuestAccountFound(userId: Long, authToken: String, register: Boolean) {
        hideProgress()
        // With anonCreateAttempted set, the guest found here was created by this activity, so it
        // is offered the register form first. Sign-in is deferred until the form is cancelled.
        // routeToRegister makes onResume leave control to the auth listener when the form returns.
        if (anonCreateAttempted) {
            ErrorLogger.d("found guest account that we just created, route to register with return as current link")
            routeToRegister = true
            // set the pending values, wait for authform to return, then do authSuccess
            pendingUserId = userId
            pendingAuthToken = authToken
            pendingRegister = register
            authClient.showAuthForm(userId, VtAccountAuthenticatorActivity.Mode.REGISTER, true,
                getString(R.string.trademark_disclaimer_blurb))
        } else {
            // simply register with the guest account that was previously created
            onAuthSuccessful(userId, authToken, register)
        }
    }

    override fun onFoundGuestUserAccount(userId: Long, authToken: String, register: Boolean) {
        ErrorLogger.d("onFoundGuestUserAccount! setting auth token...")
        runOnUiThread { onGuestAccountFound(userId, authToken, register) }
    }

    /**
     * Registered accounts skip any form and go directly to onAuthSuccessful.
     */
    private fun onRegisteredAccountFound(userId: Long, authToken: String, register: Boolean) {
        hideProgress()
        // set up the HTTP client with the auth token and continue
        onAuthSuccessful(userId, authToken, register)
    }

    override fun onFoundRegisteredUserAccount(userId: Long, authToken: String, register: Boolean) {
        ErrorLogger.d("onFoundRegisteredUserAccount! setting auth token...")
        runOnUiThread { onRegisteredAccountFound(userId, authToken, register) }
    }

    private fun handleNoAccount() {
        // when signaled not to create an anonymous user, just show the signin form
        if (skipAnonymousCreation) {
            ErrorLogger.d("No account exists... signaled to not create anonymous account, show signin.")
            hideProgress()
            authClient.showAuthForm(null, VtAccountAuthenticatorActivity.Mode.SIGNIN, true,
                getString(R.string.trademark_disclaimer_blurb))
        } else {
            ErrorLogger.d("Conditionally create anonymous...")
            // First pass: flag the attempt, show progress and create an anonymous account. Its
            // onAccountCreated callback re-checks accounts. If that check again reports no
            // account, this branch sees the flag set and shows the "unable to create" alert
            // instead of looping.
            if (!anonCreateAttempted) {
                showProgress(R.string.progress_auth_create_anon)
                anonCreateAttempted = true
                authClient.createAnonymousAccount()
            } else {
                ErrorLogger.e("Failed to create an anonymous account!")
                hideProgress()
                DeviceInfo.showAlert(this, getString(R.string.app_name),
                    getString(R.string.error_unable_create_anon), true)
            }
        }
    }

    private fun onBranchInit(params: JSONObject?, error: BranchError?) {
        // Branch results only produce log entries; neither a missing parameter set nor an init
        // error changes the flow.
        if (error == null) {
            if (params == null) {
                ErrorLogger.e("(Branch) Empty parameter set")
            }
        } else {
            ErrorLogger.e("(Branch) Init failed %s", error.message)
        }
    }

    private fun onQotdDeclined(dialog: DialogInterface) {
        dialog.cancel()
        runOnUiThread { disableNotifications() }
    }

    /**
     * Records the choice in analytics, stores notifications as disallowed, then copies the stored
     * settings into the application's session settings through syncQotdSettings.
     */
    private fun disableNotifications() {
        showProgress(R.string.progress_loading)
        analytics.track(AnalyticsKeys.Builder().source(AnalyticsKeys.Source.DrawerMenu)
            .category(AnalyticsKeys.Category.Info)
            .action(AnalyticsKeys.Action.Notification)
            .put(AnalyticsKeys.Key.Value, "Notifications not allowed")
            .build())
        sharedPref.setNotificationsAllowed(false)
        AppPreferences.syncQotdSettings(sharedPref, LearningToolsApplication.instance
            .getQotdNotifications())
        hideProgress()
    }

    private fun onQotdAllowed(dialog: DialogInterface) {
        dialog.cancel()
        runOnUiThread { enableNotifications() }
    }

    /**
     * Mirror of disableNotifications with the allowed value; both run only from the buttons of the
     * question-of-the-day prompt.
     */
    private fun enableNotifications() {
        showProgress(R.string.progress_loading)
        analytics.track(AnalyticsKeys.Builder().source(AnalyticsKeys.Source.DrawerMenu)
            .category(AnalyticsKeys.Category.Info)
            .action(AnalyticsKeys.Action.Notification)
            .put(AnalyticsKeys.Key.Value, "Notifications allowed")
            .build())
        sharedPref.setNotificationsAllowed(true)
        AppPreferences.syncQotdSettings(sharedPref, LearningToolsApplication.instance
            .getQotdNotifications())
        hideProgress()
    }

    private fun exitApp(dialog: DialogInterface) {
        dialog.cancel()
        finish()
    }

    /**
     * Closes the dialog and retries after 500 ms. launchActivity hides this progress and checks
     * connectivity again, so if the device is still offline the same dialog is shown again.
     */
    private fun retryNetwork(activity: String, dialog: DialogInterface) {
        showProgress(R.string.progress_retry_network)
        dialog.cancel()
        Handler().postDelayed({ retryActivityLaunch(activity) }, 500L)
    }

    private fun retryActivityLaunch(activity: String) {
        launchActivity(activity)
    }

    /**
     * Opens system settings in a new task. The retry still fires 500 ms later whether or not the
     * user has changed anything, and launchActivity checks connectivity again at that moment.
     */
    private fun openSettingsAndRetry(activity: String, dialog: DialogInterface) {
        val intent = Intent(Settings.ACTION_SETTINGS).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
        showProgress(R.string.progress_retry_network)
        dialog.cancel()
        Handler().postDelayed({ retryAfterSettings(activity) }, 500L)
    }

    private fun retryAfterSettings(activity: String) {
        launchActivity(activity)
    }


    private fun checkConnectivityAndAuth() {
        // Offline: needToRetry stays true so the next onResume dismisses this dialog and tries
        // authentication again.
        if (ConnectivityUtil.isConnected()) {
            // Connectivity is good, attempt authentication
            needToRetry = false
            authenticateUser()
        } else {
            // No internet: remember to retry on resume and show the connectivity dialog
            needToRetry = true
            noConnectionDialog = ConnectivityUtil.showNoConnectionDialog(this, true)
        }
    }

    /**
     * Runs when the server reports the user unauthorized. A guest gets its token invalidated and
     * the full account check rerun. A registered user is shown the sign-in form. With no current
     * user, every account of the auth client's type is removed and the activity finishes.
     */
    private fun reauthorizeCurrentUser() {
        val user = SessionHolder.getCurrentUser()
        if (user != null) {
            if (user.isGuest()) {
                authClient.invalidateAuthToken(sharedPref.getAuthToken())
                checkConnectivityAndAuth()
            } else {
                authClient.showAuthForm(null, VtAccountAuthenticatorActivity.Mode.SIGNIN, true,
                    getString(R.string.trademark_disclaimer_blurb))
            }
        } else {
            ErrorLogger.w("Attempting to re-authorize, but no current user.  Remove all VT accounts. Close app.")
            removeAllVtAccounts()
            finish()
        }
    }

    /**
     * Persists the user id, token and registered flag, sets the network token and the session
     * user, then asks userInitializer to establish the user. The result comes back as a
     * UserInitializer SuccessEvent or ErrorEvent on the event bus, not as a return value.
     */
    private fun onAuthSuccessful(userId: Long, authToken: String, register: Boolean) {
        ErrorLogger.d("authSuccessful: set auth token and establish user")
        sharedPref.setUserId(userId)
        sharedPref.setAuthToken(authToken)
        sharedPref.setRegistered(register)
        AppConfig.setAuthToken(authToken, register)
        SessionHolder.setUserId(userId)
        SessionHolder.setCurrentUser(AccountUser().apply { id = userId; guest = !register })
        // The new guest's round trip through the register form is over: a later check of the
        // accounts (after re-authorisation) starts afresh.
        routeToRegister = false
        anonCreateAttempted = false
        showProgress(R.string.progress_user_initialize)
        userInitializer.establishUser(SessionHolder.getUserId(), this)
    }


    private fun loadSubjects() {
        subjectService.loadSubjects(this)
    }

    private fun promptForQotdOrSync() {
        // The shown flag is stored before the dialog appears, so the prompt is offered once. Later
        // runs only push the stored settings into the session settings.
        if (!sharedPref.isQotdPromptShown()) {
            sharedPref.setQotdPromptShown(true)
            showQotdPrompt()
        } else {
            AppPreferences.syncQotdSettings(sharedPref, LearningToolsApplication.instance
                .getQotdNotifications())
        }
    }

    private fun removeAllVtAccounts() {
        val accountManager = AccountManager.get(this)
        // Uses the same account type string that onCreate passes to AccountAuthClient, so it
        // removes exactly the accounts this auth client manages.
        val vtAccounts = accountManager.getAccountsByType("com.obvono.mobile")

        for (i in vtAccounts.indices) {
            ErrorLogger.d("removeAccountExplicitly")
            accountManager.removeAccountExplicitly(vtAccounts[i])
        }
    }

    /**
     * The dialog cannot be cancelled, so it closes only through allow or decline, and each of
     * these stores a notification choice. The message goes into the wrap_text layout instead of
     * setMessage.
     */
    private fun showQotdPrompt() {
        val builder = DeviceInfo.alertBuilder(this)
        builder.setTitle(R.string.title_dialog_qotd_prompt)
        builder.setCancelable(false)
        builder.setPositiveButton(getString(R.string.button_qotd_allow)) { dialog, _ ->
            onQotdAllowed(dialog)
        }
        builder.setNegativeButton(getString(R.string.button_qotd_decline)) { dialog, _ ->
            onQotdDeclined(dialog)
        }

        val dialog = builder.create()
        val alertLayout = dialog.layoutInflater.inflate(R.layout.dialog_wrap_text, null)
        val wrapTextView = alertLayout.findViewById<TextView>(R.id.wrap_text)
        wrapTextView.text = getString(R.string.dialog_qotd_prompt)

        dialog.setView(alertLayout)
        dialog.show()
    }

    private fun launchActivity(target: String) {
        // Hides any retry progress first. Online, it starts the mapped screen with
        // launchFromDrawer set to true. Offline, it shows a non-cancelable dialog whose exit,
        // retry and settings buttons lead back here through the retry helpers.
        hideProgress()
        if (ConnectivityUtil.isConnected()) {
            val targetClass = TARGET_ACTIVITY_MAP[target] ?: return
            val intent = Intent(this, targetClass).apply {
                putExtra("launchFromDrawer", true)
            }
            startActivity(intent)
        } else {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(getString(R.string.title_connectivity))
            builder.setCancelable(false)
            builder
                .setNegativeButton(
                    R.string.button_exit_app
                ) { dialog, _ ->
                    exitApp(dialog)
                }
                .setNeutralButton(R.string.button_retry) { dialog, _ ->
                    retryNetwork(target, dialog)
                }
                .setPositiveButton(R.string.button_settings) { dialog, _ ->
                    openSettingsAndRetry(target, dialog)
                }

            val dialog = builder.create()

            val alertLayout =
                dialog.layoutInflater.inflate(R.layout.dialog_wrap_text, null)
            val wrapTextView = alertLayout.findViewById<TextView>(R.id.wrap_text)
            wrapTextView.text = getString(R.string.no_network)

            dialog.setView(alertLayout)
            dialog.show()
        }
    }

    private fun unregisterPreviousTokenAndRegisterCurrentToken() {
        // The work runs in lifecycleScope, so it is tied to this activity's lifecycle. The current
        // token is registered whether unregistering the previous one succeeds or fails.
        lifecycleScope.launch {
            vtPushNotificationManager.unregisterToken(packageName,
                object : VtCallback<Boolean>() {
                    override fun onVtSuccess(unregisterTokenResult: Boolean) {
                        ErrorLogger.e("SNS: unregister Success! now register current")
                        vtPushNotificationManager.registerToken { _, _ -> ErrorLogger.e("SNS: Register Success") }
                    }

                    override fun onVtError(vtErrorStatus: VtErrorStatus?) {
                        ErrorLogger.e("SNS: unregister error, register current")
                        vtPushNotificationManager.registerToken { _, _ -> ErrorLogger.e("SNS: Register Success") }
                    }
                })
        }
    }

    private fun openFindTutor() {
        // The FindTutorEvent is posted before the Find Tutor screen starts.
        eventBus.post(FindTutorEvent())
        startActivity(Intent(this, FindTutorDrawerActivity::class.java))
    }

    /**
     * Opens the Find Tutor screen on the first run only. Configures the sync with the user from
     * the stored success event and passes 3600L to isSyncRequired. If a sync runs, its listener's
     * onComplete calls loadSubjects, so both branches reach subject loading. Sync errors show an
     * alert, and an unauthorized result leads to reauthorization.
     */
    private fun continueSetup() {
        if (!findTutorOpened) {
            findTutorOpened = true
            openFindTutor()
        }
        userDataSync.configure(userSyncState, userInitializedEvent.user)
        if (userDataSync.isSyncRequired(3600L)) {
            ErrorLogger.d("user sync required...")
            showProgress(R.string.progress_sync_user)
            userDataSync.sync()
        } else {
            ErrorLogger.d("No user sync required, continue with chain of setup")
            loadSubjects()
        }
    }

    private fun authenticateUser() {
        showProgress(R.string.progress_auth_user)
        // checkAccounts(false, null) answers through the listener callbacks above. A
        // SecurityException from account access is shown with its message formatted into the
        // friendly text, and the flow stops there.
        try {
            authClient.checkAccounts(false, null)
        } catch (se: SecurityException) {
            hideProgress()
            DeviceInfo.showAlert(this, getString(R.string.app_name),
                String.format(getString(
                    R.string.auth_security_exception_friendly_message), se.message),
                true)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(navigationEvent: NavigationEvent) {
        // Delivered on the main thread because of ThreadMode.MAIN. Names other than the two
        // special ones go to launchActivity, which ignores names not found in the map.
        val nextActivityName = navigationEvent.targetName

        when (nextActivityName) {
            "ExitApp" -> {
                finish()
            }
            "SignInAnotherUser" -> {
                authClient.showAuthForm(null, VtAccountAuthenticatorActivity.Mode.SIGNIN, true,
                    getString(R.string.trademark_disclaimer_blurb))
            }
            else -> {
                // Default action: attempt to launch the requested activity
                launchActivity(nextActivityName)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 205: play services resolution request
        if (requestCode == 205) {
            // The callback carries out the steps the SuccessEvent handler deferred while the Play
            // services resolution was pending: push-token registration and continueSetup.
            vtGooglePlayServicesCheckerManager.onActivityResult(this, resultCode, data) {
                unregisterPreviousTokenAndRegisterCurrentToken()
                continueSetup()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        ButterKnife.bind(this)
        // get the dependency graph and inject this activity
        LearningToolsApplication.instance
            .getComponent()
            .createActivityComponent(ActivityModule(this))
            .inject(this)

        skipAnonymousCreation = intent
            .getBooleanExtra("shouldNotCreateAnonymousUser", false)

        eventBus.register(this) // Subscribe to global event bus for any event

        userSyncListener = object : SyncManager.Listener<AccountUser> {
            override fun onUnauthorized() {
                runOnUiThread {
                    ErrorLogger.d("user sync finished because unauthorized!")
                    hideProgress()
                    reauthorizeCurrentUser()
                }
            }

            override fun onProgress(messageId: Int) {
                runOnUiThread { showProgress(messageId) }
            }

            override fun onSyncComplete(user: AccountUser) {
                runOnUiThread {
                    ErrorLogger.d("user sync complete!")
                    loadSubjects()
                }
            }

            override fun onSyncError(user: AccountUser, errMessage: String) {
                runOnUiThread {
                    ErrorLogger.d("user sync error! message: %s", errMessage)
                    hideProgress()
                    DeviceInfo.showAlert(this@MainActivity, getString(R.string.app_name), errMessage, true)
                }
            }
        }

        userDataSync.addListener(userSyncListener)

        // set up the auth client for VT accounts
        authClient = AccountAuthClient(this, "com.obvono.mobile")
        authClient.setListener(this)
        // This ensures the first onResume after creation starts authentication even before a
        // session user is checked.
        needToRetry = true
    }

    override fun onDestroy() {
        // Removing the listener and unsubscribing stop sync and bus callbacks from reaching a
        // destroyed activity.
        userDataSync.removeListener(userSyncListener)
        eventBus.unregister(this)
        noConnectionDialog = null
        super.onDestroy()
    }

    override fun onNewIntent(newIntent: Intent) {
        super.onNewIntent(newIntent)
        // Replacing the stored intent means later reads of intent, such as intent.data in onStart,
        // see the new one.
        setIntent(newIntent)

        val targetActivity = newIntent.getStringExtra("targetName")
        if (targetActivity != null) {
            val targetClass = TARGET_ACTIVITY_MAP[targetActivity] ?: return
            val targetIntent = Intent(this, targetClass)
            // All extras, including targetName, are copied to the target screen, which opens with
            // a slide-in custom animation.
            newIntent.extras?.let { targetIntent.putExtras(it) }
            startActivity(targetIntent, ActivityOptions
                .makeCustomAnimation(this, R.anim.enter_from_right,
                    R.anim.exit_to_left).toBundle())
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs only when a retry is pending or no session user exists. For example, coming back
        // from settings after going offline sees needToRetry set to true, dismisses the old
        // no-connection dialog and checks again.
        if (LearningToolsApplication.instance != null &&
            (needToRetry || SessionHolder.getCurrentUser() == null)) {
            ErrorLogger.d("Attempt reauthorize user with needToRetry of %b and getUser is %s",
                needToRetry,
                if (SessionHolder.getCurrentUser() == null) "<null>" else "not null")
            // dismiss the dialog if visible and not already dismissed
            if (noConnectionDialog != null && noConnectionDialog?.isShowing == true) {
                noConnectionDialog?.dismiss()
            }
            noConnectionDialog = null
            // Returning from the register form for a new guest must not restart authentication.
            // The auth listener's cancel or success callbacks decide what happens next.
            if (routeToRegister) {
                ErrorLogger.d("Back from onboarding, let authclient listener control what happen next")
            } else {
                checkConnectivityAndAuth()
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Init Branch event listener.
        Branch.getInstance()
            .initSession({ params, error -> onBranchInit(params, error) }, intent.data, this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserInitializer.SuccessEvent) {
        // SUCCESS registers the push token at once and continues.
        // PENDING_PLAY_SERVICES_USER_RESOLUTION defers both steps to onActivityResult. Any other
        // result continues setup without push registration.
        userInitializedEvent = event
        val playServicesResult = vtGooglePlayServicesCheckerManager.check(this)
        if (playServicesResult == VTGooglePlayServicesChecker.Result.SUCCESS) {
            // Play services are available: register the push token
            unregisterPreviousTokenAndRegisterCurrentToken()
        }

        if (playServicesResult != VTGooglePlayServicesChecker.Result.PENDING_PLAY_SERVICES_USER_RESOLUTION) {
            // We can continue our chain of user creation since there is nothing pending, otherwise onActivityResult() will do it
            //after it gets the play services resolution result.
            continueSetup()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(errorEvent: UserInitializer.ErrorEvent) {
        hideProgress()
        // Any other error code only shows its message and leaves the user where they are.
        if (errorEvent.code == UserInitializer.UNAUTHORIZED) {
            //try to reauthorize the user because they were unauthorized
            reauthorizeCurrentUser()
        } else {
            DeviceInfo.showAlert(this, getString(R.string.app_name), errorEvent.message, true)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SubjectService.SuccessEvent) {
        // allow success results only if they were for us and not some other activity
        if (event.isFor(this)) {
            hideProgress()
            // we will launch qotd, but only set the enabled flag if subjects exist
            sharedPref.setPromoEnabledSubjectsExist(event.subjects.size > 0)
            ErrorLogger.d("sharedPref.getPromoEnabledSubjectsExist: %s",
                sharedPref.getPromoEnabledSubjectsExist())
            // show qotd the first time, remember whether can exists qotd subjects
            promptForQotdOrSync()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(errorEvent: SubjectService.ErrorEvent) {
        // Errors from subject loads started by other owners are ignored, so this screen does not
        // show their alerts.
        if (errorEvent.isFor(this)) {
            hideProgress()
            DeviceInfo.showAlert(this, getString(R.string.app_name), errorEvent.message, true)
        }
    }
}
