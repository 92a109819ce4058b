package unnamed;

/** A screen that hosts the taking of a test (the question of the day); it declares no calls of its own. */
public interface ProblemHost {
}
