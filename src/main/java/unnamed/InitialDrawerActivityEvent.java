package unnamed;

/** Announces that a new first drawer screen has started; older ones finish on it. */
public class InitialDrawerActivityEvent {
}
