/*
 * Checks that the account authenticator, when asked to add an account of the app's type, returns a
 * KEY_INTENT whose intent is in SIGNIN mode and resolves to the onboarding activity.
 */
package com.obvono.common.services;

import static org.junit.Assert.assertEquals;

import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.obvono.common.ui.activity.VtAccountAuthenticatorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VtAuthenticatorServiceTest {
    @Test
    public void addingAnAccountFromTheSettingsOpensTheSignInForm() throws Exception {
        VtAuthenticatorService.Authenticator authenticator =
                new VtAuthenticatorService.Authenticator(RuntimeEnvironment.getApplication());

        // Only the account type is given; the response, token type, features and options are all
        // null.
        Intent form = authenticator.addAccount(null, "com.obvono.mobile", null, null, null)
                .getParcelable(AccountManager.KEY_INTENT);

        assertEquals(VtAccountAuthenticatorActivity.Mode.SIGNIN.name(),
                form.getStringExtra(VtAccountAuthenticatorActivity.EXTRA_MODE));
        List<ResolveInfo> screens = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(form, 0);
        // The first match is read directly, so an intent that resolves to no activity fails here
        // with an index error.
        assertEquals("com.obvono.learningtools.ui.activity.OnboardActivity", screens.get(0).activityInfo.name);
    }
}
