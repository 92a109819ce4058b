package unnamed;

import androidx.fragment.app.Fragment;

import com.obvono.learningtools.LearningToolsApplication;

/** The app's fragments: analytics, and the host screen's progress dialog. */
public class BaseFragment extends Fragment {
    public AnalyticsTracker analytics = LearningToolsApplication.getApplicationInstance().getComponent()
            .analyticsTracker();

    /** Shows the message in the host screen's progress dialog. */
    public void showProgressDialog(int messageResource) {
        if (getActivity() instanceof ProgressHost) {
            ((ProgressHost) getActivity()).showProgress(messageResource);
        }
    }

    /** Closes the host screen's progress dialog. */
    public void hideProgressDialog() {
        if (getActivity() instanceof ProgressHost) {
            ((ProgressHost) getActivity()).hideProgress();
        }
    }
}
