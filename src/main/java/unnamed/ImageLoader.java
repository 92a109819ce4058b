/*
 * Shows images from URLs in image views, optionally rounded and inset. Each request writes its URL
 * into the view's tag, a pool of two threads downloads and decodes, and the result is posted to
 * the main thread, where deliver shows it only if the tag still holds that URL. loadResource and
 * cancel clear the tag, so a download still running for that view is dropped when it finishes.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs into image views, off the main thread. A URL without a scheme is relative
 * to the server's base URL. A view shows only the image it asked for last.
 */
public class ImageLoader {
    /**
     * Results arrive on the main thread, except that a null or empty URL fails at once on the
     * calling thread.
     */
    public interface Callback<T> {
        void onLoadSuccess(T result);

        /**
         * Receives the placeholder that was passed in, which is null when loadRoundedImage got a
         * placeholder resource of 0.
         */
        void onLoadFailed(T placeholder);
    }

    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void load(ImageView view, String url, Drawable placeholder, Callback<Drawable> callback) {
        fetch(view, url, placeholder, 0, 0, callback);
    }

    public void loadUrl(ImageView view, String url) {
        fetch(view, url, null, 0, 0, null);
    }

    public void loadResource(ImageView view, int drawableRes) {
        view.setTag(null);
        view.setImageResource(drawableRes);
    }

    public void loadRoundedImage(ImageView view, String url, int placeholderRes, int radius, int margin,
                                 Callback<Drawable> callback) {
        Drawable placeholder = placeholderRes == 0 ? null : ContextCompat.getDrawable(view.getContext(), placeholderRes);
        fetch(view, url, placeholder, radius, margin, callback);
    }

    public void loadRoundedImage(ImageView view, String url, int placeholderRes, int radius, int margin) {
        loadRoundedImage(view, url, placeholderRes, radius, margin, null);
    }

    /** The view no longer waits for an image. */
    public void cancel(ImageView view) {
        view.setTag(null);
    }

    public static String resolve(String url) {
        return url.contains("://") ? url : AppConfig.getBaseUrl() + (url.startsWith("/") ? url.substring(1) : url);
    }

    private void fetch(ImageView view, String url, Drawable placeholder, int radius, int margin,
                       Callback<Drawable> callback) {
        // Set before anything else so that deliver can tell stale results apart; two requests for
        // the same URL both pass that check.
        view.setTag(url);
        view.setImageDrawable(placeholder);
        if (url == null || url.isEmpty()) {
            if (callback != null) {
                callback.onLoadFailed(placeholder);
            }
            return;
        }
        executor.execute(() -> {
            // Any failure to connect, read or decode leaves bitmap null; decodeStream also returns
            // null for data that is not an image.
            Bitmap bitmap = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
                connection.setConnectTimeout(ApiSettings.getTimeout());
                connection.setReadTimeout(ApiSettings.getTimeout());
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                ErrorLogger.w("Image %s not loaded: %s", url, e.getMessage());
            }
            Bitmap loaded = bitmap;
            mainHandler.post(() -> deliver(view, url, loaded, placeholder, radius, margin, callback));
        });
    }

    private void deliver(ImageView view, String url, Bitmap bitmap, Drawable placeholder, int radius, int margin,
                         Callback<Drawable> callback) {
        // A later fetch, loadResource or cancel changed the tag, so this result is dropped.
        if (!url.equals(view.getTag())) {
            return;
        }
        // The placeholder set in fetch stays shown.
        if (bitmap == null) {
            if (callback != null) {
                callback.onLoadFailed(placeholder);
            }
            return;
        }
        RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(view.getResources(), bitmap);
        // A radius of 0 gives square corners; a nonzero margin insets the image by that many
        // pixels on every side.
        rounded.setCornerRadius(radius);
        Drawable drawable = margin == 0 ? rounded : new InsetDrawable(rounded, margin);
        view.setImageDrawable(drawable);
        if (callback != null) {
            callback.onLoadSuccess(drawable);
        }
    }
}
