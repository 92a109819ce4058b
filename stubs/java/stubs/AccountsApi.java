/*
 * Part of the stand-in for the app's server (see StubServer): guests, registration, upgrading a
 * guest, sign-in with tokens that run out, the user record, the subject list, push tokens and
 * feedback. A guest gets a secret of its own with which the app signs it in again.
 */
package stubs;

import static stubs.StubServer.Response;
import static stubs.StubServer.obj;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class AccountsApi {
    public static void register(StubServer server) {
        Store store = server.store;
        server.open("POST", "accounts/guest", request -> {
            JSONObject user = obj("id", store.nextId(), "guest", true, "password", UUID.randomUUID().toString());
            store.users.put(user.getLong("id"), user);
            return Response.ok(obj("user", Store.publicUser(user), "token", store.issueToken(user), "isJwt", false,
                    "password", user.getString("password")));
        });
        server.open("POST", "accounts/guest/signin", request -> {
            JSONObject user = store.users.get(request.body.optLong("id"));
            if (user == null || !user.optBoolean("guest")
                    || !user.optString("password").equals(request.body.optString("password"))) {
                return Response.error(401, "Unknown guest");
            }
            return session(store, user);
        });
        server.open("POST", "accounts/register", request -> {
            String email = request.body.optString("email");
            if (store.findUserByEmail(email) != null) {
                return Response.error(409, "An account with this e-mail address exists already");
            }
            JSONObject user = obj("id", store.nextId(), "guest", false);
            store.users.put(user.getLong("id"), fill(user, request.body));
            return session(store, user);
        });
        server.authenticated("POST", "accounts/upgrade", request -> {
            JSONObject other = store.findUserByEmail(request.body.optString("email"));
            if (!request.user.optBoolean("guest")) {
                return Response.error(400, "Only a guest account can be upgraded");
            }
            if (other != null) {
                return Response.error(409, "An account with this e-mail address exists already");
            }
            fill(request.user, request.body).put("guest", false);
            return session(store, request.user);
        });
        server.open("POST", "accounts/signin", request -> {
            JSONObject user = store.findUserByEmail(request.body.optString("email"));
            if (user == null || !user.optString("password").equals(request.body.optString("password"))) {
                return Response.error(401, "Wrong e-mail address or password");
            }
            return session(store, user);
        });
        server.authenticated("GET", "users/me", request -> Response.ok(obj("user", Store.publicUser(request.user))));
        server.authenticated("GET", "subjects", request -> Response.ok(obj("subjects", store.subjects)));
        server.authenticated("POST", "push/tokens", request -> {
            JSONArray tokens = pushTokens(request.user);
            String token = request.body.optString("token");
            if (indexOf(tokens, token) < 0) {
                tokens.put(obj("token", token, "packageName", request.body.optString("packageName")));
            }
            return Response.ok(obj("registered", true, "token", token));
        });
        server.authenticated("DELETE", "push/tokens/([^/]+)", request -> {
            JSONArray tokens = pushTokens(request.user);
            int index = indexOf(tokens, request.path.group(1));
            if (index >= 0) {
                tokens.remove(index);
            }
            return Response.ok(obj("unregistered", index >= 0));
        });
        server.authenticated("POST", "feedback", request -> {
            store.feedback.put(obj("userId", request.user.getLong("id"), "subject", request.body.optString("subject"),
                    "message", request.body.optString("message"), "from", request.body.optString("from")));
            return Response.ok(obj("user", Store.publicUser(request.user)));
        });
    }

    private static JSONArray pushTokens(JSONObject user) throws JSONException {
        if (!user.has("pushTokens")) {
            user.put("pushTokens", new JSONArray());
        }
        return user.getJSONArray("pushTokens");
    }

    private static int indexOf(JSONArray tokens, String token) {
        for (int i = 0; i < tokens.length(); i++) {
            if (token.equals(tokens.optJSONObject(i).optString("token"))) {
                return i;
            }
        }
        return -1;
    }

    private static JSONObject fill(JSONObject user, JSONObject form) throws JSONException {
        return user.put("email", form.optString("email")).put("firstName", form.optString("firstName"))
                .put("lastName", form.optString("lastName")).put("password", form.optString("password"));
    }

    private static Response session(Store store, JSONObject user) throws JSONException {
        return Response.ok(obj("user", Store.publicUser(user), "token", store.issueToken(user), "isJwt", false));
    }
}
