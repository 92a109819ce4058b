/*
 * Tests the debug screen against the local server started by the rule for each test. After a guest
 * sign-in, the tests check that the reset buttons clear their preferences, that the unauthorized
 * switch makes the next sync report an unauthorized error, and that the screenshot sync stores a
 * subject and problem. They also check that the screenshot buttons open the practice test and test
 * list screens with those ids.
 */
package com.obvono.learningtools.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.StubServerRule;
import com.obvono.learningtools.mcat.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AccountUser;
import unnamed.ApiSettings;
import unnamed.AppConfig;
import unnamed.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    @After
    public void switchOff() {
        // raiseUnauthorized is static and persists between tests, so it is switched off after each
        // one.
        ApiSettings.raiseUnauthorized = false;
    }

    private static DebugActivity start() {
        return Robolectric.buildActivity(DebugActivity.class).setup().get();
    }

    private static void click(DebugActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles the main looper so each click's work has finished before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog the screen shows once a sync has answered. */
    private static String awaitMessage() throws InterruptedException {
        // Waits until a non-progress alert is showing, since a progress dialog is displayed while
        // the sync runs.
        StubServerRule.waitFor(() -> {
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            return alert != null && !(alert instanceof ProgressDialog) && alert.isShowing();
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void resetsClearTheirPreferences() throws Exception {
        AccountUser user = stub.signInGuest();
        AppPreferences preferences = AppConfig.instance.getPreferences();
        preferences.setQotdPromptShown(true);
        preferences.setLastSubjectId(3);
        // Rate-us state is kept under keys ending in the user's id, so it is set for the signed-in
        // guest.
        preferences.setRateUsOptedOut(user.getId(), true);
        preferences.setRateUsLaunchCount(user.getId(), 7);
        // The rating lives in a separate preferences file from AppPreferences.
        SharedPreferences rating = LearningToolsApplication.getApplicationInstance()
                .getSharedPreferences("LAPPUserPrefs", Context.MODE_PRIVATE);
        rating.edit().putInt("UserRating", 5).commit();
        DebugActivity activity = start();

        click(activity, R.id.reset_has_shown_qotd_prompt);
        click(activity, R.id.reset_last_problem_subject);
        click(activity, R.id.btn_clear_rate_us_state);
        click(activity, R.id.reset_rated);

        assertFalse(preferences.isQotdPromptShown());
        assertEquals(0, preferences.getLastSubjectId());
        // The default read is true, so false means the opted-out flag was cleared. The launch
        // count's default is -1, so 0 means it was written back as 0, not removed.
        assertFalse(preferences.preferences.getBoolean("rate_us_opted_out_" + user.getId(), true));
        assertEquals(0, preferences.preferences.getInt("rate_us_launch_count_" + user.getId(), -1));
        // The rating key must be removed outright, not merely set to zero.
        assertFalse(rating.contains("UserRating"));
    }

    @Test
    public void theUnauthorizedSwitchMakesTheNextRequestAnswerUnauthorized() throws Exception {
        stub.signInGuest();
        DebugActivity activity = start();
        Button raise = activity.findViewById(R.id.raise_unauth);
        // The button's label fills the format with debug_no before the click and with debug_yes
        // after it.
        assertEquals(activity.getString(R.string.debug_button_raise_unauth, activity.getString(R.string.debug_no)),
                raise.getText().toString());

        click(activity, R.id.raise_unauth);
        assertEquals(activity.getString(R.string.debug_button_raise_unauth, activity.getString(R.string.debug_yes)),
                raise.getText().toString());
        click(activity, R.id.screenshot_sync_data);

        // The sync's first request fails as unauthorized, and the message names the subject sync
        // as the step where it failed.
        assertEquals("Unauthorized [during subject sync]", awaitMessage());
    }

    @Test
    public void theScreenshotSyncPicksTheSubjectAndTestTheScreenshotButtonsOpen() throws Exception {
        stub.signInGuest();
        DebugActivity activity = start();

        click(activity, R.id.screenshot_sync_data);

        assertEquals("screenshot data sync successful", awaitMessage());
        AppPreferences preferences = AppConfig.instance.getPreferences();
        // The server's data yields subject 1 and problem 101, and the sync stores both in
        // preferences.
        assertEquals(1, preferences.getScreenshotSubjectId());
        assertEquals(101, preferences.getScreenshotProblemId());

        click(activity, R.id.screenshot_practice_test);
        Intent test = shadowOf(activity).getNextStartedActivity();
        assertEquals(PracticeTestActivity.class.getName(), test.getComponent().getClassName());
        // The practice test intent carries the stored problem id and the problem's name from the
        // synced data.
        assertEquals(101, test.getLongExtra("problemId", -1));
        assertEquals("Cell Biology", test.getStringExtra("problemName"));

        click(activity, R.id.screenshot_practice_test_list);
        // The list button passes the stored subject id.
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getLongExtra("problemSubjectId", -1));
    }
}
