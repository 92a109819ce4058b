/*
 * Tests SyncManager with UserSyncSource on a signed-in guest. A listener records complete, error
 * or unauthorized answers. Each test configures the manager with a fresh SyncState and the user,
 * calls sync, and waits for the first answer.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvono.learningtools.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserSyncTest {
    @Rule public StubServerRule stub = new StubServerRule();

    private final List<String> answers = new ArrayList<>();

    private SyncManager<AccountUser> sync() {
        SyncManager<AccountUser> sync = new SyncManager<>(RuntimeEnvironment.getApplication(),
                new UserSyncSource(new ApiClient()));
        sync.addListener(new SyncManager.Listener<AccountUser>() {
            @Override
            public void onSyncComplete(AccountUser item) {
                answers.add("complete");
            }

            @Override
            public void onSyncError(AccountUser item, String message) {
                answers.add("error " + message);
            }

            @Override
            public void onUnauthorized() {
                answers.add("unauthorized");
            }
        });
        return sync;
    }

    @Test
    public void userSyncsWhenOlderThanAnHourAndNotAgainRightAfter() throws Exception {
        AccountUser guest = stub.signInGuest();
        SyncManager<AccountUser> sync = sync();
        sync.configure(new SyncState(), guest);
        // A user that has never synced needs a sync under the 3600-second limit. After a completed
        // sync, a freshly configured manager says no. Because a new SyncState is passed each time,
        // the last sync time must be kept somewhere other than that object.
        assertTrue(sync.isSyncRequired(3600L));

        sync.sync();
        StubServerRule.waitFor(() -> !answers.isEmpty());
        assertEquals("complete", answers.get(0));

        sync.configure(new SyncState(), guest);
        assertFalse(sync.isSyncRequired(3600L));
    }

    @Test
    public void expiredTokenEndsTheSyncUnauthorized() throws Exception {
        AccountUser guest = stub.signInGuest();
        // With the tokens expired, the sync ends through onUnauthorized rather than onSyncError.
        stub.server.store.expireTokens(guest.getId());
        SyncManager<AccountUser> sync = sync();
        sync.configure(new SyncState(), guest);

        sync.sync();
        StubServerRule.waitFor(() -> !answers.isEmpty());
        assertEquals("unauthorized", answers.get(0));
    }
}
