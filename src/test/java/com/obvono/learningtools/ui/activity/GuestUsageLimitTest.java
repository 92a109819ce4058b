/*
 * Checks the guest usage counter kept on the application class. Two additions of 50 push the guest
 * over the limit, and opening the create-account screen sets the count back to zero and clears the
 * over-limit state.
 */
package com.obvono.learningtools.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvono.learningtools.LearningToolsApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuestUsageLimitTest {
    @Test
    public void guestReachesTheLimitAndThePromptStartsTheCountAgain() {
        // With the next check, this places the limit between 50 and 100: a total of 50 is still
        // under it, and a total of 100 reaches it.
        LearningToolsApplication.addUsage(50);
        assertFalse(LearningToolsApplication.isOverUsageLimit());
        LearningToolsApplication.addUsage(50);
        assertTrue(LearningToolsApplication.isOverUsageLimit());

        // Running the full create, start and resume setup of the create-account screen is what
        // resets the counter checked below.
        Robolectric.buildActivity(CreateAccountActivity.class).setup();

        assertEquals(0, LearningToolsApplication.getUsageCount());
        assertFalse(LearningToolsApplication.isOverUsageLimit());
    }
}
