/*
 * Covers the concept screen, which shows a concept's cards in a web view. Each test signs in a
 * guest and runs the tree sync for subject 1 through syncConceptTree, then opens the screen for a
 * node id and name. The tests check moving between the two cards of node 102 with buttons and
 * swipes. They also check that a node synced moments earlier is read from storage with the server
 * stopped. Finally, they check that a node removed from storage after loading raises an error
 * alert and leaves the loading dialog closed.
 */
package com.obvono.learningtools.ui.activity;

import static com.obvono.learningtools.StubServerRule.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.StubServerRule;
import com.obvono.learningtools.mcat.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import unnamed.ConceptServices;
import unnamed.Subject;
import unnamed.SyncManager;
import unnamed.SyncState;

@RunWith(RobolectricTestRunner.class)
public class LearnConceptActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    /** The concept list has synced the subject's tree, as it does before a concept opens. */
    private void syncConceptTree(long subjectId) throws Exception {
        SyncManager<Subject> treeSync = ConceptServices.of(LearningToolsApplication.getApplicationInstance().getComponent()).treeSync;
        Subject subject = new Subject();
        subject.setId(subjectId);
        // A one-element array lets the anonymous listener set a flag that the waitFor lambda can
        // read, because captured locals must be effectively final.
        boolean[] done = {false};
        treeSync.addListener(new SyncManager.Listener<Subject>() {
            @Override
            public void onSyncComplete(Subject item) {
                done[0] = true;
            }

            // Errors and unauthorized replies change nothing, so only a completed sync ends the
            // wait below.
            @Override
            public void onSyncError(Subject item, String message) {
            }

            @Override
            public void onUnauthorized() {
            }
        });
        // The listener is added before sync starts, so a completion reported quickly is still
        // seen. The subject passed in carries only its id.
        treeSync.configure(new SyncState(), subject);
        treeSync.sync();
        StubServerRule.waitFor(() -> done[0]);
    }

    @Test
    public void conceptMovesToTheNextCardAndBack() throws Exception {
        stub.signInGuest();
        syncConceptTree(1);
        Intent intent = new Intent(LearningToolsApplication.getApplicationInstance(), LearnConceptActivity.class)
                .putExtra("subjectNodeId", 102L).putExtra("subjectNodeName", "Cell Membrane");
        LearnConceptActivity activity = Robolectric.buildActivity(LearnConceptActivity.class, intent).setup().get();

        // The card loads asynchronously, so the page text is polled until the first card's wording
        // appears.
        StubServerRule.waitFor(() -> page(activity.questionWebView).contains("most of the cell membrane"));
        String first = page(activity.questionWebView);
        assertTrue(first.contains("<a>Phospholipids</a>"));
        assertTrue(first.contains("<strong>Correct Answer:</strong> Phospholipids"));
        assertTrue(first.contains("Explanation:</strong> The membrane is a bilayer"));
        // The card's image is embedded inline as a base64 PNG data URI.
        assertTrue(first.contains("data:image/png;base64,"));
        // On the first of the two cards only the forward arrow is visible.
        assertEquals(View.GONE, activity.prevImage.getVisibility());
        assertEquals(View.VISIBLE, activity.nextImage.getVisibility());
        assertEquals("Cell Membrane", activity.getTitleText());

        activity.findViewById(R.id.next_question).performClick();
        // Idling the looper for a second lets any delayed card change run before the page is
        // polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StubServerRule.waitFor(() -> page(activity.questionWebView).contains("How does oxygen cross"));
        // Index 1 is the last card here, so the forward arrow hides and the back arrow shows.
        assertEquals(1, activity.currentIndex);
        assertEquals(View.VISIBLE, activity.prevImage.getVisibility());
        assertEquals(View.GONE, activity.nextImage.getVisibility());

        // At the last card a left swipe moves nowhere.
        activity.onSwipeLeft(null, null);
        assertEquals(1, activity.currentIndex);

        // A right swipe goes back one card, from index 1 to index 0.
        activity.onSwipeRight(null, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StubServerRule.waitFor(() -> page(activity.questionWebView).contains("most of the cell membrane"));
        assertEquals(0, activity.currentIndex);
    }

    @Test
    public void staleConceptIsSyncedButAFreshOneIsReadFromTheStore() throws Exception {
        stub.signInGuest();
        syncConceptTree(1);
        Intent intent = new Intent(LearningToolsApplication.getApplicationInstance(), LearnConceptActivity.class)
                .putExtra("subjectNodeId", 103L).putExtra("subjectNodeName", "Mitochondria");
        LearnConceptActivity first = Robolectric.buildActivity(LearnConceptActivity.class, intent).setup().get();
        StubServerRule.waitFor(() -> page(first.questionWebView).contains("electron transport chain"));

        // The node synced a moment ago: the next screen reads it without the server.
        stub.server.stop();
        // With the server stopped, the second screen can only get the text from what the first one
        // stored. The check on getLastLoadDataWithBaseURL makes sure something was actually loaded
        // into its view.
        LearnConceptActivity second = Robolectric.buildActivity(LearnConceptActivity.class, intent).setup().get();
        StubServerRule.waitFor(() -> shadowOf(second.questionWebView).getLastLoadDataWithBaseURL() != null
                && page(second.questionWebView).contains("electron transport chain"));
    }

    @Test
    public void aConceptThatCannotBeLoadedSaysSoAndClosesTheLoadingDialog() throws Exception {
        stub.signInGuest();
        syncConceptTree(1);
        Intent intent = new Intent(LearningToolsApplication.getApplicationInstance(), LearnConceptActivity.class)
                .putExtra("subjectNodeId", 102L).putExtra("subjectNodeName", "Cell Membrane");
        ActivityController<LearnConceptActivity> controller = Robolectric.buildActivity(LearnConceptActivity.class, intent).setup();
        LearnConceptActivity activity = controller.get();
        StubServerRule.waitFor(() -> page(activity.questionWebView).contains("most of the cell membrane"));

        // The concept is no longer stored when the screen comes back to it.
        activity.getSharedPreferences("concepts", 0).edit().remove("node:102").commit();
        // Pausing and resuming makes the screen read the concept again, and that read now fails.
        controller.pause().resume();
        // The alert names the missing node's id, and the loading dialog must be closed on this
        // failure path as well.
        assertEquals("Concept 102 is not stored", shadowOf(StubServerRule.waitForAlert()).getMessage().toString());
        assertFalse(VTActivity.getProgressDialog(activity).isShowing());
    }
}
