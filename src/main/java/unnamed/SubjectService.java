/*
 * Loads the subject list from the server and posts the outcome on the shared event bus.
 * loadSubjects fetches "subjects" through ApiClient and, on success, turns each array item into a
 * Subject and posts a SuccessEvent; on failure it posts an ErrorEvent with the status and message.
 * Both events carry the owner passed to loadSubjects. Every bus subscriber sees every answer, so
 * each one calls isFor with itself to keep only the answers to its own requests.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Loads the subject list from the server and answers on the event bus, tagged with its owner. */
public class SubjectService {
    public static class OwnedEvent {
        public final Object owner;

        OwnedEvent(Object owner) {
            this.owner = owner;
        }

        /**
         * Compares by identity rather than equals, so two distinct requesters that are equal still
         * receive only their own answers.
         */
        public boolean isFor(Object requester) {
            return owner == requester;
        }
    }

    public static class SuccessEvent extends OwnedEvent {
        public final List<Subject> subjects;

        SuccessEvent(Object owner, List<Subject> subjects) {
            super(owner);
            this.subjects = subjects;
        }
    }

    public static class ErrorEvent extends OwnedEvent {
        public final int code;
        public final String message;

        ErrorEvent(Object owner, int code, String message) {
            super(owner);
            this.code = code;
            this.message = message;
        }
    }

    private final ApiClient api;
    private final EventBus eventBus;

    public SubjectService(ApiClient api, EventBus eventBus) {
        this.api = api;
        this.eventBus = eventBus;
    }

    public void loadSubjects(Object owner) {
        api.get("subjects", new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray items = response.optJSONArray("subjects");
                List<Subject> subjects = new ArrayList<>();
                // A missing or non-array "subjects" leaves the list empty, which still posts a
                // SuccessEvent with no subjects rather than an error.
                for (int i = 0; items != null && i < items.length(); i++) {
                    subjects.add(Subject.fromJson(items.optJSONObject(i)));
                }
                eventBus.post(new SuccessEvent(owner, subjects));
            }

            @Override
            public void onFailure(int status, String message) {
                eventBus.post(new ErrorEvent(owner, status, message));
            }
        });
    }
}
