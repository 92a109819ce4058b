package unnamed;

/** A {@link ProblemRepository.Listener} for the question of the day's answers. */
public class ProblemListener implements ProblemRepository.Listener {
}
