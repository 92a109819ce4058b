/*
 * Drives the diagnostic test list screen against a stub server. The tests cover listing and
 * opening a subject's tests, refreshing a taken status after a test is submitted while the list is
 * stopped, filtering by search, and sending the user to subject selection when no subject is
 * chosen. Most tests start from open(), which signs in a guest, loads subject 1 into the
 * repository, launches the activity as from the drawer and waits for rows. The current subject is
 * application-wide state, so it is reset after each test.
 */
package com.obvono.learningtools.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.StubServerRule;
import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.fragment.PracticeTestFragment;
import com.obvono.learningtools.ui.fragment.ProblemItemListFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import com.obvono.learningtools.data.PracticeTestItem;
import unnamed.JavascriptBridge;
import unnamed.Subject;
import unnamed.SubjectRepository;
import unnamed.SubjectSelection;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticTestListDrawerActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    @After
    public void tearDown() {
        // Clears the application-wide current subject so that a pick made in one test does not
        // carry into the next.
        LearningToolsApplication.setCurrentSubject(null);
    }

    /**
     * Reads the problem names the list's adapter holds now. A null adapter gives an empty list, so
     * callers can poll this before the list is filled.
     */
    static List<String> rows(ProblemItemListFragment list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.listView.getAdapter() != null && i < list.listView.getAdapter().getCount(); i++) {
            names.add(((PracticeTestItem) list.listView.getAdapter().getItem(i)).getProblem().getName());
        }
        return names;
    }

    /**
     * Order matters here: the subject must be findable in the repository before the activity is
     * built with its id. The controller is returned so that callers can drive lifecycle steps
     * afterwards.
     */
    private ActivityController<DiagnosticTestListDrawerActivity> open() throws Exception {
        stub.signInGuest();
        SubjectRepository subjects = LearningToolsApplication.getApplicationInstance().getComponent().subjectRepository();
        subjects.loadSubject(1);
        StubServerRule.waitFor(() -> subjects.findSubject(1) != null);
        Intent intent = new Intent(LearningToolsApplication.getApplicationInstance(), DiagnosticTestListDrawerActivity.class)
                .putExtra("launchFromDrawer", true).putExtra("problemSubjectId", 1L);
        ActivityController<DiagnosticTestListDrawerActivity> controller =
                Robolectric.buildActivity(DiagnosticTestListDrawerActivity.class, intent).setup();
        // Setup returns before the tests arrive, so this waits until the fragment's adapter has at
        // least one row.
        StubServerRule.waitFor(() -> !rows(controller.get().problemItemListFragment).isEmpty());
        return controller;
    }

    @Test
    public void diagnosticListShowsTheSubjectsTestsAndOpensOne() throws Exception {
        DiagnosticTestListDrawerActivity activity = open().get();
        ProblemItemListFragment list = activity.problemItemListFragment;
        assertEquals(List.of("Biology Diagnostic", "Biology Diagnostic 2"), rows(list));

        // Row 1 is "Biology Diagnostic 2". Idling the main looper lets the click start its screen
        // before the started intent is read, and that intent must carry problem id 105 and the
        // fromDiagnostic flag.
        shadowOf(list.listView).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PracticeTestActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(105L, started.getLongExtra("problemId", -1));
        assertEquals(true, started.getBooleanExtra("fromDiagnostic", false));
    }

    /**
     * Reads the status of the result attached to the item in the given row.
     */
    private static PracticeTestItem.Result.Status status(ProblemItemListFragment list, int row) {
        return ((PracticeTestItem) list.listView.getAdapter().getItem(row)).result.getStatus();
    }

    @Test
    public void aTestSubmittedWhileTheListIsAwayShowsAsTakenWhenTheListComesBack() throws Exception {
        ActivityController<DiagnosticTestListDrawerActivity> controller = open();
        ProblemItemListFragment list = controller.get().problemItemListFragment;
        assertEquals(PracticeTestItem.Result.Status.NotTaken, status(list, 0));
        // Pausing and stopping the list means the submission below happens while the list is in
        // the background.
        controller.pause().stop();

        Intent intent = new Intent(LearningToolsApplication.getApplicationInstance(), PracticeTestActivity.class)
                .putExtra("problemId", 104L).putExtra("problemName", "Biology Diagnostic")
                .putExtra("fromDiagnostic", true).putExtra("titleSvgName", "diagnostic_tests.svg");
        PracticeTestActivity diagnostic = Robolectric.buildActivity(PracticeTestActivity.class, intent).setup().get();
        PracticeTestFragment test = diagnostic.testFragment;
        StubServerRule.waitFor(() -> StubServerRule.page(test.webView).contains("What do enzymes lower?"));
        JavascriptBridge answers = (JavascriptBridge) shadowOf(test.webView).getJavascriptInterface("Android");
        // Answers go through the page's Android bridge. The second question appears only after the
        // first answer, and after the second answer the test screen starts another activity, which
        // the wait looks for.
        answers.answerSelected(1);
        StubServerRule.waitFor(() -> StubServerRule.page(test.webView).contains("Which molecule stores"));
        answers.answerSelected(3);
        StubServerRule.waitFor(() -> shadowOf(diagnostic).peekNextStartedActivity() != null);
        // While stopped, the list must only note that it needs a reload, since it cannot refresh
        // yet.
        assertTrue(controller.get().reloadRequested);

        controller.start().resume();
        // After resume, the flag must be cleared and row 0 (Biology Diagnostic, the submitted test
        // 104) must read Taken. Row 1 stays NotTaken, so only the submitted test changed.
        StubServerRule.waitFor(() -> !controller.get().reloadRequested
                && status(list, 0) == PracticeTestItem.Result.Status.Taken);
        assertEquals(PracticeTestItem.Result.Status.NotTaken, status(list, 1));
    }

    @Test
    public void searchKeepsNamesContainingTheQueryWithoutFuzzyMatchingAndClearingRestoresAll() throws Exception {
        DiagnosticTestListDrawerActivity activity = open().get();
        ProblemItemListFragment list = activity.problemItemListFragment;

        // Searches arrive as new ACTION_SEARCH intents. "IC 2" keeps only "Biology Diagnostic 2",
        // as a case-insensitive substring of "Diagnostic 2". The misspelled "biolgy" keeps
        // nothing, and the empty text then names the query.
        activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "IC 2"));
        assertEquals(List.of("Biology Diagnostic 2"), rows(list));
        activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "biolgy"));
        assertEquals(List.of(), rows(list));
        assertEquals(activity.getString(R.string.message_no_test_filter, "biolgy"), list.emptyText.getText().toString());

        // Clearing the search must bring both rows back.
        activity.clearSearch();
        assertEquals(2, rows(list).size());
    }

    @Test
    public void testsGivenWhileTheListHasNoViewShowOnceItIsBack() throws Exception {
        DiagnosticTestListDrawerActivity activity = open().get();
        ProblemItemListFragment list = activity.problemItemListFragment;
        // Detaching removes the fragment's view. Items set while detached, here only the second
        // problem through subList(1, 2), must show once attach rebuilds the view.
        activity.getSupportFragmentManager().beginTransaction().detach(list).commitNow();
        list.setItems(activity.problems.subList(1, 2));
        activity.getSupportFragmentManager().beginTransaction().attach(list).commitNow();
        assertEquals(List.of("Biology Diagnostic 2"), rows(list));
    }

    @Test
    public void theSpinnersChooseRowOpensTheSelection() throws Exception {
        DiagnosticTestListDrawerActivity activity = open().get();

        // The last row is "choose a subject" (id -1).
        activity.getSpinner().setSelection(activity.getSpinner().getCount() - 1);
        // Idling lets the spinner's selection callback run; it must start subject selection with
        // sectionId 2.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectProblemSubjectActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("sectionId", -1));
    }

    @Test
    public void withNoSubjectChosenTheDrawersListOpensTheSelectionAndItsPickBecomesCurrentAndLoads() throws Exception {
        stub.signInGuest();
        // The component comes from MainActivity's target map entry for "DiagnosticTest". No
        // problemSubjectId is passed, so the screen has no subject to show.
        Intent intent = new Intent(LearningToolsApplication.getApplicationInstance(),
                MainActivity.Companion.getTARGET_ACTIVITY_MAP().get("DiagnosticTest")).putExtra("launchFromDrawer", true);
        DiagnosticTestListDrawerActivity activity =
                Robolectric.buildActivity(DiagnosticTestListDrawerActivity.class, intent).setup().get();
        // pick is given this activity and "General Chemistry", and the intent it returns must
        // carry sectionId 2.
        assertEquals(2, SelectProblemSubjectActivityTest.pick(activity, "General Chemistry").getIntExtra("sectionId", -1));

        ProblemItemListFragment list = activity.problemItemListFragment;
        // The picked subject must become current (id 2), its chemistry tests must load, and the
        // spinner must show it selected.
        StubServerRule.waitFor(() -> !rows(list).isEmpty());
        assertEquals(List.of("Chemistry Diagnostic", "Chemistry Diagnostic 2"), rows(list));
        assertEquals(2, LearningToolsApplication.getCurrentSubject().getId());
        assertEquals("General Chemistry", ((Subject) activity.getSpinner().getSelectedItem()).getName());
    }

    @Test
    public void cancellingTheSelectionWithNothingUsedShowsTheSelectSubjectPanel() throws Exception {
        stub.signInGuest();
        DiagnosticTestListDrawerActivity activity = Robolectric.buildActivity(DiagnosticTestListDrawerActivity.class,
                new Intent(LearningToolsApplication.getApplicationInstance(), DiagnosticTestListDrawerActivity.class)).setup().get();
        // Drops intents started during setup, so the later check sees only the one started by the
        // button.
        shadowOf(activity).clearNextStartedActivities();
        // A SubjectSelection holding null is posted on the activity's bus. The screen must then
        // show the no-subject panel and turn search off.
        activity.eventBus.post(new SubjectSelection(null));
        assertEquals(View.VISIBLE, activity.noSubjectSelectedZone.getVisibility());
        assertFalse(activity.searchEnabled);

        // The panel's button must start subject selection again.
        activity.findViewById(R.id.button_select_subject).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SelectProblemSubjectActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
