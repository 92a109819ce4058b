package unnamed;

import com.obvono.learningtools.LearningToolsApplication;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Reads a concept's questions from the local store. */
public class SubjectNodeUtils {
    /** The stored questions of the node's cards, in card order; cards whose question is not stored are left out. */
    public static List<Question> getQuestions(SubjectNode node) {
        ConceptStore store = new ConceptStore(LearningToolsApplication.getApplicationInstance());
        List<Question> questions = new ArrayList<>();
        for (TocEntry entry : node.getTocEntries()) {
            JSONObject question = store.getQuestion(entry.getQuestionId());
            if (question != null) {
                questions.add(Question.fromJson(question));
            }
        }
        return questions;
    }
}
