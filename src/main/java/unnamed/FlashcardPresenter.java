package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.obvono.learningtools.data.PracticeTestItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A concept's flashcards: reads the concept set and its cards from the local store, which the set
 * sync below fills from the server, and loads a card's question as the card is viewed. Answers
 * arrive on the main thread.
 */
public class FlashcardPresenter {
    public interface Callback {
        default void onItemsChanged(List<PracticeTestItem> items) {
        }

        default void onItemsMoved(List<PracticeTestItem> oldItems, List<PracticeTestItem> newItems) {
        }

        void onCardsLoaded(List<Flashcard> cards);

        void onQuestionLoaded(Question question);
    }

    /** Syncs one concept set: the set with its cards and their questions. */
    public static class SetSource implements SyncManager.Source<Problem> {
        private final ApiClient api;
        private final ConceptStore store;

        public SetSource(ApiClient api, ConceptStore store) {
            this.api = api;
            this.store = store;
        }

        @Override
        public String name() {
            return "flashcard_set";
        }

        @Override
        public String key(Problem problem) {
            return Long.toString(problem.getId());
        }

        @Override
        public void download(Problem problem, ApiClient.Callback done) {
            api.get("flashcard-sets/" + problem.getId(), new ApiClient.Callback() {
                @Override
                public void onSuccess(JSONObject response) {
                    store.putFlashcardSet(response.optJSONObject("problem"), response.optJSONArray("cards"));
                    store.putQuestions(response.optJSONArray("questions"));
                    done.onSuccess(response);
                }

                @Override
                public void onFailure(int status, String message) {
                    done.onFailure(status, message);
                }
            });
        }
    }

    private final ApiClient api;
    private final ConceptStore store;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Callback> callbacks = new ArrayList<>();

    public FlashcardPresenter(ApiClient api, ConceptStore store) {
        this.api = api;
        this.store = store;
    }

    /** The stored concept set; one never synced is known by its id only. */
    public Problem getCachedProblem(long problemId) {
        JSONObject stored = store.getFlashcardSet(problemId);
        if (stored != null) {
            return Problem.fromJson(stored);
        }
        Problem problem = new Problem();
        problem.id = problemId;
        return problem;
    }

    /** Loads the stored cards of the set; none are stored before its first sync. */
    public void requestCards(long problemId) {
        JSONArray stored = store.getFlashcards(problemId);
        List<Flashcard> cards = new ArrayList<>();
        for (int i = 0; stored != null && i < stored.length(); i++) {
            cards.add(Flashcard.fromJson(stored.optJSONObject(i)));
        }
        mainHandler.post(() -> {
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.onCardsLoaded(cards);
            }
        });
    }

    /**
     * Tells the server the card was viewed (or not) and loads the card's question from its answer;
     * when the server can't be reached the stored question is shown.
     */
    public void markCardViewed(long cardId, boolean viewed) {
        JSONObject body = new JSONObject();
        try {
            body.put("viewed", viewed);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        api.post("flashcards/" + cardId + "/viewed", body, new ApiClient.Callback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        JSONObject question = response.optJSONObject("question");
                        store.putQuestions(new JSONArray().put(question));
                        questionLoaded(Question.fromJson(question));
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        ErrorLogger.e("Marking card %d viewed failed: %s", cardId, message);
                        JSONObject question = store.getQuestion(store.getQuestionIdOfCard(cardId));
                        if (question != null) {
                            questionLoaded(Question.fromJson(question));
                        }
                    }
                });
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    private void questionLoaded(Question question) {
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onQuestionLoaded(question);
        }
    }
}
