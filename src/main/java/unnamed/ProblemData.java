/*
 * Holds a test's header, filled from the flat fields of a result record, including a nested
 * Subject with its id, name and per-kind counts.
 */
package unnamed;

import org.json.JSONObject;

/** The header of a test (problem): its id, name, type and subject. */
public class ProblemData {
    /**
     * These are the values the problems table stores as type; ProblemRepository compares the
     * stored type with TYPE_DIAGNOSTIC.
     */
    public static final int TYPE_PRACTICE = 1;
    public static final int TYPE_DIAGNOSTIC = 2;

    public long problemId;
    public String name;
    public long type;
    public Subject subject;

    /**
     * Missing keys give 0 for numbers and an empty string for names, as org.json's opt methods do;
     * the subject is always created.
     */
    public static ProblemData fromResultJson(JSONObject json) {
        ProblemData problem = new ProblemData();
        problem.problemId = json.optLong("problemId");
        problem.name = json.optString("problemName");
        problem.type = json.optLong("problemType");
        problem.subject = new Subject();
        problem.subject.id = json.optLong("subjectId");
        problem.subject.name = json.optString("subjectName");
        problem.subject.diagnosticCount = json.optLong("diagnosticCount");
        problem.subject.practiceCount = json.optLong("practiceCount");
        problem.subject.questionCount = json.optLong("questionCount");
        problem.subject.learnCount = json.optLong("learnCount");
        return problem;
    }

    public long getProblemId() {
        return problemId;
    }

    public String getName() {
        return name;
    }

    /** 1 practice, 2 diagnostic. */
    public long getType() {
        return type;
    }

    public Subject getSubject() {
        return subject;
    }

    /**
     * Needs subject to be set; an instance built by fromResultJson always has it.
     */
    public long getSubjectId() {
        return subject.getId();
    }
}
