package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Images for HTML pages, embedded as data URIs. */
public class ImageUtils {
    /** An {@code <img>} tag with the PNG asset as a data URI and the given attributes, or "" when it is missing. */
    public static String toDataUri(Context context, String asset, String attributes) {
        try (InputStream in = context.getAssets().open(asset)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            String data = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
            return "<img src=\"data:image/png;base64," + data + "\"" + (attributes == null ? "" : " " + attributes) + " />";
        } catch (IOException e) {
            ErrorLogger.w("No image asset %s", asset);
            return "";
        }
    }

    /** The bitmap as base-64 PNG, or null without a bitmap. */
    public static String toBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }
}
