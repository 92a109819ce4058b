package com.obvono.learningtools.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.StubServerRule;
import com.obvono.learningtools.mcat.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import unnamed.HierarchyNode;
import unnamed.SubjectRepository;

@RunWith(RobolectricTestRunner.class)
public class FlashcardConceptListDrawerActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((HierarchyNode) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void flashcardListShowsItsTabsAndASearchNarrowsIt() throws Exception {
        stub.signInGuest();
        // the subject was opened before, so the local store holds it
        SubjectRepository subjects = LearningToolsApplication.getApplicationInstance().getComponent().subjectRepository();
        subjects.loadSubject(1);
        StubServerRule.waitFor(() -> subjects.findSubject(1) != null);
        Intent intent = new Intent(LearningToolsApplication.getApplicationInstance(), FlashcardConceptListDrawerActivity.class)
                .putExtra("launchFromDrawer", true).putExtra("problemSubjectId", 1L);
        FlashcardConceptListDrawerActivity activity =
                Robolectric.buildActivity(FlashcardConceptListDrawerActivity.class, intent).setup().get();
        StubServerRule.waitFor(() -> activity.conceptFragment.getProblemCount() > 0);

        assertEquals(View.VISIBLE, activity.tabLayout.getVisibility());
        assertEquals(View.GONE, activity.frameLayout.getVisibility());
        assertEquals("Concepts (2)", activity.tabLayout.getTabAt(0).getText().toString());
        assertEquals("Other (1)", activity.tabLayout.getTabAt(1).getText().toString());
        ListView concepts = activity.conceptFragment.listView;
        assertEquals(List.of("Cell Biology", "Genetics"), rows(concepts));
        assertEquals(List.of("Biology Quiz 1"), rows(activity.otherFragment.listView));

        activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "genetcs"));
        assertEquals(List.of("Genetics"), rows(concepts));
        assertEquals(0, activity.otherFragment.getProblemCount());
        assertEquals("Concept (1)", activity.tabLayout.getTabAt(0).getText().toString());
        assertEquals("x_in_circle.svg", activity.getTitleSvgName());

        shadowOf(concepts).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(102L, started.getLongExtra("problemId", -1));
        assertEquals("Genetics", started.getStringExtra("problemName"));
        FlashcardConceptActivity opened = Robolectric.buildActivity(FlashcardConceptActivity.class, started).setup().get();
        StubServerRule.waitFor(() -> shadowOf(opened.questionWebView).getLastLoadDataWithBaseURL() != null
                && shadowOf(opened.questionWebView).getLastLoadDataWithBaseURL().data.contains("Aa x Aa"));
        assertEquals(2, opened.cards.size());

        activity.clearSearch();
        assertEquals(2, activity.conceptFragment.getProblemCount());
        assertEquals(activity.getString(R.string.title_activity_fc_by_concept), activity.getTitleText());
    }
}
