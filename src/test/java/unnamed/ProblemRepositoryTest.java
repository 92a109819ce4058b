/*
 * Tests the app component's problem repository and subject sync against the stub server. setUp
 * signs in a guest and registers a listener that copies the loaded items into diagnostic, concept
 * and other, then sets loaded. Each list test first syncs a subject through syncSubject and then
 * calls loadProblems, waiting on loaded before reading the lists. Other tests cover how long a
 * sync stays fresh, test results marking items as taken, an expired token reported as
 * unauthorized, and the question of the day.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.StubServerRule;
import com.obvono.learningtools.data.PracticeTestItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProblemRepositoryTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * The component supplies the repository, the sync manager and the results service used
     * throughout.
     */
    private AppComponent app;
    private AccountUser user;
    private final List<PracticeTestItem> diagnostic = new ArrayList<>();
    private final List<PracticeTestItem> concept = new ArrayList<>();
    private final List<PracticeTestItem> other = new ArrayList<>();
    /**
     * Shared by the sync listener and the question-of-the-day listener, so any failure from either
     * shows up here.
     */
    private final List<String> errors = new ArrayList<>();
    /**
     * Set only in onProblemsSplit; tests wait on it before reading the lists.
     */
    private boolean loaded;

    @Before
    public void setUp() throws Exception {
        user = stub.signInGuest();
        app = LearningToolsApplication.getApplicationInstance().getComponent();
        app.problemRepository().addListener(new ProblemRepository.Listener() {
            @Override
            public void onProblemsLoaded(List<PracticeTestItem> items) {
                diagnostic.clear();
                diagnostic.addAll(items);
            }

            @Override
            public void onProblemsSplit(List<PracticeTestItem> conceptItems, List<PracticeTestItem> otherItems) {
                concept.clear();
                concept.addAll(conceptItems);
                other.clear();
                other.addAll(otherItems);
                loaded = true;
            }
        });
    }

    /**
     * Only the id is set; every other Subject field keeps its default.
     */
    private static Subject subject(long id) {
        Subject subject = new Subject();
        subject.id = id;
        return subject;
    }

    private void syncSubject(Subject subject) throws Exception {
        SyncManager<Subject> sync = app.subjectSync();
        boolean[] done = new boolean[1];
        sync.addListener(new SyncManager.Listener<Subject>() {
            @Override
            public void onSyncComplete(Subject item) {
                done[0] = true;
            }

            @Override
            public void onSyncError(Subject item, String message) {
                errors.add(message);
            }

            @Override
            public void onUnauthorized() {
                errors.add("unauthorized");
            }
        });
        // A fresh SyncState means a sync is needed within the 3600 window, which the next test
        // treats as an hour.
        sync.configure(new SyncState(), subject);
        assertTrue(sync.isSyncRequired(3600L));
        sync.sync();
        // The wait ends on completion or on any error, so a failed sync returns instead of
        // blocking; callers then inspect errors.
        StubServerRule.waitFor(() -> done[0] || !errors.isEmpty());
    }

    @Test
    public void subjectSyncFillsTheStoreAndTheListsSplitByTypeAndConcept() throws Exception {
        syncSubject(subject(1));

        // An empty search string leaves the lists unfiltered.
        app.problemRepository().loadProblems(user.getId(), subject(1), "");
        StubServerRule.waitFor(() -> loaded);

        assertEquals(List.of("Biology Diagnostic", "Biology Diagnostic 2"), names(diagnostic));
        assertEquals(List.of("Cell Biology", "Genetics"), names(concept));
        assertEquals(List.of("Biology Quiz 1"), names(other));
        // Rating and time estimate come through from the synced data for Genetics.
        assertEquals(4, (int) concept.get(1).getProblem().getRating());
        assertEquals(600, concept.get(1).getProblem().getTimeEstimate());
        assertEquals(PracticeTestItem.Result.Status.NotTaken, diagnostic.get(0).getResult().getStatus());
    }

    @Test
    public void aSyncedSubjectIsFreshForAnHourAndASearchNarrowsTheList() throws Exception {
        syncSubject(subject(2));
        // A new SyncState still finds subject 2 fresh within 3600 but stale at 0, so the last sync
        // time is remembered beyond the SyncState object.
        SyncManager<Subject> again = app.subjectSync();
        again.configure(new SyncState(), subject(2));
        assertFalse(again.isSyncRequired(3600L));
        assertTrue(again.isSyncRequired(0));

        // The "Quiz" search empties the diagnostic and concept lists and keeps only Chemistry Quiz
        // 1.
        app.problemRepository().loadProblems(user.getId(), subject(2), "Quiz");
        StubServerRule.waitFor(() -> loaded);
        assertTrue(diagnostic.isEmpty());
        assertTrue(concept.isEmpty());
        assertEquals(List.of("Chemistry Quiz 1"), names(other));
    }

    @Test
    public void aTestWithAStoredResultIsMarkedTaken() throws Exception {
        syncSubject(subject(1));
        // A single response to test 105 is submitted; once its graded result arrives, the second
        // Biology diagnostic is marked taken and the first is not.
        JSONArray responses = new JSONArray().put(new JSONObject().put("questionId", 1051).put("answerId", 10511));
        ResultSet[] graded = new ResultSet[1];
        app.resultsService().addListener(new ResultsService.Listener() {
            @Override
            public void onConceptResultsLoaded(ResultSet results, List<ConceptResult> concepts) {
                graded[0] = results;
            }
        });
        app.resultsService().submit(105, false, false, responses);
        StubServerRule.waitFor(() -> graded[0] != null);

        app.problemRepository().loadProblems(user.getId(), subject(1), "");
        StubServerRule.waitFor(() -> loaded);
        assertEquals(PracticeTestItem.Result.Status.NotTaken, diagnostic.get(0).getResult().getStatus());
        assertEquals(PracticeTestItem.Result.Status.Taken, diagnostic.get(1).getResult().getStatus());
    }

    @Test
    public void theSyncReportsAnExpiredSessionAsUnauthorized() throws Exception {
        // The stub rejects this token, so the sync reports only onUnauthorized and never a plain
        // sync error.
        AppConfig.setAuthToken("expired", false);
        syncSubject(subject(1));
        assertEquals(List.of("unauthorized"), errors);
    }

    @Test
    public void theQuestionOfTheDayIsOneOfTheSubjectsQuestions() throws Exception {
        // Holds the subject id, problem id and question id; a subject id of 0 means no answer has
        // arrived yet.
        long[] answer = new long[3];
        app.problemRepository().addListener(new ProblemRepository.Listener() {
            @Override
            public void onProblemLoaded(long subjectId, Problem problem) {
                answer[0] = subjectId;
                answer[1] = problem.getId();
                answer[2] = problem.getQuestionId();
            }

            @Override
            public void onError(String message) {
                errors.add(message);
            }
        });
        app.problemRepository().requestProblem(2, false);
        StubServerRule.waitFor(() -> answer[0] != 0);
        assertEquals(2, answer[0]);
        // Subject 2's problems have ids 201 to 204 in the stub, and dividing the question id by 10
        // gives its problem id.
        assertTrue(answer[1] >= 201 && answer[1] <= 204);
        assertEquals(answer[1], answer[2] / 10);

        // Subject 4 has no question of the day, so the repository reports the stub's error message
        // instead.
        app.problemRepository().requestProblem(4, false);
        StubServerRule.waitFor(() -> !errors.isEmpty());
        assertEquals("No question of the day for this subject", errors.get(0));
    }

    /**
     * Keeps the items' order, so list comparisons also check ordering.
     */
    private static List<String> names(List<PracticeTestItem> items) {
        List<String> names = new ArrayList<>();
        for (PracticeTestItem item : items) {
            names.add(item.getProblem().getName());
        }
        return names;
    }
}
