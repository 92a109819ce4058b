package unnamed;

/** The app's environment as the web screens see it: the account token they send. */
public class ENV {
    public static final ENV singleton = new ENV();

    /** The account token. */
    public static class AuthTokenInfo {
        public final String token;

        public AuthTokenInfo(String token) {
            this.token = token;
        }
    }

    /** The token the HTTP client sends at this moment. */
    public AuthTokenInfo getAuthTokenInfo() {
        return new AuthTokenInfo(AppConfig.getAuthToken());
    }
}
