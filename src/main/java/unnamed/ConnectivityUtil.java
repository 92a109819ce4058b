/*
 * Checks whether the device is online, using the application instance so callers need no Context.
 * When it is offline, it shows an alert whose second button opens the system settings screen.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.mcat.R;

/** Whether the device is online. */
public class ConnectivityUtil {
    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) LearningToolsApplication.getApplicationInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network both count as offline.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** Tells the user that the device is offline. */
    public static void showNoConnection(Activity activity) {
        // Always cancelable, so back or a tap outside closes it.
        showNoConnectionDialog(activity, true);
    }

    /** The "no network" alert with a button that opens the settings; cancelable as asked. */
    public static AlertDialog showNoConnectionDialog(Activity activity, boolean cancelable) {
        // A tap on either button closes the alert; the settings button also starts the system
        // settings screen.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.title_connectivity)
                .setMessage(R.string.no_network)
                .setCancelable(cancelable)
                .setNegativeButton(R.string.button_close, (d, which) -> d.dismiss())
                .setPositiveButton(R.string.button_settings, (d, which) ->
                        activity.startActivity(new Intent(Settings.ACTION_SETTINGS)))
                .create();
        dialog.show();
        // The dialog is returned already shown, so a caller that made it non-cancelable can still
        // dismiss it itself.
        return dialog;
    }
}
