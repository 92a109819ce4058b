package unnamed;

/** A screen that holds the component injecting its fragments. */
public interface ComponentHolder {
    ActivityComponent getComponent();
}
