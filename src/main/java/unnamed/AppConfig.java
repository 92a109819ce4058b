package unnamed;

import android.content.Context;

import com.obvono.learningtools.mcat.R;

/**
 * Where the server is and which token the HTTP client sends. The base URL is the setting
 * "api_base_url" (see LearningPreferencesActivity), by default the address in R.string.api_base_url.
 */
public class AppConfig {
    public static AppConfig instance;
    /** Path of the feedback request below the base URL; null when feedback is not configured. */
    public static String feedbackEndpoint;

    private static String authToken;
    private static boolean registered;

    public final Context context;
    private final AppPreferences preferences;

    public AppConfig(Context context) {
        this.context = context;
        this.preferences = new AppPreferences(context);
        feedbackEndpoint = context.getString(R.string.feedback_endpoint);
        authToken = preferences.getAccountToken();
        registered = preferences.isRegistered();
    }

    public AppPreferences getPreferences() {
        return preferences;
    }

    public void setAccount(String token, boolean isGuest) {
        preferences.setAccountToken(token);
        setAuthToken(token, !isGuest);
    }

    /** The server's base URL, ending in "/". */
    public static String getBaseUrl() {
        String url = instance.preferences.getBaseUrl(instance.context.getString(R.string.api_base_url));
        return url.endsWith("/") ? url : url + "/";
    }

    public static void setAuthToken(String token, boolean isRegistered) {
        authToken = token;
        registered = isRegistered;
    }

    public static String getAuthToken() {
        return authToken;
    }

    public static boolean isRegistered() {
        return registered;
    }
}
