/*
 * The run loop makes 200 passes. Each pass advances the main looper's clock by 50 ms and sleeps 20
 * ms of real time, so the whole run covers 10 s of looper time. After each pass it starts the
 * newest activity the current one launched. It prints a description of the screen only when the
 * description has changed since the last print.
 */
package com.obvono.learningtools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

/**
 * The app's host for the README's start command: starts the server stand-in, then the launcher
 * intent's activity under Robolectric, runs the main looper, follows the activities the app
 * starts, and prints the screen that is showing with its visible text.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void run() throws Exception {
        StubServer server = new StubServer(Paths.get("stubs", "data")).registerAll();
        // The port comes from the stub.port system property and defaults to 8642.
        int port = server.start(Integer.getInteger("stub.port", 8642));
        // The base URL is committed before launch, so the app's first requests already go to the
        // local server.
        android.preference.PreferenceManager.getDefaultSharedPreferences(LearningToolsApplication.instance)
                .edit().putString("api_base_url", "http://127.0.0.1:" + port + "/").commit();
        Intent intent = LearningToolsApplication.instance.getPackageManager()
                .getLaunchIntentForPackage(LearningToolsApplication.instance.getPackageName());
        Activity activity = start(intent);
        String shown = "";
        for (int step = 0; step < 200; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Real sleep lets the server's and the worker threads' answers reach the looper
            // between passes.
            Thread.sleep(20);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Implicit intents are resolved through the package manager; one that resolves to
            // nothing is not followed.
            if (next != null && next.getComponent() == null) {
                next.setComponent(next.resolveActivity(activity.getPackageManager()));
            }
            if (next != null && next.getComponent() != null) {
                // The earlier activity is not finished or destroyed; only the new one is described
                // from here on.
                activity = start(next);
            }
            String screen = describe(activity);
            if (!screen.equals(shown)) {
                System.out.println(screen);
                shown = screen;
            }
        }
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // Loads the activity class by the component's name, so the intent must already carry a
        // component.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String describe(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        // Only the most recent dialog is checked, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.add("| dialog:");
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return "== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : "")
                + "\n" + String.join("\n", texts);
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not visible hides its whole subtree from the description.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews with empty text are skipped, so blank labels add no lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
