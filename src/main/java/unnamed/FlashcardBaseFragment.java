/*
 * Shares the flashcard stack machinery among the maker's screens. initServices fills the sync
 * manager, stack service and tracker from the app component, and must run before onResume, which
 * registers listeners on the first two. Between onResume and onPause, two private listeners turn
 * answers into calls on the empty hooks that subclasses override. Errors and unauthorized replies
 * show an alert titled with the stack screen's title instead.
 */
package unnamed;

import androidx.fragment.app.Fragment;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.activity.VTActivity;

import java.util.List;

/**
 * Base of the flashcard maker's screens: the sync of the user's stacks, the stack service
 * (problemService) and the stack the user acts on. While the fragment is resumed it hears the
 * service's answers: each hides the progress dialog and then reaches the overridable callbacks.
 */
public abstract class FlashcardBaseFragment extends Fragment {
    public SyncManager<AccountUser> syncManager;
    public ProblemService problemService;
    public AnalyticsTracker analytics;
    public Problem currentProblem;

    /**
     * Each success callback hides the progress dialog before forwarding, so a hook already sees it
     * gone. The hook is reached through FlashcardBaseFragment.this because this listener has
     * methods of the same names.
     */
    private final ProblemService.Listener serviceListener = new ProblemService.Listener() {
        @Override
        public void onStacksLoaded(List<Problem> stacks) {
            hideProgressDialog();
            FlashcardBaseFragment.this.onStacksLoaded(stacks);
        }

        @Override
        public void onStackCreated(Problem stack) {
            hideProgressDialog();
            FlashcardBaseFragment.this.onStackCreated(stack);
        }

        @Override
        public void onStackRenamed(Problem stack) {
            hideProgressDialog();
            FlashcardBaseFragment.this.onStackRenamed(stack);
        }

        @Override
        public void onStackDeleted(long problemId) {
            hideProgressDialog();
            FlashcardBaseFragment.this.onStackDeleted(problemId);
        }

        @Override
        public void onUnauthorized() {
            // An unauthorized reply shows the plain text "Unauthorized", as the sync listener
            // below does.
            showError("Unauthorized");
        }

        @Override
        public void onError(String message) {
            showError(message);
        }
    };

    private final SyncManager.Listener<AccountUser> syncListener = new SyncManager.Listener<AccountUser>() {
        @Override
        public void onSyncComplete(AccountUser user) {
            hideProgressDialog();
            // The synced user passed in is not forwarded; the hook takes no arguments.
            onUserFlashcardSyncComplete();
        }

        @Override
        public void onSyncError(AccountUser user, String message) {
            showError(message);
        }

        @Override
        public void onUnauthorized() {
            showError("Unauthorized");
        }
    };

    /** Takes the sync, the stack service and the analytics tracker from the app's component. */
    public void initServices() {
        AppComponent component = LearningToolsApplication.getApplicationInstance().getComponent();
        syncManager = component.flashcardSync();
        problemService = component.problemService();
        analytics = component.analyticsTracker();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners live only from here to onPause, so answers arriving while paused reach no
        // hook. These calls throw if initServices has not run and the fields are still null.
        syncManager.addListener(syncListener);
        problemService.addListener(serviceListener);
    }

    @Override
    public void onPause() {
        syncManager.removeListener(syncListener);
        problemService.removeListener(serviceListener);
        super.onPause();
    }

    public void showProgressDialog(int messageId) {
        // Shows the dialog only under a VTActivity; under any other host, or when detached
        // (getActivity null), it does nothing.
        if (getActivity() instanceof VTActivity) {
            ((VTActivity) getActivity()).showProgressDialog(messageId);
        }
    }

    private void hideProgressDialog() {
        if (getActivity() instanceof VTActivity) {
            ((VTActivity) getActivity()).hideProgress();
        }
    }

    private void showError(String message) {
        hideProgressDialog();
        // The alert is skipped once the fragment is detached; the dialog was already hidden either
        // way.
        if (getActivity() != null) {
            DeviceInfo.showAlert(getActivity(), getString(R.string.title_activity_stack), message);
        }
    }

    public void onStacksLoaded(List<Problem> stacks) {
    }

    public void onStackCreated(Problem stack) {
    }

    public void onStackRenamed(Problem stack) {
    }

    public void onStackDeleted(long problemId) {
    }

    public void onShowProgress(int messageId) {
    }

    /** The user's stacks are synced into local storage. */
    public void onUserFlashcardSyncComplete() {
    }
}
