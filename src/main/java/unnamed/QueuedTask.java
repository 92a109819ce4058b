package unnamed;

/** Work handed to the event bus for the screens that wait for it (their {@code onEvent} subscribers). */
public class QueuedTask {
}
