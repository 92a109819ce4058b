package unnamed

import android.accounts.AccountManager
import android.content.Intent
import android.graphics.Paint
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Patterns
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.obvono.common.ui.activity.VtAccountAuthenticatorActivity
import com.obvono.common.ui.view.EditTextValidate
import com.obvono.learningtools.LearningToolsApplication
import com.obvono.learningtools.mcat.R
import com.obvono.learningtools.ui.activity.OnboardActivity

import javax.inject.Inject

/**
 * Shows the user an interface to sign in or register.
 */
class SignInFragment : BaseFragment() {
	private var signInCallback: SignInCallback? = null
	private lateinit var welcomeImage: ImageView
	private lateinit var emailEdit: EditTextValidate
	private lateinit var passwordEdit: EditTextValidate
	private var submitPending = false
	private lateinit var trademarkDisclaimerBlurb: TextView
	private var hostActivity: VtAccountAuthenticatorActivity? = null
	@Inject
	lateinit var signInService: SignInService

	init {
		LearningToolsApplication.getApplicationInstance().component.inject(this)
	}

	/**
	 * Validates user inputted fields and attempt to Sign In if appropriate.
	 */
	private fun validateAndSubmit() {
		val activity = activity
		// ensure the user is connected for validation purposes
		if (activity != null && !ConnectivityUtil.isConnected()) {
			ConnectivityUtil.showNoConnection(activity)
			return
		}
		if (activity != null) DeviceInfo.hideKeyboard(activity)

		// If any fields are invalid we will cancel the submit, but continue on and update any errors we find
		val email = emailEdit.text.toString().trim { it <= ' ' }

		val password = passwordEdit.text.toString().trim { it <= ' ' }
		val validationErrors = StringBuilder()
		// Holds a view id, or View.NO_ID while no field has failed. Email is checked first, so it claims
		// focus ahead of the password.
		var focusView = View.NO_ID // first field with an error

		if (email.isNullOrEmpty()) {
			validationErrors.append('\n').append(getString(R.string.required_email))
			focusView = R.id.email
		} else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			validationErrors.append('\n').append(getString(R.string.invalid_email))
			focusView = R.id.email
		}

		if (password.isNullOrEmpty()) {
			validationErrors.append('\n').append(getString(R.string.required_password))
			if (focusView == View.NO_ID)
				focusView = R.id.password
		}
		// This check runs even when the password is empty, so an empty password reports both the
		// required and the length message. The 8 must stay in step with setMinLength and the
		// tooltip in onCreateView.
		if (password.length < 8) {
			validationErrors.append('\n').append(getString(R.string.password_length_invalid, 8))
			if (focusView == View.NO_ID)
				focusView = R.id.password
		}

