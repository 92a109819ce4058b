package com.obvono.learningtools.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obvono.learningtools.StubServerRule;
import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.activity.CreateAccountActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AccountUser;
import unnamed.AppConfig;
import unnamed.SessionHolder;

@RunWith(RobolectricTestRunner.class)
public class SendFeedbackDialogTest {
    /**
     * The rule gives each test a stub server, and assertions read its store back: the feedback
     * array here, and the users and tokens elsewhere.
     */
    @Rule public StubServerRule stub = new StubServerRule();

    private FragmentActivity activity;

    @Before
    public void setUp() {
        // These holders are static, so they outlive each Robolectric activity; clearing them keeps
        // a previous test's sign-in from leaking into the next one.
        SessionHolder.setSession(null);
        SessionHolder.setCurrentUser(null);
        AppConfig.setAuthToken(null, false);
    }

    private void startScreen() {
        // setup() takes the activity through create, start and resume, so its options menu and
        // fragment manager are usable straight away.
        activity = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
    }

    /** Opens About from the menu, then the given link of it. */
    private SendFeedbackDialog openFeedbackFromAbout(int linkId) {
        // The About and feedback dialogs are looked up by the fragment tags "about" and
        // "feedback", so these tags must match the ones the activity uses when it shows them.
        shadowOf(activity).clickMenuItem(R.id.action_about);
        // Idling the main looper runs the posted fragment transaction, so the About fragment
        // exists before findFragmentByTag looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        AboutDialog about = (AboutDialog) activity.getSupportFragmentManager().findFragmentByTag("about");
        // The link id chooses the feedback mode: contact_us gives a subject spinner, and
        // report_copyright gives a fixed subject.
        about.getDialog().findViewById(linkId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (SendFeedbackDialog) activity.getSupportFragmentManager().findFragmentByTag("feedback");
    }

    /**
     * Reads only the newest AlertDialog, so after several sends it shows the last validation
     * message, taken from its wrap_text view.
     */
    private String alertText() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        return ((TextView) alert.findViewById(R.id.wrap_text)).getText().toString();
    }

    @Test
    public void contactUsLoadsSubjectsAndTheSentFeedbackIsStored() throws Exception {
        stub.signInGuest();
        startScreen();
        SendFeedbackDialog feedback = openFeedbackFromAbout(R.id.contact_us);

        // A guest has no stored address, so the From field starts empty.
        assertEquals("", feedback.fromText.getText().toString());
        // The send button becomes enabled once the subject request has finished, so the test waits
        // for that before touching the spinner.
        StubServerRule.waitFor(() -> feedback.sendButton.isEnabled());
        Spinner spinner = feedback.subjectSpinner;
        // The stub serves four subjects with Biology first; selecting position 2 picks "Organic
        // Chemistry", as the stored entry confirms below.
        assertEquals(4, spinner.getAdapter().getCount());
        assertEquals("Biology", spinner.getAdapter().getItem(0));
        spinner.setSelection(2);

        feedback.fromText.setText("guest@example.com");
        // The surrounding spaces are removed before sending, which is why the stored message has
        // none.
        feedback.messageText.setText("  The timer stops early.  ");
        feedback.sendButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The send is answered asynchronously, so the test waits until exactly one entry has
        // reached the store.
        StubServerRule.waitFor(() -> stub.server.store.feedback.length() == 1);
        JSONObject stored = stub.server.store.feedback.getJSONObject(0);
        assertEquals("Organic Chemistry", stored.getString("subject"));
        assertEquals("The timer stops early.", stored.getString("message"));
        assertEquals("guest@example.com", stored.getString("from"));
        // A successful send dismisses the dialog, so its fragment is gone.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("feedback") == null);
    }

    @Test
    public void missingOrInvalidFieldsAreListedAndNothingIsSent() throws Exception {
        stub.signInGuest();
        startScreen();
        SendFeedbackDialog feedback = openFeedbackFromAbout(R.id.contact_us);
        StubServerRule.waitFor(() -> feedback.sendButton.isEnabled());

        // With both fields empty, both errors are listed, the email error first, joined by a
        // newline.
        feedback.sendButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.feedback_missing_email) + "\n"
                + activity.getString(R.string.feedback_missing_message), alertText());

        // A malformed address with a message present leaves only the email error.
        feedback.fromText.setText("not an address");
        feedback.messageText.setText("Hello");
        feedback.sendButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.feedback_missing_email), alertText());

        // The sleep gives any stray request time to reach the stub before the test checks that
        // nothing was stored and the dialog is still open.
        Thread.sleep(200);
        assertEquals(0, stub.server.store.feedback.length());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("feedback"));
    }

    @Test
    public void subjectsThatFailToLoadLeaveTheGeneralSubject() throws Exception {
        // No guest is signed in here, so the subject request fails. The button is still enabled,
        // and the spinner keeps only the general-feedback entry.
        startScreen();
        SendFeedbackDialog feedback = openFeedbackFromAbout(R.id.contact_us);

        StubServerRule.waitFor(() -> feedback.sendButton.isEnabled());
        assertEquals(1, feedback.subjectSpinner.getAdapter().getCount());
        assertEquals(activity.getString(R.string.subject_general_feedback),
                feedback.subjectSpinner.getAdapter().getItem(0));
    }

    @Test
    public void copyrightReportHasItsFixedSubjectAndTheUsersAddress() throws Exception {
        // Signs a registered user in directly against the stub. It then stores the id, token and
        // registered flag in preferences and sets the current user, all before the screen is
        // built.
        JSONObject session = stub.post("accounts/signin",
                new JSONObject().put("email", "student@example.com").put("password", "studypass1"));
        AccountUser user = AccountUser.fromJson(session.getJSONObject("user"));
        AppConfig.instance.getPreferences().setUserId(user.getId());
        AppConfig.instance.getPreferences().setAuthToken(session.getString("token"));
        AppConfig.instance.getPreferences().setRegistered(true);
        SessionHolder.setCurrentUser(user);
        startScreen();
        SendFeedbackDialog feedback = openFeedbackFromAbout(R.id.report_copyright);

        assertEquals(View.VISIBLE, feedback.subjectText.getVisibility());
        assertEquals(View.GONE, feedback.subjectSpinner.getVisibility());
        assertEquals(activity.getString(R.string.subject_copyright_issue), feedback.subjectText.getText().toString());
        assertEquals("student@example.com", feedback.fromText.getText().toString());
        assertTrue(feedback.sendButton.isEnabled());

        feedback.messageText.setText("A page copies my text.");
        feedback.sendButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StubServerRule.waitFor(() -> stub.server.store.feedback.length() == 1);
        assertEquals(activity.getString(R.string.subject_copyright_issue),
                stub.server.store.feedback.getJSONObject(0).getString("subject"));
        // The stored entry carries the signed-in user's id, which is 1 for this stub account.
        assertEquals(1L, stub.server.store.feedback.getJSONObject(0).getLong("userId"));
    }
}
