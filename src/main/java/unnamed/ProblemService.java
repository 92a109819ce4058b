/*
 * Keeps the user's flashcard stacks in step between the server and local storage. Each request
 * goes through send, which hands the method, path and JSON body to the ApiClient and wraps the
 * reply with callback. On success, callback first runs a storage step and then passes the response
 * to every registered listener through a Reply lambda. On failure, it reports onUnauthorized for
 * the ApiClient.UNAUTHORIZED status and onError otherwise. The stored copy is one JSON array per
 * user, which send updates from each reply's "stack" and deleteStack prunes. loadStacks reads only
 * that array, so it shows what the last sync or change wrote.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user's own flashcard stacks on the server: the list of stacks (create, rename, delete) and the
 * cards of one stack with their images. Every change to a stack is answered with the whole updated
 * stack. The stacks are also kept in local storage per user ("flashcard_stacks"), which the stack
 * list is read from and which {@link #stackSource()} fills when the user's stacks are synced.
 */
public class ProblemService {
    /** What the service answers; every answer arrives on the main thread. */
    public interface Listener {
        /**
         * Called instead of onError when the failure status equals ApiClient.UNAUTHORIZED.
         */
        default void onUnauthorized() {
        }

        /**
         * The message is the text the ApiClient passed to onFailure.
         */
        default void onError(String message) {
        }

        /** The user's stacks, each with its cards. */
        default void onStacksLoaded(List<Problem> stacks) {
        }

        /**
         * By the time this is called, send has already added the returned stack to local storage.
         */
        default void onStackCreated(Problem stack) {
        }

        default void onStackRenamed(Problem stack) {
        }

        /**
         * Only the id is passed, because deleteStack does not read a stack from the reply.
         */
        default void onStackDeleted(long problemId) {
        }

        /** The stack asked for with {@link #loadStack}, in a list of one. */
        default void onProblemsLoaded(List<Problem> problems) {
        }

        default void onCardAdded(Problem stack) {
        }

        default void onCardLoaded(Problem stack) {
        }

        default void onCardUpdated(Problem stack) {
        }

        default void onCardRemoved(Problem stack) {
        }

        default void onCardDeleted(Problem stack) {
        }

        /**
         * The image comes from the reply's "image" object, and the stack from its "stack" object.
         */
        default void onQuestionImageUpdated(Problem stack, ImageRecord image) {
        }

        default void onAnswerImageUpdated(Problem stack, ImageRecord image) {
        }

        /**
         * problemId is the id passed to deleteImage; cardId is read from the reply's "questionId"
         * and is 0 when absent.
         */
        default void onImageDeleted(Problem stack, long problemId, long cardId) {
        }

        // Callbacks of timed problems; card stacks have no timer and never send them.
        default void onProblemStarted(Problem problem) {
        }

        default void onSolutionSubmitted(Problem problem, ImageRecord solution) {
        }

        default void onTimeLimitLoaded(long timeLimitInSeconds) {
        }

        default void onTimerUpdated(Problem problem, long timeLimitInSeconds, long timeRemainingInSeconds) {
        }

        default void onProblemCompleted(Problem problem) {
        }

        default void onSolutionSaved(Problem problem, ImageRecord solution) {
        }

        default void onProblemSaved(Problem problem) {
        }

        default void onProblemDeleted(Problem problem) {
        }

        default void onProblemSkipped(Problem problem) {
        }
    }

    /**
     * Maps one successful response to one listener callback; callback runs it once for each
     * listener.
     */
    private interface Reply {
        void deliver(Listener listener, JSONObject response);
    }

    private final ApiClient api;
    /**
     * Each user's stacks are one JSON array string under the key "user_" followed by the user id,
     * for example "user_42".
     */
    private final SharedPreferences store;
    /**
     * Only loadStacks posts through this; the replies from ApiClient call listeners directly.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Every delivery loops over a copy, so a listener may add or remove listeners from inside a
     * callback without a ConcurrentModificationException.
     */
    private final List<Listener> listeners = new ArrayList<>();

