package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A test, or a stack of the user's flashcards: the server's problem record. */
public class Problem {
    public long id;
    public String name;
    public double rating;
    public long timeEstimate;
    /** A flashcard stack's cards. */
    public List<QuestionRecord> questions = new ArrayList<>();
    /** The question's id, for the question of the day. */
    public long questionId;

    public static Problem fromJson(JSONObject json) {
        Problem problem = new Problem();
        problem.id = json.optLong("id");
        problem.name = json.optString("name");
        problem.rating = json.optDouble("rating", 0);
        problem.timeEstimate = json.optLong("timeEstimate");
        JSONArray questions = json.optJSONArray("questions");
        for (int i = 0; questions != null && i < questions.length(); i++) {
            problem.questions.add(QuestionRecord.fromJson(questions.optJSONObject(i)));
        }
        return problem;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The rating, 0 to 5. */
    public double getRating() {
        return rating;
    }

    /** The estimated time, in seconds. */
    public long getTimeEstimate() {
        return timeEstimate;
    }

    public long getQuestionId() {
        return questionId;
    }
}
