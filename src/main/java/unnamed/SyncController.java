package unnamed;

import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The debug screen's screenshot sync: it picks the subject the screenshots show (the last problem
 * subject, else the server's first subject) and hands it to its listeners to sync; once that
 * subject's tests are in the local store, it hands them the subject's first practice test.
 */
public class SyncController {
    /** What the sync hands on. */
    public interface Callback {
        void onSubjectData(Subject subject);

        void onProblemData(ProblemData problem);

        void onError(String error);
    }

    private final ApiClient api;
    private final LocalStore store;
    private final AppPreferences preferences;
    private final List<Callback> listeners = new ArrayList<>();

    public SyncController(ApiClient api, LocalStore store, AppPreferences preferences) {
        this.api = api;
        this.store = store;
        this.preferences = preferences;
    }

    public void addListener(Callback listener) {
        listeners.add(listener);
    }

    public void removeListener(Callback listener) {
        listeners.remove(listener);
    }

    /** The subject the test screens open with (and this sync picks); 0 for none. */
    public void setLastProblemSubjectId(long subjectId) {
        preferences.setLastSubjectId(subjectId);
    }

    /** Asks the server for the subjects and hands on the last problem subject, else the first. */
    public void startSync() {
        long lastId = preferences.getLastSubjectId();
        api.get("subjects", new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray subjects = response.optJSONArray("subjects");
                JSONObject chosen = subjects == null || subjects.length() == 0 ? null : subjects.optJSONObject(0);
                for (int i = 0; subjects != null && i < subjects.length(); i++) {
                    if (subjects.optJSONObject(i).optLong("id") == lastId) {
                        chosen = subjects.optJSONObject(i);
                    }
                }
                if (chosen == null) {
                    deliverError("No subject to sync");
                    return;
                }
                Subject subject = Subject.fromJson(chosen);
                for (Callback listener : new ArrayList<>(listeners)) {
                    listener.onSubjectData(subject);
                }
            }

            @Override
            public void onFailure(int status, String message) {
                deliverError(status == ApiClient.UNAUTHORIZED ? "Unauthorized [during subject sync]" : message);
            }
        });
    }

    /** Hands on the first practice test of the synced subject that the local store holds. */
    public void onSubjectSynced(Subject subject) {
        try (Cursor cursor = store.getReadableDatabase().rawQuery("SELECT id, name, type FROM " + LocalStore.TABLE_PROBLEMS
                + " WHERE subject_id = ? AND type <> ? ORDER BY position", new String[]{String.valueOf(subject.getId()),
                String.valueOf(ProblemData.TYPE_DIAGNOSTIC)})) {
            if (!cursor.moveToFirst()) {
                deliverError("No practice test in " + subject.getName());
                return;
            }
            ProblemData problem = new ProblemData();
            problem.problemId = cursor.getLong(0);
            problem.name = cursor.getString(1);
            problem.type = cursor.getLong(2);
            problem.subject = subject;
            for (Callback listener : new ArrayList<>(listeners)) {
                listener.onProblemData(problem);
            }
        }
    }

    private void deliverError(String message) {
        for (Callback listener : new ArrayList<>(listeners)) {
            listener.onError(message);
        }
    }
}
