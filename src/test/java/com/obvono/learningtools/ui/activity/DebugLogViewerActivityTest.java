/*
 * Checks that the debug log screen shows a logged error line coloured red by its level, and that
 * its email menu item sends the log as mail. A session is set and an error is logged before the
 * activity is built. The test then waits for the text view to hold the line before reading its
 * spans.
 */
package com.obvono.learningtools.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.obvono.learningtools.StubServerRule;
import com.obvono.learningtools.mcat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import unnamed.ErrorLogger;
import unnamed.Session;
import unnamed.SessionHolder;

@RunWith(RobolectricTestRunner.class)
public class DebugLogViewerActivityTest {
    @Test
    public void showsTheAppsLogColouredByLevelAndMailsIt() throws Exception {
        SessionHolder.setSession(new Session(1));
        ErrorLogger.e("something failed");
        DebugLogViewerActivity activity = Robolectric.buildActivity(DebugLogViewerActivity.class).setup().get();
        TextView log = activity.findViewById(R.id.selection_text);

        // The log text is filled in after setup, so the test waits for the line before casting the
        // text to Spanned and reading its spans.
        StubServerRule.waitFor(() -> log.getText().toString().contains("E/LearningTools: something failed"));
        Spanned text = (Spanned) log.getText();
        int at = text.toString().indexOf("E/LearningTools: something failed");
        // Only the span over the first character of the line is checked, and it must be red for
        // the E level.
        assertEquals(Color.RED, text.getSpans(at, at + 1, ForegroundColorSpan.class)[0].getForegroundColor());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_email));
        // The started intent wraps the real mail intent in EXTRA_INTENT, so the mail is taken out
        // before its action and body are checked.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("something failed"));
    }
}
