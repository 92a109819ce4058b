package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.caverock.androidsvg.SVG;

import java.io.InputStream;

/** Draws the app's SVG assets (assets/svg/) at a size, tinted or in their own colours. */
public class DrawableUtils {
    public static Drawable loadSvg(Context context, String asset, int sizePx) {
        Bitmap bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
        try (InputStream in = context.getAssets().open("svg/" + asset)) {
            SVG svg = SVG.getFromInputStream(in);
            svg.setDocumentWidth(sizePx);
            svg.setDocumentHeight(sizePx);
            svg.renderToCanvas(new Canvas(bitmap));
        } catch (Exception e) {
            ErrorLogger.w("Could not draw %s: %s", asset, e.getMessage());
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Drawable loadSvg(Context context, int tint, String asset, int sizePx) {
        Drawable drawable = loadSvg(context, asset, sizePx);
        drawable.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /** The drawable drawn into a bitmap of its own size (a bitmap drawable gives its bitmap). */
    public static Bitmap fromDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
