/*
 * Lets a screen ask its host to open another screen by naming a fixed destination, with any extra
 * options carried in a bundle.
 */
package unnamed;

import android.os.Bundle;

/** A screen that opens the app's other screens. */
public interface NavigationListener {
    enum Destination {
        DiagnosticTestList, PracticeTestList, PracticeTest, TestTakenList, QuestionDay,
        LearnConceptList, LearnConcept, FlashcardConceptList, FlashcardConcept, FlashcardMaker,
        FlashcardEdit, FlashcardPractice, TestResults, FindTutor, TutorList, SelectTutorSubject,
        TutorDetails
    }

    void navigate(Destination destination, Bundle options);
}
