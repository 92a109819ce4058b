/*
 * Drives the account authenticator screen through sign-in, guest upgrade and leaving without an
 * account. Each test opens the screen with a ResultReceiver, which records the answer in a list.
 * It then checks what AccountManager holds afterwards and what the receiver was told. The
 * receiver's results arrive through a main-looper handler, so each test idles the looper before
 * reading answers.
 */
package com.obvono.common.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountAuthClient;

@RunWith(RobolectricTestRunner.class)
public class VtAccountAuthenticatorActivityTest {
    private final List<String> answers = new ArrayList<>();

    /**
     * Builds the ACTION_AUTHENTICATE intent with mode, user id, guest allowance and receiver, and
     * runs the activity through setup so its extras are read on creation.
     */
    private VtAccountAuthenticatorActivity open(VtAccountAuthenticatorActivity.Mode mode, long userId) {
        Intent intent = new Intent(VtAccountAuthenticatorActivity.ACTION_AUTHENTICATE)
                .putExtra(VtAccountAuthenticatorActivity.EXTRA_MODE, mode.name())
                .putExtra(VtAccountAuthenticatorActivity.EXTRA_USER_ID, userId)
                .putExtra(VtAccountAuthenticatorActivity.EXTRA_ALLOW_GUEST, true)
                .putExtra(VtAccountAuthenticatorActivity.EXTRA_RESULT_RECEIVER,
                        new ResultReceiver(new Handler(Looper.getMainLooper())) {
                            @Override
                            protected void onReceiveResult(int resultCode, Bundle result) {
                                // RESULT_OK records the account name from the result bundle; any
                                // other code records "cancelled".
                                answers.add(resultCode == Activity.RESULT_OK
                                        ? result.getString(AccountManager.KEY_ACCOUNT_NAME) : "cancelled");
                            }
                        });
        return Robolectric.buildActivity(VtAccountAuthenticatorActivity.class, intent).setup().get();
    }

    /**
     * Mimics the form's result intent. The token is "token-" plus the id, so id 1 gives "token-1",
     * the value checked after sign-in.
     */
    private static Intent formResult(String email, long userId) {
        return new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, email)
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, AccountAuthClient.ACCOUNT_TYPE)
                .putExtra(AccountManager.KEY_AUTHTOKEN, "token-" + userId)
                .putExtra("user_id", userId)
                .putExtra("authtoken_is_jwt", false);
    }

    @Test
    public void signInResultBecomesARegisteredAccountWithTokenAndPassword() {
        VtAccountAuthenticatorActivity screen = open(VtAccountAuthenticatorActivity.Mode.SIGNIN, 0);
        // Opening in SIGNIN mode with user id 0 leaves the screen's userId null.
        assertNull(screen.userId);

        screen.finishLogin(formResult("student@example.com", 1).putExtra(AccountManager.KEY_PASSWORD, "studypass1"));
        // The receiver's answer is posted to the main looper and is only delivered after it idles.
        shadowOf(Looper.getMainLooper()).idle();

        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = manager.getAccountsByType(AccountAuthClient.ACCOUNT_TYPE)[0];
        assertEquals("student@example.com", account.name);
        assertEquals("token-1", manager.peekAuthToken(account, AccountAuthClient.ACCOUNT_TYPE));
        assertEquals("studypass1", manager.getPassword(account));
        // The long user id 1 is stored as account user data and reads back as the string "1";
        // guest reads back as "false".
        assertEquals("1", manager.getUserData(account, "user_id"));
        assertEquals("false", manager.getUserData(account, "guest"));
        assertEquals(List.of("student@example.com"), answers);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void upgradeReplacesTheGuestsAccount() {
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        // Seeds a guest account for user 1001, so the upgrade has an existing account to replace.
        Bundle data = new Bundle();
        data.putString("user_id", "1001");
        data.putString("guest", "true");
        manager.addAccountExplicitly(new Account("guest-1001", AccountAuthClient.ACCOUNT_TYPE), "secret", data);
        VtAccountAuthenticatorActivity screen = open(VtAccountAuthenticatorActivity.Mode.REGISTER, 1001);
        // In REGISTER mode the passed id 1001 is kept as the screen's userId.
        assertEquals(Long.valueOf(1001), screen.userId);

        screen.finishUpgrade(formResult("upgraded@example.com", 1001).putExtra("user_id_upgraded", 1001L));
        shadowOf(Looper.getMainLooper()).idle();

        Account[] accounts = manager.getAccountsByType(AccountAuthClient.ACCOUNT_TYPE);
        // Exactly one account means the guest account was replaced, not kept alongside the new
        // one.
        assertEquals(1, accounts.length);
        assertEquals("upgraded@example.com", accounts[0].name);
        assertEquals("1001", manager.getUserData(accounts[0], "user_id"));
        assertEquals(List.of("upgraded@example.com"), answers);
    }

    @Test
    public void leavingWithoutAnAccountAnswersCancelledOnce() {
        VtAccountAuthenticatorActivity screen = open(VtAccountAuthenticatorActivity.Mode.REGISTER, 5);

        screen.finish();
        // The second finish must not send a second answer; the list is expected to hold
        // "cancelled" only once.
        screen.finish();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("cancelled"), answers);
        assertFalse(AccountManager.get(screen).getAccountsByType(AccountAuthClient.ACCOUNT_TYPE).length > 0);
    }
}
