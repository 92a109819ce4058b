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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
    public static void callTutoring(Activity activity) {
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

    /** Re-fits the tab strip after its titles changed: the tabs share the strip's width again. */
    public static void adjustTabs(com.google.android.material.tabs.TabLayout tabs) {
        tabs.setTabMode(com.google.android.material.tabs.TabLayout.MODE_FIXED);
        tabs.setTabGravity(com.google.android.material.tabs.TabLayout.GRAVITY_FILL);
        tabs.requestLayout();
    }

    /** Shows the alert; cancelable says whether a tap beside it or back closes it. */
    public static void showAlert(Activity activity, String title, String message, boolean cancelable) {
        showAlert(activity, title, message, cancelable, null);
    }

    public static void showAlert(Activity activity, String title, String message) {
        showAlert(activity, title, message, true);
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

    /** Hides the soft keyboard from the activity's focused view. */
    public static void hideKeyboard(Activity activity) {
        View focused = activity == null ? null : activity.getCurrentFocus();
        if (focused != null) {
            InputMethodManager input = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            input.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /** The display's full size in pixels ("RawWidth", "RawHeight"), status and navigation bars included. */
    public static Map<String, String> getDisplayInfo(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        Map<String, String> info = new LinkedHashMap<>();
        info.put("RawWidth", String.valueOf(metrics.widthPixels));
        info.put("RawHeight", String.valueOf(metrics.heightPixels));
        return info;
    }

    public static AlertDialog.Builder alertBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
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
}
