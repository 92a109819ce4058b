package unnamed;

import org.json.JSONObject;

/** An image of a flashcard: type 1 shows on the question side, type 2 on the answer side. */
public class ImageRecord {
    public long id;
    public long questionId;
    public String url;
    public long type;

    public static ImageRecord fromJson(JSONObject json) {
        ImageRecord image = new ImageRecord();
        image.id = json.optLong("id");
        image.questionId = json.optLong("questionId");
        image.url = json.optString("url");
        image.type = json.optLong("type");
        return image;
    }

    public long getId() {
        return id;
    }

    /** The id of the card the image belongs to. */
    public long getQuestionId() {
        return questionId;
    }

    public String getUrl() {
        return url;
    }

    public long getType() {
        return type;
    }
}
