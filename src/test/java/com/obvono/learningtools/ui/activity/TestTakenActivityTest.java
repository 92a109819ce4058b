/*
 * Tests of the taken-tests list. Two results are submitted through ResultsViewActivityTest
 * helpers, and the list shows them by problem name with the later submission first. A search
 * intent narrows the list and sets the title, tapping a row opens ResultsViewActivity with retake
 * shown, and clearSearch brings back both rows. A second test reports an error through the results
 * listener, then removes the fragment and idles the looper, ending with the fragment detached.
 */
package com.obvono.learningtools.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.StubServerRule;
import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.fragment.TestTakenFragment;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import unnamed.ResultSet;

@RunWith(RobolectricTestRunner.class)
public class TestTakenActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * Returns an empty list while the adapter is still null, so waitFor can poll it safely.
     */
    private static List<String> rows(TestTakenFragment fragment) {
        List<String> names = new ArrayList<>();
        for (int i = 0; fragment.listView.getAdapter() != null && i < fragment.listView.getAdapter().getCount(); i++) {
            names.add(((ResultSet) fragment.listView.getAdapter().getItem(i)).getProblem().getName());
        }
        return names;
    }

    @Test
    public void testsTakenAreListedAndASearchNarrowsThem() throws Exception {
        stub.signInGuest();
        ResultSet genetics = ResultsViewActivityTest.submit(102, new JSONArray().put(ResultsViewActivityTest.response(1021, 10212)));
        // The later submission is expected first, and the short sleep keeps the two submissions
        // apart in time.
        Thread.sleep(5);
        ResultsViewActivityTest.submit(201, new JSONArray().put(ResultsViewActivityTest.response(2011, 20112)));
        TestTakenActivity activity = Robolectric.buildActivity(TestTakenActivity.class,
                new Intent(LearningToolsApplication.getApplicationInstance(), TestTakenActivity.class)).setup().get();
        TestTakenFragment fragment = (TestTakenFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        StubServerRule.waitFor(() -> rows(fragment).size() == 2);
        assertEquals(List.of("Stoichiometry", "Genetics"), rows(fragment));

        // The misspelled query "genetcs" still matches Genetics. The title is formatted with the
        // query exactly as typed.
        activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "genetcs"));
        assertEquals(List.of("Genetics"), rows(fragment));
        assertEquals(activity.getString(R.string.title_searched, "genetcs"), activity.getTitleText());

        // Row 0 of the narrowed list is Genetics, so the started extras must carry that result's
        // problemRespondentId.
        shadowOf(fragment.listView).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultsViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(genetics.getProblemRespondentId(), started.getLongExtra("problemRespondentId", -1));
        assertEquals(true, started.getBooleanExtra("showRetake", false));

        activity.clearSearch();
        assertEquals(2, rows(fragment).size());
    }

    @Test
    public void anErrorPostedBeforeTheListGoesIsDropped() throws Exception {
        stub.signInGuest();
        TestTakenActivity activity = Robolectric.buildActivity(TestTakenActivity.class,
                new Intent(LearningToolsApplication.getApplicationInstance(), TestTakenActivity.class)).setup().get();
        TestTakenFragment fragment = (TestTakenFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // The error is reported before the fragment is removed. Idling afterwards runs whatever
        // the report posted while the fragment is already detached.
        ResultsViewActivityTest.fromService(() -> fragment.resultsListener.onError("Network error"));
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fragment.getActivity());
    }
}
