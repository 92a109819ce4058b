package unnamed;

/** A {@link SyncController.Callback} whose callbacks do nothing until a subclass overrides them. */
public abstract class SyncListener implements SyncController.Callback {
    @Override
    public void onSubjectData(Subject subject) {
    }

    @Override
    public void onProblemData(ProblemData problem) {
    }

    @Override
    public void onError(String error) {
    }
}
