package unnamed;

/** The title of a results page. */
public class TitleFormatter {
    /** "Subject - Test", the test's name alone without a subject, or null without a test. */
    public static String getTitle(ProblemData problem) {
        if (problem == null || problem.getName() == null) {
            return null;
        }
        Subject subject = problem.getSubject();
        if (subject == null || subject.getName() == null || subject.getName().isEmpty()) {
            return problem.getName();
        }
        return subject.getName() + " - " + problem.getName();
    }
}
