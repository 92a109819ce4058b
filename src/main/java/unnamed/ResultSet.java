/*
 * Turns one graded-attempt object from the server into fields. The test itself is read from the
 * same object by ProblemData.fromResultJson. The graded questions are kept as raw JSON, while the
 * concepts are parsed into ConceptResult entries. Missing numbers read as 0, and missing arrays
 * become empty, so callers can loop over questions and concepts without null checks.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** A graded attempt at a test (the problem respondent), as the server stored it. */
public class ResultSet {
    public long problemRespondentId;
    public long userId;
    public ProblemData problem;
    public boolean qotd;
    public Calendar date;
    public long duration;
    public double score;
    public int correct;
    public int answered;
    public int total;
    /** The graded questions, as the server sent them. */
    public JSONArray questions;
    public List<ConceptResult> concepts = new ArrayList<>();

    public static ResultSet fromJson(JSONObject json) {
        ResultSet result = new ResultSet();
        result.problemRespondentId = json.optLong("id");
        result.userId = json.optLong("userId");
        result.problem = ProblemData.fromResultJson(json);
        result.qotd = json.optBoolean("qotd");
        // A Calendar in the device's default time zone, set from the "date" value in epoch
        // milliseconds. A missing date gives epoch 0.
        result.date = Calendar.getInstance();
        result.date.setTimeInMillis(json.optLong("date"));
        result.duration = json.optLong("duration");
        // The explicit default matters, because optDouble without a fallback returns NaN for a
        // missing score.
        result.score = json.optDouble("score", 0);
        result.correct = json.optInt("correct");
        result.answered = json.optInt("answered");
        result.total = json.optInt("total");
        result.questions = json.optJSONArray("questions");
        // optJSONArray returns null when "questions" is missing, so an empty array takes its
        // place.
        if (result.questions == null) {
            result.questions = new JSONArray();
        }
        JSONArray concepts = json.optJSONArray("concepts");
        for (int i = 0; concepts != null && i < concepts.length(); i++) {
            result.concepts.add(ConceptResult.fromJson(concepts.optJSONObject(i)));
        }
        return result;
    }

    public ProblemData getProblem() {
        return problem;
    }

    public boolean isQotd() {
        return qotd;
    }

    public long getUserId() {
        return userId;
    }

    public long getProblemRespondentId() {
        return problemRespondentId;
    }

    public long getProblemId() {
        return problem.getProblemId();
    }

    public Subject getSubject() {
        return problem.getSubject();
    }

    /** The time taken, in seconds. */
    public long getDuration() {
        return duration;
    }

    public Calendar getDate() {
        return date;
    }

    /** The percent of the questions answered right. */
    public double getScore() {
        return score;
    }
}
