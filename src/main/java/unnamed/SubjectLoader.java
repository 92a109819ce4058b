package unnamed;

import android.content.ContentValues;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a section's groups of subjects from the server (section ids: 1 practice, 2 diagnostic,
 * 4 flashcards, 5 question of the day), and keeps the subject the user picks from them in the
 * local store as the last subject.
 */
public class SubjectLoader {
    public interface Listener {
        void onSectionsLoaded(List<Section> sections);

        void onError(String message);
    }

    private final ApiClient api;
    private final LocalStore store;
    private final AppPreferences preferences;
    private final List<Listener> listeners = new ArrayList<>();
    private final List<Section> loaded = new ArrayList<>();

    public SubjectLoader(ApiClient api, LocalStore store, AppPreferences preferences) {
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

    /** Answers with the section's groups and those of their subjects whose name holds the query. */
    public void loadSections(int sectionId, String query) {
        String path = "tests/sections?sectionId=" + sectionId + "&query=" + android.net.Uri.encode(query == null ? "" : query);
        api.get(path, new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                List<Section> sections = new ArrayList<>();
                JSONArray items = response.optJSONArray("sections");
                for (int i = 0; items != null && i < items.length(); i++) {
                    Section section = new Section();
                    section.name = items.optJSONObject(i).optString("name");
                    JSONArray subjects = items.optJSONObject(i).optJSONArray("subjects");
                    for (int s = 0; subjects != null && s < subjects.length(); s++) {
                        section.subjects.add(Subject.fromJson(subjects.optJSONObject(s)));
                    }
                    sections.add(section);
                }
                loaded.clear();
                loaded.addAll(sections);
                for (Listener listener : new ArrayList<>(listeners)) {
                    listener.onSectionsLoaded(sections);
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

    /** Stores the picked subject of the loaded sections and remembers it as the last subject. */
    public void setSelectedSubjectId(long subjectId) {
        for (Section section : loaded) {
            for (Subject subject : section.getSubjects()) {
                if (subject.getId() == subjectId) {
                    ContentValues values = new ContentValues();
                    values.put("id", subject.getId());
                    values.put("name", subject.getName());
                    store.put(LocalStore.TABLE_SUBJECTS, values);
                }
            }
        }
        preferences.setLastSubjectId(subjectId);
    }
}
