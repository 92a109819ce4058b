/*
 * Tests the concept list screen opened from the drawer, which fills a ListView with a subject's
 * concept tree from the stub server. open builds the launch intent for a subject id, and rows
 * reads each row's name back from the adapter. The tests cover opening a concept from the list and
 * picking a subject first when none is set. They also cover searching by name and by a misspelled
 * word, the list fragment receiving data and a query while detached, and a subject with no
 * concepts. tearDown clears the current subject, which is kept on the application.
 */
package com.obvono.learningtools.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.StubServerRule;
import com.obvono.learningtools.mcat.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import unnamed.HierarchyNode;

@RunWith(RobolectricTestRunner.class)
public class LearnConceptListDrawerActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * launchFromDrawer with a problemSubjectId opens the list for that subject directly, without
     * the subject picker.
     */
    private static LearnConceptListDrawerActivity open(long subjectId) {
        Intent intent = new Intent(LearningToolsApplication.getApplicationInstance(), LearnConceptListDrawerActivity.class)
                .putExtra("launchFromDrawer", true).putExtra("problemSubjectId", subjectId);
        return Robolectric.buildActivity(LearnConceptListDrawerActivity.class, intent).setup().get();
    }

    /**
     * The current subject is set through a static method on the application and outlives the
     * activity. Resetting it keeps a subject picked in one test out of the next.
     */
    @After
    public void tearDown() {
        LearningToolsApplication.setCurrentSubject(null);
    }

    /**
     * Reads names from the adapter rather than from child views, so rows scrolled out of sight are
     * included too. Each item must be a HierarchyNode.
     */
    static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((HierarchyNode) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void conceptListShowsTheSubjectsTreeAndOpensAConcept() throws Exception {
        stub.signInGuest();
        LearnConceptListDrawerActivity activity = open(1);
        ListView list = activity.findViewById(R.id.concept_list);
        StubServerRule.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Position 2 in this order is Mitochondria, the row clicked below.
        assertEquals(List.of("Cell Biology", "Cell Membrane", "Mitochondria", "Genetics", "Mendelian Inheritance"), rows(list));

        // The click goes through the list's item listener, and idling the looper lets the started
        // intent be recorded.
        shadowOf(list).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LearnConceptActivity.class.getName(), started.getComponent().getClassName());
        // The started intent carries node 103 and its name under the same extras the concept
        // screen test passes in.
        assertEquals(103L, started.getLongExtra("subjectNodeId", -1));
        assertEquals("Mitochondria", started.getStringExtra("subjectNodeName"));
    }

    @Test
    public void withNoSubjectChosenTheDrawersListOpensTheSelectionAndShowsThePickedSubjectsConcepts() throws Exception {
        stub.signInGuest();
        // The intent is built from the section map that MainActivity routes with, under the
        // LearnByConcept key.
        Intent intent = new Intent(LearningToolsApplication.getApplicationInstance(),
                MainActivity.Companion.getTARGET_ACTIVITY_MAP().get("LearnByConcept")).putExtra("launchFromDrawer", true);
        // No subject id is given, so the screen sends the user to the subject picker. Pausing and
        // stopping puts it in the background, as it would be while the picker is on top.
        ActivityController<LearnConceptListDrawerActivity> controller =
                Robolectric.buildActivity(LearnConceptListDrawerActivity.class, intent).setup().pause().stop();
        // pick is given this screen and a subject name and returns the picker's result intent. For
        // General Chemistry its sectionId is 4.
        assertEquals(4, SelectProblemSubjectActivityTest.pick(controller.get(), "General Chemistry").getIntExtra("sectionId", -1));

        // Restarting and resuming brings the list back for the picked subject. The current subject
        // ends up as id 2, even though the section id was 4.
        controller.restart().resume();
        ListView list = controller.get().findViewById(R.id.concept_list);
        StubServerRule.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(List.of("Atomic Structure", "Periodic Trends", "Chemical Bonding"), rows(list));
        assertEquals(2, LearningToolsApplication.getCurrentSubject().getId());
    }

    @Test
    public void searchMatchesNamesAndMisspelledWordsAndClearingRestoresTheTree() throws Exception {
        stub.signInGuest();
        LearnConceptListDrawerActivity activity = open(1);
        ListView list = activity.findViewById(R.id.concept_list);
        StubServerRule.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        // Searches arrive as ACTION_SEARCH intents through onNewIntent, and the filter applies at
        // once without waiting. The title then names the query.
        activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Cell"));
        assertEquals(List.of("Cell Biology", "Cell Membrane"), rows(list));
        assertEquals(activity.getString(R.string.title_searched, "Cell"), activity.getTitleText());

        // The misspelled query still matches Mendelian Inheritance, so matching tolerates small
        // spelling differences and not only exact substrings.
        activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "inheritence"));
        assertEquals(List.of("Mendelian Inheritance"), rows(list));

        // A query with no match empties the adapter, and the empty view repeats the query in its
        // message.
        activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "quantum"));
        assertEquals(0, list.getAdapter().getCount());
        TextView empty = activity.findViewById(android.R.id.empty);
        assertEquals(activity.getString(R.string.message_no_test_filter, "quantum"), empty.getText().toString());

        // Clearing the search restores all five rows of the full tree.
        activity.clearSearch();
        assertEquals(5, list.getAdapter().getCount());
    }

    @Test
    public void conceptsAndASearchThatComeWhileTheListHasNoViewShowOnceItHasOne() throws Exception {
        stub.signInGuest();
        LearnConceptListDrawerActivity activity = open(1);
        ListView list = activity.findViewById(R.id.concept_list);
        StubServerRule.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Detaching the fragment removes its view while the fragment itself stays, which sets up
        // the case this test covers.
        activity.getSupportFragmentManager().beginTransaction().detach(activity.fragment).commitNow();

        // Loading the nodes and searching while there is no view must not fail, and the loading
        // dialog still closes. Both the loaded nodes and the filter show once the fragment is
        // attached again.
        activity.subjectNodeService.loadSubjectNodes(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(VTActivity.getProgressDialog(activity).isShowing());
        activity.fragment.onSearchQuery("Cell");
        activity.getSupportFragmentManager().beginTransaction().attach(activity.fragment).commitNow();
        // The rows are read through the fragment's listView, which holds the view created on
        // attach.
        assertEquals(List.of("Cell Biology", "Cell Membrane"), rows(activity.fragment.listView));
    }

    @Test
    public void subjectWithoutConceptsSaysSoAndTurnsSearchOff() throws Exception {
        stub.signInGuest();
        // Subject 4 yields no concepts, so the empty view shows the no-concepts message and
        // searchEnabled turns off.
        LearnConceptListDrawerActivity activity = open(4);
        TextView empty = activity.findViewById(android.R.id.empty);
        StubServerRule.waitFor(() -> activity.getString(R.string.message_no_concept_test).equals(empty.getText().toString()));
        assertFalse(activity.searchEnabled);
    }
}
