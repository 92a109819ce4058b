package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obvono.learningtools.LearningToolsApplication;

/**
 * The base of the app's fragments: analytics, and the host's progress dialog, which the fragment
 * closes itself, either at once or after its list has been laid out.
 */
public class BaseFragment extends Fragment {
    public AnalyticsTracker analytics = LearningToolsApplication.getApplicationInstance().getComponent().analyticsTracker();
    /** Set just before a list gets its rows; the layout listener then closes the progress dialog. */
    public boolean loaded;

    public void showProgressDialog(int messageResource) {
        if (getActivity() instanceof ProgressHost) {
            ((ProgressHost) getActivity()).showProgress(messageResource);
        }
    }

    public void hideProgressDialog() {
        if (getActivity() instanceof ProgressHost) {
            ((ProgressHost) getActivity()).hideProgress();
        }
    }

    /** Closes the progress dialog once the view has been laid out after {@link #loaded} was set. */
    public View.OnLayoutChangeListener getLayoutChangeListener() {
        return (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (loaded) {
                loaded = false;
                hideProgressDialog();
            }
        };
    }

    /** Field texts kept for this fragment across the recreation of its views and of itself. */
    private Bundle fields = new Bundle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getBundle("fields") != null) {
            fields = savedInstanceState.getBundle("fields");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("fields", fields);
    }

    public void saveField(String key, String value) {
        fields.putString(key, value);
    }

    /** Gives the view the text kept under the key, if any. */
    public void restoreField(TextView view, String key) {
        if (fields.containsKey(key)) {
            view.setText(fields.getString(key));
        }
    }

    /** Reports the screen this fragment shows. */
    public void setScreen(AnalyticsKeys.Screen screen) {
        analytics.track(new AnalyticsKeys.Builder().screen(screen).action(AnalyticsKeys.Action.View).build());
    }

    public void showError(String title, String message) {
        DeviceInfo.showAlert(getActivity(), title, message);
    }

    public void trackEvent(AnalyticsKeys.Screen screen, AnalyticsKeys.Action action, AnalyticsKeys.Result result,
                           String label) {
        analytics.track(new AnalyticsKeys.Builder().screen(screen).action(action).result(result)
                .put(AnalyticsKeys.Key.Value, label).build());
    }

    public void trackEvent(AnalyticsKeys.Screen screen, AnalyticsKeys.Action action, AnalyticsKeys.Category category) {
        analytics.track(new AnalyticsKeys.Builder().screen(screen).action(action).category(category).build());
    }
}
