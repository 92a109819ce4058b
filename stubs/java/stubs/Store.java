/*
 * Part of the stand-in for the app's server (see StubServer): its state, in memory, seeded from the
 * JSON files in stubs/data.
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Store {
    public final Path dataDir;
    /** Users by id; each holds its password and data beside its public fields. */
    public final Map<Long, JSONObject> users = new HashMap<>();
    public final Map<String, Long> tokens = new HashMap<>();
    /** When each token stops being accepted, in milliseconds since the epoch. */
    public final Map<String, Long> tokenExpiry = new HashMap<>();
    /** How long a token is accepted. */
    public static final long TOKEN_LIFETIME_MILLIS = 24L * 60 * 60 * 1000;
    public final JSONArray subjects;
    public final JSONArray feedback = new JSONArray();
    private long nextId = 1000;

    public Store(Path dataDir) throws IOException, JSONException {
        this.dataDir = dataDir;
        JSONArray seeded = StubServer.readArray(dataDir.resolve("users.json"));
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject user = seeded.getJSONObject(i);
            users.put(user.getLong("id"), user);
        }
        subjects = StubServer.readArray(dataDir.resolve("subjects.json"));
    }

    public synchronized long nextId() {
        return nextId++;
    }

    public JSONObject userForToken(String token) {
        Long id = token == null ? null : tokens.get(token);
        Long expiry = token == null ? null : tokenExpiry.get(token);
        if (expiry != null && expiry <= System.currentTimeMillis()) {
            return null;
        }
        return id == null ? null : users.get(id);
    }

    public String issueToken(JSONObject user) throws JSONException {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.getLong("id"));
        tokenExpiry.put(token, System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS);
        return token;
    }

    /** Lets every token of the user run out now, so its requests answer 401. */
    public void expireTokens(long userId) {
        for (Map.Entry<String, Long> token : tokens.entrySet()) {
            if (token.getValue() == userId) {
                tokenExpiry.put(token.getKey(), System.currentTimeMillis());
            }
        }
    }

    public JSONObject findUserByEmail(String email) {
        for (JSONObject user : users.values()) {
            if (email.equalsIgnoreCase(user.optString("email"))) {
                return user;
            }
        }
        return null;
    }

    /** The fields of a user that the app sees. */
    public static JSONObject publicUser(JSONObject user) throws JSONException {
        return StubServer.obj("id", user.getLong("id"), "email", user.optString("email", null),
                "firstName", user.optString("firstName", null), "lastName", user.optString("lastName", null),
                "guest", user.optBoolean("guest"));
    }
}
