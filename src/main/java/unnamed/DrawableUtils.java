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

    // ---- tests ----
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /** The colour lighter (factor above 1) or darker (below 1), its alpha kept. */
    public static int shade(int color, float factor) {
        int red = Math.min(255, Math.round(android.graphics.Color.red(color) * factor));
        int green = Math.min(255, Math.round(android.graphics.Color.green(color) * factor));
        int blue = Math.min(255, Math.round(android.graphics.Color.blue(color) * factor));
        return android.graphics.Color.argb(android.graphics.Color.alpha(color), red, green, blue);
    }
    // ---- end of tests ----
}
