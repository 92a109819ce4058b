package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Takes one photo with the device's camera app: the constructor starts the camera for a result,
 * with a file of the app's FileProvider as output; after the result, getBitmap reads the photo,
 * scaled down to fit maxSize and compressed as JPEG at the quality given.
 */
public class ImageCapture {
    private final File file;
    private final int quality;
    private final int maxSize;
    private String error;

    public ImageCapture(Activity activity, String fileProviderAuthority, int requestCode, int quality, int maxSize) {
        this.quality = quality;
        this.maxSize = maxSize;
        File dir = new File(activity.getCacheDir(), "camera");
        file = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            error = "No camera app is available";
            return;
        }
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IllegalStateException("Cannot create " + dir);
            }
            Uri output = FileProvider.getUriForFile(activity, fileProviderAuthority, file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(intent, requestCode);
        } catch (RuntimeException e) {
            error = "The camera cannot be used: " + e.getMessage();
        }
    }

    /** False when the camera could not be started; getError tells why. */
    public boolean isAvailable() {
        return error == null;
    }

    public String getError() {
        return error;
    }

    /** The photo taken, or null (with getError set) when there is none. */
    public Bitmap getBitmap() {
        Bitmap photo = file.length() > 0 ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
        if (photo == null) {
            error = "No photo was taken";
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageUtils.fit(photo, maxSize, maxSize).compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        Bitmap compressed = BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
        return compressed == null ? photo : compressed;
    }

    /** Deletes the photo's file. */
    public void cleanup() {
        if (file.exists() && !file.delete()) {
            ErrorLogger.w("Could not delete %s", file);
        }
    }
}
