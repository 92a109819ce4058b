package unnamed;

import org.json.JSONObject;

/** One answer of a question; on a flashcard, the first answer is the card's back side. */
public class Answer {
    public long id;
    public String text;
    public boolean correct;

    public Answer() {
    }

    public Answer(long id, String text, boolean correct) {
        this.id = id;
        this.text = text;
        this.correct = correct;
    }

    public static Answer fromJson(JSONObject json) {
        Answer answer = new Answer();
        answer.id = json.optLong("id");
        answer.text = json.optString("text");
        answer.correct = json.optBoolean("correct");
        return answer;
    }

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public boolean isCorrect() {
        return correct;
    }
}
