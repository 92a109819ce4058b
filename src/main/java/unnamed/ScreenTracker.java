/*
 * Sends one analytics event that names the screen the given activity reports.
 */
package unnamed;

import android.app.Activity;

import com.obvono.learningtools.ui.activity.VTActivity;

/** Reports the screen an activity shows. */
public class ScreenTracker {
    private final AnalyticsTracker tracker;

    public ScreenTracker(AnalyticsTracker tracker) {
        this.tracker = tracker;
    }

    /**
     * The activity must be a VTActivity, or the cast throws ClassCastException.
     */
    public void track(Activity activity) {
        AnalyticsKeys.Screen screen = ((VTActivity) activity).getCurrentScreen();
        tracker.track(new AnalyticsKeys.Builder().screen(screen).build());
    }
}
