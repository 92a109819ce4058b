/*
 * Checks the stored token with the server and sets up the session user. establishUser sends one
 * asynchronous GET to users/me through the ApiClient. On success it parses the response's "user"
 * object, stores it in SessionHolder along with a session built for the given id, and posts a
 * SuccessEvent. On failure it posts an ErrorEvent whose code is UNAUTHORIZED for the client's
 * unauthorized status and FAILED for every other status. The owner passed in comes back unchanged
 * in either event, so subscribers can tell which caller the answer belongs to.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Loads the signed-in user's record from the server with the stored token, makes it the session's
 * user and answers on the event bus.
 */
public class UserInitializer {
    /** ErrorEvent.code when the server refused the token. */
    public static final int UNAUTHORIZED = 1;
    /** ErrorEvent.code for any other failure. */
    public static final int FAILED = 2;

    public static class SuccessEvent {
        public final RequestOwner owner;
        public final AccountUser user;

        SuccessEvent(RequestOwner owner, AccountUser user) {
            this.owner = owner;
            this.user = user;
        }
    }

    public static class ErrorEvent {
        public final RequestOwner owner;
        public final int code;
        public final String message;

        ErrorEvent(RequestOwner owner, int code, String message) {
            this.owner = owner;
            this.code = code;
            this.message = message;
        }
    }

    private final ApiClient api;
    private final EventBus eventBus;
    private final SessionFactory sessionFactory;

    public UserInitializer(ApiClient api, EventBus eventBus, SessionFactory sessionFactory) {
        this.api = api;
        this.eventBus = eventBus;
        this.sessionFactory = sessionFactory;
    }

    /**
     * userId is not sent with the request; it is used only to build the session once the server
     * has answered.
     */
    public void establishUser(long userId, RequestOwner owner) {
        api.get("users/me", new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                AccountUser user = AccountUser.fromJson(response.optJSONObject("user"));
                // The user and the session are both set before the event is posted, so a
                // subscriber reacting to SuccessEvent already finds them in SessionHolder.
                SessionHolder.setCurrentUser(user);
                SessionHolder.setSession(sessionFactory.createSession(userId));
                eventBus.post(new SuccessEvent(owner, user));
            }

            @Override
            public void onFailure(int status, String message) {
                eventBus.post(new ErrorEvent(owner, status == ApiClient.UNAUTHORIZED ? UNAUTHORIZED : FAILED, message));
            }
        });
    }
}
