/*
 * Checks the free-account offer screen: its label contains the free-account text, Create account
 * finishes it with RESULT_OK, and Not now finishes it with any other result.
 */
package com.obvono.learningtools.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.obvono.learningtools.mcat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreateAccountActivityTest {
    @Test
    public void createAccountFinishesWithOk() {
        CreateAccountActivity activity = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        TextView label = activity.findViewById(R.id.label_create_free);
        assertTrue(label.getText().toString().contains(activity.getString(R.string.label_free_account)));

        activity.findViewById(R.id.button_create_account).performClick();
        // The looper is idled so the click's work, including finishing, completes before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void notNowFinishesWithoutOk() {
        CreateAccountActivity activity = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();

        activity.findViewById(R.id.button_not_now).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        // Only RESULT_OK is ruled out, so a cancelled or unset result both pass.
        assertNotEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
