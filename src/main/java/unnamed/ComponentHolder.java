package unnamed;

/** A screen whose fragments inject themselves from its {@link ActivityComponent}. */
public interface ComponentHolder {
    ActivityComponent getComponent();
}
