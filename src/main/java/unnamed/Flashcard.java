package unnamed;

import org.json.JSONObject;

/** One card of a concept's flashcards: the question it asks, once loaded. */
public class Flashcard {
    public long id;
    public long questionId;
    public Question question;

    public static Flashcard fromJson(JSONObject json) {
        Flashcard card = new Flashcard();
        card.id = json.optLong("id");
        card.questionId = json.optLong("questionId");
        return card;
    }

    public long getId() {
        return id;
    }

    public Question getQuestion() {
        return question;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }
}
