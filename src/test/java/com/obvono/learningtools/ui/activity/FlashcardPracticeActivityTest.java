/*
 * Robolectric tests practise a seeded three-card stack as flip cards and check the activity's own
 * fields alongside the views. Setup registers an accelerometer before any activity starts, so the
 * shake listener has a sensor to use. Each test opens the practice screen and waits for its card
 * list, then drives clicks, synthetic touch swipes, menu items and sensor events. The looper's
 * clock is advanced after each step so delayed work runs. The tests also cover recreation and a
 * stored speech preference.
 */
package com.obvono.learningtools.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.obvono.learningtools.StubServerRule;
import com.obvono.learningtools.mcat.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import unnamed.QuestionRecord;

/** Practising a stack as flip cards, with shuffle by menu and by shaking, and speech. */
@RunWith(RobolectricTestRunner.class)
public class FlashcardPracticeActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    private long stackId;

    @Before
    public void signIn() throws Exception {
        stub.signInGuest();
        // Adds an accelerometer to the shadow sensor manager before any activity exists, then
        // seeds three cards in a fixed order that the tests rely on.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        stackId = StackRequests.createStack("Optics", "Flat mirror focal length?", "Infinite",
                "Convex mirror image?", "Virtual", "Concave lens image?", "Virtual and reduced");
    }

    /**
     * Opens practice for the seeded stack and returns the controller, so tests can also recreate
     * or destroy it, once the card list is set.
     */
    private ActivityController<FlashcardPracticeActivity> open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlashcardPracticeActivity.class)
                .putExtra("problemName", "Optics").putExtra("problemId", stackId);
        ActivityController<FlashcardPracticeActivity> controller =
                Robolectric.buildActivity(FlashcardPracticeActivity.class, intent).setup();
        StubServerRule.waitFor(() -> controller.get().currentCards != null);
        return controller;
    }

    private static String text(FlashcardPracticeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Advances the main looper's clock by the given time so delayed posts, such as flip or move
     * steps, run before the assertions.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void cardsFlipAndMoveOn() throws Exception {
        FlashcardPracticeActivity activity = open().get();
        assertEquals("Optics", activity.getTitleText());
        assertEquals("Flat mirror focal length?", text(activity, R.id.question_text));
        // The subtitle takes position and count as strings, here "1" and "3".
        assertEquals(activity.getString(R.string.flash_card_of_card, "1", "3"), activity.subtitleText);

        // Flipping shows the answer as the flipper's second child; moving on brings back the
        // question side for the next card.
        activity.findViewById(R.id.flashcard_flip).performClick();
        idle(800);
        assertFalse(activity.showingQuestion);
        assertEquals(1, activity.viewFlipper.getDisplayedChild());
        assertEquals("Infinite", text(activity, R.id.answer_text));

        activity.findViewById(R.id.flashcard_next).performClick();
        idle(1200);
        assertTrue(activity.showingQuestion);
        assertEquals(0, activity.viewFlipper.getDisplayedChild());
        assertEquals("Convex mirror image?", text(activity, R.id.question_text));
        assertEquals(activity.getString(R.string.flash_card_of_card, "2", "3"), activity.subtitleText);

        activity.findViewById(R.id.flashcard_prev).performClick();
        idle(1200);
        assertEquals("Flat mirror focal length?", text(activity, R.id.question_text));
    }

    /**
     * Sends a horizontal drag at height 400 as down, five moves and up over 60 ms. From 700 to 100
     * the moves land at 580, 460, 340, 220 and 100, so the 600 px travel reads as a fast fling.
     */
    private static void fling(FlashcardPracticeActivity activity, float fromX, float toX) {
        long start = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, 400, 0));
        for (int step = 1; step <= 5; step++) {
            float x = fromX + (toX - fromX) * step / 5;
            activity.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10, MotionEvent.ACTION_MOVE, x, 400, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(start, start + 60, MotionEvent.ACTION_UP, toX, 400, 0));
    }

    @Test
    public void swipesMoveBetweenCardsWithoutFlipping() throws Exception {
        FlashcardPracticeActivity activity = open().get();
        // A leftward fling moves to the next card and a rightward one moves back, with the
        // question side kept in both cases.
        fling(activity, 700, 100);
        idle(1200);
        assertEquals("Convex mirror image?", text(activity, R.id.question_text));
        assertTrue(activity.showingQuestion);
        fling(activity, 100, 700);
        idle(1200);
        assertEquals("Flat mirror focal length?", text(activity, R.id.question_text));
        assertTrue(activity.showingQuestion);
    }

    @Test
    public void theMenuAndAShakeShuffleTheDeck() throws Exception {
        FlashcardPracticeActivity activity = open().get();
        activity.findViewById(R.id.flashcard_next).performClick();
        idle(1200);

        // Turning shuffle on from the second card restarts at index 0, shows a toast and switches
        // to the shuffled subtitle. The three distinct ids show that no card was lost or repeated.
        shadowOf(activity).clickMenuItem(R.id.action_shuffle);
        idle(200);
        assertTrue(activity.shuffleEnabled);
        assertEquals(0, activity.currentIndex);
        assertEquals(activity.getString(R.string.toast_cards_shuffled), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.flash_card_of_card_shuffled, "1", "3"), activity.subtitleText);
        Set<Long> ids = new HashSet<>();
        for (QuestionRecord card : activity.currentCards) {
            ids.add(card.getId());
        }
        assertEquals(3, ids.size());

        // Turning shuffle off again shows the first card of the original order.
        shadowOf(activity).clickMenuItem(R.id.action_shuffle);
        assertFalse(activity.shuffleEnabled);
        assertEquals("Flat mirror focal length?", text(activity, R.id.question_text));

        // A reading close to rest leaves shuffle off, while the stronger sideways reading turns it
        // on. The listener must be registered with the sensor manager for shakes to reach it.
        activity.shakeListener.onSensorChanged(
                SensorEventBuilder.newBuilder(activity.shakeSensor, new float[]{1f, 2f, 9.8f}).build());
        assertFalse(activity.shuffleEnabled);
        SensorEvent shake = SensorEventBuilder.newBuilder(activity.shakeSensor, new float[]{30f, 5f, 9.8f}).build();
        assertTrue(shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).hasListener(activity.shakeListener));
        activity.shakeListener.onSensorChanged(shake);
        idle(200);
        assertTrue(activity.shuffleEnabled);
        assertEquals(activity.getString(R.string.flash_card_of_card_shuffled, "1", "3"), activity.subtitleText);
    }

    @Test
    public void anEmptyOrUnknownStackShowsNoCardAndNextDoesNothing() throws Exception {
        // A stack with no cards shows an empty question; an id that was never created brings up an
        // alert instead of cards.
        stackId = StackRequests.createStack("Empty");
        FlashcardPracticeActivity empty = open().get();
        assertEquals("", text(empty, R.id.question_text));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlashcardPracticeActivity.class)
                .putExtra("problemName", "Gone").putExtra("problemId", 999999L);
        FlashcardPracticeActivity gone = Robolectric.buildActivity(FlashcardPracticeActivity.class, intent).setup().get();
        StubServerRule.waitForAlert();
        // With no cards loaded, next must leave the index at 0 rather than move past the end.
        gone.findViewById(R.id.flashcard_next).performClick();
        idle(100);
        assertEquals(0, gone.currentIndex);
    }

    @Test
    public void aShuffledDeckRestoredAfterCardsWereDeletedStartsAtItsFirstCard() throws Exception {
        // Shuffle is turned on and the deck moved to index 2 before the first two stored cards are
        // deleted on the server side.
        ActivityController<FlashcardPracticeActivity> controller = open();
        shadowOf(controller.get()).clickMenuItem(R.id.action_shuffle);
        controller.get().findViewById(R.id.flashcard_next).performClick();
        idle(1200);
        controller.get().findViewById(R.id.flashcard_next).performClick();
        idle(1200);
        assertEquals(2, controller.get().currentIndex);
        org.json.JSONArray cards = StackRequests.stack(stackId).getJSONArray("questions");
        for (int i = 0; i < 2; i++) {
            StackRequests.send("DELETE", "flashcards/stacks/" + stackId + "/cards/" + cards.getJSONObject(i).getLong("id"), null);
        }

        // After recreation only one card is left, so the saved index 2 cannot be kept. The deck
        // starts again at 0 on the remaining card, and the subtitle shows that shuffle survived as
        // card 1 of 1.
        controller.recreate();
        StubServerRule.waitFor(() -> controller.get().currentCards != null);
        idle(100);
        assertEquals(0, controller.get().currentIndex);
        assertEquals("Concave lens image?", text(controller.get(), R.id.question_text));
        assertEquals(controller.get().getString(R.string.flash_card_of_card_shuffled, "1", "1"), controller.get().subtitleText);
    }

    @Test
    public void theSpeechSettingIsKeptForTheNextPractice() throws Exception {
        ActivityController<FlashcardPracticeActivity> controller = open();
        assertFalse(controller.get().speechEnabled);
        // Turning speech on must be stored in the LAPPUserPrefs preference TextToSpeech by the
        // time the activity is destroyed. A newly opened practice then starts with speech on.
        shadowOf(controller.get()).clickMenuItem(R.id.action_speech);
        assertTrue(controller.get().speechEnabled);
        controller.pause().stop().destroy();
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("LAPPUserPrefs", Context.MODE_PRIVATE)
                .getBoolean("TextToSpeech", false));

        assertTrue(open().get().speechEnabled);
    }
}
