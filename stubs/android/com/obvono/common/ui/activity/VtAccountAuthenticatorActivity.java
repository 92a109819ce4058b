/* Stand-in for the maker's common library (com.obvono.common), which can't be had. */
package com.obvono.common.ui.activity;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.appcompat.app.AppCompatActivity;

import com.obvono.learningtools.mcat.R;

/**
 * The screen that signs a user in or registers one (started by AuthClient.showAuthForm). The
 * subclass shows the forms; this class reads the request and, when a form succeeds, writes the
 * account into the AccountManager from the standard result extras (KEY_ACCOUNT_NAME,
 * KEY_ACCOUNT_TYPE, KEY_AUTHTOKEN, KEY_PASSWORD, "user_id", "authtoken_is_jwt") and answers the
 * requester. Leaving without an account answers "cancelled".
 */
public class VtAccountAuthenticatorActivity extends AppCompatActivity {
    public enum Mode {
        REGISTER,
        SIGNIN
    }

    public static final String ACTION_AUTHENTICATE = "com.obvono.mobile.AUTHENTICATE";
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_ALLOW_GUEST = "allowGuest";
    public static final String EXTRA_DISCLAIMER = "disclaimer";
    public static final String EXTRA_RESULT_RECEIVER = "resultReceiver";

    /** The guest that registering upgrades, or null. */
    public Long userId;
    private Mode mode;
    private boolean allowGuest;
    private String trademarkDisclaimerBlurb;
    private ResultReceiver resultReceiver;
    /** Set when the system settings' "add account" opened the form. */
    private AccountAuthenticatorResponse authenticatorResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String modeName = intent.getStringExtra(EXTRA_MODE);
        mode = modeName == null ? Mode.SIGNIN : Mode.valueOf(modeName);
        long id = intent.getLongExtra(EXTRA_USER_ID, 0);
        userId = id > 0 ? id : null;
        allowGuest = intent.getBooleanExtra(EXTRA_ALLOW_GUEST, false);
        trademarkDisclaimerBlurb = intent.getStringExtra(EXTRA_DISCLAIMER);
        resultReceiver = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
        authenticatorResponse = intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        setContentView(R.layout.activity_authenticator);
    }

    public Mode getMode() {
        return mode;
    }

    public String getTrademarkDisclaimerBlurb() {
        return trademarkDisclaimerBlurb;
    }

    /** Whether the form may be left to go on with the current (guest) account. */
    public boolean canAuthenticateGuest() {
        return allowGuest;
    }

    /** A sign-in or a registration succeeded: the account it names is stored and handed back. */
    public void finishLogin(Intent data) {
        Account account = storeAccount(data);
        AccountManager manager = AccountManager.get(this);
        String password = data.getStringExtra(AccountManager.KEY_PASSWORD);
        if (password != null) {
            manager.setPassword(account, password);
        }
        finishWithAccount(account, data);
    }

    /** A guest became a registered user: its guest account gives way to the registered one. */
    public void finishUpgrade(Intent data) {
        AccountManager manager = AccountManager.get(this);
        String upgraded = String.valueOf(data.getLongExtra("user_id_upgraded", 0));
        for (Account guest : manager.getAccountsByType(data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE))) {
            if (upgraded.equals(manager.getUserData(guest, "user_id"))
                    && Boolean.parseBoolean(manager.getUserData(guest, "guest"))) {
                manager.removeAccountExplicitly(guest);
            }
        }
        finishWithAccount(storeAccount(data), data);
    }

    private Account storeAccount(Intent data) {
        AccountManager manager = AccountManager.get(this);
        String type = data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
        Account account = new Account(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME), type);
        Bundle userData = new Bundle();
        userData.putString("user_id", String.valueOf(data.getLongExtra("user_id", 0)));
        userData.putString("guest", "false");
        userData.putString("authtoken_is_jwt", String.valueOf(data.getBooleanExtra("authtoken_is_jwt", false)));
        if (!manager.addAccountExplicitly(account, null, userData)) {
            for (String key : userData.keySet()) {
                manager.setUserData(account, key, userData.getString(key));
            }
        }
        manager.setAuthToken(account, type, data.getStringExtra(AccountManager.KEY_AUTHTOKEN));
        return account;
    }

    private void finishWithAccount(Account account, Intent data) {
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        answer(Activity.RESULT_OK, result);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void answer(int resultCode, Bundle result) {
        if (resultReceiver != null) {
            resultReceiver.send(resultCode, result);
            resultReceiver = null;
        }
        if (authenticatorResponse != null) {
            if (resultCode == Activity.RESULT_OK) {
                authenticatorResponse.onResult(result);
            } else {
                authenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            authenticatorResponse = null;
        }
    }

    @Override
    public void finish() {
        answer(Activity.RESULT_CANCELED, null);
        super.finish();
    }

    /** Back on the task's root activity finishes it without finish(). */
    @Override
    protected void onDestroy() {
        if (isFinishing()) {
            answer(Activity.RESULT_CANCELED, null);
        }
        super.onDestroy();
    }
}
