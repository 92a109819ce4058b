/*
 * Uses the account offer screen as the host of requireConnection. Each offline test clears the
 * active network so the connectivity dialog appears instead of running the action. The dialog's
 * three buttons are then checked: neutral retries, positive opens the device settings, negative
 * exits. A shared counter records whether the action ran.
 */
package com.obvono.learningtools.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.obvono.learningtools.mcat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** Every screen's connectivity gate with Exit, Retry and Settings. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityGateTest {
    private CreateAccountActivity screen;
    private ConnectivityManager connectivity;
    private final AtomicInteger runs = new AtomicInteger();

    @Before
    public void setUp() {
        // Any screen with the gate would serve; this one needs no server.
        screen = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * With no active network, requireConnection must show the connectivity titled dialog and not
     * run the action.
     */
    private AlertDialog offlineGate() {
        shadowOf(connectivity).setActiveNetworkInfo(null);
        screen.requireConnection(runs::incrementAndGet);
        AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(gate.isShowing());
        assertEquals(screen.getString(R.string.title_connectivity), shadowOf(gate).getTitle().toString());
        assertEquals(0, runs.get());
        return gate;
    }

    @Test
    public void onlineTheActionRunsAtOnce() {
        // Robolectric's default network counts as connected, so the action runs immediately.
        screen.requireConnection(runs::incrementAndGet);
        assertEquals(1, runs.get());
    }

    @Test
    public void retryRunsTheActionOnceTheNetworkIsBack() {
        AlertDialog gate = offlineGate();
        // The network is restored before Retry is pressed, so the re-check finds a connection.
        shadowOf(connectivity).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                        android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        android.net.NetworkInfo.State.CONNECTED));

        gate.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Advances the looper clock 600 ms so that any delayed re-check the retry posts also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        assertEquals(1, runs.get());
        assertFalse(gate.isShowing());
    }

    @Test
    public void settingsOpensTheDeviceSettingsAndAsksAgainWhileOffline() {
        AlertDialog gate = offlineGate();

        gate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        // Still offline after returning from settings, so once the clock has advanced the gate
        // appears again as a new dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != gate && again.isShowing());
        assertEquals(0, runs.get());
    }

    @Test
    public void exitFinishesTheApp() {
        AlertDialog gate = offlineGate();

        // The negative button is Exit: the screen finishes and the action never runs.
        gate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        assertEquals(0, runs.get());
    }
}
