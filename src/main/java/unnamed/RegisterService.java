/*
 * Registering and upgrading share send. It posts the email, names and password as JSON to an
 * accounts path and shows a progress message on the form. When the reply comes, it hides the
 * progress and reports either success, with an AuthResult built from the reply plus the entered
 * email and password, or an error titled with the register-failed string. Upgrading first installs
 * the guest account's stored token, when one is found, before sending.
 */
package unnamed;

import android.content.Context;

import com.obvono.learningtools.mcat.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a new free account, or upgrades a guest to one keeping the guest's data, and reports to
 * the attached register form.
 */
public class RegisterService {
    private final Context context;
    private final ApiClient api;
    /**
     * Replaced by attachView. send captures it once, so each reply goes to the form that was
     * attached when that request began.
     */
    private RegisterView view;

    public RegisterService(Context context, ApiClient api) {
        this.context = context;
        this.api = api;
    }

    public void attachView(RegisterView registerView) {
        view = registerView;
    }

    public void registerAccount(String email, String firstName, String lastName, String password) {
        send("accounts/register", email, firstName, lastName, password, false);
    }

    /** The guest's own token authorises the upgrade, whether or not it is signed in yet. */
    public void upgradeAccount(Long accountId, String email, String firstName, String lastName, String password) {
        String guestToken = AccountAuthClient.peekToken(context, AccountAuthClient.ACCOUNT_TYPE, accountId);
        // When no token is stored for the guest account, the current auth token is left as it is.
        if (guestToken != null) {
            AppConfig.setAuthToken(guestToken, false);
        }
        send("accounts/upgrade", email, firstName, lastName, password, true);
    }

    private void send(String path, String email, String firstName, String lastName, String password,
                      boolean upgrade) {
        RegisterView target = view;
        JSONObject body = new JSONObject();
        try {
            body.put("email", email).put("firstName", firstName).put("lastName", lastName).put("password", password);
        } catch (JSONException e) {
            // This is reported before any progress is shown, so there is nothing to hide.
            target.onRegisterError(R.string.title_register_failed, e.getMessage());
            return;
        }
        target.onShowProgress(upgrade ? R.string.progress_upgrading : R.string.progress_registering);
        api.post(path, body, new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                target.onHideProgress();
                // The same upgrade flag chose the progress message, so the two calls stay paired.
                if (upgrade) {
                    target.onUpgradeSuccess(AuthResult.fromJson(response), email, password);
                } else {
                    target.onRegisterSuccess(AuthResult.fromJson(response), email, password);
                }
            }

            @Override
            public void onFailure(int status, String message) {
                target.onHideProgress();
                target.onRegisterError(R.string.title_register_failed, message);
            }
        });
    }
}
