package unnamed;

/** The stored account that a new session starts from. */
public class SessionInfo {
    private final AppPreferences preferences;

    public SessionInfo(AppPreferences preferences) {
        this.preferences = preferences;
    }

    public String getToken() {
        return preferences.getAuthToken();
    }

    public boolean isGuest() {
        return !preferences.isRegistered();
    }

    public long getSessionId() {
        return preferences.getUserId();
    }
}
