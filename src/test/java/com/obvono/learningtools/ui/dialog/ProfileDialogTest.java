/*
 * Tests ProfileDialog, which edits first name, last name, email and password and reports a result
 * code plus extras. It reports to its host activity through ProfileResultListener, or, when a
 * target fragment is set, through that fragment's onActivityResult. The codes are 1 for refresh, 2
 * for signing in as another user, 3 for save, and RESULT_CANCELED with no extras for cancel. When
 * fields are invalid, an alert lists every error and nothing is reported.
 */
package com.obvono.learningtools.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.obvono.learningtools.mcat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileDialogTest {
    /** Stands for the drawer screen, which hosts the dialog and takes its results. */
    public static class Host extends AppCompatActivity implements ProfileDialog.ProfileResultListener {
        /**
         * An Integer rather than an int, so that null shows no result was ever reported.
         */
        Integer result;
        Bundle extras;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The app theme is set before super.onCreate so the appcompat dialog views can resolve
            // their theme attributes.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onProfileResult(int resultCode, Bundle extras) {
            this.result = resultCode;
            this.extras = extras;
        }
    }

    /**
     * Used only when the dialog has a target fragment; records the code and Intent it receives.
     */
    public static class TargetFragment extends Fragment {
        int result;
        Intent data;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.result = resultCode;
            this.data = data;
        }
    }

    /**
     * Every open() call replaces the host with a new activity, so each click in the codes test is
     * checked on a fresh host.
     */
    private Host host;

    /** Opens the dialog as the drawer does for a registered user (tag "profile"). */
    private ProfileDialog open(String first, String last, String email) {
        host = Robolectric.buildActivity(Host.class).setup().get();
        ProfileDialog dialog = new ProfileDialog();
        Bundle args = new Bundle();
        args.putString("firstName", first);
        args.putString("lastName", last);
        args.putString("email", email);
        dialog.setArguments(args);
        // The dialog is shown under the "profile" tag, and idling commits the transaction so
        // getDialog() returns a shown dialog.
        dialog.show(host.getSupportFragmentManager(), "profile");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Idling after the click runs any work the handler posted.
     */
    private static void click(ProfileDialog dialog, int id) {
        dialog.getDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savingValidFieldsHandsThemToTheHost() {
        ProfileDialog dialog = open("Sam", "Student", "student@example.com");
        assertEquals("Sam", dialog.firstName.getText().toString());
        assertEquals("student@example.com", dialog.email.getText().toString());

        // The surrounding spaces must be trimmed, so " Scholar " is handed over as "Scholar".
        dialog.lastName.setText(" Scholar ");
        dialog.password.setText("newpass123");
        click(dialog, R.id.button_save);

        // Save reports code 3 and removes the dialog.
        assertEquals(Integer.valueOf(3), host.result);
        assertEquals("Sam", host.extras.getString("firstName"));
        assertEquals("Scholar", host.extras.getString("lastName"));
        assertEquals("student@example.com", host.extras.getString("email"));
        assertEquals("newpass123", host.extras.getString("password"));
        assertNull(host.getSupportFragmentManager().findFragmentByTag("profile"));
    }

    @Test
    public void anEmptyPasswordKeepsTheOldOne() {
        ProfileDialog dialog = open("Sam", "Student", "student@example.com");
        // When nothing is typed into the password field, the extra is the empty string rather than
        // absent.
        click(dialog, R.id.button_save);

        assertEquals(Integer.valueOf(3), host.result);
        assertEquals("", host.extras.getString("password"));
    }

    @Test
    public void invalidFieldsAreListedAndFocusGoesToTheLastOne() {
        // An empty first name, a malformed email and a five-character password each give one
        // error, listed in field order and each followed by a newline. The minimum length of 8 is
        // formatted into the password message.
        ProfileDialog dialog = open("", "Student", "not-an-address");
        dialog.password.setText("short");
        click(dialog, R.id.button_save);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        String text = ((TextView) alert.findViewById(R.id.wrap_text)).getText().toString();
        assertEquals(host.getString(R.string.profile_error_first_name_required) + "\n"
                + host.getString(R.string.profile_error_email_not_valid) + "\n"
                + host.getString(R.string.password_length_invalid, 8) + "\n", text);
        assertNull(host.result);

        // After the alert's positive button, focus is on the email field.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.email.hasFocus());
    }

    @Test
    public void refreshSignInOtherAndCancelReportTheirCodes() {
        click(open("Sam", "Student", "student@example.com"), R.id.button_refresh_data);
        assertEquals(Integer.valueOf(1), host.result);

        click(open("Sam", "Student", "student@example.com"), R.id.button_sign_in_other);
        assertEquals(Integer.valueOf(2), host.result);

        click(open("Sam", "Student", "student@example.com"), R.id.button_cancel);
        assertEquals(Integer.valueOf(Activity.RESULT_CANCELED), host.result);
        // Cancel hands the host no extras.
        assertNull(host.extras);
    }

    @Test
    public void aTargetFragmentReceivesTheSavedFields() {
        // A plain AppCompatActivity does not implement the listener, so the result can only reach
        // the target fragment set below with request code 7.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        TargetFragment target = new TargetFragment();
        activity.getSupportFragmentManager().beginTransaction().add(target, "target").commitNow();
        ProfileDialog dialog = new ProfileDialog();
        Bundle args = new Bundle();
        args.putString("firstName", "Sam");
        args.putString("lastName", "Student");
        args.putString("email", "student@example.com");
        dialog.setArguments(args);
        dialog.setTargetFragment(target, 7);
        dialog.show(activity.getSupportFragmentManager(), "profile");
        shadowOf(Looper.getMainLooper()).idle();

        click(dialog, R.id.button_save);

        // The target receives code 3, and the saved fields arrive as string extras of the Intent.
        assertEquals(3, target.result);
        assertEquals("Student", target.data.getStringExtra("lastName"));
    }
}
