package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.util.Locale;

/** Colour resources as CSS colours. */
public class HtmlColors {
    /** "#RRGGBB", or "rgba(r,g,b,a)" when the colour is not opaque. */
    public static String getHex(Context context, int colorRes) {
        int color = ContextCompat.getColor(context, colorRes);
        int alpha = color >>> 24;
        if (alpha == 0xFF) {
            return String.format(Locale.US, "#%06X", color & 0xFFFFFF);
        }
        return String.format(Locale.US, "rgba(%d,%d,%d,%.2f)", (color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF,
                alpha / 255f);
    }
}
