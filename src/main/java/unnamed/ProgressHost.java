package unnamed;

/** A screen that shows a progress dialog for its fragments. */
public interface ProgressHost {
    void showProgress(int messageResource);

    void hideProgress();
}
