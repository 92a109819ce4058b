package unnamed;

import android.net.Uri;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Searches the server's tutors by subject and zip code; the answer comes as an event on the bus. */
public class TutorLoader {
    /** The tutors found. */
    public static class LoadedEvent {
        public final List<Tutor> tutors;

        LoadedEvent(List<Tutor> tutors) {
            this.tutors = tutors;
        }
    }

    /** The search failed. */
    public static class FailedEvent {
        public final String message;

        FailedEvent(String message) {
            this.message = message;
        }
    }

    private final ApiClient api;
    private final EventBus eventBus;

    public TutorLoader(ApiClient api, EventBus eventBus) {
        this.api = api;
        this.eventBus = eventBus;
    }

    /** A subject id of 0 or null searches all subjects, an empty or null zip code all zip codes. */
    public void searchTutors(Long subjectId, String zipCode) {
        Uri.Builder path = Uri.parse("tutors").buildUpon();
        if (subjectId != null && subjectId != 0) {
            path.appendQueryParameter("subjectId", String.valueOf(subjectId));
        }
        if (!StringUtils.isEmpty(zipCode)) {
            path.appendQueryParameter("zipCode", zipCode);
        }
        api.get(path.build().toString(), new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray items = response.optJSONArray("tutors");
                List<Tutor> tutors = new ArrayList<>();
                for (int i = 0; items != null && i < items.length(); i++) {
                    tutors.add(Tutor.fromJson(items.optJSONObject(i)));
                }
                eventBus.post(new LoadedEvent(tutors));
            }

            @Override
            public void onFailure(int status, String message) {
                eventBus.post(new FailedEvent(message));
            }
        });
    }
}
