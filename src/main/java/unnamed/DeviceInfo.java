package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.widget.TextView;
import android.widget.Toast;

import com.obvono.learningtools.mcat.R;

import java.util.LinkedHashMap;
import java.util.Map;

/** Device details and the small dialogs every screen uses. */
public class DeviceInfo {
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }

    /** Places the call to the tutoring service. */
    public static void recordCall(Activity activity) {
        Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + activity.getString(R.string.phone_tutoring)));
        activity.startActivity(call);
    }

    public static Map<String, String> getDeviceInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Map<String, String> details = new LinkedHashMap<>();
        details.put("Manufacturer", Build.MANUFACTURER);
        details.put("Model", Build.MODEL);
        details.put("Release", Build.VERSION.RELEASE);
        details.put("Resolution", metrics.widthPixels + "x" + metrics.heightPixels);
        return details;
    }

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Shows the text as a link to the URL. */
    public static void setLinkText(Context context, TextView view, int linkTextRes, int urlRes) {
        view.setText(Html.fromHtml("<a href=\"" + context.getString(urlRes) + "\">"
                + context.getString(linkTextRes) + "</a>"));
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void showAlert(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.button_close, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /** Shows a toast in place of the previous one. */
    public static Toast showToast(Toast previous, Context context, String text, int duration) {
        if (previous != null) {
            previous.cancel();
        }
        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
        return toast;
    }

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    // ---- tests ----
    /** The alert; cancelable says whether back or a tap outside closes it. */
    public static void showAlert(Activity activity, String title, String message, boolean cancelable) {
        showAlert(activity, title, message, cancelable, null);
    }

    /** The alert, running onClose once it is closed by its button (or cancelled). */
    public static void showAlert(Activity activity, String title, String message, boolean cancelable, Runnable onClose) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.button_close, (dialog, which) -> dialog.dismiss())
                .setOnDismissListener(dialog -> {
                    if (onClose != null) {
                        onClose.run();
                    }
                })
                .show();
    }
    // ---- end of tests ----
}
