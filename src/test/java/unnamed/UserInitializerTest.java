/*
 * Tests UserInitializer.establishUser, which reports through EventBus. An Events subscriber
 * registered around each test collects SuccessEvent or ErrorEvent, and each test waits for the
 * first event. The initializer gets a new ApiClient, the default bus and a SessionFactory, and the
 * request owner is an empty RequestOwner.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvono.learningtools.StubServerRule;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserInitializerTest {
    @Rule public StubServerRule stub = new StubServerRule();

    /**
     * Both event kinds go into one list, so a test checks which kind came first by casting it.
     */
    public static class Events {
        final List<Object> received = new ArrayList<>();

        @Subscribe
        public void onEvent(UserInitializer.SuccessEvent event) {
            received.add(event);
        }

        @Subscribe
        public void onEvent(UserInitializer.ErrorEvent event) {
            received.add(event);
        }
    }

    private final Events events = new Events();
    private final RequestOwner owner = new RequestOwner() { };

    @Before
    public void register() {
        EventBus.getDefault().register(events);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(events);
    }

    private UserInitializer initializer() {
        return new UserInitializer(new ApiClient(), EventBus.getDefault(), new SessionFactory());
    }

    @Test
    public void signedInUserBecomesTheSessionsUser() throws Exception {
        AccountUser guest = stub.signInGuest();
        // The current user is cleared first, so the later checks show that establishUser itself
        // set the user and the session id.
        SessionHolder.setCurrentUser(null);

        initializer().establishUser(guest.getId(), owner);
        StubServerRule.waitFor(() -> !events.received.isEmpty());

        UserInitializer.SuccessEvent success = (UserInitializer.SuccessEvent) events.received.get(0);
        assertEquals(guest.getId(), success.user.getId());
        assertTrue(success.user.isGuest());
        assertEquals(guest.getId(), SessionHolder.getCurrentUser().getId());
        assertEquals(guest.getId(), SessionHolder.getSession().id);
    }

    @Test
    public void expiredTokenAnswersUnauthorized() throws Exception {
        AccountUser guest = stub.signInGuest();
        // Expiring the guest's tokens in the store makes the user request fail, and the failure
        // arrives as an ErrorEvent with the UNAUTHORIZED code.
        stub.server.store.expireTokens(guest.getId());

        initializer().establishUser(guest.getId(), owner);
        StubServerRule.waitFor(() -> !events.received.isEmpty());

        assertEquals(UserInitializer.UNAUTHORIZED, ((UserInitializer.ErrorEvent) events.received.get(0)).code);
    }
}
