/*
 * Shows the registration form during onboarding, checks its input, and hands valid data to an
 * injected RegisterService, which calls back through the RegisterView methods. onCreateView binds
 * the views, restores any saved field text, and wires the keyboard action, the links and the
 * register button to submitRegistration. onDestroyView saves the text of the four fields under the
 * same keys that onCreateView restores. Service callbacks are run on the UI thread. A success
 * result is packed into an Intent and passed to the host activity as a login or an account
 * upgrade.
 */
package unnamed

import android.accounts.AccountManager
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.Patterns
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.obvono.common.ui.activity.VtAccountAuthenticatorActivity
import com.obvono.common.ui.view.EditTextValidate
import com.obvono.learningtools.LearningToolsApplication
import com.obvono.learningtools.mcat.R
import com.obvono.learningtools.ui.activity.OnboardActivity

import javax.inject.Inject

/**
 * The fragment is its own RegisterView, so the service reports progress, errors and results
 * straight back to it.
 */
class RegisterFragment : BaseFragment(), RegisterView {

    /**
     * This is the host activity cast once in onCreateView. It is null when the fragment has no
     * activity, and it supplies the disclaimer text, the guest permission and the existing user
     * id.
     */
    private var authActivity: VtAccountAuthenticatorActivity? = null

    @Inject
    internal lateinit var registerService: RegisterService

    internal lateinit var welcomeImage: ImageView

    internal lateinit var firstNameEdit: EditTextValidate

    internal lateinit var lastNameEdit: EditTextValidate

    internal lateinit var emailEdit: EditTextValidate

    internal lateinit var passwordEdit: EditTextValidate

    internal lateinit var termsAgree: CheckBox

    private var imeSubmitted: Boolean = false

    internal lateinit var trademarkDisclaimerBlurb: TextView

    init {
        // Injection runs when the fragment is constructed, so registerService is set before
        // onCreateView calls attachView on it.
        LearningToolsApplication.getApplicationInstance().component.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_onboard_register, container, false)
        setScreen(AnalyticsKeys.Screen.Register)
        // The cast is nullable, so a missing activity gives null, but an activity of another type
        // throws ClassCastException.
        authActivity = activity as VtAccountAuthenticatorActivity?
        registerService.attachView(this)

        welcomeImage = rootView.findViewById(R.id.welcome_image)
        firstNameEdit = rootView.findViewById(R.id.first_name)
        lastNameEdit = rootView.findViewById(R.id.last_name)
        emailEdit = rootView.findViewById(R.id.email)
        passwordEdit = rootView.findViewById(R.id.password)
        termsAgree = rootView.findViewById(R.id.terms_agree)
        val termLinks = rootView.findViewById<TextView>(R.id.term_links)
        trademarkDisclaimerBlurb = rootView.findViewById(R.id.trademark_disclaimer_blurb)
        // The disclaimer row is shown only when the host supplies non-empty text, and hidden with
        // GONE otherwise so it takes no space.
        if (!StringUtils.isEmpty(authActivity?.trademarkDisclaimerBlurb)) {
            trademarkDisclaimerBlurb.text = authActivity!!.trademarkDisclaimerBlurb
            trademarkDisclaimerBlurb.visibility = View.VISIBLE
        } else {
            trademarkDisclaimerBlurb.visibility = View.GONE
        }

        // These keys must match the ones in onDestroyView. The email is stored under
        // "registerName".
        restoreField(emailEdit, "registerName")
        restoreField(passwordEdit, "registerPassword")

        restoreField(firstNameEdit, "registerFirstName")
        restoreField(lastNameEdit, "registerLastName")

        // These inline limits match the checks in submitRegistration, such as the 8-character
        // password minimum, so the field tooltips and the dialog agree.
        firstNameEdit.setMinLength(1)
        lastNameEdit.setMinLength(1)
        emailEdit.setCheckEmail(true)
        passwordEdit.setMinLength(8)

