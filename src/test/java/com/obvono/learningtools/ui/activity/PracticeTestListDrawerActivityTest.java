/*
 * Checks the practice-test list for a subject: loads subject 1 through the subject repository,
 * opens the drawer activity for it, then reads its tab titles and rows and tries a row click and a
 * search. Rows are read with the helper from DiagnosticTestListDrawerActivityTest. The subject is
 * then switched by posting a SubjectSelection on the activity's event bus, and the tab bar must
 * give way to an empty message.
 */
package com.obvono.learningtools.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.StubServerRule;
import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.fragment.ProblemItemListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import unnamed.PracticeTestPagerAdapter;
import unnamed.SubjectRepository;
import unnamed.SubjectSelection;

@RunWith(RobolectricTestRunner.class)
public class PracticeTestListDrawerActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void practiceListSplitsTheSubjectsTestsIntoByConceptAndOtherTabsAndAMisspeltSearchFindsOne() throws Exception {
        stub.signInGuest();
        SubjectRepository subjects = LearningToolsApplication.getApplicationInstance().getComponent().subjectRepository();
        // The subject has to be in the repository before the activity opens with its id.
        subjects.loadSubject(1);
        StubServerRule.waitFor(() -> subjects.findSubject(1) != null);
        Intent intent = new Intent(LearningToolsApplication.getApplicationInstance(), PracticeTestListDrawerActivity.class)
                .putExtra("launchFromDrawer", true).putExtra("problemSubjectId", 1L);
        PracticeTestListDrawerActivity activity =
                Robolectric.buildActivity(PracticeTestListDrawerActivity.class, intent).setup().get();
        // The list comes from the stub server asynchronously, so the test waits until the tab bar
        // is visible and holds both tabs.
        StubServerRule.waitFor(() -> activity.tabLayout.getVisibility() == View.VISIBLE && activity.tabLayout.getTabCount() == 2);

        // Each tab title carries its count: two concept tests and one other.
        assertEquals("Concepts (2)", activity.tabLayout.getTabAt(0).getText().toString());
        assertEquals("Other (1)", activity.tabLayout.getTabAt(1).getText().toString());
        PracticeTestPagerAdapter pages = (PracticeTestPagerAdapter) activity.viewPager.getAdapter();
        ProblemItemListFragment concepts = (ProblemItemListFragment) pages.getItem(0);
        // The concept rows fill in after the tabs appear, so they get their own wait.
        StubServerRule.waitFor(() -> !DiagnosticTestListDrawerActivityTest.rows(concepts).isEmpty());
        assertEquals(List.of("Cell Biology", "Genetics"), DiagnosticTestListDrawerActivityTest.rows(concepts));
        assertEquals(1, ((ProblemItemListFragment) pages.getItem(1)).getItemCount());

        // Row 1 is Genetics, which must open test 102 with the fromPractice flag.
        shadowOf(concepts.listView).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(102L, started.getLongExtra("problemId", -1));
        assertEquals(true, started.getBooleanExtra("fromPractice", false));

        // A search delivered to the running activity. The misspelt query "genetcs" still matches
        // Genetics and narrows the concepts tab to that single row, with no looper idle needed.
        activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "genetcs"));
        assertEquals(List.of("Genetics"), DiagnosticTestListDrawerActivityTest.rows(concepts));

        // Organic Chemistry has no tests: its empty message replaces Biology's tabs.
        subjects.loadSubject(3);
        StubServerRule.waitFor(() -> subjects.findSubject(3) != null);
        // The new subject reaches the activity through its event bus.
        activity.eventBus.post(new SubjectSelection(subjects.findSubject(3)));
        StubServerRule.waitFor(() -> activity.tabLayout.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.frameLayout.getVisibility());
        TextView empty = activity.frameLayout.findViewById(android.R.id.empty);
        assertEquals(activity.getString(R.string.message_no_practice_test), empty.getText().toString());
        // The test ends only once the progress dialog is no longer showing.
        StubServerRule.waitFor(() -> !activity.progressDialog.isShowing());
    }
}
