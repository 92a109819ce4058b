package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The subjects in the local store: looked up at once, or loaded (from the server when not stored
 * yet) with the answer going to the listeners. The last subject loaded is remembered.
 */
public class SubjectRepository {
    // ---- tests: the subjects of the test screens ----

    /** What the repository answers. */
    public interface Listener {
        void onError(String message);

        void onSubjectLoaded(Subject subject);
    }

    private final ApiClient api;
    private final LocalStore store;
    private final AppPreferences preferences;
    private final List<Listener> listeners = new ArrayList<>();

    public SubjectRepository(ApiClient api, LocalStore store, AppPreferences preferences) {
        this.api = api;
        this.store = store;
        this.preferences = preferences;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** The stored subject, or null. */
    public Subject findSubject(long id) {
        try (Cursor cursor = store.getReadableDatabase().rawQuery("SELECT id, name FROM " + LocalStore.TABLE_SUBJECTS
                + " WHERE id = ?", new String[]{String.valueOf(id)})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Subject subject = new Subject();
            subject.id = cursor.getLong(0);
            subject.name = cursor.getString(1);
            return subject;
        }
    }

    /** The subject loaded last, or -1. */
    public long getLastSubjectId() {
        return preferences.getLastSubjectId();
    }

    /** The subject a screen starts with when it is given none: the last one, or -1. */
    public long getDefaultSubjectId() {
        return getLastSubjectId();
    }

    /** Answers with the subject, bringing it from the server's subject list when it is not stored. */
    public void loadSubject(long id) {
        Subject stored = findSubject(id);
        if (stored != null) {
            deliver(stored);
            return;
        }
        api.get("subjects", new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray subjects = response.optJSONArray("subjects");
                for (int i = 0; subjects != null && i < subjects.length(); i++) {
                    if (subjects.optJSONObject(i).optLong("id") != id) {
                        continue;
                    }
                    ContentValues values = new ContentValues();
                    values.put("id", id);
                    values.put("name", subjects.optJSONObject(i).optString("name"));
                    store.put(LocalStore.TABLE_SUBJECTS, values);
                }
                Subject subject = findSubject(id);
                if (subject == null) {
                    onFailure(404, "No such subject");
                } else {
                    deliver(subject);
                }
            }

            @Override
            public void onFailure(int status, String message) {
                for (Listener listener : new ArrayList<>(listeners)) {
                    listener.onError(message);
                }
            }
        });
    }

    private void deliver(Subject subject) {
        preferences.setLastSubjectId(subject.getId());
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onSubjectLoaded(subject);
        }
    }

    // ---- end of tests ----
}