        firstNameEdit.setToolTip(getString(R.string.required_first_name))
        lastNameEdit.setToolTip(getString(R.string.required_last_name))
        emailEdit.setToolTip(getString(R.string.required_email))
        passwordEdit.setToolTip(getString(R.string.password_length_invalid, 8))

        // Only NEXT (which comes without a key event) or a raw Enter (IME_NULL) on the key-down
        // pass submits. The flag records that the keyboard started the submit.
        passwordEdit.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_NULL) {
                // Returning true consumes the action. Every other action or key-up event returns
                // false and gets the default handling.
                if (event == null || event.action == KeyEvent.ACTION_DOWN) {
                    imeSubmitted = true
                    submitRegistration()
                    return@setOnEditorActionListener true
                }
            }
            false
        }

        val host = activity as? OnboardHost
        // A missing host or unknown size gives Point(0, 0), which sends control to the delayed
        // retry below.
        val size = host?.screenSize ?: Point()
        if (size.x > 0) {
            welcomeImage.setImageBitmap(
                BitmapDecoder.getInstance().decodeSampled(activity, R.drawable.authentication_background, size.x, size.y)
            )
        } else {
            // screen size not known yet, try again shortly
            Handler().postDelayed({
                // The activity is looked up again when the runnable runs, and this second attempt
                // decodes whatever size it finds, even zero.
                val host2 = activity as? OnboardHost
                val size2 = host2?.screenSize ?: Point()
                welcomeImage.setImageBitmap(
                    BitmapDecoder.getInstance().decodeSampled(activity, R.drawable.authentication_background, size2.x, size2.y)
                )
            }, 100)
        }

        val termLinkText = getString(R.string.agree_terms)
        // The string is parsed as HTML so its links render, and LinkMovementMethod makes them
        // respond to taps.
        termLinks.text = Html.fromHtml(termLinkText)
        termLinks.movementMethod = LinkMovementMethod.getInstance()

        val welcomeLink = rootView.findViewById<TextView>(R.id.welcome_link)
        welcomeLink.setOnClickListener {
            if (activity != null && activity is OnboardHost) {
                (activity as? OnboardHost)?.showWelcome()
            }
        }

        val signInLink = rootView.findViewById<TextView>(R.id.sign_in_link)
        signInLink.setOnClickListener { (activity as? OnboardHost)?.showSignIn() }

        val continueGuestLink = rootView.findViewById<TextView>(R.id.continue_guest_link)
        // The guest link appears only when the host allows guest authentication. Its label
        // switches to the continue-current text when a non-guest user is already signed in.
        if (authActivity != null && authActivity!!.canAuthenticateGuest()) {
            if (SessionHolder.getCurrentUser() != null) {
                val account = SessionHolder.getCurrentUser()
                if (account != null && !account.isGuest) {
                    continueGuestLink.setText(R.string.link_continue_current)
                }
            }

            continueGuestLink.visibility = View.VISIBLE
            continueGuestLink.setOnClickListener {
                (activity as? OnboardHost)?.continueWithCurrentAccount(AnalyticsKeys.Screen.Register)
            }
        } else {
            continueGuestLink.visibility = View.GONE
        }

        val registerButton = rootView.findViewById<Button>(R.id.register_button)
        registerButton.setOnClickListener { submitRegistration() }
        return rootView
    }

    override fun onDestroyView() {
        // Field text is read before super.onDestroyView, while the views are still bound, so the
        // entries survive when the view is rebuilt.
        saveField("registerName", emailEdit.text.toString())
        saveField("registerPassword", passwordEdit.text.toString())

        saveField("registerFirstName", firstNameEdit.text.toString())
        saveField("registerLastName", lastNameEdit.text.toString())

        super.onDestroyView()
    }

    private fun submitRegistration() {
        // Without network the method stops here, before any validation. If there is no activity,
        // both the connectivity check and the keyboard hiding are skipped.
        if (activity != null && !ConnectivityUtil.isConnected()) {
            ConnectivityUtil.showNoConnection(activity)
            return
        }

        if (activity != null) {
            DeviceInfo.hideKeyboard(activity)
        }

        // The trim predicate strips every character up to and including space, such as tabs and
        // newlines, from both ends. The password is trimmed too, so "  abcdefgh  " counts as 8
        // characters.
        val firstName = firstNameEdit.text.toString().trim { it <= ' ' }
        val lastName = lastNameEdit.text.toString().trim { it <= ' ' }
        val email = emailEdit.text.toString().trim { it <= ' ' }
        val password = passwordEdit.text.toString().trim { it <= ' ' }

        // Each failure appends a newline plus its message. focusView keeps only the first failing
        // field, in the order first name, last name, email, password.
        val message = StringBuilder()
        var focusView = View.NO_ID

        if (firstName.length < 1) {
            message.append("\n").append(getString(R.string.required_first_name))
            focusView = R.id.first_name
        }

        if (lastName.length < 1) {
            message.append("\n").append(getString(R.string.required_last_name))
            if (focusView == View.NO_ID) {
                focusView = R.id.last_name
            }
        }

        if (email.length < 1) {
            message.append("\n").append(getString(R.string.required_email))
            if (focusView == View.NO_ID) {
                focusView = R.id.email
            }
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            message.append("\n").append(getString(R.string.invalid_email))
            if (focusView == View.NO_ID) {
                focusView = R.id.email
            }
        }

        // An empty password also fails the length check below, so it adds two messages.
        if (password.isEmpty()) {
            message.append("\n").append(getString(R.string.required_password))
            if (focusView == View.NO_ID) {
                focusView = R.id.password
            }
        }

        if (password.length < 8) {
            message.append("\n").append(getString(R.string.password_length_invalid, 8))
            if (focusView == View.NO_ID) {
                focusView = R.id.password
            }
        }

        // The terms check adds a message but sets no focus target, so with only this error the
        // dialog moves focus nowhere.
        if (!termsAgree.isChecked) {
            message.append("\n").append(getString(R.string.agree_terms_required))
        }

        // An empty builder means every check passed, and only then is the service called.
        if (message.isEmpty()) {
            var accountId: Long? = null
            if (authActivity != null) {
                accountId = authActivity!!.userId
            }

            // an existing account id means a guest account is being upgraded
            if (accountId != null && accountId > 0) {
                registerService.upgradeAccount(accountId, email, firstName, lastName, password)
            } else {
                registerService.registerAccount(email, firstName, lastName, password)
            }
        } else {
            // This drops the leading newline. For example, "\nA\nB" becomes "A\nB".
            message.deleteCharAt(0)
            // A val copy of focusView is kept for use inside the click lambda.
            val invalidFieldId = focusView
            val alertBuilder = DeviceInfo.alertBuilder(activity)
            alertBuilder.setTitle(getString(R.string.title_register))
            // The dialog cannot be dismissed by back or an outside tap, so the focus jump below
            // always runs through this button.
            alertBuilder.setCancelable(false).setPositiveButton(
                getString(R.string.button_close)
            ) { dialogInterface, i ->
                dialogInterface.cancel()

                // move focus to the first invalid field
                if (invalidFieldId != View.NO_ID && view != null) {
                    val invalidField = requireView().findViewById<TextView>(invalidFieldId)
                    invalidField.isFocusableInTouchMode = true
                    invalidField.requestFocus()
                }
            }

            val alert = alertBuilder.create()
            // A custom text layout holds the multi-line message so long lists of errors wrap
            // inside the dialog.
            val dialogView = alert.layoutInflater.inflate(R.layout.dialog_wrap_text, null)
            val wrapText = dialogView.findViewById<TextView>(R.id.wrap_text)
            wrapText.text = message.toString()
            alert.setView(dialogView)
            alert.show()

            // The validation failure is tracked as a user error, with the joined messages as the
            // label.
            trackEvent(AnalyticsKeys.Screen.Register, AnalyticsKeys.Action.Submit, AnalyticsKeys.Result.UserError, message.toString())
        }
    }

    override fun onShowProgress(messageResource: Int) {

        // The call is posted to the UI thread so the service may call from any thread. With no
        // activity, nothing is shown.
        activity?.runOnUiThread { showProgressDialog(messageResource) }
    }

    override fun onRegisterSuccess(authResult: AuthResult, email: String, password: String) {
        // The activity is checked here, and the runnable checks its host again, because the
        // fragment may be detached by the time the posted block runs.
        if (activity != null) {
            trackEvent(AnalyticsKeys.Screen.Register, AnalyticsKeys.Action.Submit, AnalyticsKeys.Result.Success, "")
            requireActivity().runOnUiThread {
                val host = activity as? OnboardHost
                if (host != null) {
                    val user = authResult.user
                    val authData = Intent()
                    // The extras follow the AccountManager result keys, plus the user id and a
                    // flag for whether the token is a JWT.
                    authData.putExtra(AccountManager.KEY_ACCOUNT_NAME, user.email)
                    authData.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.obvono.mobile")
                    authData.putExtra(AccountManager.KEY_AUTHTOKEN, authResult.token)
                    authData.putExtra(AccountManager.KEY_PASSWORD, password)
                    authData.putExtra("user_id", user.id)
                    authData.putExtra("authtoken_is_jwt", authResult.isJwt)
                    val onboardActivity = activity as? OnboardActivity
                    // Credentials are saved only when the host is an OnboardActivity with a
                    // credentials manager; otherwise the call is skipped.
                    onboardActivity?.credentialsManager?.saveCredentials(email, password)
                    host.finishLogin(authData)
                } else {
                    ErrorLogger.log("Cannot raise onFinishedLogin event, listener is now null.")
                }
            }
        }
    }

    /**
     * The dialog shows both the localized message and the service's error text, and the same text
     * is tracked as the analytics label.
     */
    override fun onRegisterError(messageResource: Int, errorMessage: String) {

        activity?.runOnUiThread {
            showError(getString(messageResource), errorMessage)
            trackEvent(AnalyticsKeys.Screen.Register, AnalyticsKeys.Action.Submit, AnalyticsKeys.Result.Error, errorMessage)
        }
    }

    /**
     * Unlike registration, the upgrade result leaves out the password, saves no credentials, and
     * also carries the id under "user_id_upgraded" before calling finishUpgrade.
     */
    override fun onUpgradeSuccess(authResult: AuthResult, email: String, password: String) {
        if (activity != null) {
            trackEvent(AnalyticsKeys.Screen.Register, AnalyticsKeys.Action.Submit, AnalyticsKeys.Result.Success, "")
            requireActivity().runOnUiThread {
                val host = activity as? OnboardHost
                if (host != null) {
                    val user = authResult.user
                    val authData = Intent()
                    authData.putExtra(AccountManager.KEY_ACCOUNT_NAME, user.email)
                    authData.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.obvono.mobile")
                    authData.putExtra(AccountManager.KEY_AUTHTOKEN, authResult.token)
                    authData.putExtra("user_id", user.id)
                    authData.putExtra("user_id_upgraded", user.id)
                    authData.putExtra("authtoken_is_jwt", authResult.isJwt)

                    host.finishUpgrade(authData)
                } else {
                    ErrorLogger.log("Cannot raise onFinishUpgrade event, listener is now null.")
                }
            }
        }
    }

    override fun onHideProgress() {
        // Like onShowProgress, this is posted to the UI thread and is skipped when no activity is
        // attached.
        activity?.runOnUiThread { hideProgressDialog() }
    }
}
