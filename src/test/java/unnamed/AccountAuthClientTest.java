/*
 * Exercises AccountAuthClient against Robolectric's AccountManager and the stub server. Each
 * listener callback adds a short string to answers, so tests assert on the order of outcomes, and
 * lastToken holds the newest token reported. The cases cover no account, creating and finding a
 * guest, signing a guest in again after its token is invalidated, and a registered account with
 * and without its password. The last case launches the authentication form and reports cancelled
 * when the user leaves it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.obvono.common.ui.activity.VtAccountAuthenticatorActivity;
import com.obvono.learningtools.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountAuthClientTest {
    @Rule public StubServerRule stub = new StubServerRule();

    private Activity activity;
    private AccountAuthClient client;
    /**
     * Each callback appends here in the order it fires, and tests index into this list by that
     * order.
     */
    private final List<String> answers = new ArrayList<>();
    /**
     * Set only by the two "found" callbacks, so it keeps the token from the last account found.
     */
    private String lastToken;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        client = new AccountAuthClient(activity, AccountAuthClient.ACCOUNT_TYPE);
        client.setListener(new AuthClient.Listener() {
            @Override
            public void onAccountCreated(String accountName, String accountType) {
                answers.add("created " + accountName);
            }

            @Override
            public void onError(String message) {
                answers.add("error " + message);
            }

            @Override
            public void onAuthCancelled() {
                answers.add("cancelled");
            }

            @Override
            public void onNoAccountFound() {
                answers.add("none");
            }

            @Override
            public void onFoundGuestUserAccount(long userId, String authToken, boolean registered) {
                lastToken = authToken;
                answers.add("guest " + userId + " " + registered);
            }

            @Override
            public void onFoundRegisteredUserAccount(long userId, String authToken, boolean registered) {
                lastToken = authToken;
                answers.add("registered " + userId + " " + registered);
            }
        });
    }

    @Test
    public void noAccountThenNewGuestIsCreatedAndFound() throws Exception {
        // With no account stored, "none" arrives synchronously: the assertion runs without
        // waiting.
        client.checkAccounts(false, null);
        assertEquals("none", answers.get(0));

        // Creation goes through the stub asynchronously; its answer is "created " followed by the
        // account name, so the prefix is cut off to get the name.
        client.createAnonymousAccount();
        StubServerRule.waitFor(() -> answers.size() == 2);
        String name = answers.get(1).substring("created ".length());
        Account account = AccountManager.get(activity).getAccountsByType(AccountAuthClient.ACCOUNT_TYPE)[0];
        assertEquals(name, account.name);

        // Checking by name finds the new guest; the reported registered flag is false, and the
        // stub holds the user as a guest with the token mapped to its id.
        client.checkAccounts(false, name);
        long userId = Long.parseLong(AccountManager.get(activity).getUserData(account, AccountAuthClient.KEY_USER_ID));
        assertEquals("guest " + userId + " false", answers.get(2));
        assertTrue(stub.server.store.users.get(userId).getBoolean("guest"));
        assertEquals(Long.valueOf(userId), stub.server.store.tokens.get(lastToken));
    }

    @Test
    public void invalidatedGuestTokenIsReplacedBySigningTheGuestInAgain() throws Exception {
        client.createAnonymousAccount();
        StubServerRule.waitFor(() -> answers.size() == 1);
        // This check reports the original guest token, which is kept so the new one can be
        // compared against it.
        client.checkAccounts(false, null);
        String oldToken = lastToken;

        // After the token is invalidated, the next check signs the guest in again. It reports a
        // different token that the stub knows, as the third answer.
        client.invalidateAuthToken(oldToken);
        client.checkAccounts(false, null);
        StubServerRule.waitFor(() -> answers.size() == 3);

        assertTrue(answers.get(2).startsWith("guest "));
        assertNotNull(lastToken);
        assertNotEquals(oldToken, lastToken);
        assertNotNull(stub.server.store.userForToken(lastToken));
    }

    @Test
    public void registeredAccountWithoutTokenSignsInWithItsPasswordOrAsksToSignIn() throws Exception {
        AccountManager manager = AccountManager.get(activity);
        // A registered account is added with a password and user data: user id "1" and guest
        // "false".
        Account account = new Account("student@example.com", AccountAuthClient.ACCOUNT_TYPE);
        android.os.Bundle data = new android.os.Bundle();
        data.putString(AccountAuthClient.KEY_USER_ID, "1");
        data.putString(AccountAuthClient.KEY_GUEST, "false");
        manager.addAccountExplicitly(account, "studypass1", data);

        // No auth token is stored, so the client signs in with the saved password; it answers
        // "registered 1 true" and the stub maps the new token to user 1.
        client.checkAccounts(false, "student@example.com");
        StubServerRule.waitFor(() -> answers.size() == 1);
        assertEquals("registered 1 true", answers.get(0));
        assertEquals(Long.valueOf(1), stub.server.store.tokens.get(lastToken));

        // With the password cleared and the token invalidated, there is no way to sign in, so the
        // client reports an error asking to sign in again, synchronously.
        manager.setPassword(account, null);
        manager.invalidateAuthToken(AccountAuthClient.ACCOUNT_TYPE, lastToken);
        client.checkAccounts(false, null);
        assertEquals("error " + activity.getString(com.obvono.learningtools.mcat.R.string.error_account_sign_in_again),
                answers.get(1));
    }

    @Test
    public void authFormOpensInItsModeAndAnswersCancelledWhenLeft() {
        // The form intent carries the mode as the enum's name and the user id as a long extra.
        client.showAuthForm(42L, VtAccountAuthenticatorActivity.Mode.REGISTER, true, "blurb");

        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(VtAccountAuthenticatorActivity.ACTION_AUTHENTICATE, form.getAction());
        assertEquals("REGISTER", form.getStringExtra(VtAccountAuthenticatorActivity.EXTRA_MODE));
        assertEquals(42L, form.getLongExtra(VtAccountAuthenticatorActivity.EXTRA_USER_ID, 0));

        org.robolectric.android.controller.ActivityController<VtAccountAuthenticatorActivity> screen =
                Robolectric.buildActivity(VtAccountAuthenticatorActivity.class, form).setup();
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("cancelled", answers.get(0));
    }
}
