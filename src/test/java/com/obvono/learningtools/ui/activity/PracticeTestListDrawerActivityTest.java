package com.obvono.learningtools.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.StubServerRule;
import com.obvono.learningtools.ui.fragment.ProblemItemListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import unnamed.PracticeTestPagerAdapter;
import unnamed.SubjectRepository;

@RunWith(RobolectricTestRunner.class)
public class PracticeTestListDrawerActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void practiceListSplitsTheSubjectsTestsIntoByConceptAndOtherTabsAndAMisspeltSearchFindsOne() throws Exception {
        stub.signInGuest();
        SubjectRepository subjects = LearningToolsApplication.getApplicationInstance().getComponent().subjectRepository();
        subjects.loadSubject(1);
        StubServerRule.waitFor(() -> subjects.findSubject(1) != null);
        Intent intent = new Intent(LearningToolsApplication.getApplicationInstance(), PracticeTestListDrawerActivity.class)
                .putExtra("launchFromDrawer", true).putExtra("problemSubjectId", 1L);
        PracticeTestListDrawerActivity activity =
                Robolectric.buildActivity(PracticeTestListDrawerActivity.class, intent).setup().get();
        StubServerRule.waitFor(() -> activity.tabLayout.getVisibility() == View.VISIBLE && activity.tabLayout.getTabCount() == 2);

        assertEquals("Concepts (2)", activity.tabLayout.getTabAt(0).getText().toString());
        assertEquals("Other (1)", activity.tabLayout.getTabAt(1).getText().toString());
        PracticeTestPagerAdapter pages = (PracticeTestPagerAdapter) activity.viewPager.getAdapter();
        ProblemItemListFragment concepts = (ProblemItemListFragment) pages.getItem(0);
        StubServerRule.waitFor(() -> !DiagnosticTestListDrawerActivityTest.rows(concepts).isEmpty());
        assertEquals(List.of("Cell Biology", "Genetics"), DiagnosticTestListDrawerActivityTest.rows(concepts));
        assertEquals(1, ((ProblemItemListFragment) pages.getItem(1)).getItemCount());

        shadowOf(concepts.listView).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(102L, started.getLongExtra("problemId", -1));
        assertEquals(true, started.getBooleanExtra("fromPractice", false));

        activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "genetcs"));
        assertEquals(List.of("Genetics"), DiagnosticTestListDrawerActivityTest.rows(concepts));
    }
}
