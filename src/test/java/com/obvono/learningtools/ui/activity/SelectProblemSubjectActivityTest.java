/*
 * Tests of the subject picker run against a stubbed server with a guest session, opening the
 * screen for section 2. The test subscribes to the activity's EventBus and records each
 * SubjectSelection it posts. Tapping a subject button posts that subject and finishes the screen,
 * and pressing back posts a null subject. If no session exists while the screen starts, the
 * fragment gets no subjectLoader. The static pick helper lets other tests finish a selection that
 * their own screen launched.
 */
package com.obvono.learningtools.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.StubServerRule;
import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.fragment.SelectProblemSubjectFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import unnamed.Session;
import unnamed.SessionHolder;
import unnamed.SubjectSelection;

@RunWith(RobolectricTestRunner.class)
public class SelectProblemSubjectActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * Filled in posting order by onEvent; tests check its size to prove exactly one selection was
     * posted.
     */
    private final List<SubjectSelection> selections = new ArrayList<>();
    private EventBus bus;

    /**
     * With EventBus's default posting thread mode, delivery happens inside the post call, so the
     * list is already filled when performClick returns.
     */
    @Subscribe
    public void onEvent(SubjectSelection selection) {
        selections.add(selection);
    }

    @After
    public void tearDown() {
        // bus stays null when open was never reached, as in the session test. Unregistering stops
        // this test instance from receiving later posts.
        if (bus != null) {
            bus.unregister(this);
        }
    }

    /**
     * Sign-in comes first so the session exists when setup loads subjects. Registration can only
     * come after setup, because the bus is taken from the activity.
     */
    private SelectProblemSubjectActivity open() throws Exception {
        stub.signInGuest();
        Intent intent = new Intent(LearningToolsApplication.getApplicationInstance(), SelectProblemSubjectActivity.class)
                .putExtra("sectionId", 2).putExtra("titleText", "Diagnostic Tests").putExtra("titleSvgName", "diagnostic_tests.svg");
        SelectProblemSubjectActivity activity = Robolectric.buildActivity(SelectProblemSubjectActivity.class, intent).setup().get();
        bus = activity.eventBus;
        bus.register(this);
        return activity;
    }

    /** Starts the selection the screen started, picks the named subject there and returns the selection's intent. */
    static Intent pick(Activity screen, String name) throws Exception {
        // getNextStartedActivity removes the intent the screen recorded, and the assertion checks
        // that it targets the selection screen.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectProblemSubjectActivity.class.getName(), intent.getComponent().getClassName());
        SelectProblemSubjectActivity selection = Robolectric.buildActivity(SelectProblemSubjectActivity.class, intent).setup().get();
        SelectProblemSubjectFragment fragment =
                (SelectProblemSubjectFragment) selection.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // Subjects arrive from the stub server asynchronously, so the grid is polled until it has
        // data.
        StubServerRule.waitFor(() -> fragment.sectionGrid.hasData());
        // Child 0 is the section heading (a TextView) and child 1 is the GridLayout of subject
        // buttons.
        GridLayout grid = (GridLayout) fragment.sectionGrid.getChildAt(1);
        // Every button whose text equals name is clicked. If none matches, nothing is clicked and
        // the isFinishing assertion fails.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((Button) grid.getChildAt(i)).getText().toString().equals(name)) {
                grid.getChildAt(i).performClick();
            }
        }
        assertTrue(selection.isFinishing());
        // The launching intent is returned, not the selection result.
        return intent;
    }

    @Test
    public void pickingASubjectHandsItBackAndCloses() throws Exception {
        SelectProblemSubjectActivity activity = open();
        SelectProblemSubjectFragment fragment =
                (SelectProblemSubjectFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        StubServerRule.waitFor(() -> fragment.sectionGrid.hasData());
        assertEquals("Sciences", ((TextView) fragment.sectionGrid.getChildAt(0)).getText().toString());
        GridLayout grid = (GridLayout) fragment.sectionGrid.getChildAt(1);
        // Section 2 holds two subjects, and General Chemistry is the second, with id 2.
        assertEquals(2, grid.getChildCount());
        Button chemistry = (Button) grid.getChildAt(1);
        assertEquals("General Chemistry", chemistry.getText().toString());

        chemistry.performClick();
        assertEquals(1, selections.size());
        assertEquals(2, selections.get(0).subject.getId());
        assertEquals("General Chemistry", selections.get(0).subject.getName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backHandsBackNoSubject() throws Exception {
        SelectProblemSubjectActivity activity = open();
        // Back finishes without a pick and still posts exactly one selection, with a null subject.
        activity.onBackPressed();
        assertEquals(1, selections.size());
        assertNull(selections.get(0).subject);
    }

    @Test
    public void aSessionThatComesOnlyAfterTheViewLoadsNothing() throws Exception {
        stub.signInGuest();
        // Only create is run, so the later lifecycle steps can be driven one at a time.
        ActivityController<SelectProblemSubjectActivity> controller = Robolectric.buildActivity(SelectProblemSubjectActivity.class,
                new Intent(LearningToolsApplication.getApplicationInstance(), SelectProblemSubjectActivity.class).putExtra("sectionId", 2)).create();
        Session session = SessionHolder.getSession();
        // The session is absent during start and restored before resume. A null loader shows that
        // resume does not start a load once the session returns.
        SessionHolder.setSession(null);
        controller.start();
        SessionHolder.setSession(session);
        controller.resume();
        SelectProblemSubjectFragment fragment =
                (SelectProblemSubjectFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertNull(fragment.subjectLoader);
    }
}
