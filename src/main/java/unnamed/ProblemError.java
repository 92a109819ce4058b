package unnamed;

/** Why the tests of a subject could not be loaded. */
public class ProblemError {
    public final String message;

    public ProblemError(String message) {
        this.message = message;
    }
}
