package unnamed;

import org.json.JSONObject;

/** A subject of study. */
public class Subject {
    public long id;
    public String name;
    /** Tutoring subject tree: 0 for a category, else the subject's category. */
    public long categoryId;
    /** Tutoring subject tree: a category's image, or null. */
    public String imageUrl;
    public long diagnosticCount;
    public long practiceCount;
    public long questionCount;
    public long learnCount;

    public static Subject fromJson(JSONObject json) {
        Subject subject = new Subject();
        subject.id = json.optLong("id");
        subject.name = json.optString("name");
        return subject;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLabel() {
        return name;
    }

    /** The subject's diagnostic tests. */
    public long getDiagnosticCount() {
        return diagnosticCount;
    }

    /** The subject's practice tests. */
    public long getPracticeCount() {
        return practiceCount;
    }

    /** The questions of the subject's tests. */
    public long getQuestionCount() {
        return questionCount;
    }

    /** The subject's concepts to learn. */
    public long getLearnCount() {
        return learnCount;
    }
}
