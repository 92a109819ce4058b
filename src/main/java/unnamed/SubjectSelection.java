package unnamed;

/** Posted on the event bus when the subject selection screen closes: the pick, or null when cancelled. */
public class SubjectSelection {
    public final Subject subject;

    public SubjectSelection(Subject subject) {
        this.subject = subject;
    }
}
