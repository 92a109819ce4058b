package unnamed;

/** The app's environment as the web screens see it: the account token they send. */
public class ENV {
    public static final ENV singleton = new ENV();

    /** A token and whether it belongs to a registered account. */
    public static class AuthTokenInfo {
        public final String token;
        public final boolean registered;

        public AuthTokenInfo(String token, boolean registered) {
            this.token = token;
            this.registered = registered;
        }

        public String getToken() {
            return token;
        }
    }

    /** The token the HTTP client sends at this moment. */
    public AuthTokenInfo getAuthTokenInfo() {
        return new AuthTokenInfo(AppConfig.getVolleyToken(), AppConfig.isRegistered());
    }
}
