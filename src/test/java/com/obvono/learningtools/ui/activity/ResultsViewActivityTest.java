package com.obvono.learningtools.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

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

import java.util.ArrayList;
import java.util.List;

import unnamed.ConceptResult;
import unnamed.ResultSet;
import unnamed.ResultsService;

@RunWith(RobolectricTestRunner.class)
public class ResultsViewActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    /** Grades a test through the results service, as the end of a test does. */
    static ResultSet submit(long problemId, JSONArray responses) throws Exception {
        ResultsService service = LearningToolsApplication.getApplicationInstance().getComponent().resultsService();
        List<ResultSet> graded = new ArrayList<>();
        service.addListener(new ResultsService.Listener() {
            @Override
            public void onConceptResultsLoaded(ResultSet results, List<ConceptResult> concepts) {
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
        service.submit(problemId, false, false, responses);
        StubServerRule.waitFor(() -> !graded.isEmpty());
        return graded.get(0);
    }

    static JSONObject response(long questionId, long answerId) throws Exception {
        return new JSONObject().put("questionId", questionId).put("answerId", answerId).put("seconds", 10);
    }

    private static String page(WebView webView) {
        return shadowOf(webView).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(webView).getLastLoadDataWithBaseURL().data;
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
        StubServerRule.waitFor(() -> page(fragment.webViewResults).contains("Concept Area"));

        String html = page(fragment.webViewResults);
        assertTrue(html.contains("50% correct"));
        assertTrue(html.contains(">50%</div>"));
        assertTrue(html.contains("Enzymes"));
        assertTrue(html.contains("(1 of 1)"));
        assertTrue(html.contains("(0 of 1)"));
    }
}
