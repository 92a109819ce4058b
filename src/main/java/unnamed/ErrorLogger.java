package unnamed;

import android.util.Log;

/**
 * The app's log. Errors and warnings also go to the error-report service, an outside service: its
 * sender only logs what it would send.
 */
public class ErrorLogger {
    public static final String TAG = "LearningTools";

    public static void d(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void log(String format, Object... args) {
        d(format, args);
    }

    public static void logInfo(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void e(String format, Object... args) {
        String message = format(format, args);
        Log.e(TAG, message);
        report("error", message);
    }

    public static void logError(String format, Object... args) {
        e(format, args);
    }

    public static void w(String format, Object... args) {
        String message = format(format, args);
        Log.w(TAG, message);
        report("warning", message);
    }

    public static void logWarning(String format, Object... args) {
        w(format, args);
    }

    private static void report(String level, String message) {
        Log.i(TAG, "error report (" + level + "): " + message);
    }

    private static String format(String format, Object... args) {
        return args.length == 0 ? format : String.format(format, args);
    }
}
