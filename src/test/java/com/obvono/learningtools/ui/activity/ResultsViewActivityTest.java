/*
 * Covers the results screen: grading a test through the results service, drawing the graded set in
 * the fragment's WebView, and the actions the page and menu offer. submit() and response() are
 * static and package-visible helpers. openGraded() signs in a guest, grades one right answer on
 * diagnostic 104, opens the screen with a tests-taken row's extras and waits for the page. The
 * last test replays listener calls from a background thread, then detaches or removes the fragment
 * and checks that the late calls are dropped.
 */
package com.obvono.learningtools.ui.activity;

import static com.obvono.learningtools.StubServerRule.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.StubServerRule;
import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.fragment.ResultsViewFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnalyticsKeys;
import unnamed.ConceptResult;
import unnamed.ResultSet;
import unnamed.ResultsService;

@RunWith(RobolectricTestRunner.class)
public class ResultsViewActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    /** Grades a test through the results service, as the end of a test does. */
    static ResultSet submit(long problemId, JSONArray responses) throws Exception {
        // Adds a listener, submits, and polls until the concept results callback has fired; the
        // first set it delivered is returned.
        ResultsService service = LearningToolsApplication.getApplicationInstance().getComponent().resultsService();
        List<ResultSet> graded = new ArrayList<>();
        service.addListener(new ResultsService.Listener() {
            @Override
            public void onConceptResultsLoaded(ResultSet results, List<ConceptResult> concepts) {
                // The graded set arrives only through this callback; the other three are left
                // empty.
                graded.add(results);
            }

            @Override
            public void onResultsLoaded(ResultSet results, List<ConceptResult> concepts) {
            }

            @Override
            public void onResultsListLoaded(List<ResultSet> results) {
            }

            @Override
            public void onError(String message) {
            }
        });
        // Passes the two false flags as they stand here; responses holds one object per answered
        // question.
        service.submit(problemId, false, false, responses);
        StubServerRule.waitFor(() -> !graded.isEmpty());
        return graded.get(0);
    }

    static JSONObject response(long questionId, long answerId) throws Exception {
        // One answer in the shape submit sends: the question id, the chosen answer id and 10
        // seconds spent.
        return new JSONObject().put("questionId", questionId).put("answerId", answerId).put("seconds", 10);
    }

    @Test
    public void theResultsPageShowsTheGradedScoreAndConcepts() throws Exception {
        stub.signInGuest();
        // Biology Diagnostic: the enzymes question right, the DNA one wrong.
        ResultSet result = submit(104, new JSONArray().put(response(1041, 10411)).put(response(1042, 10422)));
        Intent intent = new Intent(LearningToolsApplication.getApplicationInstance(), ResultsViewActivity.class)
                .putExtra("problemRespondentId", result.getProblemRespondentId()).putExtra("titleSvgName", "diagnostic_tests.svg");
        ResultsViewActivity activity = Robolectric.buildActivity(ResultsViewActivity.class, intent).setup().get();
        ResultsViewFragment fragment = (ResultsViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // "Concept Area" appears once the results page has been drawn.
        StubServerRule.waitFor(() -> page(fragment.webViewResults).contains("Concept Area"));

        String html = page(fragment.webViewResults);
        // One of two right gives 50%, shown both in the summary text and in a div. Each concept
        // shows its own tally: 1 of 1 and 0 of 1.
        assertTrue(html.contains("50% correct"));
        assertTrue(html.contains(">50%</div>"));
        assertTrue(html.contains("Enzymes"));
        assertTrue(html.contains("(1 of 1)"));
        assertTrue(html.contains("(0 of 1)"));
    }

    /**
     * The tests-taken row's extras (TestTakenFragment), with or without showRetake, once the page is
     * loaded.
     */
    private ResultsViewActivity openGraded(boolean showRetake) throws Exception {
        stub.signInGuest();
        // One right answer is enough for a graded set.
        ResultSet result = submit(104, new JSONArray().put(response(1041, 10411)));
        Intent intent = new Intent(LearningToolsApplication.getApplicationInstance(), ResultsViewActivity.class)
                .putExtra("problemRespondentId", result.getProblemRespondentId()).putExtra("problemId", 104L)
                .putExtra("problemName", "Biology Diagnostic").putExtra("titleSvgName", "tests_taken.svg")
                .putExtra("analyticsScreen", AnalyticsKeys.Screen.DiagnosticTest);
        // showRetake is added only when asked for, so leaving it out is what the hidden-retake
        // case relies on.
        if (showRetake) {
            intent.putExtra("showRetake", true);
        }
        ResultsViewActivity activity = Robolectric.buildActivity(ResultsViewActivity.class, intent).setup().get();
        StubServerRule.waitFor(() -> page(activity.resultsFragment.webViewResults).contains("Concept Area"));
        return activity;
    }

    private static boolean retakeShown(ResultsViewActivity activity) {
        // Runs both the create and prepare callbacks on a fresh menu, so whichever of them sets
        // the retake item's visibility is covered.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.action_retake).isVisible();
    }

    @Test
    public void shareAndChallengeAFriendOfferTheSubjectAndTheLink() throws Exception {
        ResultsViewActivity activity = openGraded(false);
        assertFalse(retakeShown(activity));
        assertTrue(page(activity.resultsFragment.webViewResults).contains("shareWithFriend"));

        // The menu's share and the page's challenge link each start a chooser. The loop checks
        // both queued intents for the same subject and for a text naming Biology with the app
        // store link.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        activity.resultsFragment.javascriptBridge.shareWithFriend();
        for (int i = 0; i < 2; i++) {
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("My test results", send.getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals("I just took a Biology test. Can you beat my score? " + activity.getString(R.string.url_app_store),
                    send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void retakeStartsTheTestAgainWithTheSameExtrasAndAnyAnswerClosesTheResults() throws Exception {
        ResultsViewActivity activity = openGraded(true);
        assertTrue(retakeShown(activity));

        // Retake starts PracticeTestActivity for a result with request code 1, copying the problem
        // extras and adding isRetake.
        shadowOf(activity).clickMenuItem(R.id.action_retake);
        ShadowActivity.IntentForResult retake = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, retake.requestCode);
        assertEquals(PracticeTestActivity.class.getName(), retake.intent.getComponent().getClassName());
        assertEquals(104L, retake.intent.getLongExtra("problemId", -1));
        assertEquals("Biology Diagnostic", retake.intent.getStringExtra("problemName"));
        assertEquals(AnalyticsKeys.Screen.DiagnosticTest, retake.intent.getSerializableExtra("analyticsScreen"));
        assertTrue(retake.intent.getBooleanExtra("isRetake", false));

        // Any result from the retake, here a cancel, finishes the results screen.
        shadowOf(activity).receiveResult(retake.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theStudyResourceLinksOpenTheSubjectsListsAndTheQuestionOfTheDay() throws Exception {
        ResultsViewActivity activity = openGraded(false);
        String html = page(activity.resultsFragment.webViewResults);
        assertTrue(html.contains("All Biology Resources"));
        assertTrue(html.contains("resourceClicked('practice')"));
        assertTrue(html.contains("resourceClicked('qotd')"));

        // "practice" goes back to MainActivity with clear-top and single-top, naming the section
        // and the subject id. The result is set to OK, but this screen stays open.
        activity.resultsFragment.javascriptBridge.resourceClicked("practice");
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("PracticeTest", list.getStringExtra("targetName"));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, list.getFlags());
        assertEquals(1L, list.getLongExtra("problemSubjectId", -1));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(activity.isFinishing());

        // "qotd" starts the question of the day for the same subject and finishes this screen.
        activity.resultsFragment.javascriptBridge.resourceClicked("qotd");
        Intent qotd = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionDayActivity.class.getName(), qotd.getComponent().getClassName());
        assertEquals(1L, qotd.getLongExtra("problemSubjectId", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void learnByConceptShowsForASubjectWithConceptsAndOpensItsConceptList() throws Exception {
        ResultsViewActivity activity = openGraded(false);
        // The Learn by Concept link is present because subject 1 has concepts.
        assertTrue(page(activity.resultsFragment.webViewResults).contains("resourceClicked('obc');\">Learn by Concept</a>"));

        activity.resultsFragment.javascriptBridge.resourceClicked("obc");
        Intent main = shadowOf(activity).getNextStartedActivity();
        // MainActivity, below the results, starts the named section with the extras (onNewIntent).
        Intent intent = new Intent(activity, MainActivity.Companion.getTARGET_ACTIVITY_MAP().get(main.getStringExtra("targetName")))
                .putExtras(main.getExtras());
        // Builds the section that targetName maps to, with MainActivity's extras, and checks its
        // concept list shows these five rows in this order.
        LearnConceptListDrawerActivity concepts = Robolectric.buildActivity(LearnConceptListDrawerActivity.class, intent).setup().get();
        ListView list = concepts.findViewById(R.id.concept_list);
        StubServerRule.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(List.of("Cell Biology", "Cell Membrane", "Mitochondria", "Genetics", "Mendelian Inheritance"),
                LearnConceptListDrawerActivityTest.rows(list));
    }

    /** Runs the service's answer as its thread does: posted to the main looper. */
    static void fromService(Runnable answer) throws InterruptedException {
        // join() returns once the listener call has run on the other thread; anything it posted to
        // the main looper stays queued until the looper is idled.
        Thread service = new Thread(answer);
        service.start();
        service.join();
    }

    @Test
    public void resultsOrAnErrorPostedBeforeTheViewOrFragmentGoesAreDropped() throws Exception {
        ResultsViewActivity activity = openGraded(false);
        ResultsViewFragment fragment = activity.resultsFragment;
        // Queues a results delivery, then detaches the fragment before it runs. After idling, the
        // view is gone and the late results must not touch it.
        fromService(() -> fragment.resultsListener.onResultsLoaded(fragment.results, fragment.conceptResults));
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fragment.webViewResults);

        // The same with an error queued before the fragment is removed: after idling, the fragment
        // has no activity, and the error must be dropped without failing.
        fromService(() -> fragment.resultsListener.onError("Network error"));
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fragment.getActivity());
    }
}
