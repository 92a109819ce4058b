/*
 * Serves authentication requests for one activity. checkAccounts finds a stored account and
 * reports its user id and token, signing in again over the API when no token is cached.
 * showAuthForm starts the app's sign-in screen and reports its result through a ResultReceiver.
 * createAnonymousAccount registers a guest with the server and stores it. Every outcome goes
 * through answer, which does nothing once release has cleared the listener. Callers therefore set
 * the listener before calling and release it when done.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.obvono.common.ui.activity.VtAccountAuthenticatorActivity;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.mcat.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.function.Consumer;

/**
 * {@link AuthClient} over the platform AccountManager. Each account keeps its auth token (token type
 * = account type), its password (a guest's is the secret the server gave it) and the user data
 * "user_id", "guest" and "authtoken_is_jwt". A missing token is obtained again from the server with
 * the stored password.
 */
public class AccountAuthClient implements AuthClient {
    public static final String ACCOUNT_TYPE = "com.obvono.mobile";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_GUEST = "guest";
    public static final String KEY_IS_JWT = "authtoken_is_jwt";

    private final Activity activity;
    private final String accountType;
    private final AccountManager accountManager;
    private final ApiClient api;
    /**
     * Null until setListener and again after release; answers that arrive while it is null are
     * dropped.
     */
    private Listener listener;

    public AccountAuthClient(Activity activity, String accountType) {
        this.activity = activity;
        this.accountType = accountType;
        this.accountManager = AccountManager.get(activity);
        // Read from the application's component, so the Application's onCreate must already have
        // run.
        this.api = LearningToolsApplication.getApplicationInstance().getComponent().apiClient;
    }

    @Override
    public void setListener(Listener authListener) {
        listener = authListener;
    }

    @Override
    public void release() {
        listener = null;
    }

