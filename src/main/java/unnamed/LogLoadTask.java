package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Reads the app's log ({@link ErrorLogger#logFile()}) off the main thread. */
public class LogLoadTask {
    public interface LogLoadListener {
        /** The log's text, or null when it could not be read. */
        void onLogLoaded(String log);
    }

    private final LogLoadListener listener;

    public LogLoadTask(LogLoadListener listener) {
        this.listener = listener;
    }

    public void execute() {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String log;
            try {
                log = new String(Files.readAllBytes(ErrorLogger.logFile().toPath()), StandardCharsets.UTF_8);
            } catch (IOException | RuntimeException e) {
                log = null;
            }
            String loaded = log;
            main.post(() -> listener.onLogLoaded(loaded));
        }).start();
    }
}
