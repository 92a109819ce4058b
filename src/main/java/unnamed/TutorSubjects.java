package unnamed;

import java.util.ArrayList;
import java.util.List;

/** The subjects a tutor teaches. */
public class TutorSubjects {
    /**
     * All the tutor's subjects, those in the subject searched for (the subject itself or one below
     * it) first; a null or 0 id searched for all subjects and keeps the tutor's order.
     */
    public static List<SubjectItem> filter(Tutor tutor, Long filterSubjectId) {
        List<SubjectItem> matching = new ArrayList<>();
        List<SubjectItem> others = new ArrayList<>();
        for (SubjectItem subject : tutor.subjects) {
            boolean match = filterSubjectId != null && filterSubjectId != 0
                    && (subject.getId() == filterSubjectId
                        || tutor.subjectParents.getOrDefault(subject.getId(), new ArrayList<>()).contains(filterSubjectId));
            (match ? matching : others).add(subject);
        }
        matching.addAll(others);
        return matching;
    }

    /** All the tutor's subjects, in the tutor's order. */
    public static List<SubjectItem> getSubjects(Tutor tutor) {
        return tutor.subjects;
    }
}
