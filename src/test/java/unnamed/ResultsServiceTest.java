/*
 * Robolectric tests of the application's results service, with a guest signed in on the stub
 * server before each test. One listener registered in setUp stores the last submitted, refreshed
 * and listed results in fields and collects error messages. Each test starts a call and waits on
 * the field that call fills. The tests cover grading per question and per concept, the question of
 * the day, local storage, refresh, the newest-first list, the sync that refills the results table,
 * and errors for unknown ids.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.StubServerRule;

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
public class ResultsServiceTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    private AppComponent app;
    private AccountUser user;
    private ResultSet submitted;
    private ResultSet refreshed;
    private List<ResultSet> list;
    private final List<String> errors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        user = stub.signInGuest();
        app = LearningToolsApplication.getApplicationInstance().getComponent();
        app.resultsService().addListener(new ResultsService.Listener() {
            @Override
            public void onConceptResultsLoaded(ResultSet results, List<ConceptResult> concepts) {
                submitted = results;
            }

            @Override
            public void onResultsLoaded(ResultSet results, List<ConceptResult> concepts) {
                refreshed = results;
            }

            @Override
            public void onResultsListLoaded(List<ResultSet> results) {
                list = results;
            }

            @Override
            public void onError(String message) {
                errors.add(message);
            }
        });
    }

    /**
     * One answer in the form submit takes: question id, chosen answer id and seconds spent.
     */
    private static JSONObject response(long questionId, long answerId, long seconds) throws Exception {
        return new JSONObject().put("questionId", questionId).put("answerId", answerId).put("seconds", seconds);
    }

    /**
     * Clears submitted, submits, and then waits until the listener sets submitted or an error
     * arrives. On an error it returns null, so the error test reads the errors list instead.
     */
    private ResultSet submit(long problemId, boolean qotd, JSONArray responses) throws Exception {
        submitted = null;
        app.resultsService().submit(problemId, qotd, false, responses);
        StubServerRule.waitFor(() -> submitted != null || !errors.isEmpty());
        return submitted;
    }

    @Test
    public void theServerGradesEachQuestionAndEachConcept() throws Exception {
        // Cell Biology: the first right, the second wrong, the third unanswered.
        ResultSet result = submit(101, false, new JSONArray().put(response(1011, 10112, 20)).put(response(1012, 10122, 40)));

        // Problem 101 has three questions but only two responses are sent, giving correct 1,
        // answered 2 and total 3. The score counts against all three questions: 100 times 1/3,
        // about 33.33. Duration is the sum of the seconds, 20 plus 40.
        assertEquals(1, result.correct);
        assertEquals(2, result.answered);
        assertEquals(3, result.total);
        assertEquals(100.0 / 3, result.getScore(), 0.001);
        assertEquals(60, result.getDuration());
        assertEquals("Biology", result.getSubject().getName());
        assertEquals(101, result.getProblemId());
        assertEquals(user.getId(), result.getUserId());
        // Each concept prints as name and correct over asked. The counts add up to the three
        // questions, and the one right answer falls under Organelles.
        assertEquals("[Organelles 1/2, Membranes 0/1]", result.concepts.toString());
    }

    @Test
    public void aQuestionOfTheDayCountsOnlyItsOneQuestion() throws Exception {
        // With qotd true, only the one sent question is counted, so total is 1 and one right
        // answer scores 100.
        ResultSet result = submit(102, true, new JSONArray().put(response(1022, 10221, 5)));

        assertEquals(1, result.total);
        assertEquals(100.0, result.getScore(), 0);
        assertEquals(true, result.isQotd());
    }

    @Test
    public void submittedResultsAreStoredAndRefreshedAndListedNewestFirst() throws Exception {
        ResultSet first = submit(103, false, new JSONArray().put(response(1031, 10311, 3)));
        // The pause keeps the two submissions apart in time, so the newest-first order checked
        // below is not a tie.
        Thread.sleep(5);
        ResultSet second = submit(202, false, new JSONArray().put(response(2021, 20211, 3)));

        assertEquals(103, app.resultsService().getResults(first.getProblemRespondentId()).getProblemId());
        // An id with no stored result gives null, not an error callback.
        assertNull(app.resultsService().getResults(999999));

        // A refresh is reported through onResultsLoaded, so refreshed is the field waited on here.
        app.resultsService().refreshResults(first.getProblemRespondentId());
        StubServerRule.waitFor(() -> refreshed != null);
        assertEquals(first.getProblemRespondentId(), refreshed.getProblemRespondentId());

        // Both results belong to the signed-in guest, so the list has two entries with the second
        // submission first.
        app.resultsService().loadResults(user.getId());
        StubServerRule.waitFor(() -> list != null);
        assertEquals(2, list.size());
        assertEquals(second.getProblemRespondentId(), list.get(0).getProblemRespondentId());
    }

    @Test
    public void theResultsSyncBringsTheUsersResultsIntoAnEmptyStore() throws Exception {
        ResultSet result = submit(104, false, new JSONArray().put(response(1041, 10411, 3)));
        // After the local results table is emptied, getResults gives null. This shows getResults
        // reads the local store and that only the sync below can bring the result back.
        app.localStore().getWritableDatabase().delete(LocalStore.TABLE_RESULTS, null, null);
        assertNull(app.resultsService().getResults(result.getProblemRespondentId()));

        SyncManager<AccountUser> sync = app.testResultsSync();
        // A one-element array, because the anonymous listener can change captured state only
        // through an effectively final reference.
        boolean[] done = new boolean[1];
        sync.addListener(new SyncManager.Listener<AccountUser>() {
            @Override
            public void onSyncComplete(AccountUser item) {
                done[0] = true;
            }

            @Override
            public void onSyncError(AccountUser item, String message) {
                errors.add(message);
            }

            @Override
            public void onUnauthorized() {
                errors.add("unauthorized");
            }
        });
        // Configured with a fresh SyncState and the user before sync is started. Completion sets
        // the flag, and errors or an unauthorized end go into the errors list.
        sync.configure(new SyncState(), user);
        sync.sync();
        StubServerRule.waitFor(() -> done[0]);

        assertEquals(104, app.resultsService().getResults(result.getProblemRespondentId()).getProblemId());
    }

    @Test
    public void anUnknownTestOrResultIsAnError() throws Exception {
        // Problem 5 is unknown to the server, so the submit ends with one error and submitted
        // stays null.
        submit(5, false, new JSONArray());
        assertEquals(List.of("No such test"), errors);

        // An unknown result id on refresh adds a second message, so the wait is on the error count
        // reaching 2.
        app.resultsService().refreshResults(424242);
        StubServerRule.waitFor(() -> errors.size() == 2);
        assertEquals("No such result", errors.get(1));
    }
}
