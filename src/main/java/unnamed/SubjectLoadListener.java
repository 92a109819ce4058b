package unnamed;

/** A {@link SubjectRepository.Listener} that ignores every answer; callers override what they use. */
public class SubjectLoadListener implements SubjectRepository.Listener {
    @Override
    public void onError(String message) {
    }

    @Override
    public void onSubjectLoaded(Subject subject) {
    }
}
