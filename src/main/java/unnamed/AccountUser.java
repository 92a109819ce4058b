/*
 * Holds one user record read from a server JSON object; fromJson fills the public fields and the
 * getters return them unchanged.
 */
package unnamed;

import org.json.JSONObject;

/** A user record of the server. */
public class AccountUser {
    public long id;
    public String email;
    public String firstName;
    public String lastName;
    public boolean guest;

    /**
     * Absent keys leave defaults: id becomes 0 and guest false through optLong and optBoolean,
     * while the three strings become null because each optString call passes null as its fallback.
     */
    public static AccountUser fromJson(JSONObject json) {
        AccountUser user = new AccountUser();
        user.id = json.optLong("id");
        user.email = json.optString("email", null);
        user.firstName = json.optString("firstName", null);
        user.lastName = json.optString("lastName", null);
        user.guest = json.optBoolean("guest");
        return user;
    }

    public long getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public boolean isGuest() {
        return guest;
    }
}
