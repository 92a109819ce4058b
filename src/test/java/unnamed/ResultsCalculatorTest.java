/*
 * Checks ResultsCalculator.calculate on a ResultSet built from JSON. Four questions with chosen
 * answers, correct answers and times go in, and the summary's counts, percentages, per-question
 * time series and HTML lists are compared with worked values. A second test covers a result with
 * no questions.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

public class ResultsCalculatorTest {
    /**
     * Builds one question entry. The correct flag is derived from answerId matching
     * correctAnswerId, so question 3, with answer 0, counts as wrong and also as unanswered. Every
     * question offers answer ids 1 and 2 with the HTML A and B.
     */
    private static JSONObject question(long id, long answerId, long correctAnswerId, long seconds) throws Exception {
        return new JSONObject().put("questionId", id).put("answerId", answerId).put("correctAnswerId", correctAnswerId)
                .put("correct", answerId == correctAnswerId).put("seconds", seconds).put("html", "Q" + id)
                .put("explanation", "E" + id).put("answers", new JSONArray()
                        .put(new JSONObject().put("id", 1).put("html", "A"))
                        .put(new JSONObject().put("id", 2).put("html", "B")));
    }

    @Test
    public void unansweredQuestionsCountAsWrongButNotAsAnswered() throws Exception {
        ResultSet results = ResultSet.fromJson(new JSONObject().put("id", 7).put("questions", new JSONArray()
                .put(question(1, 1, 1, 20))
                .put(question(2, 2, 1, 45))
                .put(question(3, 0, 2, 0))
                .put(question(4, 2, 2, 10))));

        // The three strings are the markers for a right pick, a wrong pick and the correct answer.
        // For question 2, A carries the key marker and the picked B carries the wrong marker.
        ScoreSummary summary = ResultsCalculator.calculate(results, "[right]", "[wrong]", "[key]");

        assertEquals(4, summary.getQuestionCount());
        assertEquals(3, summary.getAnsweredCount());
        assertEquals(2, summary.getCorrectCount());
        // The percent is taken over all four questions, 2 of 4 giving 50, not over the 3 answered.
        // Total time is 20+45+0+10=75. The unanswered question adds 0 to both the correct and the
        // incorrect series, and 2 of 3 gives 66, cut down rather than rounded.
        assertEquals(50, summary.getPercentCorrect());
        assertEquals(75, summary.getTotalTime());
        assertEquals(45, summary.getTpqMax());
        assertEquals(List.of(20L, 0L, 0L, 10L), summary.getTpqCorrect());
        assertEquals(List.of(0L, 45L, 0L, 0L), summary.getTpqIncorrect());
        // The running percent after each answered question: 1 of 1, 1 of 2, 2 of 3.
        assertEquals(List.of(100L, 50L, 66L), summary.getPctData());
        assertEquals("<li class=\"unanswered\">3</li>", summary.getDistributionItems().get(2));
        String wrong = summary.getQuestionsData().get(1);
        assertTrue(wrong, wrong.contains("<li>[key]A</li><li>[wrong]B</li>") && wrong.contains("E2"));
        assertTrue(summary.getQuestionsData().get(0).contains("<li>[right]A</li><li>B</li>"));
    }

    @Test
    public void aResultWithoutQuestionsScoresZero() throws Exception {
        // An empty JSON object gives a result with no questions, whose percent is 0 and which has
        // no running-percent samples. percentage(1, 30) gives 3, since 3.33 is cut to a whole
        // number.
        ScoreSummary summary = ResultsCalculator.calculate(ResultSet.fromJson(new JSONObject()), "", "", "");
        assertEquals(0, summary.getPercentCorrect());
        assertEquals(0, summary.getPctSampleCount());
        assertEquals(3, ScoreSummary.percentage(1, 30));
    }
}
