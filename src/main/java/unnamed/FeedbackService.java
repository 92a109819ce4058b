/*
 * Posts the subject, message and sender as a JSON body through ApiClient and routes the reply.
 * Success hands onSent the user parsed from the response's "user" object, and each failure goes to
 * one of the two Callback methods.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.function.Consumer;

/** Posts the user's feedback to the server's feedback endpoint. */
public class FeedbackService {
    public interface Callback {
        void onUnauthorized();

        void onError(String message);
    }

    private final ApiClient api;

    public FeedbackService(ApiClient api) {
        this.api = api;
    }

    /** onSent receives the user the server recorded the feedback for. */
    public void sendFeedback(String subject, String message, String from, Consumer<AccountUser> onSent,
                             Callback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("subject", subject).put("message", message).put("from", from);
        } catch (JSONException e) {
            // If building the body fails, the error goes to onError and nothing is posted.
            callback.onError(e.getMessage());
            return;
        }
        api.post(AppConfig.feedbackEndpoint, body, new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                onSent.accept(AccountUser.fromJson(response.optJSONObject("user")));
            }

            @Override
            public void onFailure(int status, String message) {
                // Only ApiClient.UNAUTHORIZED reaches onUnauthorized; any other status passes its
                // message to onError.
                if (status == ApiClient.UNAUTHORIZED) {
                    callback.onUnauthorized();
                } else {
                    callback.onError(message);
                }
            }
        });
    }
}
