/*
 * Shows a debug log in a scrollable text view with each line coloured by its level prefix, and
 * lets the user email the result. Loading is posted 200 ms after the layout is set: loadLog shows
 * a progress indicator and starts a LogLoadTask, which reports back through onLogLoaded. That
 * callback builds the coloured text, appends a footer of device info, app version and timestamp,
 * and posts scrollToBottom. scrollToBottom moves to the end and hides the progress indicator.
 */
package com.obvono.learningtools.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.obvono.learningtools.mcat.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.AnalyticsKeys;
import unnamed.DeviceInfo;
import unnamed.LogLoadTask;
import unnamed.SessionHolder;

public class DebugLogViewerActivity extends VTActivity implements LogLoadTask.LogLoadListener {
    /**
     * Maps two-character prefixes to text colours. It is shared by every instance and filled once
     * in the static block.
     */
    public static Map<String, Integer> logLevelColors;
    public static int defaultLogColor = Color.BLACK;
    public TextView logText;

    static {
        logLevelColors = new HashMap<>();
        logLevelColors.put("D/", Color.BLUE);
        logLevelColors.put("I/", defaultLogColor);
        logLevelColors.put("W/", Color.argb(255, 255, 140, 0));
        logLevelColors.put("E/", Color.RED);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setScreen(AnalyticsKeys.Screen.Debug);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_log);

        if (SessionHolder.getSession() == null) {
            finish();
        }
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        logText = findViewById(R.id.selection_text);
        logText.setMovementMethod(new ScrollingMovementMethod());
        // The Handler is bound to the looper of the thread running onCreate, and loading starts
        // 200 ms after this call.
        new Handler().postDelayed(this::loadLog, 200);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_log_viewer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_email) {
            // SENDTO with a mailto URI limits the chooser to apps that handle mail. The body is
            // the text view's whole content, footer included.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "debug-logs@app.example", null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.debug_email_subject));
            emailIntent.putExtra(Intent.EXTRA_TEXT, logText.getText());
            startActivity(Intent.createChooser(emailIntent, getString(R.string.debug_email_message)));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void scrollToBottom() {
        if (logText != null && logText.getLayout() != null) {
            // getLineTop(lineCount) is the bottom edge of the last line, so the offset is how far
            // the text overruns the view. For example, text 3000 px tall in an 800 px view scrolls
            // to 2200, while text shorter than the view gives a negative offset and stays at 0.
            int offset = logText.getLayout().getLineTop(logText.getLineCount()) - logText.getHeight();
            logText.scrollTo(0, offset <= 0 ? 0 : offset);
        }
        // Runs even when there is no layout yet, so the progress indicator started in loadLog is
        // dismissed either way.
        hideProgress();
    }

    private void loadLog() {
        showProgressDialog(R.string.progress_loading, 500);
        new LogLoadTask(this).execute();
    }

    @Override
    public void onLogLoaded(String log) {
        if (log == null) {
            logText.setText(getString(R.string.debug_no_log_data));
        } else {
            SpannableStringBuilder logStream = new SpannableStringBuilder();
            // split drops trailing empty strings, so a final newline in the log adds no extra
            // blank line.
            String[] logLines = log.split("\n");
            for (String line: logLines) {
                // len marks where this line starts. The span then runs from there to the end,
                // newline included, so each line gets exactly one colour span.
                int len = logStream.length();
                logStream.append(line).append('\n');
                logStream.setSpan(
                    colorFor(line),
                    len,
                    logStream.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                );
            }
            logText.setText(logStream);
        }
        // The footer follows the coloured text, or the placeholder when log is null. It lies
        // outside every span because each span excludes its end.
        StringBuilder footer = new StringBuilder("\n");
        Map<String, String> info = DeviceInfo.getDeviceInfo(this);
        footer
            .append(info.get("Manufacturer"))
            .append(" ")
            .append(info.get("Model"))
            .append(" ")
            .append(info.get("Release"))
            .append("  ")
            .append(info.get("Resolution"))
            .append("\n")
        ;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionCode = packageInfo.versionCode;
            footer.append(packageInfo.versionName).append('(').append(versionCode).append(')');
        } catch (PackageManager.NameNotFoundException e) {
            // Ignore this, we just won't report.
        }
        // The pattern gives local time followed by a numeric zone offset such as +0100.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        footer.append('\n').append(dateFormat.format(Calendar.getInstance().getTime())).append("\n\n");
        logText.append(footer.toString());
        // Posted so the scroll runs after the new text has been laid out; until then getLayout may
        // not reflect it.
        logText.post(this::scrollToBottom);
    }

    /**
     * Returns a new ForegroundColorSpan on each call, because one span object cannot mark several
     * ranges. Map order does not matter, since the four keys are distinct two-character prefixes
     * and at most one can match. Lines with no known prefix get the default colour, which is also
     * the colour for I/ lines.
     */
    public final Object colorFor(String line) {
        for (Map.Entry<String, Integer> entry: logLevelColors.entrySet()) {
            if (line.startsWith(entry.getKey())) {
                return new ForegroundColorSpan(entry.getValue());
            }
        }
        return new ForegroundColorSpan(defaultLogColor);
    }
}