		val validationFailed = validationErrors.isNotEmpty()
		if (validationFailed) {
			// remove the starting new line sequence [\n] in validationErrors
			validationErrors.deleteCharAt(0)
			// Copied into a val so the dialog's click lambda captures the final field id.
			val invalidFieldId: Int = focusView
			val alertBuilder = DeviceInfo.alertBuilder(context)
			alertBuilder.setTitle(getString(R.string.title_sign_in))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.button_close)) { dialog, _ ->
						// cancel the dialog
						dialog.cancel()
						if (invalidFieldId != View.NO_ID && view != null) {
							val textView = view?.findViewById<View>(invalidFieldId) as? TextView
							if (textView != null) {
								textView.isFocusableInTouchMode = true
								textView.requestFocus()
							}
						}
					}
			val dialog = alertBuilder.create()
			val dialogView = dialog.layoutInflater.inflate(R.layout.dialog_wrap_text, null)
			val errorTextView = dialogView.findViewById<TextView>(R.id.wrap_text)
			errorTextView.text = validationErrors.toString()

			dialog.setView(dialogView)
			dialog.show()
			trackEvent(AnalyticsKeys.Screen.SignIn, AnalyticsKeys.Action.Submit, AnalyticsKeys.Result.UserError, validationErrors.toString())
		} else {
			// The callback is null before onCreateView and after onDestroyView. A submit outside
			// that window is dropped without notice.
			if (signInCallback != null)
				signInService.signIn(email, password, signInCallback!!)
		}
	}

	private fun showBackgroundImage() {
		val hostActivity = activity ?: return
		if (!hostActivity.isFinishing) {
			// The cast throws if the host does not implement OnboardHost. A missing size falls
			// back to a zero Point.
			val screenSize = (hostActivity as OnboardHost).getScreenSize() ?: Point()
			val image = BitmapDecoder.getInstance().decodeSampled(hostActivity, R.drawable.authentication_background, screenSize.x, screenSize.y)
			welcomeImage.setImageBitmap(image)
		}
	}

	override fun onCreateView(
			inflater: LayoutInflater,
			container: ViewGroup?,
			savedInstanceState: Bundle?
	): View? {
		super.onCreateView(inflater, container, savedInstanceState)

		val view = inflater.inflate(R.layout.fragment_onboard_sign_in, container, false)
		setScreen(AnalyticsKeys.Screen.SignIn)


		// host of this fragment, if this activity is not an instance of VtAccountAuthenticatorActivity we can't proceed
		hostActivity = getActivity() as VtAccountAuthenticatorActivity?

		welcomeImage = view.findViewById(R.id.welcome_image)

		// Sign In Form
		emailEdit = view.findViewById(R.id.email)
		passwordEdit = view.findViewById(R.id.password)
		trademarkDisclaimerBlurb = view.findViewById(R.id.trademark_disclaimer_blurb)
		emailEdit.setCheckEmail(true)
		emailEdit.setToolTip(getString(R.string.required_email))
		passwordEdit.setMinLength(8)
		passwordEdit.setToolTip(getString(R.string.password_length_invalid, 8))
		restoreField(emailEdit, EMAIL_STATE_KEY)
		restoreField(passwordEdit, PASSWORD_STATE_KEY)

		// disclaimer
		if (!StringUtils.isEmpty(hostActivity?.trademarkDisclaimerBlurb)) {
			trademarkDisclaimerBlurb.text = hostActivity!!.trademarkDisclaimerBlurb
			trademarkDisclaimerBlurb.visibility = View.VISIBLE
		} else {
			trademarkDisclaimerBlurb.visibility = View.GONE
		}

		// load the background
		val screenSize = (activity as? OnboardHost)?.getScreenSize() ?: Point()

		// if we already know the screen size, load the image now, otherwise give a small delay so we know
		// how big our image view really will be
		if (screenSize.x > 0) {
			val image = BitmapDecoder.getInstance().decodeSampled(activity, R.drawable.authentication_background, screenSize.x, screenSize.y)
			welcomeImage.setImageBitmap(image)
		} else {
			Handler().postDelayed(this::showBackgroundImage, 100)
		}

		// submit when the password field's IME action or key press arrives
		passwordEdit.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, event ->
			val submitAction = actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_UNSPECIFIED
			// The event is null for some IME actions, which submit at once. Otherwise only key-down
			// submits, so the matching key-up does not submit a second time.
			if (submitAction && (event == null || event.action == KeyEvent.ACTION_DOWN)) {
				submitPending = true
				validateAndSubmit()
				return@OnEditorActionListener true
			}
			false
		})
		view.findViewById<TextView>(R.id.welcome_link).setOnClickListener { v ->
			(activity as? OnboardHost)?.showWelcome()
		}
		view.findViewById<TextView>(R.id.register_link).setOnClickListener { v ->
			(activity as? OnboardHost)?.showRegister()
		}
		(view.findViewById<View>(R.id.continue_guest_link) as? TextView)?.let {
			// only if our host allows us to continue as guest
			if (hostActivity?.canAuthenticateGuest() == true) {
				// only if we have an account BUT the user is not a guest
				if (SessionHolder.getCurrentUser() != null && SessionHolder.getCurrentUser()?.isGuest == false) {
					it.setText(R.string.link_continue_current)
				}
				it.visibility = View.VISIBLE
				it.setOnClickListener { v: View ->
					(activity as? OnboardHost)?.continueWithCurrentAccount(AnalyticsKeys.Screen.SignIn)
				}
			} else {
				// INVISIBLE rather than GONE, so the link still takes up its space and the layout
				// stays put.
				it.visibility = View.INVISIBLE
			}
		}

		view.findViewById<TextView>(R.id.forgot_password).apply {
			paintFlags = this.paintFlags or Paint.UNDERLINE_TEXT_FLAG
			setOnClickListener(object : View.OnClickListener {
				override fun onClick(v: View?) {
					// The forgot-password link opens only when app config exists, because the URL
					// is built from its base URL.
					if (AppConfig.instance != null) {
						trackEvent(AnalyticsKeys.Screen.SignIn, AnalyticsKeys.Action.Selected, AnalyticsKeys.Category.ForgotPassword)
						val intent = Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.getBaseUrl() + "passwords/forgot"))
						startActivity(intent)
					}
				}
			})
		}

		// listens to the sign in callbacks and forwards the results to the host activity
		signInCallback = object : SignInCallback {
			/**
			 * On a successful sign in, saves the credentials and hands the
			 * account result back to the host.
			 */
			override fun onSuccess(authResult: AuthResult, email: String, password: String) {
				// Analytics record success before the host is checked, so it is counted even when
				// the result cannot be delivered.
				val user = authResult.user
				val host = (activity as? OnboardHost)
				trackEvent(AnalyticsKeys.Screen.SignIn, AnalyticsKeys.Action.Submit, AnalyticsKeys.Result.Success, "")
				if (host != null) {
					val intent = Intent().apply {
						putExtra(AccountManager.KEY_ACCOUNT_NAME, user.email)
						putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.obvono.mobile")
						putExtra(AccountManager.KEY_AUTHTOKEN, authResult.token)
						putExtra("user_id", user.id)
						putExtra(AccountManager.KEY_PASSWORD, password)
						putExtra("authtoken_is_jwt", authResult.isJwt)
					}
					(getActivity() as? OnboardActivity)?.credentialsManager?.saveCredentials(email, password)
					host.finishLogin(intent)
				} else {
					ErrorLogger.log("Cannot raise onFinishedLogin event, listener is now null.")
				}
			}

			override fun onError(messageRes: Int, errorMessage: String) {
				// Callbacks may arrive off the main thread, so UI work is posted there. If the
				// fragment is detached, the result is dropped.
				getActivity()?.runOnUiThread {
					showError(getString(messageRes), errorMessage)
					trackEvent(AnalyticsKeys.Screen.SignIn, AnalyticsKeys.Action.Submit, AnalyticsKeys.Result.Error, errorMessage)
				}
			}

			override fun onFinished() {
				getActivity()?.runOnUiThread { this@SignInFragment.hideProgressDialog() }
			}
		}

		view.findViewById<Button>(R.id.sign_in_button).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				validateAndSubmit()
			}
		})

		return view
	}

	override fun onDestroyView() {
		// The password is kept in fragment state along with the email, so both fields are refilled
		// when the view is recreated.
		saveField(EMAIL_STATE_KEY, emailEdit.text.toString())
		saveField(PASSWORD_STATE_KEY, passwordEdit.text.toString())
		// Cleared here so a sign-in that finishes after the view is gone has no callback to reach.
		signInCallback = null
		super.onDestroyView()
	}

	companion object {
		private const val EMAIL_STATE_KEY = "signInName"
		private const val PASSWORD_STATE_KEY = "signInPassword"
	}

}
