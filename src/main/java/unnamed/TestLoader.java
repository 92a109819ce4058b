package unnamed;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.obvono.learningtools.data.PracticeTestItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a test (problem) and its questions from the local store, where the problem-data sync
 * ({@link ProblemRepository.ProblemDataSource}) has put them; answers on the main thread.
 */
public class TestLoader {
    /** What the loader answers; each caller overrides the callbacks it uses. */
    public interface Listener {
        /** Test-list rows; this loader sends none. */
        default void onItemsLoaded(List<PracticeTestItem> items) {
        }

        /** Test-list rows with the unanswered ones; this loader sends none. */
        default void onItemsGrouped(List<PracticeTestItem> items, List<PracticeTestItem> unanswered) {
        }

        /** A question's content with its answer choices, or null when it is not stored. */
        default void onQuestionLoaded(Question question) {
        }

        /** The test's questions in order, each with its id and its test only. */
        default void onQuestionsLoaded(List<Question> questions) {
        }
    }

    private final LocalStore store;
    private final List<Listener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public TestLoader(LocalStore store) {
        this.store = store;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * The stored header of the test; a test not stored yet gets a header with its id alone, which
     * the problem-data sync can bring.
     */
    public ProblemData getProblem(long problemId) {
        ProblemData problem = new ProblemData();
        problem.problemId = problemId;
        try (Cursor cursor = store.getReadableDatabase().rawQuery("SELECT name, type, subject_id FROM "
                + LocalStore.TABLE_PROBLEMS + " WHERE id = ?", new String[]{String.valueOf(problemId)})) {
            if (cursor.moveToFirst()) {
                problem.name = cursor.getString(0);
                problem.type = cursor.getLong(1);
                problem.subject = new Subject();
                problem.subject.id = cursor.getLong(2);
            }
        }
        return problem;
    }

    /** Answers with the stored questions of the test, in their order. */
    public void loadQuestions(long problemId) {
        List<Question> questions = new ArrayList<>();
        try (Cursor cursor = store.getReadableDatabase().rawQuery("SELECT id FROM " + LocalStore.TABLE_QUESTIONS
                + " WHERE problem_id = ? ORDER BY position", new String[]{String.valueOf(problemId)})) {
            while (cursor.moveToNext()) {
                Question question = new Question();
                question.id = cursor.getLong(0);
                question.setProblemId(problemId);
                questions.add(question);
            }
        }
        handler.post(() -> {
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onQuestionsLoaded(questions);
            }
        });
    }

    /** Answers with the stored content of the question: its text and its answer choices. */
    public void loadQuestion(long questionId, boolean unused) {
        Question question = null;
        try (Cursor cursor = store.getReadableDatabase().rawQuery("SELECT problem_id, html, answers FROM "
                + LocalStore.TABLE_QUESTIONS + " WHERE id = ?", new String[]{String.valueOf(questionId)})) {
            if (cursor.moveToFirst()) {
                question = new Question();
                question.id = questionId;
                question.setProblemId(cursor.getLong(0));
                question.text = cursor.getString(1);
                readAnswers(question, cursor.getString(2));
            }
        }
        Question loaded = question;
        handler.post(() -> {
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onQuestionLoaded(loaded);
            }
        });
    }

    private static void readAnswers(Question question, String json) {
        try {
            JSONArray answers = new JSONArray(json);
            for (int i = 0; i < answers.length(); i++) {
                JSONObject answer = answers.getJSONObject(i);
                question.answers.add(new Answer(answer.optLong("id"), answer.optString("html"), false));
            }
        } catch (JSONException e) {
            ErrorLogger.w("Unreadable stored answers of question %d: %s", question.getId(), e.getMessage());
        }
    }
}
