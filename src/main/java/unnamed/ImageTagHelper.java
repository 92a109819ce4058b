package unnamed;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Builds img tags that carry an asset image in the page itself. */
public class ImageTagHelper {
    /** An img tag showing the PNG asset as a data URI, with the HTML attributes given; empty when the asset is missing. */
    public static String getAssetImageTag(Context context, String asset, String attrs) {
        try (InputStream in = context.getAssets().open(asset)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            String data = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
            return String.format("<img src=\"data:image/png;base64,%s\" %s/>", data, attrs == null ? "" : attrs);
        } catch (IOException e) {
            ErrorLogger.e("No asset %s", asset);
            return "";
        }
    }
}
