/*
 * Checks the recommend prompt with no stub server: the label's text and styling, and that each way
 * out records a choice in the app preferences and finishes the activity. A score button stores
 * "score:" followed by its number, Not now and Never store their own values, and Back counts as
 * not now.
 */
package com.obvono.learningtools.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.obvono.learningtools.mcat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class RecommendActivityTest {
    private RecommendActivity start() {
        // Built with no intent; setup() takes it to the resumed state.
        return Robolectric.buildActivity(RecommendActivity.class).setup().get();
    }

    private static void click(RecommendActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aChosenScoreIsRecordedAndEndsThePrompt() {
        RecommendActivity activity = start();
        TextView label = activity.findViewById(R.id.label_recommend);
        String recommend = activity.getString(R.string.label_literal_recommend);
        String company = activity.getString(R.string.label_literal_varsity_tutors);
        assertEquals(activity.getString(R.string.format_label_likely_recommend, recommend, company),
                label.getText().toString());
        // The label is spanned text: exactly one StyleSpan must cover the company name, found by
        // its position in the plain string.
        Spanned styled = (Spanned) label.getText();
        int at = label.getText().toString().indexOf(company);
        assertEquals(1, styled.getSpans(at, at + company.length(), StyleSpan.class).length);
        assertFalse(activity.isFinishing());

        // Button 7 stands for the score 7.
        click(activity, R.id.button_7);

        assertEquals("score:7", AppConfig.instance.getPreferences().getRecommendChoice());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notNowNeverAndBackAreRecordedAndEndThePrompt() {
        RecommendActivity notNow = start();
        click(notNow, R.id.button_not_now);
        assertEquals("not_now", AppConfig.instance.getPreferences().getRecommendChoice());
        assertTrue(notNow.isFinishing());

        RecommendActivity never = start();
        click(never, R.id.button_never);
        assertEquals("never", AppConfig.instance.getPreferences().getRecommendChoice());
        assertTrue(never.isFinishing());

        RecommendActivity back = start();
        // The choice is cleared first, so the check below shows that Back itself wrote not_now and
        // that the value is not left over from the Never case before it.
        AppConfig.instance.getPreferences().setRecommendChoice(null);
        back.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("not_now", AppConfig.instance.getPreferences().getRecommendChoice());
        assertTrue(back.isFinishing());
    }
}
