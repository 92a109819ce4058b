package unnamed;

import org.json.JSONObject;

/** The server's answer to a sign-in, a registration or an upgrade: the user and its token. */
public class AuthResult {
    public final AccountUser user;
    public final String token;
    public final boolean isJwt;

    public AuthResult(AccountUser user, String token, boolean isJwt) {
        this.user = user;
        this.token = token;
        this.isJwt = isJwt;
    }

    public static AuthResult fromJson(JSONObject json) {
        return new AuthResult(AccountUser.fromJson(json.optJSONObject("user")), json.optString("token", null),
                json.optBoolean("isJwt"));
    }
}
