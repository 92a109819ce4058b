/*
 * Drives the sign-in and registration form with Robolectric against the stub server rule, then
 * checks what ends up in AccountManager and in the stub's user store. Each test opens the form
 * with the extras a real caller sends, types into fields by view id and clicks a button. It then
 * waits either for the activity to finish (success) or for an alert (failure). Validation failures
 * are read back from the latest alert dialog, whose lines are joined in field order, and must
 * leave the store with a single user.
 */
package com.obvono.learningtools.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obvono.common.ui.activity.VtAccountAuthenticatorActivity;
import com.obvono.learningtools.StubServerRule;
import com.obvono.learningtools.mcat.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AccountAuthClient;
import unnamed.AccountUser;

@RunWith(RobolectricTestRunner.class)
public class OnboardActivityTest {
    /**
     * JUnit builds a new rule for each test method, so the users and accounts made in one test
     * start from a fresh stub.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    /** The form as AuthClient.showAuthForm opens it. */
    private OnboardActivity open(VtAccountAuthenticatorActivity.Mode mode, long userId) {
        // Mode goes in by its enum name. The tests pass 0 as the user id when there is no guest to
        // upgrade and a guest's id when there is one; guests are allowed either way.
        Intent intent = new Intent(VtAccountAuthenticatorActivity.ACTION_AUTHENTICATE)
                .setClass(org.robolectric.RuntimeEnvironment.getApplication(), OnboardActivity.class)
                .putExtra(VtAccountAuthenticatorActivity.EXTRA_MODE, mode.name())
                .putExtra(VtAccountAuthenticatorActivity.EXTRA_USER_ID, userId)
                .putExtra(VtAccountAuthenticatorActivity.EXTRA_ALLOW_GUEST, true);
        // setup() takes the activity through create, start and resume. Idling the main looper
        // afterwards runs anything those callbacks posted, so the form is settled before any
        // typing.
        OnboardActivity form = Robolectric.buildActivity(OnboardActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return form;
    }

    /**
     * Writes the field's text directly, with no key events; the cast needs the id to name a
     * TextView or a subclass such as EditText.
     */
    private static void type(OnboardActivity form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    /**
     * Idling after the click runs the work the click posted to the main thread, such as a
     * validation alert, before the test checks anything.
     */
    private static void click(OnboardActivity form, int id) {
        form.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the body of the most recent alert. The form's own layout puts its text in wrap_text;
     * without that view it falls back to the dialog's plain message. With no alert shown at all,
     * getLatestAlertDialog gives null and this throws.
     */
    private static String dialogText() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        TextView wrap = alert.findViewById(R.id.wrap_text);
        return wrap != null ? wrap.getText().toString() : shadowOf(alert).getMessage().toString();
    }

    /**
     * Fails unless exactly one account of the app's type exists, so a duplicate stored on success
     * would be caught here.
     */
    private static Account onlyAccount(OnboardActivity form) {
        Account[] accounts = AccountManager.get(form).getAccountsByType(AccountAuthClient.ACCOUNT_TYPE);
        assertEquals(1, accounts.length);
        return accounts[0];
    }

    @Test
    public void signInWithTheRightPasswordStoresTheAccount() throws Exception {
        OnboardActivity form = open(VtAccountAuthenticatorActivity.Mode.SIGNIN, 0);
        type(form, R.id.email, "student@example.com");
        type(form, R.id.password, "studypass1");
        click(form, R.id.sign_in_button);
        // Success is seen as the activity finishing; waitFor keeps checking until it does.
        StubServerRule.waitFor(form::isFinishing);

        Account account = onlyAccount(form);
        assertEquals("student@example.com", account.name);
        // The user id is kept as account user data in string form; the stub's existing student is
        // expected to have id 1.
        assertEquals("1", AccountManager.get(form).getUserData(account, "user_id"));
    }

    @Test
    public void signInWithAWrongPasswordShowsTheError() throws Exception {
        OnboardActivity form = open(VtAccountAuthenticatorActivity.Mode.SIGNIN, 0);
        type(form, R.id.email, "student@example.com");
        type(form, R.id.password, "wrongpass1");
        click(form, R.id.sign_in_button);
        // A rejected password must raise an alert instead of finishing.
        StubServerRule.waitForAlert();

        assertTrue(dialogText().contains("Wrong e-mail address or password"));
        assertFalse(form.isFinishing());
        // The failed sign-in must add no account of the app's type.
        assertEquals(0, AccountManager.get(form).getAccountsByType(AccountAuthClient.ACCOUNT_TYPE).length);
    }

    /**
     * Fills every register field with valid values, ticks the terms box and submits; only the
     * e-mail varies, so callers can look the user up afterwards.
     */
    private static void fillRegister(OnboardActivity form, String email) {
        type(form, R.id.first_name, "Ada");
        type(form, R.id.last_name, "Lovelace");
        type(form, R.id.email, email);
        type(form, R.id.password, "engine123");
        ((CheckBox) form.findViewById(R.id.terms_agree)).setChecked(true);
        click(form, R.id.register_button);
    }

    @Test
    public void registerCreatesANewAccount() throws Exception {
        OnboardActivity form = open(VtAccountAuthenticatorActivity.Mode.REGISTER, 0);
        fillRegister(form, "ada@example.com");
        StubServerRule.waitFor(form::isFinishing);

        assertEquals("ada@example.com", onlyAccount(form).name);
        // Checks the server side as well: the new user is not a guest and holds the typed
        // password.
        JSONObject user = stub.server.store.findUserByEmail("ada@example.com");
        assertFalse(user.getBoolean("guest"));
        assertEquals("engine123", user.getString("password"));
    }

    @Test
    public void upgradeKeepsTheGuestsId() throws Exception {
        // A guest already on the server, whose id goes into the intent so that registering
        // converts that user.
        AccountUser guest = stub.signInGuest();
        OnboardActivity form = open(VtAccountAuthenticatorActivity.Mode.REGISTER, guest.getId());
        fillRegister(form, "ada@example.com");
        StubServerRule.waitFor(form::isFinishing);

        Account account = onlyAccount(form);
        assertEquals("ada@example.com", account.name);
        // The account keeps the guest's id, the guest record loses its guest flag, and the new
        // e-mail resolves to the same id, so no second user was made.
        assertEquals(String.valueOf(guest.getId()), AccountManager.get(form).getUserData(account, "user_id"));
        assertFalse(stub.server.store.users.get(guest.getId()).getBoolean("guest"));
        assertEquals(guest.getId(), stub.server.store.findUserByEmail("ada@example.com").getLong("id"));
    }

    /** The keyboard's Next action comes without a key event. */
    @Test
    public void theKeyboardsNextOnThePasswordSubmitsEitherForm() {
        // With every field empty, Next on the password must run the same checks as the button. The
        // first line of the alert is therefore the first missing field: the e-mail on sign-in, the
        // first name on register.
        OnboardActivity signIn = open(VtAccountAuthenticatorActivity.Mode.SIGNIN, 0);
        ((TextView) signIn.findViewById(R.id.password)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogText().startsWith(signIn.getString(R.string.required_email)));

        OnboardActivity register = open(VtAccountAuthenticatorActivity.Mode.REGISTER, 0);
        ((TextView) register.findViewById(R.id.password)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogText().startsWith(register.getString(R.string.required_first_name)));
    }

    @Test
    public void theFormsListEveryValidationMessageAndSendNothing() {
        OnboardActivity signIn = open(VtAccountAuthenticatorActivity.Mode.SIGNIN, 0);
        click(signIn, R.id.sign_in_button);
        // On an empty sign-in form all three rules fail at once, joined by newlines; the length
        // message is formatted with 8.
        assertEquals(String.join("\n", signIn.getString(R.string.required_email),
                signIn.getString(R.string.required_password),
                signIn.getString(R.string.password_length_invalid, 8)), dialogText());

        // A malformed e-mail and a five-letter password: both names missing, the e-mail invalid
        // rather than required, the password too short and the terms unticked, in that order.
        OnboardActivity register = open(VtAccountAuthenticatorActivity.Mode.REGISTER, 0);
        type(register, R.id.email, "not-an-address");
        type(register, R.id.password, "short");
        click(register, R.id.register_button);
        assertEquals(String.join("\n", register.getString(R.string.required_first_name),
                register.getString(R.string.required_last_name), register.getString(R.string.invalid_email),
                register.getString(R.string.password_length_invalid, 8),
                register.getString(R.string.agree_terms_required)), dialogText());

        // Neither form finishes, and the store still holds its one starting user, so nothing
        // reached the server.
        assertFalse(signIn.isFinishing() || register.isFinishing());
        assertEquals(1, stub.server.store.users.size());
    }
}
