/*
 * Posts the e-mail address and password to the sign-in endpoint and maps the reply onto a
 * SignInCallback.
 */
package unnamed;

import com.obvono.learningtools.mcat.R;

import org.json.JSONException;
import org.json.JSONObject;

/** Signs a registered user in with e-mail address and password. */
public class SignInService {
    private final ApiClient api;

    public SignInService(ApiClient api) {
        this.api = api;
    }

    /**
     * Every path calls exactly one of onSuccess or onError and then onFinished. A JSON-building
     * failure does this synchronously and sends no request.
     */
    public void signIn(String email, String password, SignInCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("email", email).put("password", password);
        } catch (JSONException e) {
            callback.onError(R.string.title_sign_in_failed, e.getMessage());
            callback.onFinished();
            return;
        }
        api.post("accounts/signin", body, new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The typed e-mail address and password are handed back along with the parsed
                // AuthResult.
                callback.onSuccess(AuthResult.fromJson(response), email, password);
                callback.onFinished();
            }

            @Override
            public void onFailure(int status, String message) {
                callback.onError(R.string.title_sign_in_failed, message);
                callback.onFinished();
            }
        });
    }
}
