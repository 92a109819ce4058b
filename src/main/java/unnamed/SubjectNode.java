/*
 * Builds a concept tree from JSON: each node carries an id, a name, its child nodes and the
 * entries that point at its questions, and the getters hand out the node's own lists rather than
 * copies.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A concept of a subject: a node of the subject's concept tree, with the cards (questions) it teaches. */
public class SubjectNode {
    public long id;
    public String name;
    public List<SubjectNode> children = new ArrayList<>();
    public List<TocEntry> tocEntries = new ArrayList<>();

    /**
     * Recurses into every child, so nested children become nested nodes; missing arrays leave the
     * lists empty and a missing id reads as 0.
     */
    public static SubjectNode fromJson(JSONObject json) {
        SubjectNode node = new SubjectNode();
        node.id = json.optLong("id");
        node.name = json.optString("name");
        JSONArray children = json.optJSONArray("children");
        for (int i = 0; children != null && i < children.length(); i++) {
            node.children.add(fromJson(children.optJSONObject(i)));
        }
        JSONArray toc = json.optJSONArray("toc");
        for (int i = 0; toc != null && i < toc.length(); i++) {
            node.tocEntries.add(TocEntry.fromJson(toc.optJSONObject(i)));
        }
        return node;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<SubjectNode> getChildren() {
        return children;
    }

    public List<TocEntry> getTocEntries() {
        return tocEntries;
    }
}
