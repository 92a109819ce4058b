package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A question's full content: the text around it, its answer choices and the explanation. In a test's
 * list of questions, only its id and its test are set until the content is loaded.
 */
public class Question {
    public long id;
    public String preText;
    public String text;
    public String postText;
    public String explanation;
    public List<Answer> answers = new ArrayList<>();
    /** The test the question belongs to, when it is one of a test's questions. */
    public long problemId;

    public static Question fromJson(JSONObject json) {
        Question question = new Question();
        question.id = json.optLong("id");
        question.preText = json.isNull("preText") ? null : json.optString("preText");
        question.text = json.optString("text");
        question.postText = json.isNull("postText") ? null : json.optString("postText");
        question.explanation = json.optString("explanation");
        JSONArray answers = json.optJSONArray("answers");
        for (int i = 0; answers != null && i < answers.length(); i++) {
            JSONObject answer = answers.optJSONObject(i);
            question.answers.add(new Answer(answer.optLong("id"), answer.optString("text"), answer.optBoolean("correct")));
        }
        return question;
    }

    public long getId() {
        return id;
    }

    public void setProblemId(long problemId) {
        this.problemId = problemId;
    }

    /** The question's id within its test, which is its id. */
    public void setProblemQuestionId(Long problemQuestionId) {
        this.id = problemQuestionId;
    }

    /** Text shown before the question, or null. */
    public String getPreText() {
        return preText;
    }

    public String getText() {
        return text;
    }

    /** Text shown after the question, or null. */
    public String getPostText() {
        return postText;
    }

    public String getExplanation() {
        return explanation;
    }

    public List<Answer> getAnswers() {
        return answers;
    }
}
