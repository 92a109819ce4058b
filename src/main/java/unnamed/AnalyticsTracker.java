package unnamed;

import android.util.Log;

/**
 * Sends events to the analytics service, an outside service: this sender logs what it would
 * send and goes no further.
 */
public class AnalyticsTracker {
    public void track(AnalyticsKeys.Event event) {
        Log.i(ErrorLogger.TAG, "analytics: " + event);
    }

    public void logEvent(AnalyticsKeys.Event event) {
        track(event);
    }
}
