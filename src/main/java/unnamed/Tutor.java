/*
 * Builds a tutor from one item of the tutor search answer. Scalar fields are read with defaults,
 * then the education, scores and subjects arrays are read into lists, and a missing array leaves
 * its list empty. For each subject, the parent ids are also recorded in subjectParents under that
 * subject's id. TutorSubjects.filter reads that map to put the searched subject's branch first.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A tutor as the tutor search answers it. */
public class Tutor {
    public long id;
    public String name;
    public String imageUrl;
    public String about;
    public String hobbies;
    public final List<Education> education = new ArrayList<>();
    public final List<ScoreEntry> scores = new ArrayList<>();
    public final List<SubjectItem> subjects = new ArrayList<>();
    /** The ids of the subjects above each of the tutor's subjects in the subject tree. */
    public final Map<Long, List<Long>> subjectParents = new HashMap<>();

    public static Tutor fromJson(JSONObject json) {
        Tutor tutor = new Tutor();
        tutor.id = json.optLong("id");
        // The optString call without a fallback yields "" when the key is missing, whereas
        // imageUrl passes null as its fallback, so a missing image stays null.
        tutor.name = json.optString("name");
        tutor.imageUrl = json.optString("imageUrl", null);
        tutor.about = json.optString("about");
        tutor.hobbies = json.optString("hobbies");
        JSONArray items = json.optJSONArray("education");
        for (int i = 0; items != null && i < items.length(); i++) {
            tutor.education.add(Education.fromJson(items.optJSONObject(i)));
        }
        items = json.optJSONArray("scores");
        for (int i = 0; items != null && i < items.length(); i++) {
            tutor.scores.add(ScoreEntry.fromJson(items.optJSONObject(i)));
        }
        items = json.optJSONArray("subjects");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject subject = items.optJSONObject(i);
            // A missing id reads as 0, the same value that TutorSubjects treats as searching all
            // subjects.
            long id = subject.optLong("id");
            tutor.subjects.add(new SubjectItem(subject.optString("name"), id));
            List<Long> parents = new ArrayList<>();
            JSONArray parentIds = subject.optJSONArray("parentIds");
            for (int j = 0; parentIds != null && j < parentIds.length(); j++) {
                parents.add(parentIds.optLong(j));
            }
            // Every subject gets an entry, empty when it has no parentIds. Duplicate subject ids
            // both stay in subjects, but the later subject's parents replace the earlier ones
            // here.
            tutor.subjectParents.put(id, parents);
        }
        return tutor;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAbout() {
        return about;
    }

    public String getHobbies() {
        return hobbies;
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes alter this tutor.
     */
    public List<Education> getEducation() {
        return education;
    }

    public List<ScoreEntry> getScores() {
        return scores;
    }
}