    @Override
    public void checkAccounts(boolean notifyAuthFailure, String accountName) {
        Account[] accounts = accountManager.getAccountsByType(accountType);
        Account found = null;
        for (Account account : accounts) {
            // A null name takes the first account of the type. Otherwise the name must match
            // exactly, and only the first match is used.
            if (accountName == null || account.name.equals(accountName)) {
                found = account;
                break;
            }
        }
        if (found == null) {
            answer(l -> l.onNoAccountFound());
            return;
        }
        Account account = found;
        long userId = Long.parseLong(accountManager.getUserData(account, KEY_USER_ID));
        // Boolean.parseBoolean gives false for a missing value, so an account without the guest
        // flag is treated as registered.
        boolean guest = Boolean.parseBoolean(accountManager.getUserData(account, KEY_GUEST));
        String token = accountManager.peekAuthToken(account, accountType);
        // A cached token answers at once, with no network call.
        if (token != null) {
            answerFound(userId, token, guest);
            return;
        }
        String password = accountManager.getPassword(account);
        // With no stored password there is no way to sign in again, so the user is told to sign
        // in.
        if (password == null) {
            answer(l -> l.onError(activity.getString(R.string.error_account_sign_in_again)));
            return;
        }
        JSONObject body = new JSONObject();
        try {
            // A guest signs in with its user id and secret, a registered user with the account
            // name as email and the password.
            if (guest) {
                body.put("id", userId).put("password", password);
            } else {
                body.put("email", account.name).put("password", password);
            }
        } catch (JSONException e) {
            answer(l -> l.onError(e.getMessage()));
            return;
        }
        // The answer arrives later in the callback, not before checkAccounts returns.
        api.post(guest ? "accounts/guest/signin" : "accounts/signin", body, new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                AuthResult result = AuthResult.fromJson(response);
                // Caching the new token lets the next checkAccounts answer from peekAuthToken
                // without another sign-in.
                accountManager.setAuthToken(account, accountType, result.token);
                answerFound(userId, result.token, guest);
            }

            @Override
            public void onFailure(int status, String message) {
                answer(l -> l.onError(message));
            }
        });
    }

    @Override
    public void showAuthForm(Long userId, VtAccountAuthenticatorActivity.Mode mode, boolean allowGuest,
                             String disclaimer) {
        // setPackage limits the intent to this app's own activity. A null userId is sent as 0L,
        // and the mode is sent by its enum name.
        Intent intent = new Intent(VtAccountAuthenticatorActivity.ACTION_AUTHENTICATE)
                .setPackage(activity.getPackageName())
                .putExtra(VtAccountAuthenticatorActivity.EXTRA_MODE, mode.name())
                .putExtra(VtAccountAuthenticatorActivity.EXTRA_USER_ID, userId == null ? 0L : userId)
                .putExtra(VtAccountAuthenticatorActivity.EXTRA_ALLOW_GUEST, allowGuest)
                .putExtra(VtAccountAuthenticatorActivity.EXTRA_DISCLAIMER, disclaimer)
                .putExtra(VtAccountAuthenticatorActivity.EXTRA_RESULT_RECEIVER,
                        new ResultReceiver(new Handler(Looper.getMainLooper())) {
                            @Override
                            protected void onReceiveResult(int resultCode, Bundle result) {
                                // Only RESULT_OK with a result bundle counts as a created account;
                                // any other outcome, including OK without a bundle, is reported as
                                // cancelled.
                                if (resultCode == Activity.RESULT_OK && result != null) {
                                    String name = result.getString(AccountManager.KEY_ACCOUNT_NAME);
                                    String type = result.getString(AccountManager.KEY_ACCOUNT_TYPE);
                                    answer(l -> l.onAccountCreated(name, type));
                                } else {
                                    answer(l -> l.onAuthCancelled());
                                }
                            }
                        });
        activity.startActivity(intent);
    }

    @Override
    public void createAnonymousAccount() {
        api.post("accounts/guest", new JSONObject(), new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                AuthResult result = AuthResult.fromJson(response);
                // The account name is "guest-" plus the server's user id, so user 42 becomes
                // "guest-42".
                Account account = new Account("guest-" + result.user.getId(), accountType);
                Bundle userData = new Bundle();
                userData.putString(KEY_USER_ID, String.valueOf(result.user.getId()));
                userData.putString(KEY_GUEST, "true");
                userData.putString(KEY_IS_JWT, String.valueOf(result.isJwt));
                // The password is the response's "password" value, or null when absent. In that
                // case, once the token below is invalidated, checkAccounts can only ask the user
                // to sign in again.
                accountManager.addAccountExplicitly(account, response.optString("password", null), userData);
                // Stored right away, so the first checkAccounts finds the token without a sign-in.
                accountManager.setAuthToken(account, accountType, result.token);
                answer(l -> l.onAccountCreated(account.name, account.type));
            }

            @Override
            public void onFailure(int status, String message) {
                answer(l -> l.onError(message));
            }
        });
    }

    @Override
    public void invalidateAuthToken(String authToken) {
        // Once the token is cleared, the next checkAccounts signs in again with the stored
        // password.
        accountManager.invalidateAuthToken(accountType, authToken);
    }

    @Override
    public void removeAccount(Account account) {
        accountManager.removeAccountExplicitly(account);
    }

    /** The stored token of the user's account of the type, or null. */
    public static String peekToken(Context context, String accountType, long userId) {
        Account account = findAccount(context, accountType, userId);
        return account == null ? null : AccountManager.get(context).peekAuthToken(account, accountType);
    }

    /** The user's account of the type, or null. */
    public static Account findAccount(Context context, String accountType, long userId) {
        AccountManager manager = AccountManager.get(context);
        for (Account account : manager.getAccountsByType(accountType)) {
            // user_id is stored as a string, so the id is compared in its decimal form: 42 matches
            // "42".
            if (String.valueOf(userId).equals(manager.getUserData(account, KEY_USER_ID))) {
                return account;
            }
        }
        return null;
    }

    /**
     * Guests and registered users are reported through different callbacks, with false and true as
     * the last argument respectively.
     */
    private void answerFound(long userId, String token, boolean guest) {
        if (guest) {
            answer(l -> l.onFoundGuestUserAccount(userId, token, false));
        } else {
            answer(l -> l.onFoundRegisteredUserAccount(userId, token, true));
        }
    }

    private void answer(Consumer<Listener> call) {
        if (listener != null) {
            call.accept(listener);
        }
    }
}
