package unnamed;

import java.net.URI;

/** Maps the server placeholder host in a URL to the configured server address. */
public class UrlHelper {
    public static String resolve(String url) {
        URI placeholder = URI.create(url);
        String path = placeholder.getRawPath() == null ? "" : placeholder.getRawPath().replaceFirst("^/", "");
        return AppConfig.getBaseUrl() + path;
    }
}
