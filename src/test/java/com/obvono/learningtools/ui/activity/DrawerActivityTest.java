/*
 * Exercises the navigation drawer through FindTutorDrawerActivity as host. The tests cover drawer
 * row clicks, the two-press back exit and its time window, the screen each Destination starts, and
 * the version label that leads to the debug screens. The test object registers itself on the
 * default EventBus before each test and unregisters after. onEvent records each NavigationEvent's
 * target name in sections, so assertions can see routing requests that go over the bus instead of
 * starting an activity.
 */
package com.obvono.learningtools.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.obvono.learningtools.StubServerRule;
import com.obvono.learningtools.mcat.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import unnamed.DrawerItem;
import unnamed.NavigationEvent;
import unnamed.NavigationListener.Destination;

@RunWith(RobolectricTestRunner.class)
public class DrawerActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * Filled by onEvent in arrival order; while it is empty, nothing has been routed through the
     * bus.
     */
    public final List<String> sections = new ArrayList<>();

    @Subscribe
    public void onEvent(NavigationEvent event) {
        sections.add(event.targetName);
    }

    @Before
    public void listen() throws Exception {
        // A guest is signed in before the drawer screens are built. Registration is undone in
        // stopListening so the default bus holds no subscriber from an earlier test.
        stub.signInGuest();
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns the first row whose DrawerItem has the given type, and fails the test if none has
     * it, so tests do not depend on row positions.
     */
    private static int rowOfType(ListView list, int type) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((DrawerItem) list.getAdapter().getItem(i)).getType() == type) {
                return i;
            }
        }
        throw new AssertionError("no drawer row of type " + type);
    }

    @Test
    public void aRowOpensItsSectionThroughTheRouterAndTheQuestionOfTheDayDirectly() {
        FindTutorDrawerActivity activity = Robolectric.buildActivity(FindTutorDrawerActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.drawer_list);

        int practice = rowOfType(list, 1);
        // performItemClick needs a row view, so the adapter builds one for that position. A type 1
        // row must post a PracticeTest event and finish the screen.
        list.performItemClick(list.getAdapter().getView(practice, null, list), practice, practice);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("PracticeTest"), sections);
        assertTrue(activity.isFinishing());

        // A new activity is built because the first one is finishing. Its type 3 row must start
        // QuestionDayActivity directly.
        FindTutorDrawerActivity again = Robolectric.buildActivity(FindTutorDrawerActivity.class).setup().get();
        ListView rows = again.findViewById(R.id.drawer_list);
        int qotd = rowOfType(rows, 3);
        rows.performItemClick(rows.getAdapter().getView(qotd, null, rows), qotd, qotd);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(QuestionDayActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTheTimeLeavesTheApp() {
        FindTutorDrawerActivity activity = Robolectric.buildActivity(FindTutorDrawerActivity.class).setup().get();

        // The first press only arms the exit: nothing is posted and the screen stays open.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(sections.isEmpty());

        activity.onBackPressed();
        // A second press inside the window posts ExitApp.
        assertEquals(List.of("ExitApp"), sections);
    }

    @Test
    public void backAfterTheTimeRanOutArmsAgainInsteadOfLeaving() {
        FindTutorDrawerActivity activity = Robolectric.buildActivity(FindTutorDrawerActivity.class).setup().get();

        activity.onBackPressed();
        // Advancing the main looper by 3100 ms is expected to let the window lapse. The second
        // press then shows the back_to_exit toast again instead of posting ExitApp, for two toasts
        // in all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        activity.onBackPressed();

        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.back_to_exit), ShadowToast.getTextOfLatestToast());
        assertTrue(sections.isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void everyDestinationStartsItsScreenWithTheBundleAsExtrasAndTutorDetailsNothing() {
        // Maps each destination to the screen class it should start. TutorDetails is left out
        // because navigating there must start nothing; any other Destination value without an
        // entry makes screens.get return null and fails the test.
        EnumMap<Destination, Class<?>> screens = new EnumMap<>(Destination.class);
        screens.put(Destination.DiagnosticTestList, DiagnosticTestListDrawerActivity.class);
        screens.put(Destination.PracticeTestList, PracticeTestListDrawerActivity.class);
        screens.put(Destination.PracticeTest, PracticeTestActivity.class);
        screens.put(Destination.TestTakenList, TestTakenActivity.class);
        screens.put(Destination.QuestionDay, QuestionDayActivity.class);
        screens.put(Destination.LearnConceptList, LearnConceptListDrawerActivity.class);
        screens.put(Destination.LearnConcept, LearnConceptActivity.class);
        screens.put(Destination.FlashcardConceptList, FlashcardConceptListDrawerActivity.class);
        screens.put(Destination.FlashcardConcept, FlashcardConceptActivity.class);
        screens.put(Destination.FlashcardMaker, FlashcardMakerDrawerActivity.class);
        screens.put(Destination.FlashcardEdit, FlashcardEditActivity.class);
        screens.put(Destination.FlashcardPractice, FlashcardPracticeActivity.class);
        screens.put(Destination.TestResults, ResultsViewActivity.class);
        screens.put(Destination.FindTutor, FindTutorDrawerActivity.class);
        screens.put(Destination.TutorList, TutorListActivity.class);
        screens.put(Destination.SelectTutorSubject, SelectTutorSubjectActivity.class);
        FindTutorDrawerActivity activity = Robolectric.buildActivity(FindTutorDrawerActivity.class).setup().get();
        // Drops intents started during setup, so each getNextStartedActivity in the loop reads the
        // one that navigate just started.
        shadowOf(activity).clearNextStartedActivities();

        // Each pass puts the destination's name in the bundle and expects it back as a string
        // extra, which shows that the bundle became the intent's extras.
        for (Destination destination : Destination.values()) {
            Bundle args = new Bundle();
            args.putString("destination", destination.name());
            activity.navigate(destination, args);
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (destination == Destination.TutorDetails) {
                assertEquals(null, started);
                continue;
            }
            assertEquals(screens.get(destination).getName(), started.getComponent().getClassName());
            assertEquals(destination.name(), started.getStringExtra("destination"));
        }
    }

    @Test
    public void tappingTheVersionLineOpensTheDebugScreen() {
        FindTutorDrawerActivity activity = Robolectric.buildActivity(FindTutorDrawerActivity.class).setup().get();
        shadowOf(activity).clearNextStartedActivities();

        activity.findViewById(R.id.version_label).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DebugActivity.class.getName(), started.getComponent().getClassName());
        // The started intent is used to build a DebugActivity so its two buttons can be tried.
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, started).setup().get();
        debug.findViewById(R.id.view_log).performClick();
        assertEquals(DebugLogViewerActivity.class.getName(),
                shadowOf(debug).getNextStartedActivity().getComponent().getClassName());
        // The looper is idled around the recommend click so that work it posts runs before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        debug.findViewById(R.id.btn_launch_recommend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RecommendActivity.class.getName(),
                shadowOf(debug).getNextStartedActivity().getComponent().getClassName());
    }
}
