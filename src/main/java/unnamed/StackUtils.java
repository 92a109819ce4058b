package unnamed;

import java.util.List;

/** The cards of a flashcard stack. */
public class StackUtils {
    public static List<QuestionRecord> cardsOf(Problem stack) {
        return stack.questions;
    }
}
