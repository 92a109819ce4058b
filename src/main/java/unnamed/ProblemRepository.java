/*
 * Keeps a subject's tests in the local store and serves them to screens. Two sync sources download
 * test JSON and write it through storeProblem: the subject source replaces the whole list and sets
 * each test's position, and the single-test source keeps the position already stored. loadProblems
 * reads those rows, marks each test taken or not from the user's stored results, and posts the
 * lists to the listeners on the main thread. requestProblem asks the server for the question of
 * the day without using the store. Listeners share one list and are always called over a copy, so
 * one may remove itself during a callback.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.obvono.learningtools.data.PracticeTestItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The tests (problems) of a subject: brought from the server into the local store by the subject
 * sync ({@link SubjectProblemsSource}), then read from the store with the user's results; and the
 * question of the day of a subject, asked of the server.
 */
public class ProblemRepository {
    /** What the repository answers; each caller overrides the callbacks it uses. */
    public interface Listener {
        /** The subject's diagnostic tests. */
        default void onProblemsLoaded(List<PracticeTestItem> items) {
        }

        /** The subject's practice tests: those by concept and the others. */
        default void onProblemsSplit(List<PracticeTestItem> concept, List<PracticeTestItem> other) {
        }

        default void onProficienciesLoaded(List<SubjectProficiency> proficiencies) {
        }

        default void onError(ProblemError error) {
        }

        default void onModuleReady(ModuleDetail module) {
        }

        /** The question of the day of the subject: the problem with its id and the question's id. */
        default void onProblemLoaded(long subjectId, Problem problem) {
        }

        /**
         * Gets the failure message of requestProblem's request.
         */
        default void onError(String message) {
        }
    }

    /** Brings a subject's tests with their questions into the local store. */
    public static class SubjectProblemsSource implements SyncManager.Source<Subject> {
        private final ApiClient api;
        private final LocalStore store;

        public SubjectProblemsSource(ApiClient api, LocalStore store) {
            this.api = api;
            this.store = store;
        }

        @Override
        public String name() {
            return "subject_problems";
        }

        @Override
        public String key(Subject subject) {
            return String.valueOf(subject.getId());
        }

        @Override
        public void download(Subject subject, ApiClient.Callback done) {
            // The subject's stored list is replaced only after the response arrives; on failure
            // the store is left as it was.
            api.get("tests/subjects/" + subject.getId() + "/problems", new ApiClient.Callback() {
                @Override
                public void onSuccess(JSONObject response) {
                    JSONArray problems = response.optJSONArray("problems");
                    SQLiteDatabase db = store.getWritableDatabase();
                    // The delete and the inserts commit together: if storeProblem throws,
                    // endTransaction rolls back and the old list stays. storeProblem writes
                    // through the same helper's database on this thread, so its rows join this
                    // transaction.
                    db.beginTransaction();
                    try {
                        // Without a problems array the delete still runs, leaving the subject with
                        // no stored tests.
                        db.delete(LocalStore.TABLE_PROBLEMS, "subject_id = ?", new String[]{String.valueOf(subject.getId())});
                        for (int i = 0; problems != null && i < problems.length(); i++) {
                            // The array index becomes the test's position, which loadProblems
                            // sorts by.
                            storeProblem(store, problems.optJSONObject(i), i);
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    // Called only after the commit, so whoever waits on the sync reads the new
                    // rows.
                    done.onSuccess(response);
                }

                @Override
                public void onFailure(int status, String message) {
                    done.onFailure(status, message);
                }
            });
        }
    }

    /** Brings one test with its questions into the local store. */
    public static class ProblemDataSource implements SyncManager.Source<ProblemData> {
        private final ApiClient api;
        private final LocalStore store;

        public ProblemDataSource(ApiClient api, LocalStore store) {
            this.api = api;
            this.store = store;
        }

        @Override
        public String name() {
            return "problem_data";
        }

        @Override
        public String key(ProblemData problem) {
            // A null problem maps to key -1, and download then asks the server for problem -1.
            return String.valueOf(problem == null ? -1 : problem.getProblemId());
        }

        @Override
        public void download(ProblemData problem, ApiClient.Callback done) {
            api.get("tests/problems/" + (problem == null ? -1 : problem.getProblemId()), new ApiClient.Callback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // Passes -1 so that storeProblem looks up the stored position instead of using
                    // an index.
                    storeProblem(store, response.optJSONObject("problem"), -1);
                    done.onSuccess(response);
                }

                @Override
                public void onFailure(int status, String message) {
                    done.onFailure(status, message);
                }
            });
        }
    }

