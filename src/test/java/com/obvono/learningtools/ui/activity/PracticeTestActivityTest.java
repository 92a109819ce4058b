/*
 * Runs a practice test and a diagnostic test inside PracticeTestActivity, answering through the
 * page's JavaScript bridge as the WebView would. Each test signs in a guest on the stub server,
 * opens the activity with a test list's extras and waits for question text to appear in the page.
 * It then calls the bridge's answerSelected with choice numbers counted from 1. Completion shows
 * as a started ResultsViewActivity, whose problemRespondentId looks up the graded set in the
 * results service. The application's usage count is read before and after, to check the credit
 * each kind of test earns.
 */
package com.obvono.learningtools.ui.activity;

import static com.obvono.learningtools.StubServerRule.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.StubServerRule;
import com.obvono.learningtools.ui.fragment.PracticeTestFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AnalyticsKeys;
import unnamed.JavascriptBridge;
import unnamed.ResultSet;

@RunWith(RobolectricTestRunner.class)
public class PracticeTestActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    /** The practice test list's extras (PracticeTestListDrawerActivity.onNavigate and the list row). */
    private static PracticeTestActivity open(long problemId) {
        // problemId picks the test on the stub server; the tests use 101, whose three questions
        // appear below.
        Intent intent = new Intent(LearningToolsApplication.getApplicationInstance(), PracticeTestActivity.class)
                .putExtra("problemId", problemId).putExtra("problemName", "Cell Biology")
                .putExtra("fromPractice", true).putExtra("titleSvgName", "practice_tests.svg")
                .putExtra("analyticsListScreen", AnalyticsKeys.Screen.PracticeTestList)
                .putExtra("analyticsScreen", AnalyticsKeys.Screen.PracticeTest);
        return Robolectric.buildActivity(PracticeTestActivity.class, intent).setup().get();
    }

    @Test
    public void answersPickedThroughTheBridgeAreGradedAndTheResultsOpen() throws Exception {
        stub.signInGuest();
        PracticeTestActivity activity = open(101);
        // testFragment is read at once, so it must already be set when setup() returns.
        PracticeTestFragment fragment = activity.testFragment;
        StubServerRule.waitFor(() -> page(fragment.webView).contains("Which organelle makes ATP?"));
        // The page wires its choices to the bridge with this call, and the previous-question
        // button stays hidden on the first question.
        assertTrue(page(fragment.webView).contains("Android.answerSelected(index)"));
        assertEquals(View.INVISIBLE, fragment.prevQuestion.getVisibility());
        // Read before answering, so the credit can be checked as a difference.
        int usage = LearningToolsApplication.getUsageCount();

        // Choices are counted from 1 on the page: 2 is the right answer, then a wrong one, then the right one.
        JavascriptBridge bridge = (JavascriptBridge) shadowOf(fragment.webView).getJavascriptInterface("Android");
        bridge.answerSelected(2);
        StubServerRule.waitFor(() -> page(fragment.webView).contains("Where is DNA kept"));
        bridge.answerSelected(2);
        StubServerRule.waitFor(() -> page(fragment.webView).contains("What lets water through"));
        // On the last question the show-results button becomes visible.
        assertEquals(View.VISIBLE, fragment.showResults.getVisibility());
        // Answering the last question submits the test by itself, without show results being
        // pressed.
        bridge.answerSelected(1);

        // Grading finishes asynchronously, and the results screen starts only once it does.
        StubServerRule.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultsViewActivity.class.getName(), results.getComponent().getClassName());
        ResultSet graded = LearningToolsApplication.getApplicationInstance().getComponent().resultsService()
                .getResults(results.getLongExtra("problemRespondentId", -1));
        assertNotNull(graded);
        // Two of three right: 2 / 3 × 100 = 66.67, checked to within 0.01.
        assertEquals(200.0 / 3, graded.getScore(), 0.01);
        // A practice test with at least 80% answered earns 50.
        assertEquals(usage + 50, LearningToolsApplication.getUsageCount());
    }

    @Test
    public void showResultsWithNothingAnsweredPostsNothing() throws Exception {
        stub.signInGuest();
        PracticeTestActivity activity = open(101);
        PracticeTestFragment fragment = activity.testFragment;
        StubServerRule.waitFor(() -> page(fragment.webView).contains("Which organelle makes ATP?"));

        // Calls the click handler directly, passing its own button as the clicked view.
        fragment.showResults(fragment.showResults);
        shadowOf(Looper.getMainLooper()).idle();
        // With nothing answered, the fragment shows a "No answers" alert instead of submitting:
        // resultsRequested stays false and no activity starts.
        assertEquals("No answers", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(fragment.resultsRequested);
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void usageCreditNeedsEightyPercentOfAPracticeTestOrAllOfADiagnostic() throws Exception {
        stub.signInGuest();
        int usage = LearningToolsApplication.getUsageCount();
        PracticeTestActivity practice = open(101);
        PracticeTestFragment fragment = practice.testFragment;
        StubServerRule.waitFor(() -> page(fragment.webView).contains("Which organelle makes ATP?"));
        JavascriptBridge bridge = (JavascriptBridge) shadowOf(fragment.webView).getJavascriptInterface("Android");
        bridge.answerSelected(2);
        StubServerRule.waitFor(() -> page(fragment.webView).contains("Where is DNA kept"));
        bridge.answerSelected(2);
        StubServerRule.waitFor(() -> page(fragment.webView).contains("What lets water through"));
        // Two of three answered, then results asked for explicitly: about 67% of the questions.
        fragment.showResults(fragment.showResults);
        StubServerRule.waitFor(() -> shadowOf(practice).peekNextStartedActivity() != null);
        // 2 of 3 is under 80%: nothing earned.
        assertEquals(usage, LearningToolsApplication.getUsageCount());

        // A diagnostic opens with fromDiagnostic in place of fromPractice; test 104 has two
        // questions.
        Intent intent = new Intent(LearningToolsApplication.getApplicationInstance(), PracticeTestActivity.class)
                .putExtra("problemId", 104L).putExtra("problemName", "Biology Diagnostic")
                .putExtra("fromDiagnostic", true).putExtra("titleSvgName", "diagnostic_tests.svg");
        PracticeTestActivity diagnostic = Robolectric.buildActivity(PracticeTestActivity.class, intent).setup().get();
        PracticeTestFragment test = diagnostic.testFragment;
        StubServerRule.waitFor(() -> page(test.webView).contains("What do enzymes lower?"));
        JavascriptBridge answers = (JavascriptBridge) shadowOf(test.webView).getJavascriptInterface("Android");
        // Choice 1 and then choice 3. Whether or not they are right, answering the second and last
        // question submits the test.
        answers.answerSelected(1);
        StubServerRule.waitFor(() -> page(test.webView).contains("Which molecule stores genetic information?"));
        answers.answerSelected(3);
        StubServerRule.waitFor(() -> shadowOf(diagnostic).peekNextStartedActivity() != null);
        // Every diagnostic question answered, right or wrong, earns 100.
        assertEquals(usage + 100, LearningToolsApplication.getUsageCount());
    }
}
