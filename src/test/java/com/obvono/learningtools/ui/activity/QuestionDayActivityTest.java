package com.obvono.learningtools.ui.activity;

import static com.obvono.learningtools.StubServerRule.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.JavascriptBridge;
import unnamed.ResultSet;
import unnamed.SubjectRepository;

@RunWith(RobolectricTestRunner.class)
public class QuestionDayActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void theDaysQuestionIsAnsweredAndItsResultsOpen() throws Exception {
        stub.signInGuest();
        SubjectRepository subjects = LearningToolsApplication.getApplicationInstance().getComponent().subjectRepository();
        subjects.loadSubject(1);
        StubServerRule.waitFor(() -> subjects.findSubject(1) != null);
        Intent intent = new Intent(LearningToolsApplication.getApplicationInstance(), QuestionDayActivity.class)
                .putExtra("problemSubjectId", 1L);
        QuestionDayActivity activity = Robolectric.buildActivity(QuestionDayActivity.class, intent).setup().get();
        StubServerRule.waitFor(() -> activity.testFragment != null && activity.testFragment.webView != null
                && page(activity.testFragment.webView).contains("Android.answerSelected(index)"));
        assertTrue(activity.isQotdFlagSet());
        int usage = LearningToolsApplication.getUsageCount();

        JavascriptBridge bridge = (JavascriptBridge) shadowOf(activity.testFragment.webView).getJavascriptInterface("Android");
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
}
