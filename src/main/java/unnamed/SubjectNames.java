package unnamed;

/** The label a subject shows in lists. */
public class SubjectNames {
    public static CharSequence format(Subject subject) {
        return subject == null || subject.getName() == null ? "" : subject.getName();
    }
}
