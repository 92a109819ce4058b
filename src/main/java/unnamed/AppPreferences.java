package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import android.preference.PreferenceManager;

/** The user's stored settings and account state, in the app's default shared preferences. */
public class AppPreferences {
    public final SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getAccountToken() {
        return preferences.getString("account_token", null);
    }

    public void setAccountToken(String token) {
        preferences.edit().putString("account_token", token).apply();
    }

    public String getAuthToken() {
        return preferences.getString("auth_token", null);
    }

    public void setAuthToken(String token) {
        preferences.edit().putString("auth_token", token).apply();
    }

    public long getUserId() {
        return preferences.getLong("user_id", 0);
    }

    public void setUserId(long userId) {
        preferences.edit().putLong("user_id", userId).apply();
    }

    public boolean isRegistered() {
        return preferences.getBoolean("registered", false);
    }

    public void setRegistered(boolean registered) {
        preferences.edit().putBoolean("registered", registered).apply();
    }

    public int getUsageCount() {
        return preferences.getInt("usage_count", 0);
    }

    public void setUsageCount(int count) {
        preferences.edit().putInt("usage_count", count).apply();
    }

    public String getBaseUrl(String defaultUrl) {
        return preferences.getString("api_base_url", defaultUrl);
    }

    public long getLastSubjectId() {
        return preferences.getLong("last_subject_id", -1);
    }

    public void setLastSubjectId(long subjectId) {
        preferences.edit().putLong("last_subject_id", subjectId).apply();
    }
}
