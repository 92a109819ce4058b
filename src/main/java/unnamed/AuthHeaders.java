package unnamed;

/** The Authorization header the server expects, as the HTTP client sends it. */
public class AuthHeaders {
    public static String authorization(ENV.AuthTokenInfo authTokenInfo) {
        return "Bearer " + authTokenInfo.token;
    }
}
