/*
 * Tests UserDataManager through EventBus. A Received subscriber registered on the default bus
 * before each test collects the user events, and next waits for the first event and removes it, so
 * each call is checked by the event it posts. Sessions are set up by posting to the server's
 * sign-in route and putting the token and user into AppConfig and SessionHolder. The server's
 * store is then read to check saves, password rules, sync counts and guest erasure.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.StubServerRule;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The profile's requests as the drawer makes them, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserDataManagerTest {
    @Rule public StubServerRule stub = new StubServerRule();

    /**
     * A public class with public Subscribe methods, as EventBus needs in order to find and call
     * them. Every event is kept in arrival order.
     */
    public static class Received {
        public final List<Object> events = new ArrayList<>();

        @Subscribe public void on(UserEvents.UserLoaded event) { events.add(event); }
        @Subscribe public void on(UserEvents.UserSaved event) { events.add(event); }
        @Subscribe public void on(UserEvents.UserSaveFailed event) { events.add(event); }
        @Subscribe public void on(UserEvents.ContentErased event) { events.add(event); }
    }

    private final Received received = new Received();
    private UserDataManager users;

    @Before
    public void setUp() {
        EventBus.getDefault().register(received);
        users = LearningToolsApplication.getApplicationInstance().getComponent().userDataManager();
    }

    @After
    public void tearDown() {
        // Unregistering keeps the default bus, which outlives a test, from delivering into this
        // test's list later.
        EventBus.getDefault().unregister(received);
    }

    /**
     * Signs in with a direct request to the server, not through the app's sign-in flow, and then
     * sets the token and current user as the app's session.
     */
    private AccountUser signIn(String email, String password) throws Exception {
        JSONObject session = stub.post("accounts/signin", new JSONObject().put("email", email).put("password", password));
        AccountUser user = AccountUser.fromJson(session.getJSONObject("user"));
        AppConfig.setAuthToken(session.getString("token"), true);
        SessionHolder.setCurrentUser(user);
        return user;
    }

    /**
     * Takes events one at a time, so a test with two calls can read the first answer before making
     * the second.
     */
    private Object next() throws InterruptedException {
        StubServerRule.waitFor(() -> !received.events.isEmpty());
        return received.events.remove(0);
    }

    @Test
    public void savedProfileIsStoredAndBecomesTheCurrentUser() throws Exception {
        AccountUser user = signIn("student@example.com", "studypass1");

        users.updateUser("Sam", "Scholar", "sam@example.com", "");

        UserEvents.UserSaved saved = (UserEvents.UserSaved) next();
        assertEquals("Scholar", saved.user.getLastName());
        // The saved user also replaces the session's current user, and the store holds the new
        // address.
        assertEquals("sam@example.com", SessionHolder.getCurrentUser().getEmail());
        JSONObject stored = stub.server.store.users.get(user.getId());
        assertEquals("sam@example.com", stored.getString("email"));
        assertEquals("an empty password keeps the old one", "studypass1", stored.getString("password"));
    }

    @Test
    public void anAddressOfAnotherAccountOrAShortPasswordIsRefused() throws Exception {
        // Registers a second account first, so its address is already taken when the signed-in
        // user tries to switch to it.
        stub.post("accounts/register", new JSONObject().put("email", "other@example.com")
                .put("firstName", "O").put("lastName", "Ther").put("password", "otherpass1"));
        signIn("student@example.com", "studypass1");

        users.updateUser("Sam", "Student", "other@example.com", "");
        assertEquals("An account with this e-mail address exists already",
                ((UserEvents.UserSaveFailed) next()).errorMessage);

        // A five-character password fails the eight-character minimum, and user 1's stored
        // password stays unchanged.
        users.updateUser("Sam", "Student", "student@example.com", "short");
        assertEquals("The password must have at least 8 characters",
                ((UserEvents.UserSaveFailed) next()).errorMessage);
        assertEquals("studypass1", stub.server.store.users.get(1L).getString("password"));
    }

    @Test
    public void refreshSyncsAndReloadsTheUser() throws Exception {
        AccountUser user = signIn("student@example.com", "studypass1");

        // syncUser posts UserLoaded, and the server counts exactly one sync for the user.
        users.syncUser(user.getId());

        UserEvents.UserLoaded loaded = (UserEvents.UserLoaded) next();
        assertEquals(user.getId(), loaded.user.getId());
        assertEquals(1, stub.server.store.users.get(user.getId()).getInt("syncCount"));
    }

    @Test
    public void erasingAGuestsContentRemovesTheGuestOnTheServer() throws Exception {
        AccountUser guest = stub.signInGuest();

        // Erasing a guest removes it from the store.
        users.eraseContent(guest.getId());

        UserEvents.ContentErased erased = (UserEvents.ContentErased) next();
        assertNull("no device account holds this guest here", erased.account);
        assertFalse(stub.server.store.users.containsKey(guest.getId()));
    }

    @Test
    public void aRegisteredUsersContentIsNotErased() throws Exception {
        AccountUser user = signIn("student@example.com", "studypass1");

        // A registered user's erase is refused with UserSaveFailed, the same event a failed save
        // posts.
        users.eraseContent(user.getId());

        assertEquals("Only a guest's content can be erased", ((UserEvents.UserSaveFailed) next()).errorMessage);
    }
}
