package unnamed;

/** The drawer screens' handle on the running session; they hold it but ask nothing of it. */
public class SessionTracker {
}
