package unnamed;

import android.util.Log;

import com.obvono.learningtools.LearningToolsApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * The app's log: the platform log, and the file that the debug log viewer shows, one line per
 * entry with its level prefix ("D/", "I/", "W/", "E/"). Errors and warnings also go to the
 * error-report service, an outside service: its sender only logs what it would send.
 */
public class ErrorLogger {
    public static final String TAG = "LearningTools";

    public static void d(String format, Object... args) {
        String message = format(format, args);
        Log.d(TAG, message);
        append("D", message);
    }

    public static void log(String format, Object... args) {
        d(format, args);
    }

    public static void logInfo(String format, Object... args) {
        String message = format(format, args);
        Log.i(TAG, message);
        append("I", message);
    }

    public static void e(String format, Object... args) {
        String message = format(format, args);
        Log.e(TAG, message);
        append("E", message);
        report("error", message);
    }

    public static void logError(String format, Object... args) {
        e(format, args);
    }

    public static void w(String format, Object... args) {
        String message = format(format, args);
        Log.w(TAG, message);
        append("W", message);
        report("warning", message);
    }

    public static void logWarning(String format, Object... args) {
        w(format, args);
    }

    public static File logFile() {
        return new File(LearningToolsApplication.getApplicationInstance().getFilesDir(), "app.log");
    }

    private static synchronized void append(String level, String message) {
        if (LearningToolsApplication.getApplicationInstance() == null) {
            return;
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(logFile(), true), StandardCharsets.UTF_8)) {
            out.write(level + "/" + TAG + ": " + message + "\n");
        } catch (IOException e) {
            Log.w(TAG, "Could not write the log file: " + e.getMessage());
        }
    }

    private static void report(String level, String message) {
        Log.i(TAG, "error report (" + level + "): " + message);
    }

    private static String format(String format, Object... args) {
        return args.length == 0 ? format : String.format(format, args);
    }
}
