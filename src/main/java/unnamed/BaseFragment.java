package unnamed;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.obvono.learningtools.LearningToolsApplication;

/**
 * The base of the app's fragments: analytics, and the host's progress dialog, which the fragment
 * closes itself, either at once or after its list has been laid out.
 */
public class BaseFragment extends Fragment {
    public final AnalyticsTracker analytics = LearningToolsApplication.getApplicationInstance().getComponent().analyticsTracker();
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
}
