/*
 * Keeps the user's settings and account state in the app's default SharedPreferences, one fixed
 * key per value. Each getter reads its key and gives a fixed default when the key was never
 * written: null, 0, -1 or false. Each setter writes its key through apply(), which updates the
 * in-memory copy at once and saves to disk in the background. The rate-us keys end in the user id,
 * so every user on the device keeps separate counters. syncQotdSettings copies two of the stored
 * flags into a QotdNotifications object.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import android.preference.PreferenceManager;

/** The user's stored settings and account state, in the app's default shared preferences. */
public class AppPreferences {
    /**
     * Public, so callers can also read or write keys that have no accessor here; the key strings
     * are the only link between a writer and a reader.
     */
    public final SharedPreferences preferences;

    public AppPreferences(Context context) {
        // Any code that opens the same default preferences sees these keys; the base URL set on a
        // settings screen is read back through getBaseUrl.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getAccountToken() {
        // Null means no account has been stored; AppConfig reads this key once, when it is
        // constructed.
        return preferences.getString("account_token", null);
    }

    public void setAccountToken(String token) {
        preferences.edit().putString("account_token", token).apply();
    }

    public String getAuthToken() {
        // A different key from "account_token"; nothing here keeps the two in step.
        return preferences.getString("auth_token", null);
    }

    public void setAuthToken(String token) {
        preferences.edit().putString("auth_token", token).apply();
    }

    public long getUserId() {
        // 0 when no user is stored, so the rate-us keys below would then end in "_0".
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
        // The caller supplies the fallback; AppConfig passes its resource URL and adds the
        // trailing "/" itself.
        return preferences.getString("api_base_url", defaultUrl);
    }

    /** The zip code the user last searched tutors in, or null. */
    public String getZipCode() {
        return preferences.getString("zip_code", null);
    }

    public void setZipCode(String zipCode) {
        preferences.edit().putString("zip_code", zipCode).apply();
    }

    /** The subject last chosen, which the tutor categories show first; 0 when none. */
    public long getSelectedSubjectId() {
        return preferences.getLong("selected_subject_id", 0);
    }

    public boolean isNotificationsAllowed() {
        return preferences.getBoolean("notifications_allowed", false);
    }

    public void setNotificationsAllowed(boolean allowed) {
        preferences.edit().putBoolean("notifications_allowed", allowed).apply();
    }

    public boolean isQotdPromptShown() {
        return preferences.getBoolean("qotd_prompt_shown", false);
    }

    public void setQotdPromptShown(boolean shown) {
        preferences.edit().putBoolean("qotd_prompt_shown", shown).apply();
    }

    public boolean getPromoEnabledSubjectsExist() {
        return preferences.getBoolean("promo_enabled_subjects_exist", false);
    }

    public void setPromoEnabledSubjectsExist(boolean exist) {
        preferences.edit().putBoolean("promo_enabled_subjects_exist", exist).apply();
    }

    /** Puts the stored notification choice into the question-of-the-day notifications. */
    public static void syncQotdSettings(AppPreferences preferences, QotdNotifications notifications) {
        notifications.setEveryMinute(preferences.isQotdNotifyEveryMinute());
        // The default is false, so nothing is enabled until the user has allowed notifications.
        notifications.setEnabled(preferences.isNotificationsAllowed());
    }

    // the last answer to the recommend prompt ("score:N", "not_now" or "never"), null before
    public String getRecommendChoice() {
        return preferences.getString("recommend_choice", null);
    }

    public void setRecommendChoice(String choice) {
        preferences.edit().putString("recommend_choice", choice).apply();
    }

    public long getLastSubjectId() {
        // The default is -1 here, while the selected and screenshot subject ids default to 0, so
        // callers must compare against the matching value.
        return preferences.getLong("last_subject_id", -1);
    }

    public void setLastSubjectId(long subjectId) {
        preferences.edit().putLong("last_subject_id", subjectId).apply();
    }

    public void setScreenshotSubjectId(long subjectId) {
        preferences.edit().putLong("screenshot_subject_id", subjectId).apply();
    }

    public long getScreenshotSubjectId() {
        return preferences.getLong("screenshot_subject_id", 0);
    }

    public void setScreenshotSubjectName(String name) {
        preferences.edit().putString("screenshot_subject_name", name).apply();
    }

    public void setScreenshotProblemId(long problemId) {
        preferences.edit().putLong("screenshot_problem_id", problemId).apply();
    }

    public long getScreenshotProblemId() {
        return preferences.getLong("screenshot_problem_id", 0);
    }

    public void setScreenshotProblemName(String name) {
        preferences.edit().putString("screenshot_problem_name", name).apply();
    }

    public String getScreenshotProblemName() {
        return preferences.getString("screenshot_problem_name", null);
    }

    public void setRateUsStartTime(long userId, long time) {
        // For example, user 42 writes "rate_us_start_time_42"; a different user id starts from
        // unset values.
        preferences.edit().putLong("rate_us_start_time_" + userId, time).apply();
    }

    public void setRateUsLastPromptTime(long userId, long time) {
        preferences.edit().putLong("rate_us_last_prompt_time_" + userId, time).apply();
    }

    public void setRateUsLaunchCount(long userId, int count) {
        preferences.edit().putInt("rate_us_launch_count_" + userId, count).apply();
    }

    public void setRateUsPromptCount(long userId, int count) {
        preferences.edit().putInt("rate_us_prompt_count_" + userId, count).apply();
    }

    public void setRateUsOptedOut(long userId, boolean optedOut) {
        preferences.edit().putBoolean("rate_us_opted_out_" + userId, optedOut).apply();
    }

    public void setRateUsDeclined(long userId, boolean declined) {
        // This flag is stored apart from the opted-out flag, so each can be set on its own.
        preferences.edit().putBoolean("rate_us_declined_" + userId, declined).apply();
    }

    /** Whether the question-of-the-day notification comes every minute instead of once a day. */
    public boolean isQotdNotifyEveryMinute() {
        // Defaults to false, the once-a-day schedule.
        return preferences.getBoolean("qotd_notify_every_minute", false);
    }

    public void setQotdNotifyEveryMinute(boolean everyMinute) {
        preferences.edit().putBoolean("qotd_notify_every_minute", everyMinute).apply();
    }
}
