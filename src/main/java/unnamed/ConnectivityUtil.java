package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obvono.learningtools.LearningToolsApplication;

/** Whether the device is online. */
public class ConnectivityUtil {
    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) LearningToolsApplication.getApplicationInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
