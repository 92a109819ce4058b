/*
 * A SyncManager source named "user" and keyed by the user's id. Its download fetches users/me,
 * replaces SessionHolder's current user with the parsed record, and then passes the raw response
 * to the sync's callback. Failures pass through with their status and message unchanged.
 */
package unnamed;

import org.json.JSONObject;

/** The user sync: brings the signed-in user's record from the server into the session. */
public class UserSyncSource implements SyncManager.Source<AccountUser> {
    private final ApiClient api;

    public UserSyncSource(ApiClient api) {
        this.api = api;
    }

    @Override
    public String name() {
        return "user";
    }

    @Override
    public String key(AccountUser user) {
        return String.valueOf(user.getId());
    }

    @Override
    public void download(AccountUser user, ApiClient.Callback done) {
        api.get("users/me", new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                SessionHolder.setCurrentUser(AccountUser.fromJson(response.optJSONObject("user")));
                done.onSuccess(response);
            }

            @Override
            public void onFailure(int status, String message) {
                done.onFailure(status, message);
            }
        });
    }
}
