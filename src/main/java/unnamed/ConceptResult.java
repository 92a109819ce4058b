/*
 * Builds one concept row from a JSON object. The optString and optInt calls return an empty name
 * and zero counts for missing keys, so a partial object gives a blank row instead of throwing.
 */
package unnamed;

import org.json.JSONObject;

/** One row of a result's per-concept breakdown: how many of the concept's questions were right. */
public class ConceptResult {
    public String conceptName;
    public int correct;
    public int total;
    public int depth;

    public static ConceptResult fromJson(JSONObject json) {
        ConceptResult result = new ConceptResult();
        result.conceptName = json.optString("name");
        result.correct = json.optInt("correct");
        result.total = json.optInt("total");
        result.depth = json.optInt("depth");
        return result;
    }

    public String getConceptName() {
        return conceptName;
    }

    public int getCorrect() {
        return correct;
    }

    public int getTotal() {
        return total;
    }

    public int getDepth() {
        return depth;
    }

    @Override
    public String toString() {
        // For example, name "Cells" with 3 of 5 correct gives "Cells 3/5".
        return conceptName + " " + correct + "/" + total;
    }
}
