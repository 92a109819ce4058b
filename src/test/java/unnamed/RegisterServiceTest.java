/*
 * Runs RegisterService against the server of StubServerRule with a RegisterView that records its
 * callbacks. Each test starts a register or upgrade call and then waits for three answers: the
 * progress message, the hide call, and then either the AuthResult or an error string. Afterwards
 * the server's store is read to check what the request changed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.obvono.learningtools.StubServerRule;
import com.obvono.learningtools.mcat.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RegisterServiceTest {
    @Rule public StubServerRule stub = new StubServerRule();

    /**
     * Callbacks in arrival order. Progress and errors become strings, while successes add the
     * AuthResult itself, so the tests compare answers by index.
     */
    private final List<Object> answers = new ArrayList<>();
    private final RegisterView view = new RegisterView() {
        @Override
        public void onShowProgress(int messageResource) {
            answers.add("progress " + messageResource);
        }

        @Override
        public void onHideProgress() {
            answers.add("hidden");
        }

        @Override
        public void onRegisterSuccess(AuthResult result, String email, String password) {
            answers.add(result);
        }

        @Override
        public void onUpgradeSuccess(AuthResult result, String email, String password) {
            answers.add(result);
        }

        @Override
        public void onRegisterError(int messageResource, String errorMessage) {
            // Recorded as the resource id, a colon and the server's message, which is the form
            // takenEmailIsRefused expects.
            answers.add(messageResource + ":" + errorMessage);
        }
    };

    private RegisterService service() {
        RegisterService service = new RegisterService(RuntimeEnvironment.getApplication(), new ApiClient());
        service.attachView(view);
        return service;
    }

    @Test
    public void newAccountIsRegisteredAndCanSignIn() throws Exception {
        service().registerAccount("new@example.com", "Nora", "New", "password8");
        StubServerRule.waitFor(() -> answers.size() == 3);

        assertEquals("progress " + R.string.progress_registering, answers.get(0));
        assertEquals("hidden", answers.get(1));
        AuthResult result = (AuthResult) answers.get(2);
        assertEquals("new@example.com", result.user.getEmail());
        assertFalse(result.user.isGuest());
        assertEquals("password8", stub.server.store.findUserByEmail("new@example.com").getString("password"));
    }

    @Test
    public void takenEmailIsRefused() throws Exception {
        // The store already holds an account with this address, so the third answer is the
        // register-failed title id followed by the server's text.
        service().registerAccount("student@example.com", "Sam", "Other", "password8");
        StubServerRule.waitFor(() -> answers.size() == 3);

        assertEquals(R.string.title_register_failed + ":An account with this e-mail address exists already",
                answers.get(2));
    }

    @Test
    public void guestIsUpgradedWithItsOwnTokenAndKeepsItsId() throws Exception {
        // Creates a guest on the server and mirrors it as a device account. The account is named
        // from the guest id and carries the user id and the guest flag as string extras, plus the
        // server's password. Its token is set with the account type as token type, so the upgrade
        // has the guest's own token to use.
        JSONObject guest = stub.post("accounts/guest", new JSONObject());
        long guestId = guest.getJSONObject("user").getLong("id");
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account("guest-" + guestId, AccountAuthClient.ACCOUNT_TYPE);
        Bundle data = new Bundle();
        data.putString(AccountAuthClient.KEY_USER_ID, String.valueOf(guestId));
        data.putString(AccountAuthClient.KEY_GUEST, "true");
        manager.addAccountExplicitly(account, guest.getString("password"), data);
        manager.setAuthToken(account, AccountAuthClient.ACCOUNT_TYPE, guest.getString("token"));

        service().upgradeAccount(guestId, "upgraded@example.com", "Una", "Up", "password8");
        StubServerRule.waitFor(() -> answers.size() == 3);

        AuthResult result = (AuthResult) answers.get(2);
        // The result keeps the guest's id, and the store's entry under that id now has the new
        // address, so the guest was changed in place rather than replaced.
        assertEquals(guestId, result.user.getId());
        assertFalse(result.user.isGuest());
        assertTrue(stub.server.store.users.get(guestId).getString("email").equals("upgraded@example.com"));
    }
}
