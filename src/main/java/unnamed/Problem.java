package unnamed;

import org.json.JSONObject;

/** A test, or a stack of the user's flashcards: the server's problem record. */
public class Problem {
    public long id;
    public String name;
    public double rating;
    public long timeEstimate;
    /** The question's id, for the question of the day. */
    public long questionId;

    public static Problem fromJson(JSONObject json) {
        Problem problem = new Problem();
        problem.id = json.optLong("id");
        problem.name = json.optString("name");
        problem.rating = json.optDouble("rating", 0);
        problem.timeEstimate = json.optLong("timeEstimate");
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
