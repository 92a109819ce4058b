package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The local store of the concept screens: each subject's concept tree, the concept nodes, the
 * questions of their cards and the flashcard sets, as the syncs bring them from the server. Kept as
 * JSON in the preferences "concepts".
 */
public class ConceptStore {
    private final SharedPreferences preferences;

    public ConceptStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("concepts", Context.MODE_PRIVATE);
    }

    public void putTree(long subjectId, JSONArray nodes) {
        preferences.edit().putString("tree:" + subjectId, nodes.toString()).apply();
        for (int i = 0; i < nodes.length(); i++) {
            putNode(nodes.optJSONObject(i));
        }
    }

    /** The subject's concept tree, or null when it was never synced. */
    public JSONArray getTree(long subjectId) {
        return array(preferences.getString("tree:" + subjectId, null));
    }

    /** Stores the node and its descendants. */
    public void putNode(JSONObject node) {
        preferences.edit().putString("node:" + node.optLong("id"), node.toString()).apply();
        JSONArray children = node.optJSONArray("children");
        for (int i = 0; children != null && i < children.length(); i++) {
            putNode(children.optJSONObject(i));
        }
    }

    public JSONObject getNode(long nodeId) {
        return object(preferences.getString("node:" + nodeId, null));
    }

    public void putQuestions(JSONArray questions) {
        SharedPreferences.Editor editor = preferences.edit();
        for (int i = 0; questions != null && i < questions.length(); i++) {
            JSONObject question = questions.optJSONObject(i);
            editor.putString("question:" + question.optLong("id"), question.toString());
        }
        editor.apply();
    }

    public JSONObject getQuestion(long questionId) {
        return object(preferences.getString("question:" + questionId, null));
    }

    /** Stores a flashcard set: the problem record with its cards. */
    public void putFlashcardSet(JSONObject problem, JSONArray cards) {
        SharedPreferences.Editor editor = preferences.edit()
                .putString("set:" + problem.optLong("id"), problem.toString())
                .putString("cards:" + problem.optLong("id"), cards.toString());
        for (int i = 0; i < cards.length(); i++) {
            editor.putLong("card:" + cards.optJSONObject(i).optLong("id"), cards.optJSONObject(i).optLong("questionId"));
        }
        editor.apply();
    }

    /** The question of a stored card, or -1. */
    public long getQuestionIdOfCard(long cardId) {
        return preferences.getLong("card:" + cardId, -1);
    }

    public JSONObject getFlashcardSet(long problemId) {
        return object(preferences.getString("set:" + problemId, null));
    }

    public JSONArray getFlashcards(long problemId) {
        return array(preferences.getString("cards:" + problemId, null));
    }

    private static JSONObject object(String text) {
        try {
            return text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    private static JSONArray array(String text) {
        try {
            return text == null ? null : new JSONArray(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
