/*
 * Tests the flashcard list screen, which splits a subject's sets into a Concepts tab and an Other
 * tab with counts, narrows both by search and opens a set. open() loads the subject into the
 * repository and waits for it before building the activity with its id. The current subject is
 * application-wide and is reset after each test. Other tests cover a subject with no flashcards, a
 * load error, and problems or a search that reach the list fragment while its view is detached.
 */
package com.obvono.learningtools.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.StubServerRule;
import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.fragment.FlashcardConceptListFragment;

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
import unnamed.HierarchyNodes;
import unnamed.ProblemError;
import unnamed.SubjectNode;
import unnamed.SubjectRepository;

@RunWith(RobolectricTestRunner.class)
public class FlashcardConceptListDrawerActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    @After
    public void tearDown() {
        // Reset so that a subject made current here does not carry into other tests.
        LearningToolsApplication.setCurrentSubject(null);
    }

    /**
     * Names of the HierarchyNodes in the adapter; a null adapter reads as an empty list.
     */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((HierarchyNode) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static FlashcardConceptListDrawerActivity open(long subjectId) throws Exception {
        // the subject was opened before, so the local store holds it
        SubjectRepository subjects = LearningToolsApplication.getApplicationInstance().getComponent().subjectRepository();
        subjects.loadSubject(subjectId);
        StubServerRule.waitFor(() -> subjects.findSubject(subjectId) != null);
        Intent intent = new Intent(LearningToolsApplication.getApplicationInstance(), FlashcardConceptListDrawerActivity.class)
                .putExtra("launchFromDrawer", true).putExtra("problemSubjectId", subjectId);
        return Robolectric.buildActivity(FlashcardConceptListDrawerActivity.class, intent).setup().get();
    }

    @Test
    public void flashcardListShowsItsTabsAndASearchNarrowsIt() throws Exception {
        stub.signInGuest();
        FlashcardConceptListDrawerActivity activity = open(1);
        // Waits until the concept fragment has problems before the tabs and rows are read.
        StubServerRule.waitFor(() -> activity.conceptFragment.getProblemCount() > 0);

        assertEquals(View.VISIBLE, activity.tabLayout.getVisibility());
        // While the tabs are shown, the single-list frame stays hidden.
        assertEquals(View.GONE, activity.frameLayout.getVisibility());
        assertEquals("Concepts (2)", activity.tabLayout.getTabAt(0).getText().toString());
        assertEquals("Other (1)", activity.tabLayout.getTabAt(1).getText().toString());
        ListView concepts = activity.conceptFragment.listView;
        assertEquals(List.of("Cell Biology", "Genetics"), rows(concepts));
        assertEquals(List.of("Biology Quiz 1"), rows(activity.otherFragment.listView));

        // The misspelled "genetcs" still keeps "Genetics", so this search allows near matches.
        // Other drops to zero, the first tab reads "Concept (1)" in the singular, and the title
        // image changes while the search is active.
        activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "genetcs"));
        assertEquals(List.of("Genetics"), rows(concepts));
        assertEquals(0, activity.otherFragment.getProblemCount());
        assertEquals("Concept (1)", activity.tabLayout.getTabAt(0).getText().toString());
        assertEquals("x_in_circle.svg", activity.getTitleSvgName());

        // Opening the only match starts FlashcardConceptActivity with id 102 and its name.
        // Building that screen from the intent must load the Genetics page and two cards.
        shadowOf(concepts).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(102L, started.getLongExtra("problemId", -1));
        assertEquals("Genetics", started.getStringExtra("problemName"));
        FlashcardConceptActivity opened = Robolectric.buildActivity(FlashcardConceptActivity.class, started).setup().get();
        StubServerRule.waitFor(() -> shadowOf(opened.questionWebView).getLastLoadDataWithBaseURL() != null
                && shadowOf(opened.questionWebView).getLastLoadDataWithBaseURL().data.contains("Aa x Aa"));
        assertEquals(2, opened.cards.size());

        // Clearing the search must restore both concepts and the default title.
        activity.clearSearch();
        assertEquals(2, activity.conceptFragment.getProblemCount());
        assertEquals(activity.getString(R.string.title_activity_fc_by_concept), activity.getTitleText());
    }

    @Test
    public void aSubjectWithoutFlashcardsClosesTheLoadingDialogAndALoadErrorIsShown() throws Exception {
        stub.signInGuest();
        FlashcardConceptListDrawerActivity activity = open(3);
        // Subject 3 has no flashcards; once the first load is over, the dialog must be gone.
        StubServerRule.waitFor(() -> !activity.initialLoadPending);
        assertFalse(VTActivity.getProgressDialog(activity).isShowing());

        // The dialog is shown again by hand, then a load error is sent through the repository
        // callback. The error text must become the alert, and the dialog must close.
        activity.showProgress(R.string.progress_loading);
        activity.problemRepositoryCallback.onError(new ProblemError("Tests could not be read"));
        assertEquals("Tests could not be read", shadowOf(StubServerRule.waitForAlert()).getMessage().toString());
        assertFalse(VTActivity.getProgressDialog(activity).isShowing());
    }

    @Test
    public void problemsAndASearchThatComeWhileTheListHasNoViewShowOnceItHasOne() throws Exception {
        stub.signInGuest();
        // Only create() runs, so the fragment exists before start. Pending transactions are
        // executed so that singleFragment is present.
        ActivityController<FlashcardConceptListDrawerActivity> controller =
                Robolectric.buildActivity(FlashcardConceptListDrawerActivity.class).create();
        controller.get().getSupportFragmentManager().executePendingTransactions();
        FlashcardConceptListFragment list = controller.get().singleFragment;
        // Two nodes are built by hand and given to the fragment before start, and they must show
        // once the controller starts.
        List<SubjectNode> nodes = new ArrayList<>();
        for (String name : List.of("Cell Biology", "Genetics")) {
            nodes.add(new SubjectNode());
            nodes.get(nodes.size() - 1).name = name;
        }
        list.setProblems(HierarchyNodes.fromSubjectNodes(nodes));
        controller.start();
        assertEquals(List.of("Cell Biology", "Genetics"), rows(list.listView));

        // A search made while the fragment is detached must be kept and applied when attach brings
        // the view back.
        controller.get().getSupportFragmentManager().beginTransaction().detach(list).commitNow();
        list.onSearchQuery("genetcs");
        controller.get().getSupportFragmentManager().beginTransaction().attach(list).commitNow();
        assertEquals(List.of("Genetics"), rows(list.listView));
    }
}
