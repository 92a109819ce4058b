package unnamed;

import org.json.JSONObject;

/** One card of a concept: the question it shows. */
public class TocEntry {
    public long questionId;

    public static TocEntry fromJson(JSONObject json) {
        TocEntry entry = new TocEntry();
        entry.questionId = json.optLong("questionId");
        return entry;
    }

    public long getQuestionId() {
        return questionId;
    }
}
