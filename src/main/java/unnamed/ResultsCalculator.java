/*
 * Walks the graded questions of a result once, in order, summing time, right answers and answered
 * questions into a ScoreSummary, and builds one distribution marker and one HTML review card per
 * question. calculate owns the loop and the running counts, and review only renders a card from
 * the question and the state that calculate chose.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

/** Turns a graded result into the figures and the per-question review of its results page. */
public class ResultsCalculator {
    /**
     * @param correctImage the mark of an answer chosen right
     * @param incorrectImage the mark of an answer chosen wrong
     * @param correctAnswerImage the mark of the right answer where another was chosen
     */
    public static ScoreSummary calculate(ResultSet results, String correctImage, String incorrectImage,
                                         String correctAnswerImage) {
        ScoreSummary summary = new ScoreSummary();
        JSONArray questions = results.questions;
        summary.questionCount = questions.length();
        for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.optJSONObject(i);
            // A missing key reads as 0 or false, so a question without answerId counts as
            // unanswered and one without correct counts as not right.
            long seconds = question.optLong("seconds");
            long chosen = question.optLong("answerId");
            boolean right = question.optBoolean("correct");
            summary.totalTime += seconds;
            summary.tpqMax = Math.max(summary.tpqMax, seconds);
            // Both time lists get an entry for every question, so they stay index-aligned with the
            // questions. For example, a right answer after 40 s adds 40 to tpqCorrect and 0 to
            // tpqIncorrect.
            summary.tpqCorrect.add(right ? seconds : 0L);
            summary.tpqIncorrect.add(right ? 0L : seconds);
            if (right) {
                summary.correctCount++;
            }
            // The correct flag wins over the chosen id; otherwise an answerId of 0 means no answer
            // was given.
            String state = right ? "correct" : chosen == 0 ? "unanswered" : "incorrect";
            if (chosen != 0) {
                summary.answeredCount++;
                // This is a running percentage over answered questions only, taken after this
                // answer. Right, wrong, right gives 100, 50, 66 (rounded down).
                summary.pctData.add(ScoreSummary.percentage(summary.correctCount, summary.answeredCount));
            }
            summary.distributionItems.add("<li class=\"" + state + "\">" + (i + 1) + "</li>");
            summary.questionsData.add(review(i, question, state, correctImage, incorrectImage, correctAnswerImage));
        }
        // The overall percentage is over all questions, so unanswered ones count against it,
        // unlike in pctData.
        summary.percentCorrect = ScoreSummary.percentage(summary.correctCount, summary.questionCount);
        return summary;
    }

    private static String review(int index, JSONObject question, String state, String correctImage,
                                 String incorrectImage, String correctAnswerImage) {
        StringBuilder html = new StringBuilder();
        html.append("<div class=\"question ").append(state).append("\" id=\"question-").append(index + 1).append("\">");
        html.append("<div class=\"question_text\">").append(index + 1).append(". ").append(question.optString("html")).append("</div>");
        html.append("<ul class=\"answers\">");
        JSONArray answers = question.optJSONArray("answers");
        long chosen = question.optLong("answerId");
        long right = question.optLong("correctAnswerId");
        // A question without an answers array renders an empty list.
        for (int a = 0; answers != null && a < answers.length(); a++) {
            JSONObject answer = answers.optJSONObject(a);
            long id = answer.optLong("id");
            // The chosen answer gets the right or wrong mark, and an unchosen answer is marked
            // only if it is the right one. For example, with chosen 7 and right 9, answer 7 gets
            // incorrectImage and 9 gets correctAnswerImage.
            String mark = id == chosen ? (id == right ? correctImage : incorrectImage) : id == right ? correctAnswerImage : "";
            html.append("<li>").append(mark).append(answer.optString("html")).append("</li>");
        }
        html.append("</ul>");
        html.append("<div class=\"explanation\">").append(question.optString("explanation")).append("</div>");
        html.append("</div>");
        return html.toString();
    }
}