    /**
     * Writes one test row and its question rows, each replacing any row with the same id. leaf
     * defaults to true and concept to false; both are stored as 1 or 0, which loadProblems reads
     * back with getInt == 1.
     */
    static void storeProblem(LocalStore store, JSONObject problem, int position) {
        ContentValues values = new ContentValues();
        values.put("id", problem.optLong("id"));
        values.put("subject_id", problem.optLong("subjectId"));
        values.put("name", problem.optString("name"));
        values.put("type", problem.optInt("type"));
        values.put("rating", problem.optDouble("rating", 0));
        values.put("time_estimate", problem.optLong("timeEstimate"));
        values.put("depth", problem.optInt("depth"));
        values.put("leaf", problem.optBoolean("leaf", true) ? 1 : 0);
        values.put("concept", problem.optBoolean("concept") ? 1 : 0);
        if (position < 0) {
            // Keeps the place the subject's list gave the test.
            try (Cursor cursor = store.getReadableDatabase().rawQuery("SELECT position FROM " + LocalStore.TABLE_PROBLEMS
                    + " WHERE id = ?", new String[]{String.valueOf(problem.optLong("id"))})) {
                // Example: test 42, stored at position 3 by the subject sync, is synced again
                // alone with -1, reads 3 and keeps its place; a test not yet stored gets 0.
                position = cursor.moveToFirst() ? cursor.getInt(0) : 0;
            }
        }
        values.put("position", position);
        store.put(LocalStore.TABLE_PROBLEMS, values);
        JSONArray questions = problem.optJSONArray("questions");
        for (int q = 0; questions != null && q < questions.length(); q++) {
            JSONObject question = questions.optJSONObject(q);
            ContentValues row = new ContentValues();
            row.put("id", question.optLong("id"));
            row.put("problem_id", problem.optLong("id"));
            // A question's position is its index in the test's array.
            row.put("position", q);
            row.put("html", question.optString("html"));
            // The answers array is kept as its JSON text; a missing array is stored as the text
            // "null".
            row.put("answers", String.valueOf(question.optJSONArray("answers")));
            store.put(LocalStore.TABLE_QUESTIONS, row);
        }
    }

    private final ApiClient api;
    private final LocalStore store;
    private final List<Listener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ProblemRepository(ApiClient api, LocalStore store) {
        this.api = api;
        this.store = store;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Reads the subject's stored tests whose name holds the query, each marked taken when the user
     * has a result for it, and answers with the diagnostic tests and the practice tests split by
     * concept.
     */
    public void loadProblems(Long userId, Subject subject, String query) {
        // Ids of the tests the user has a result for; the set stays empty for a null user, so
        // every test shows as not taken.
        Set<Long> taken = new HashSet<>();
        // The queries run on the caller's thread; only the delivery is posted.
        SQLiteDatabase db = store.getReadableDatabase();
        if (userId != null) {
            try (Cursor cursor = db.rawQuery("SELECT problem_id FROM " + LocalStore.TABLE_RESULTS + " WHERE user_id = ?",
                    new String[]{String.valueOf(userId)})) {
                while (cursor.moveToNext()) {
                    taken.add(cursor.getLong(0));
                }
            }
        }
        List<PracticeTestItem> diagnostic = new ArrayList<>();
        List<PracticeTestItem> concept = new ArrayList<>();
        List<PracticeTestItem> other = new ArrayList<>();
        // LIKE with the query between % signs matches names that contain it anywhere, ignoring
        // ASCII case; a null or empty query matches every test. Rows come in the subject list's
        // order, and each of the three lists keeps that order.
        try (Cursor cursor = db.rawQuery("SELECT id, name, rating, time_estimate, depth, leaf, concept, type FROM "
                        + LocalStore.TABLE_PROBLEMS + " WHERE subject_id = ? AND name LIKE ? ORDER BY position",
                new String[]{String.valueOf(subject.getId()), "%" + (query == null ? "" : query) + "%"})) {
            while (cursor.moveToNext()) {
                Problem problem = new Problem();
                problem.id = cursor.getLong(0);
                problem.name = cursor.getString(1);
                problem.rating = cursor.getDouble(2);
                problem.timeEstimate = cursor.getLong(3);
                PracticeTestItem.Result result = new PracticeTestItem.Result(taken.contains(problem.id)
                        ? PracticeTestItem.Result.Status.Taken : PracticeTestItem.Result.Status.NotTaken);
                // Columns 4 and 5 are depth and leaf; leaf is stored as 1 or 0.
                PracticeTestItem item = new PracticeTestItem(problem, cursor.getInt(4), cursor.getInt(5) == 1, result);
                // Type decides first: a diagnostic test goes to the diagnostic list even when it
                // is flagged as a concept, and every other type is split by the concept column.
                if (cursor.getInt(7) == ProblemData.TYPE_DIAGNOSTIC) {
                    diagnostic.add(item);
                } else if (cursor.getInt(6) == 1) {
                    concept.add(item);
                } else {
                    other.add(item);
                }
            }
        }
        // Each listener gets both callbacks, the diagnostic list first, and all listeners share
        // the same list objects. The copy of the listeners is taken when the post runs, not when
        // loadProblems was called.
        handler.post(() -> {
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onProblemsLoaded(diagnostic);
                listener.onProblemsSplit(concept, other);
            }
        });
    }

    /** Asks the server for the subject's question of the day. */
    public void requestProblem(long subjectId, boolean unused) {
        // Unlike loadProblems, the answer is not posted through the handler; listeners are called
        // from within the ApiClient callback.
        api.get("tests/subjects/" + subjectId + "/qotd", new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject qotd = response.optJSONObject("qotd");
                // Only id and questionId are set; name stays null, rating and time stay 0, and
                // questions stays empty.
                Problem problem = new Problem();
                problem.id = qotd.optLong("problemId");
                problem.questionId = qotd.optLong("questionId");
                for (Listener listener : new ArrayList<>(listeners)) {
                    listener.onProblemLoaded(subjectId, problem);
                }
            }

            @Override
            public void onFailure(int status, String message) {
                for (Listener listener : new ArrayList<>(listeners)) {
                    // Only the message is passed on; the status is dropped.
                    listener.onError(message);
                }
            }
        });
    }
}
