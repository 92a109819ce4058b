/*
 * Part of the stand-in for the app's server (see StubServer): each user's own flashcard stacks, their
 * cards and the cards' images, kept per user and seeded from stubs/data/maker.json.
 */
package stubs;

import static stubs.StubServer.Response;
import static stubs.StubServer.obj;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class MakerApi {
    private static final String STACK = "flashcards/stacks/(\\d+)";

    /** The stacks of each user, by user id. */
    private final Map<Long, JSONArray> stacks = new HashMap<>();
    /** The bytes of each user's images, by user id and image id. */
    private final Map<Long, Map<Long, byte[]>> images = new HashMap<>();
    private final Store store;

    private MakerApi(Store store) throws Exception {
        this.store = store;
        JSONArray seeded = StubServer.readArray(store.dataDir.resolve("maker.json"));
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject entry = seeded.getJSONObject(i);
            stacks.put(entry.getLong("userId"), entry.getJSONArray("stacks"));
        }
    }

    public static void register(StubServer server) {
        MakerApi api;
        try {
            api = new MakerApi(server.store);
        } catch (Exception e) {
            throw new IllegalStateException("maker.json not read", e);
        }
        server.authenticated("GET", "flashcards/stacks", request -> Response.ok(obj("stacks", api.stacksOf(request))));
        server.authenticated("POST", "flashcards/stacks", request -> {
            String name = request.body.optString("name");
            if (name.trim().isEmpty()) {
                return Response.error(400, "A stack needs a name");
            }
            if (api.findByName(request, name, -1) != null) {
                return Response.error(409, "A stack with this name exists already");
            }
            JSONObject stack = obj("id", api.store.nextId(), "name", name, "questions", new JSONArray());
            api.stacksOf(request).put(stack);
            return Response.ok(obj("stack", stack));
        });
        server.authenticated("GET", STACK, request -> api.withStack(request, stack -> obj("stack", stack)));
        server.authenticated("PUT", STACK, request -> api.withStack(request, stack -> {
            String name = request.body.optString("name");
            if (name.trim().isEmpty() || api.findByName(request, name, stack.getLong("id")) != null) {
                return null;
            }
            return obj("stack", stack.put("name", name));
        }));
        server.authenticated("DELETE", STACK, request -> api.withStack(request, stack -> {
            JSONArray all = api.stacksOf(request);
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i) == stack) {
                    all.remove(i);
                    break;
                }
            }
            JSONArray questions = stack.getJSONArray("questions");
            for (int i = 0; i < questions.length(); i++) {
                api.dropImages(request, questions.getJSONObject(i));
            }
            return obj("id", stack.getLong("id"));
        }));
        server.authenticated("POST", STACK + "/cards", request -> api.withStack(request, stack -> {
            long id = api.store.nextId();
            JSONObject card = obj("id", id, "text", request.body.optString("question"),
                    "answers", new JSONArray().put(obj("id", api.store.nextId(), "text", request.body.optString("answer"))),
                    "images", new JSONArray());
            api.addImage(request, card, 1, request.body.optString("questionImage", null));
            api.addImage(request, card, 2, request.body.optString("answerImage", null));
            stack.getJSONArray("questions").put(card);
            return obj("stack", stack);
        }));
        server.authenticated("PUT", STACK + "/cards/(\\d+)", request -> api.withCard(request, (stack, card) -> {
            card.put("text", request.body.optString("question"));
            card.getJSONArray("answers").getJSONObject(0).put("text", request.body.optString("answer"));
            return obj("stack", stack);
        }));
        server.authenticated("DELETE", STACK + "/cards/(\\d+)", request -> api.withCard(request, (stack, card) -> {
            api.dropImages(request, card);
            JSONArray questions = stack.getJSONArray("questions");
            for (int i = 0; i < questions.length(); i++) {
                if (questions.getJSONObject(i) == card) {
                    questions.remove(i);
                    break;
                }
            }
            return obj("stack", stack);
        }));
        server.authenticated("POST", STACK + "/cards/(\\d+)/images", request -> api.withCard(request, (stack, card) -> {
            int type = request.body.optInt("type");
            String data = request.body.optString("data", null);
            if ((type != 1 && type != 2) || data == null) {
                return null;
            }
            JSONArray cardImages = card.getJSONArray("images");
            for (int i = cardImages.length() - 1; i >= 0; i--) {
                if (cardImages.getJSONObject(i).getInt("type") == type) {
                    api.imagesOf(request).remove(cardImages.getJSONObject(i).getLong("id"));
                    cardImages.remove(i);
                }
            }
            return obj("stack", stack, "image", api.addImage(request, card, type, data));
        }));
        server.authenticated("DELETE", STACK + "/images/(\\d+)", request -> api.withStack(request, stack -> {
            long imageId = request.id(2);
            JSONArray questions = stack.getJSONArray("questions");
            for (int i = 0; i < questions.length(); i++) {
                JSONArray cardImages = questions.getJSONObject(i).getJSONArray("images");
                for (int j = 0; j < cardImages.length(); j++) {
                    if (cardImages.getJSONObject(j).getLong("id") == imageId) {
                        cardImages.remove(j);
                        api.imagesOf(request).remove(imageId);
                        return obj("stack", stack, "questionId", questions.getJSONObject(i).getLong("id"));
                    }
                }
            }
            return null;
        }));
        server.open("GET", "flashcards/users/(\\d+)/images/(\\d+)", request -> {
            Map<Long, byte[]> owned = api.images.get(request.id(1));
            byte[] bytes = owned == null ? null : owned.get(request.id(2));
            return bytes == null ? Response.error(404, "No such image") : new Response(200, bytes, "image/jpeg");
        });
    }

    private interface StackAction {
        JSONObject apply(JSONObject stack) throws JSONException;
    }

    private interface CardAction {
        JSONObject apply(JSONObject stack, JSONObject card) throws JSONException;
    }

    /** Runs the action on the user's stack named in the path; null from it means a bad request. */
    private Response withStack(StubServer.Request request, StackAction action) throws JSONException {
        JSONArray all = stacksOf(request);
        for (int i = 0; i < all.length(); i++) {
            JSONObject stack = all.getJSONObject(i);
            if (stack.getLong("id") == request.id(1)) {
                JSONObject answer = action.apply(stack);
                return answer == null ? Response.error(400, "Bad request") : Response.ok(answer);
            }
        }
        return Response.error(404, "No such stack");
    }

    private Response withCard(StubServer.Request request, CardAction action) throws JSONException {
        return withStack(request, stack -> {
            JSONArray questions = stack.getJSONArray("questions");
            for (int i = 0; i < questions.length(); i++) {
                if (questions.getJSONObject(i).getLong("id") == request.id(2)) {
                    return action.apply(stack, questions.getJSONObject(i));
                }
            }
            return null;
        });
    }

    private JSONArray stacksOf(StubServer.Request request) throws JSONException {
        return stacks.computeIfAbsent(request.user.getLong("id"), id -> new JSONArray());
    }

    private Map<Long, byte[]> imagesOf(StubServer.Request request) throws JSONException {
        return images.computeIfAbsent(request.user.getLong("id"), id -> new HashMap<>());
    }

    private JSONObject findByName(StubServer.Request request, String name, long except) throws JSONException {
        JSONArray all = stacksOf(request);
        for (int i = 0; i < all.length(); i++) {
            JSONObject stack = all.getJSONObject(i);
            if (stack.getLong("id") != except && stack.getString("name").equalsIgnoreCase(name)) {
                return stack;
            }
        }
        return null;
    }

    /** Stores base64 image data as an image of the card; none when there is no data. */
    private JSONObject addImage(StubServer.Request request, JSONObject card, int type, String data) throws JSONException {
        if (data == null || data.isEmpty()) {
            return null;
        }
        long id = store.nextId();
        imagesOf(request).put(id, Base64.getDecoder().decode(data));
        JSONObject image = obj("id", id, "questionId", card.getLong("id"), "type", type,
                "url", "flashcards/users/" + request.user.getLong("id") + "/images/" + id);
        card.getJSONArray("images").put(image);
        return image;
    }

    private void dropImages(StubServer.Request request, JSONObject card) throws JSONException {
        JSONArray cardImages = card.getJSONArray("images");
        for (int i = 0; i < cardImages.length(); i++) {
            imagesOf(request).remove(cardImages.getJSONObject(i).getLong("id"));
        }
    }
}
