package unnamed;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's record on the server: load, sync, update and erasing a guest's content.
 * Answers go to the event bus as {@link UserEvents}; a loaded or saved user becomes the current one.
 */
public class UserDataManager {
    private final Context context;
    private final ApiClient api;
    private final EventBus eventBus;

    public UserDataManager(Context context, ApiClient api, EventBus eventBus) {
        this.context = context;
        this.api = api;
        this.eventBus = eventBus;
    }

    public void loadUser(long userId, Object owner) {
        api.get("users/" + userId, userCallback(owner));
    }

    /** Fetches the user again after the server brought its data up to date. */
    public void syncUser(long userId) {
        api.post("users/" + userId + "/sync", new JSONObject(), userCallback(null));
    }

    /** An empty password leaves the password as it is. */
    public void updateUser(String firstName, String lastName, String email, String password) {
        AccountUser current = SessionHolder.getCurrentUser();
        JSONObject body = new JSONObject();
        try {
            body.put("firstName", firstName).put("lastName", lastName).put("email", email)
                    .put("password", password == null ? "" : password);
        } catch (JSONException e) {
            eventBus.post(new UserEvents.UserSaveFailed(e.getMessage()));
            return;
        }
        api.put("users/" + (current == null ? 0 : current.getId()), body, new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                AccountUser user = AccountUser.fromJson(response.optJSONObject("user"));
                SessionHolder.setCurrentUser(user);
                eventBus.post(new UserEvents.UserSaved(user));
            }

            @Override
            public void onFailure(int status, String message) {
                eventBus.post(new UserEvents.UserSaveFailed(message));
            }
        });
    }

    /** Erases everything the guest made; the answer names the device account to remove. */
    public void eraseContent(long userId) {
        api.delete("users/" + userId + "/content", new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                eventBus.post(new UserEvents.ContentErased(AccountAuthClient.findAccount(context, AccountAuthClient.ACCOUNT_TYPE, userId)));
            }

            @Override
            public void onFailure(int status, String message) {
                eventBus.post(new UserEvents.UserSaveFailed(message));
            }
        });
    }

    private ApiClient.Callback userCallback(Object owner) {
        return new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                AccountUser user = AccountUser.fromJson(response.optJSONObject("user"));
                SessionHolder.setCurrentUser(user);
                eventBus.post(new UserEvents.UserLoaded(user, owner));
            }

            @Override
            public void onFailure(int status, String message) {
                ErrorLogger.e("Unable to load the user: %s", message);
                eventBus.post(new UserEvents.UserLoaded(null, owner));
            }
        };
    }
}
