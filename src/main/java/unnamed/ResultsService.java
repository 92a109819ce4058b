package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's graded test results: submitted to the server, which grades them, kept in the local
 * store, and brought from the server by the results sync ({@link UserResultsSource}).
 */
public class ResultsService {
    /** What the service answers; each caller overrides the callbacks it uses. */
    public interface Listener {
        /** One result with its concept breakdown, refreshed from the server. */
        default void onResultsLoaded(ResultSet results, List<ConceptResult> concepts) {
        }

        /** The user's results, newest first. */
        default void onResultsListLoaded(List<ResultSet> results) {
        }

        /** A result just submitted and graded. */
        default void onConceptResultsLoaded(ResultSet results, List<ConceptResult> concepts) {
        }

        default void onError(String message) {
        }
    }

    /** Brings all of the user's results into the local store. */
    public static class UserResultsSource implements SyncManager.Source<AccountUser> {
        private final ApiClient api;
        private final LocalStore store;

        public UserResultsSource(ApiClient api, LocalStore store) {
            this.api = api;
            this.store = store;
        }

        @Override
        public String name() {
            return "test_results";
        }

        @Override
        public String key(AccountUser user) {
            return String.valueOf(user.getId());
        }

        @Override
        public void download(AccountUser user, ApiClient.Callback done) {
            api.get("tests/results", new ApiClient.Callback() {
                @Override
                public void onSuccess(JSONObject response) {
                    JSONArray results = response.optJSONArray("results");
                    for (int i = 0; results != null && i < results.length(); i++) {
                        storeResult(store, results.optJSONObject(i));
                    }
                    done.onSuccess(response);
                }

                @Override
                public void onFailure(int status, String message) {
                    done.onFailure(status, message);
                }
            });
        }
    }

    static void storeResult(LocalStore store, JSONObject result) {
        ContentValues values = new ContentValues();
        values.put("id", result.optLong("id"));
        values.put("user_id", result.optLong("userId"));
        values.put("problem_id", result.optLong("problemId"));
        values.put("date", result.optLong("date"));
        values.put("data", result.toString());
        store.put(LocalStore.TABLE_RESULTS, values);
    }

    private final ApiClient api;
    private final LocalStore store;
    private final List<Listener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ResultsService(ApiClient api, LocalStore store) {
        this.api = api;
        this.store = store;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** The stored result, or null when it is not in the store. */
    public ResultSet getResults(long problemRespondentId) {
        List<ResultSet> found = query("id = ?", String.valueOf(problemRespondentId));
        return found.isEmpty() ? null : found.get(0);
    }

    /** Brings the result from the server into the store and answers with it. */
    public void refreshResults(long problemRespondentId) {
        api.get("tests/results/" + problemRespondentId, new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject result = response.optJSONObject("result");
                storeResult(store, result);
                ResultSet results = ResultSet.fromJson(result);
                for (Listener listener : new ArrayList<>(listeners)) {
                    listener.onResultsLoaded(results, results.concepts);
                }
            }

            @Override
            public void onFailure(int status, String message) {
                deliverError(message);
            }
        });
    }

    /** Answers with the user's stored results, newest first. */
    public void loadResults(long userId) {
        List<ResultSet> results = query("user_id = ?", String.valueOf(userId));
        handler.post(() -> {
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onResultsListLoaded(results);
            }
        });
    }

    /**
     * Sends the responses (each {questionId, answerId, seconds}) of an attempt at the test for
     * grading, stores the graded result and answers with it.
     */
    public void submit(long problemId, boolean isQotd, boolean unused, JSONArray responses) {
        JSONObject body = new JSONObject();
        try {
            body.put("problemId", problemId).put("qotd", isQotd).put("responses", responses);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        api.post("tests/results", body, new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject result = response.optJSONObject("result");
                storeResult(store, result);
                ResultSet results = ResultSet.fromJson(result);
                for (Listener listener : new ArrayList<>(listeners)) {
                    listener.onConceptResultsLoaded(results, results.concepts);
                }
            }

            @Override
            public void onFailure(int status, String message) {
                deliverError(message);
            }
        });
    }

    private void deliverError(String message) {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onError(message);
        }
    }

    private List<ResultSet> query(String selection, String arg) {
        List<ResultSet> results = new ArrayList<>();
        try (Cursor cursor = store.getReadableDatabase().query(LocalStore.TABLE_RESULTS, new String[]{"data"},
                selection, new String[]{arg}, null, null, "date DESC")) {
            while (cursor.moveToNext()) {
                try {
                    results.add(ResultSet.fromJson(new JSONObject(cursor.getString(0))));
                } catch (JSONException e) {
                    ErrorLogger.w("Unreadable stored result: %s", e.getMessage());
                }
            }
        }
        return results;
    }
}
