package unnamed;

import android.content.Context;
import android.webkit.WebSettings;

import java.util.HashMap;
import java.util.Map;

/** What the app's web screens tell the server about the app. */
public class WebHeaders {
    public static Map<String, String> headers(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-App-Package", context == null ? "" : context.getPackageName());
        headers.put("X-App-Version", context == null ? "" : DeviceInfo.getVersion(context));
        return headers;
    }

    /** The WebView's own user agent with the app's name and version added. */
    public static String userAgent(Context context) {
        if (context == null) {
            return System.getProperty("http.agent", "");
        }
        return WebSettings.getDefaultUserAgent(context) + " " + context.getPackageName() + "/"
                + DeviceInfo.getVersion(context);
    }
}