    public ProblemService(Context context, ApiClient api) {
        this.api = api;
        this.store = context.getSharedPreferences("flashcard_stacks", Context.MODE_PRIVATE);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** Downloads the user's stacks into local storage, for the maker's sync. */
    public SyncManager.Source<AccountUser> stackSource() {
        return new SyncManager.Source<AccountUser>() {
            @Override
            public String name() {
                return "flashcard_stacks";
            }

            @Override
            public String key(AccountUser user) {
                // The user's id as a decimal string, so user 42 gives "42".
                return String.valueOf(user.getId());
            }

            @Override
            public void download(AccountUser user, ApiClient.Callback done) {
                api.get("flashcards/stacks", new ApiClient.Callback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // A reply without a "stacks" array writes an empty array, so the stored
                        // stacks are replaced with none rather than kept.
                        JSONArray stacks = response.optJSONArray("stacks");
                        writeStacks(user.getId(), stacks == null ? new JSONArray() : stacks);
                        // done is told only after writeStacks has run, so the new array can
                        // already be read from the preferences.
                        done.onSuccess(response);
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        // On failure, the stored stacks are left as they were.
                        done.onFailure(status, message);
                    }
                });
            }
        };
    }

    /** The user's stacks from local storage. */
    public void loadStacks(AccountUser user) {
        JSONArray stored = readStacks(user.getId());
        List<Problem> stacks = new ArrayList<>();
        for (int i = 0; i < stored.length(); i++) {
            stacks.add(Problem.fromJson(stored.optJSONObject(i)));
        }
        // Delivery is posted to the main looper, so it happens after loadStacks returns, even when
        // loadStacks is called on the main thread.
        mainHandler.post(() -> {
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onStacksLoaded(stacks);
            }
        });
    }

    public void createStack(String name) {
        // The body is {"name": name}. The new stack's id is not stored yet, so storeStack appends
        // it.
        send("POST", "flashcards/stacks", body("name", name),
                (listener, response) -> listener.onStackCreated(stackOf(response)));
    }

    public void renameStack(long problemId, String name) {
        // The renamed stack from the reply replaces the stored entry with the same id.
        send("PUT", "flashcards/stacks/" + problemId, body("name", name),
                (listener, response) -> listener.onStackRenamed(stackOf(response)));
    }

    public void deleteStack(long problemId) {
        // Uses callback directly instead of send, so the storage step removes the stored entry
        // with this id rather than storing a stack from the reply. The user id is read from
        // SessionHolder when the reply arrives.
        api.delete("flashcards/stacks/" + problemId, callback(response -> {
            JSONArray stored = readStacks(SessionHolder.getUserId());
            for (int i = 0; i < stored.length(); i++) {
                if (stored.optJSONObject(i).optLong("id") == problemId) {
                    stored.remove(i);
                    // Only the first entry with a matching id is removed.
                    break;
                }
            }
            writeStacks(SessionHolder.getUserId(), stored);
        }, (listener, response) -> listener.onStackDeleted(problemId)));
    }

    /** Loads one stack with its cards; the session is the signed-in user's, whose token the client sends. */
    public void loadStack(Session session, long problemId) {
        // The reply's stack is also written to local storage by send before it is delivered in a
        // one-element list.
        send("GET", "flashcards/stacks/" + problemId, null,
                (listener, response) -> listener.onProblemsLoaded(Collections.singletonList(stackOf(response))));
    }

    /** Adds a card; either image may be null. */
    public void createQuestion(long problemId, String question, String answer, Bitmap questionImage,
                               Bitmap answerImage) {
        JSONObject body = body("question", question, "answer", answer);
        // JSONObject.put with a null value removes the key, so a null image leaves "questionImage"
        // or "answerImage" out of the body.
        put(body, "questionImage", encode(questionImage));
        put(body, "answerImage", encode(answerImage));
        send("POST", "flashcards/stacks/" + problemId + "/cards", body,
                (listener, response) -> listener.onCardAdded(stackOf(response)));
    }

    public void updateText(long problemId, long questionId, String question, String answer) {
        // Only the text is sent; the card's images are not changed.
        send("PUT", "flashcards/stacks/" + problemId + "/cards/" + questionId, body("question", question, "answer", answer),
                (listener, response) -> listener.onCardUpdated(stackOf(response)));
    }

    public void setQuestionImage(long problemId, long questionId, Bitmap image) {
        // Type 1 marks a question image, and uploadImage uses it to choose onQuestionImageUpdated.
        uploadImage(problemId, questionId, 1, image);
    }

    public void setAnswerImage(long problemId, long questionId, Bitmap image) {
        // Type 2 marks an answer image; any type other than 1 goes to onAnswerImageUpdated.
        uploadImage(problemId, questionId, 2, image);
    }

    public void deleteImage(long problemId, long imageId) {
        send("DELETE", "flashcards/stacks/" + problemId + "/images/" + imageId, null,
                (listener, response) -> listener.onImageDeleted(stackOf(response), problemId,
                        response.optLong("questionId")));
    }

    /** Deletes a card with its images. */
    public void deleteCard(long problemId, long questionId, long questionImageId, long answerImageId) {
        // The image ids go in the query string, so stack 5, card 7 and image ids 11 and 12 give
        // "flashcards/stacks/5/cards/7?questionImageId=11&answerImageId=12".
        send("DELETE", "flashcards/stacks/" + problemId + "/cards/" + questionId
                        + "?questionImageId=" + questionImageId + "&answerImageId=" + answerImageId, null,
                (listener, response) -> listener.onCardDeleted(stackOf(response)));
    }

    private void uploadImage(long problemId, long questionId, int type, Bitmap image) {
        // The body is {"type": 1 or 2, "data": base64 JPEG}. A null image leaves "data" out, as
        // encode returns null.
        JSONObject body = body("type", type);
        put(body, "data", encode(image));
        send("POST", "flashcards/stacks/" + problemId + "/cards/" + questionId + "/images", body, (listener, response) -> {
            ImageRecord record = ImageRecord.fromJson(response.optJSONObject("image"));
            if (type == 1) {
                listener.onQuestionImageUpdated(stackOf(response), record);
            } else {
                listener.onAnswerImageUpdated(stackOf(response), record);
            }
        });
    }

    /** Sends the request; a stack in the answer replaces the stored copy before the listeners hear of it. */
    private void send(String method, String path, JSONObject body, Reply answer) {
        api.send(method, path, body, callback(response -> {
            // Replies without a "stack" object skip storage but still reach the listeners.
            JSONObject stack = response.optJSONObject("stack");
            if (stack != null) {
                storeStack(stack);
            }
        }, answer));
    }

    /**
     * Inside this method, store is the parameter, not the SharedPreferences field.
     */
    private ApiClient.Callback callback(java.util.function.Consumer<JSONObject> store, Reply answer) {
        return new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Storage runs before the listeners, so a listener that calls loadStacks already
                // sees the change.
                store.accept(response);
                for (Listener listener : new ArrayList<>(listeners)) {
                    answer.deliver(listener, response);
                }
            }

            @Override
            public void onFailure(int status, String message) {
                for (Listener listener : new ArrayList<>(listeners)) {
                    if (status == ApiClient.UNAUTHORIZED) {
                        listener.onUnauthorized();
                    } else {
                        listener.onError(message);
                    }
                }
            }
        };
    }

    private static Problem stackOf(JSONObject response) {
        // Every reply delivered as a stack is read from its "stack" object, the same object send
        // stored.
        return Problem.fromJson(response.optJSONObject("stack"));
    }

    private void storeStack(JSONObject stack) {
        long userId = SessionHolder.getUserId();
        JSONArray stored = readStacks(userId);
        int i = 0;
        // A linear search by "id". When no entry matches, i ends equal to the array length.
        while (i < stored.length() && stored.optJSONObject(i).optLong("id") != stack.optLong("id")) {
            i++;
        }
        // JSONArray.put at an existing index replaces the entry, and at the length it appends.
        // With stored ids [3, 8], stack 8 gives i = 1 and is replaced, while stack 9 gives i = 2
        // and is appended.
        put(stored, i, stack);
        writeStacks(userId, stored);
    }

    private JSONArray readStacks(long userId) {
        try {
            // A missing key reads as "[]". A string that does not parse gives an empty array,
            // which the next write then overwrites.
            return new JSONArray(store.getString("user_" + userId, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private void writeStacks(long userId, JSONArray stacks) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        store.edit().putString("user_" + userId, stacks.toString()).apply();
    }

    /** The image as base64 JPEG, or null for no image. */
    private static String encode(Bitmap image) {
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The image is JPEG-compressed at quality 90.
        image.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        // NO_WRAP gives a single line with no line breaks, ready to sit in a JSON string.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    private static JSONObject body(Object... pairs) {
        JSONObject json = new JSONObject();
        // The arguments alternate name and value and must be even in number. body("question", q,
        // "answer", a) makes two keys; an odd count throws ArrayIndexOutOfBoundsException, and a
        // non-String name throws ClassCastException.
        for (int i = 0; i < pairs.length; i += 2) {
            put(json, (String) pairs[i], pairs[i + 1]);
        }
        return json;
    }

    private static void put(JSONObject json, String name, Object value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            // A JSONException, for example from a null name or a non-finite number, is rethrown
            // unchecked, so callers need no try blocks.
            throw new IllegalArgumentException(e);
        }
    }

    private static void put(JSONArray array, int index, Object value) {
        try {
            array.put(index, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The subject the user last opened the tests of. */
    public long getLastSelectedProblemSubjectId() {
        // Read from the app-wide preferences in AppConfig, not from this service's stack storage.
        return AppConfig.instance.getPreferences().getLastSubjectId();
    }
}
