package unnamed;

import android.net.Uri;

/** Points a URL the code names with a placeholder host at the configured server. */
public class UrlHelper {
    /** The URL's path and query on the server of {@link AppConfig#getBaseUrl()}. */
    public static String resolve(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getEncodedPath() == null ? "" : uri.getEncodedPath().replaceAll("^/+", "");
        String query = uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery();
        return AppConfig.getBaseUrl() + path + query;
    }
}
