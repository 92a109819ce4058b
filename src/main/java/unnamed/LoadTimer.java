package unnamed;

import android.os.Handler;
import android.os.Looper;

/** Starts a load on the main thread and runs a fallback when it takes longer than allowed. */
public class LoadTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable timeout;

    /** Runs start now (on the main thread) and onTimeout after timeoutMillis unless cancelled. */
    public void schedule(Runnable start, long timeoutMillis, Runnable onTimeout) {
        cancel();
        timeout = onTimeout;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run();
        } else {
            handler.post(start);
        }
        handler.postDelayed(onTimeout, timeoutMillis);
    }

    public void cancel() {
        if (timeout != null) {
            handler.removeCallbacks(timeout);
            timeout = null;
        }
    }
}
