/*
 * Tests the flashcard screen for one concept set. The tests cover a card's question page, the flip
 * to its answer page through the two JavaScript bridges, keeping the answer order and the pick
 * across recreation, moving between cards, and the empty and unknown set cases. Each test signs in
 * a guest and opens the activity with a problem id, a name and a title image. Pages are checked
 * through the HTML last loaded into the question and answer web views.
 */
package com.obvono.learningtools.ui.activity;

import static com.obvono.learningtools.StubServerRule.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import unnamed.Answer;
import unnamed.AnswerJsInterface;
import unnamed.Question;
import unnamed.QuestionJsInterface;

@RunWith(RobolectricTestRunner.class)
public class FlashcardConceptActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * Builds the activity and runs it through setup; the controller is returned so that a test can
     * recreate it.
     */
    private static ActivityController<FlashcardConceptActivity> open(long problemId, String name) {
        Intent intent = new Intent(LearningToolsApplication.getApplicationInstance(), FlashcardConceptActivity.class)
                .putExtra("problemId", problemId).putExtra("problemName", name).putExtra("titleSvgName", "flashcards.svg");
        return Robolectric.buildActivity(FlashcardConceptActivity.class, intent).setup();
    }

    /**
     * The question of the card at the activity's current index.
     */
    private static Question current(FlashcardConceptActivity activity) {
        return activity.cards.get(activity.cardIndex).getQuestion();
    }

    /** The 1-based place of the answer in the page's (shuffled) order. */
    private static int placeOf(Question question, boolean correct) {
        List<Answer> answers = question.getAnswers();
        for (int i = 0; i < answers.size(); i++) {
            // Returns the first answer whose correctness matches, so with several wrong answers
            // the earliest one is used. Adding 1 gives the 1-based place that the bridge expects.
            if (answers.get(i).isCorrect() == correct) {
                return i + 1;
            }
        }
        throw new AssertionError("no such answer");
    }

    @Test
    public void answerPickedThroughTheBridgeFlipsToTheAnswerPage() throws Exception {
        stub.signInGuest();
        FlashcardConceptActivity activity = open(101, "Cell Biology").get();
        StubServerRule.waitFor(() -> page(activity.questionWebView).contains("most of the cell membrane"));
        // Set 101 holds four cards, and flipper child 0 is the question page.
        assertEquals(4, activity.cards.size());
        assertEquals(0, activity.viewFlipper.getDisplayedChild());

        QuestionJsInterface questionPage = (QuestionJsInterface) shadowOf(activity.questionWebView).getJavascriptInterface("Android");
        // Picking the correct answer flips to child 1. With no wrong pick, the answer page shows
        // only the correct answer and sends a body tap back through the bridge.
        questionPage.answerSelected(placeOf(current(activity), true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.viewFlipper.getDisplayedChild());
        String right = page(activity.answerWebView);
        assertTrue(right.contains("<strong>Correct Answer:</strong> Phospholipids"));
        assertFalse(right.contains("Your Answer:"));
        assertTrue(right.contains("Android.bodyClicked()"));

        // A tap on the answer page flips back; a wrong pick then shows it beside the right one.
        AnswerJsInterface answerPage = (AnswerJsInterface) shadowOf(activity.answerWebView).getJavascriptInterface("Android");
        answerPage.bodyClicked();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.viewFlipper.getDisplayedChild());
        int wrong = placeOf(current(activity), false);
        // Subtracting 1 turns the 1-based place back into a list index, giving the text the answer
        // page should repeat.
        String wrongText = current(activity).getAnswers().get(wrong - 1).getText();
        questionPage.answerSelected(wrong);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.viewFlipper.getDisplayedChild());
        assertTrue(page(activity.answerWebView).contains("<strong>Your Answer:</strong> " + wrongText));
    }

    @Test
    public void answerOrderAndPickSurviveRotation() throws Exception {
        stub.signInGuest();
        ActivityController<FlashcardConceptActivity> controller = open(101, "Cell Biology");
        FlashcardConceptActivity activity = controller.get();
        StubServerRule.waitFor(() -> page(activity.questionWebView).contains("most of the cell membrane"));
        // Records answer ids in their shown order before recreation; the same order must come back
        // afterwards, not a new shuffle.
        List<Long> order = new ArrayList<>();
        for (Answer answer : current(activity).getAnswers()) {
            order.add(answer.getId());
        }
        // Calls the handler directly, bypassing the bridge, with a wrong answer's place.
        activity.onAnswerSelectedJs(placeOf(current(activity), false));
        shadowOf(Looper.getMainLooper()).idle();
        long picked = activity.selectedAnswerId;

        FlashcardConceptActivity rotated = controller.recreate().get();
        // The recreated activity reloads asynchronously, so the test waits until cards exist and
        // the answer page again shows the pick.
        StubServerRule.waitFor(() -> rotated.cards != null && current(rotated) != null
                && page(rotated.answerWebView).contains("Your Answer:"));
        List<Long> after = new ArrayList<>();
        for (Answer answer : current(rotated).getAnswers()) {
            after.add(answer.getId());
        }
        assertEquals(order, after);
        assertEquals(picked, rotated.selectedAnswerId);
        assertEquals(1, rotated.viewFlipper.getDisplayedChild());
    }

    @Test
    public void cardsMoveWithTheArrowsAndEndAtTheLastCard() throws Exception {
        stub.signInGuest();
        FlashcardConceptActivity activity = open(102, "Genetics").get();
        StubServerRule.waitFor(() -> page(activity.questionWebView).contains("Aa x Aa"));

        // A left swipe moves forward. The looper is advanced one second before waiting for the
        // second card's page.
        activity.onSwipeLeft(null, null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        StubServerRule.waitFor(() -> page(activity.questionWebView).contains("sort independently"));
        assertEquals(1, activity.cardIndex);
        // Set 102 has two cards, so at index 1 the next arrow is hidden and onNextClicked leaves
        // the index at 1.
        assertEquals(android.view.View.INVISIBLE, activity.nextImage.getVisibility());
        activity.onNextClicked();
        assertEquals(1, activity.cardIndex);

        // A set stored with no cards opens without leaving the loading dialog up.
        activity.getSharedPreferences("concepts", 0).edit().putString("cards:102", "[]").commit();
        FlashcardConceptActivity empty = open(102, "Genetics").get();
        StubServerRule.waitFor(() -> empty.cards != null);
        // The loading dialog must be dismissed even though there is no card to show.
        assertFalse(VTActivity.getProgressDialog(empty).isShowing());
    }

    @Test
    public void unknownConceptSetShowsTheServersError() throws Exception {
        stub.signInGuest();
        FlashcardConceptActivity activity = open(999, "Nothing").get();
        // A swipe or tap while the cards are still loading moves nowhere.
        activity.onSwipeLeft(null, null);
        activity.onNextClicked();
        assertEquals(0, activity.cardIndex);
        // Set 999 is unknown, and the error text for it must reach an alert.
        assertTrue(shadowOf(StubServerRule.waitForAlert()).getMessage().toString()
                .contains("No such flashcard set"));
    }
}
