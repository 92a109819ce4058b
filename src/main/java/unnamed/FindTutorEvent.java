package unnamed;

/** Posted on the event bus when the start screen opens Find a Tutor. */
public class FindTutorEvent {
}
