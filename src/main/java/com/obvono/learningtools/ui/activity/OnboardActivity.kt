/*
 * The app's sign-in and register screen, opened by AuthClient.showAuthForm: it shows the form of the
 * requested mode and moves between the forms and the welcome page. Storing the account and answering
 * the requester is VtAccountAuthenticatorActivity's part.
 */
package com.obvono.learningtools.ui.activity

import android.app.ProgressDialog
import android.graphics.Point
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.obvono.common.ui.activity.VtAccountAuthenticatorActivity
import com.obvono.learningtools.mcat.R

import unnamed.AnalyticsKeys
import unnamed.CredentialsManager
import unnamed.DeviceInfo
import unnamed.OnboardHost
import unnamed.ProgressHost
import unnamed.RegisterFragment
import unnamed.SignInFragment

class OnboardActivity : VtAccountAuthenticatorActivity(), OnboardHost, ProgressHost {

    /** Offered the credentials of a successful sign-in or registration. */
    var credentialsManager: CredentialsManager? = CredentialsManager()

    private var progressDialog: ProgressDialog? = null

    /** The first page: sign in or create an account. */
    class WelcomeFragment : Fragment(R.layout.fragment_onboard_welcome) {
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            view.findViewById<View>(R.id.welcome_sign_in).setOnClickListener { (activity as? OnboardHost)?.showSignIn() }
            view.findViewById<View>(R.id.welcome_register).setOnClickListener { (activity as? OnboardHost)?.showRegister() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored fragments come back by themselves.
        if (savedInstanceState == null) {
            if (mode == Mode.REGISTER) showRegister() else showSignIn()
        }
    }

    override fun onDestroy() {
        hideProgress()
        super.onDestroy()
    }

    override fun getScreenSize(): Point {
        val content = findViewById<View>(R.id.auth_content)
        return Point(content.width, content.height)
    }

    override fun showWelcome() {
        show(WelcomeFragment())
    }

    override fun showSignIn() {
        show(SignInFragment())
    }

    override fun showRegister() {
        show(RegisterFragment())
    }

    /** Leaves the forms without a new account: the requester goes on with the current one. */
    override fun continueWithCurrentAccount(screen: AnalyticsKeys.Screen) {
        finish()
    }

    override fun showProgress(messageResource: Int) {
        hideProgress()
        progressDialog = DeviceInfo.createProgressDialog(this).apply {
            setMessage(getString(messageResource))
            show()
        }
    }

    override fun hideProgress() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.auth_content, fragment).commit()
    }
}
