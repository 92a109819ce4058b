package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** Images: read from content URIs, and embedded in HTML pages as data URIs. */
public class ImageUtils {
    /** The image at the URI, scaled down (never up) to fit maxWidth by maxHeight. */
    public static Bitmap scaleFromUri(Context context, Uri uri, int maxWidth, int maxHeight)
            throws FileNotFoundException {
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        if (bitmap == null) {
            throw new FileNotFoundException("Not an image: " + uri);
        }
        return fit(bitmap, maxWidth, maxHeight);
    }

    /** The bitmap scaled down, keeping its proportions, to fit the size. */
    static Bitmap fit(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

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
