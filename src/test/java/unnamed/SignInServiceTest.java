/*
 * Tests SignInService.signIn against the stub server with a recording SignInCallback. Each call is
 * expected to give one success or error answer followed by onFinished, so the tests wait for two
 * answers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obvono.learningtools.StubServerRule;
import com.obvono.learningtools.mcat.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignInServiceTest {
    @Rule public StubServerRule stub = new StubServerRule();

    private final List<Object> answers = new ArrayList<>();
    private final SignInCallback callback = new SignInCallback() {
        @Override
        public void onSuccess(AuthResult result, String email, String password) {
            answers.add(result);
        }

        @Override
        public void onError(int messageRes, String message) {
            answers.add(messageRes + ":" + message);
        }

        @Override
        public void onFinished() {
            answers.add("finished");
        }
    };

    @Test
    public void rightPasswordGivesTheUserAndAWorkingToken() throws Exception {
        new SignInService(new ApiClient()).signIn("student@example.com", "studypass1", callback);
        StubServerRule.waitFor(() -> answers.size() == 2);

        AuthResult result = (AuthResult) answers.get(0);
        // The account with user id 1 signs in. Its returned token must be in the store's token
        // table mapped to that id, which shows the token is live on the server.
        assertEquals(1, result.user.getId());
        assertFalse(result.user.isGuest());
        assertEquals(Long.valueOf(1), stub.server.store.tokens.get(result.token));
        assertEquals("finished", answers.get(1));
    }

    @Test
    public void wrongPasswordGivesTheServersError() throws Exception {
        new SignInService(new ApiClient()).signIn("student@example.com", "wrongpass1", callback);
        StubServerRule.waitFor(() -> answers.size() == 2);

        // A failure is recorded as the sign-in-failed title resource id, a colon and the server's
        // message, and onFinished still follows it.
        assertEquals(R.string.title_sign_in_failed + ":Wrong e-mail address or password", answers.get(0));
        assertEquals("finished", answers.get(1));
    }
}
