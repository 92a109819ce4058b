/*
 * Opens the question of the day for subject 1 as a signed-in guest and answers it through the
 * page's JavaScript bridge. The shared open() loads the subject first and starts
 * QuestionDayActivity with its id. It then waits until the test fragment and its WebView exist and
 * the page has wired its choices to the bridge. One test follows the answer to the results screen
 * and the usage credit; the other cancels the quit dialog and checks that the timer still ticks.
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.JavascriptBridge;
import unnamed.ResultSet;
import unnamed.SubjectRepository;

@RunWith(RobolectricTestRunner.class)
public class QuestionDayActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    private QuestionDayActivity open() throws Exception {
        stub.signInGuest();
        SubjectRepository subjects = LearningToolsApplication.getApplicationInstance().getComponent().subjectRepository();
        subjects.loadSubject(1);
        StubServerRule.waitFor(() -> subjects.findSubject(1) != null);
        Intent intent = new Intent(LearningToolsApplication.getApplicationInstance(), QuestionDayActivity.class)
                .putExtra("problemSubjectId", 1L);
        QuestionDayActivity activity = Robolectric.buildActivity(QuestionDayActivity.class, intent).setup().get();
        // testFragment and its webView start out null, so each is checked before the page is read.
        StubServerRule.waitFor(() -> activity.testFragment != null && activity.testFragment.webView != null
                && page(activity.testFragment.webView).contains("Android.answerSelected(index)"));
        return activity;
    }

    @Test
    public void theDaysQuestionIsAnsweredAndItsResultsOpen() throws Exception {
        QuestionDayActivity activity = open();
        // isQotdFlagSet is already true once the page is ready.
        assertTrue(activity.isQotdFlagSet());
        int usage = LearningToolsApplication.getUsageCount();

        JavascriptBridge bridge = (JavascriptBridge) shadowOf(activity.testFragment.webView).getJavascriptInterface("Android");
        // A single answer ends the test. The results open with the qotd title and a one-question
        // graded set marked as qotd, this activity finishes, and 20 usage is earned.
        bridge.answerSelected(1);
        StubServerRule.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultsViewActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("qotd.svg", results.getStringExtra("titleSvgName"));
        ResultSet graded = LearningToolsApplication.getApplicationInstance().getComponent().resultsService()
                .getResults(results.getLongExtra("problemRespondentId", -1));
        assertTrue(graded.isQotd());
        assertEquals(1, graded.total);
        assertTrue(activity.isFinishing());
        assertEquals(usage + 20, LearningToolsApplication.getUsageCount());
    }

    @Test
    public void leavingTheQuitDialogByBackKeepsTheClockRunning() throws Exception {
        QuestionDayActivity activity = open();
        // Back opens the quit dialog; cancelling it stands for leaving the dialog with the back
        // key.
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        List<Long> ticks = new ArrayList<>();
        // The listener records each tick's total. Two seconds of looper time must give at least
        // one tick, which shows the clock kept running while the activity stayed open.
        activity.testFragment.progress.addListener((minute, total, question) -> ticks.add(total));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(ticks.isEmpty());
        assertFalse(activity.isFinishing());
    }
}
