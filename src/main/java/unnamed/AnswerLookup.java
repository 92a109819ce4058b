package unnamed;

/** Finds a question's answers. */
public class AnswerLookup {
    /** The answer with the id, or null (also for -1, no answer). */
    public static Answer findAnswer(Question question, long answerId) {
        for (Answer answer : question.getAnswers()) {
            if (answer.getId() == answerId) {
                return answer;
            }
        }
        return null;
    }

    /** The answer marked correct, or null. */
    public static Answer findCorrectAnswer(Question question) {
        for (Answer answer : question.getAnswers()) {
            if (answer.isCorrect()) {
                return answer;
            }
        }
        return null;
    }
}
