package unnamed;

import java.util.List;

/** A {@link SubjectRepository.Listener} that ignores the answers it does not override. */
public class SubjectLoadListener implements SubjectRepository.Listener {
    @Override
    public void onError(String message) {
    }

    @Override
    public void onSubjectLoaded(Subject subject) {
    }

    @Override
    public void onSpinnerItemsLoaded(List<SpinnerItem> items) {
    }
}
