/*
 * Builds one flashcard from a card object of a stack's JSON. The id and text are read directly,
 * and the "answers" and "images" arrays become Answer and ImageRecord lists in their original
 * order. A missing id reads as 0 and missing text as "". A missing array leaves its list empty,
 * because each loop checks for null.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** One flashcard of a stack: the question text, its answers (the first is the back) and images. */
public class QuestionRecord {
    public long id;
    public String text;
    public List<Answer> answers = new ArrayList<>();
    public List<ImageRecord> images = new ArrayList<>();

    public static QuestionRecord fromJson(JSONObject json) {
        QuestionRecord question = new QuestionRecord();
        question.id = json.optLong("id");
        question.text = json.optString("text");
        JSONArray answers = json.optJSONArray("answers");
        for (int i = 0; answers != null && i < answers.length(); i++) {
            question.answers.add(Answer.fromJson(answers.optJSONObject(i)));
        }
        JSONArray images = json.optJSONArray("images");
        for (int i = 0; images != null && i < images.length(); i++) {
            question.images.add(ImageRecord.fromJson(images.optJSONObject(i)));
        }
        return question;
    }

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public List<ImageRecord> getImages() {
        return images;
    }
}
