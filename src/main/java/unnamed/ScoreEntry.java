/*
 * Holds a name and a score read from JSON by fromJson; missing keys give an empty name and a NaN
 * score.
 */
package unnamed;

import org.json.JSONObject;

/** A test score of a tutor. */
public class ScoreEntry {
    public String name;
    public double score;

    public static ScoreEntry fromJson(JSONObject json) {
        ScoreEntry entry = new ScoreEntry();
        entry.name = json.optString("name");
        entry.score = json.optDouble("score");
        return entry;
    }

    public String getName() {
        return name;
    }

    public double getScore() {
        return score;
    }
}
