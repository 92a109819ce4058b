/*
 * Part of the stand-in for the app's server (see StubServer): the tutoring subject tree, the tutor
 * search by subject and zip code, and the images of the categories and tutors. Its state is seeded
 * from stubs/data/tutors_subjects.json (the tree), stubs/data/tutors.json (the tutors) and the PNG
 * files in stubs/data/tutors_images.
 */
package stubs;

import static stubs.StubServer.Response;
import static stubs.StubServer.obj;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TutorsApi {
    /** The id of the tree's root: the categories are its children. */
    public static final long ROOT_ID = 1;

    private final Path images;
    private final JSONArray tutors;
    /** Each subject's name and its parent, by id. */
    private final Map<Long, String> names = new HashMap<>();
    private final Map<Long, Long> parents = new HashMap<>();
    /** The rows the app stores: every category under the root, every subject under its parent and again under the root. */
    private final JSONArray rows = new JSONArray();

    public TutorsApi(Path dataDir) throws IOException, JSONException {
        images = dataDir.resolve("tutors_images");
        tutors = StubServer.readArray(dataDir.resolve("tutors.json"));
        JSONArray tree = StubServer.readArray(dataDir.resolve("tutors_subjects.json"));
        for (int i = 0; i < tree.length(); i++) {
            JSONObject category = tree.getJSONObject(i);
            long id = category.getLong("id");
            names.put(id, category.getString("name"));
            parents.put(id, ROOT_ID);
            rows.put(obj("id", id, "name", category.getString("name"), "parentId", ROOT_ID, "topLevel", true,
                    "categoryId", 0, "imageUrl", imageUrl(category)));
            addChildren(category, id);
        }
    }

    public static void register(StubServer server) {
        TutorsApi api;
        try {
            api = new TutorsApi(server.store.dataDir);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        server.authenticated("GET", "tutoring/subjects", request -> Response.ok(obj("subjects", api.rows)));
        server.authenticated("GET", "tutors", request -> Response.ok(obj("tutors",
                api.search(request.query("subjectId"), request.query("zipCode")))));
        server.open("GET", "images/tutors/([a-z0-9_]+)\\.png", request -> {
            Path file = api.images.resolve(request.path.group(1) + ".png");
            return Files.isRegularFile(file) ? new Response(200, Files.readAllBytes(file), "image/png")
                    : Response.error(404, "No such image");
        });
    }

    private void addChildren(JSONObject node, long categoryId) throws JSONException {
        JSONArray children = node.optJSONArray("children");
        for (int i = 0; children != null && i < children.length(); i++) {
            JSONObject child = children.getJSONObject(i);
            long id = child.getLong("id");
            names.put(id, child.getString("name"));
            parents.put(id, node.getLong("id"));
            rows.put(obj("id", id, "name", child.getString("name"), "parentId", node.getLong("id"), "topLevel", true,
                    "categoryId", categoryId, "imageUrl", imageUrl(child)));
            rows.put(obj("id", id, "name", child.getString("name"), "parentId", ROOT_ID, "topLevel", false,
                    "categoryId", categoryId, "imageUrl", imageUrl(child)));
            addChildren(child, categoryId);
        }
    }

    private static String imageUrl(JSONObject node) {
        return node.has("image") ? "images/tutors/" + node.optString("image") + ".png" : null;
    }

    /** The subjects above the subject in the tree, nearest first, the root left out. */
    private List<Long> ancestors(long id) {
        List<Long> result = new ArrayList<>();
        for (Long parent = parents.get(id); parent != null && parent != ROOT_ID; parent = parents.get(parent)) {
            result.add(parent);
        }
        return result;
    }

    /**
     * The tutors who teach the subject or one below it, in the zip code: no subject (or 0) means all
     * subjects, no zip code (or an empty one) all zip codes.
     */
    private JSONArray search(String subjectId, String zipCode) throws JSONException {
        long subject = subjectId == null || subjectId.isEmpty() ? 0 : Long.parseLong(subjectId);
        JSONArray found = new JSONArray();
        for (int i = 0; i < tutors.length(); i++) {
            JSONObject tutor = tutors.getJSONObject(i);
            if (zipCode != null && !zipCode.isEmpty() && !contains(tutor.getJSONArray("zipCodes"), zipCode)) {
                continue;
            }
            JSONArray subjects = new JSONArray();
            boolean teaches = subject == 0;
            JSONArray ids = tutor.getJSONArray("subjects");
            for (int j = 0; j < ids.length(); j++) {
                long id = ids.getLong(j);
                List<Long> above = ancestors(id);
                teaches |= id == subject || above.contains(subject);
                subjects.put(obj("id", id, "name", names.get(id), "parentIds", new JSONArray(above)));
            }
            if (teaches) {
                found.put(obj("id", tutor.getLong("id"), "name", tutor.getString("name"),
                        "imageUrl", imageUrl(tutor),
                        "about", tutor.optString("about"), "hobbies", tutor.optString("hobbies"),
                        "education", tutor.getJSONArray("education"), "scores", tutor.getJSONArray("scores"),
                        "subjects", subjects));
            }
        }
        return found;
    }

    private static boolean contains(JSONArray values, String value) throws JSONException {
        for (int i = 0; i < values.length(); i++) {
            if (values.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }
}
