package unnamed;

import android.app.ProgressDialog;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.obvono.learningtools.LearningToolsApplication;

/** The app's dialogs: analytics, a progress dialog and a width that fits the screen. */
public abstract class BaseDialogFragment extends DialogFragment {
    public AnalyticsTracker analytics = LearningToolsApplication.getApplicationInstance().getComponent()
            .analyticsTracker();
    private int maxWidthRes;
    private ProgressDialog progressDialog;

    public String getStringArgument(String key) {
        return getArguments() == null ? null : getArguments().getString(key);
    }

    /** Keeps the dialog no wider than the dimension. */
    public void setMaxWidth(int dimenRes) {
        maxWidthRes = dimenRes;
        refreshTitleBar();
    }

    /** Lays the window out again, so the title bar spans the dialog's width. */
    public void refreshTitleBar() {
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window == null) {
            return;
        }
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int width = maxWidthRes == 0 ? screenWidth
                : Math.min(screenWidth, getResources().getDimensionPixelSize(maxWidthRes));
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void showProgressDialog(int messageResource) {
        if (progressDialog == null) {
            progressDialog = DeviceInfo.createProgressDialog(requireContext());
        }
        progressDialog.setMessage(getString(messageResource));
        progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
