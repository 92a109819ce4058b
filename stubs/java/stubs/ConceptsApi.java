/*
 * Part of the stand-in for the app's server (see StubServer): each subject's concept tree, the
 * concept nodes with their cards' questions, the flashcard sets by concept with their cards, and
 * which cards each user has viewed. Seeded from stubs/data/concepts.json.
 */
package stubs;

import static stubs.StubServer.Response;
import static stubs.StubServer.obj;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConceptsApi {
    /** Each subject's concept tree (root nodes with their children), by subject id. */
    final Map<Long, JSONArray> trees = new HashMap<>();
    /** Every concept node, by id. */
    final Map<Long, JSONObject> nodes = new HashMap<>();
    final Map<Long, JSONObject> questions = new HashMap<>();
    /** The flashcard sets, by id, in the order of the data file: one per flashcard test of TestsApi, with its id. */
    final Map<Long, JSONObject> sets = new LinkedHashMap<>();
    /** Every card, by id. */
    final Map<Long, JSONObject> cards = new HashMap<>();
    /** Cards viewed: user id to card ids to the number of views. */
    final Map<Long, Map<Long, Integer>> views = new HashMap<>();

    ConceptsApi(Store store) throws IOException, JSONException {
        JSONObject data = StubServer.readObject(store.dataDir.resolve("concepts.json"));
        JSONArray treeList = data.getJSONArray("trees");
        for (int i = 0; i < treeList.length(); i++) {
            JSONObject tree = treeList.getJSONObject(i);
            trees.put(tree.getLong("subjectId"), tree.getJSONArray("nodes"));
            index(tree.getJSONArray("nodes"));
        }
        JSONArray questionList = data.getJSONArray("questions");
        for (int i = 0; i < questionList.length(); i++) {
            questions.put(questionList.getJSONObject(i).getLong("id"), questionList.getJSONObject(i));
        }
        JSONArray setList = data.getJSONArray("flashcardSets");
        for (int i = 0; i < setList.length(); i++) {
            JSONObject set = setList.getJSONObject(i);
            sets.put(set.getLong("id"), set);
            JSONArray setCards = set.getJSONArray("cards");
            for (int j = 0; j < setCards.length(); j++) {
                cards.put(setCards.getJSONObject(j).getLong("id"), setCards.getJSONObject(j));
            }
        }
    }

    private void index(JSONArray list) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            JSONObject node = list.getJSONObject(i);
            nodes.put(node.getLong("id"), node);
            index(node.getJSONArray("children"));
        }
    }

    public static void register(StubServer server) {
        ConceptsApi api;
        try {
            api = new ConceptsApi(server.store);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Can't read concepts.json", e);
        }
        server.authenticated("GET", "subjects/(\\d+)/concept-nodes", request -> {
            JSONArray tree = api.trees.get(request.id(1));
            return Response.ok(obj("nodes", tree == null ? new JSONArray() : tree));
        });
        server.authenticated("GET", "concept-nodes/(\\d+)", request -> {
            JSONObject node = api.nodes.get(request.id(1));
            if (node == null) {
                return Response.error(404, "No such concept");
            }
            return Response.ok(obj("node", node, "questions", api.questionsOf(node.getJSONArray("toc"))));
        });
        server.authenticated("GET", "questions/(\\d+)", request -> {
            JSONObject question = api.questions.get(request.id(1));
            return question == null ? Response.error(404, "No such question") : Response.ok(obj("question", question));
        });
        server.authenticated("GET", "flashcard-sets/(\\d+)", request -> {
            JSONObject set = api.sets.get(request.id(1));
            if (set == null) {
                return Response.error(404, "No such flashcard set");
            }
            return Response.ok(obj("problem", summary(set), "cards", set.getJSONArray("cards"),
                    "questions", api.questionsOf(set.getJSONArray("cards"))));
        });
        server.authenticated("POST", "flashcards/(\\d+)/viewed", request -> {
            JSONObject card = api.cards.get(request.id(1));
            if (card == null) {
                return Response.error(404, "No such flashcard");
            }
            if (request.body.optBoolean("viewed", true)) {
                api.views.computeIfAbsent(request.user.getLong("id"), id -> new HashMap<>())
                        .merge(card.getLong("id"), 1, Integer::sum);
            }
            return Response.ok(obj("question", api.questions.get(card.getLong("questionId"))));
        });
    }

    /** The questions the entries (each with a questionId) name, in their order. */
    private JSONArray questionsOf(JSONArray entries) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject question = questions.get(entries.getJSONObject(i).getLong("questionId"));
            if (question != null) {
                list.put(question);
            }
        }
        return list;
    }

    private static JSONObject summary(JSONObject set) throws JSONException {
        return obj("id", set.getLong("id"), "name", set.getString("name"), "subjectId", set.getLong("subjectId"),
                "depth", set.getInt("depth"), "leaf", true, "cardCount", set.getJSONArray("cards").length());
    }
}
