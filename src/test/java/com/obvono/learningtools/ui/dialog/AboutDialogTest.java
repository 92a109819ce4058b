/*
 * Tests the About dialog, opened through the action_about menu item of a CreateAccountActivity and
 * found by its "about" tag. AboutDialog holds crashTriggerArmed and clickCount as static fields,
 * so setUp resets both before each test, otherwise taps would carry over between tests. The tests
 * cover the title and device line, the licenses notice, the hidden crash trigger (taps, then a
 * long press to arm, then a throw on close), disarming, and the share button.
 */
package com.obvono.learningtools.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.FragmentActivity;

import com.obvono.learningtools.StubServerRule;
import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.activity.CreateAccountActivity;
import com.obvono.learningtools.ui.activity.ShareToFriendsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutDialogTest {
    private FragmentActivity activity;

    @Before
    public void setUp() {
        // Both fields are static and outlive a test, so each test must start from zero taps and no
        // armed trigger.
        AboutDialog.crashTriggerArmed = false;
        AboutDialog.clickCount = 0;
        // CreateAccountActivity serves here as a screen that carries the About menu item.
        activity = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
    }

    /** Opens the dialog as the menu item of every screen does. */
    private AboutDialog openAbout() {
        // clickMenuItem returns true only when the item was found and handled.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_about));
        // Idling commits the dialog's fragment transaction, so the tag lookup finds it.
        shadowOf(Looper.getMainLooper()).idle();
        return (AboutDialog) activity.getSupportFragmentManager().findFragmentByTag("about");
    }

    @Test
    public void aboutShowsTitleWithVersionAndDeviceLine() {
        AboutDialog about = openAbout();

        assertTrue(about.getDialog().isShowing());
        String title = shadowOf(about.getDialog()).getTitle().toString();
        // The title is the app name followed by the version.
        assertEquals(activity.getString(R.string.app_name) + " 1.0", title);
        String device = about.deviceBrand.getText().toString();
        assertTrue(device, device.contains(Build.MANUFACTURER));
        assertTrue(device, device.contains(Build.MODEL));
    }

    @Test
    public void licensesOpensTheNoticesDialog() {
        AboutDialog about = openAbout();

        about.licenses.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The licenses click opens a second AlertDialog. Its notices sit in a WebView inside the
        // appcompat custom panel, and StubServerRule.page gives back that WebView's HTML.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup custom = dialog.findViewById(androidx.appcompat.R.id.custom);
        String html = StubServerRule.page((WebView) custom.getChildAt(0));
        assertTrue(html, html.contains("Butter Knife") && html.contains("Jake Wharton"));
    }

    @Test
    public void tenTapsAndLongPressArmTheCrashOnClose() {
        AboutDialog about = openAbout();
        TextView brand = about.deviceBrand;

        // Nine taps and then a long press must not arm the trigger. One more tap, making ten,
        // followed by a long press arms it and turns the text red.
        for (int i = 0; i < 9; i++) {
            brand.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        brand.performLongClick();
        assertFalse("nine taps do not arm", AboutDialog.crashTriggerArmed);

        brand.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        brand.performLongClick();
        assertTrue(AboutDialog.crashTriggerArmed);
        assertEquals(Color.RED, brand.getCurrentTextColor());

        // With the trigger armed, the close click throws the debug exception straight out of
        // performClick. Once the looper is idle, the flag is clear.
        RuntimeException thrown = assertThrows(RuntimeException.class,
                () -> about.getDialog().findViewById(R.id.close_button).performClick());
        assertEquals(activity.getString(R.string.debug_thrown_exception), thrown.getMessage());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AboutDialog.crashTriggerArmed);
    }

    @Test
    public void secondLongPressDisarmsAndCloseDismisses() {
        AboutDialog about = openAbout();
        // Setting clickCount to 10 skips the taps. The first long press arms the trigger and the
        // second disarms it, putting the count back to 0 and the colour back to black.
        AboutDialog.clickCount = 10;
        about.deviceBrand.performLongClick();
        about.deviceBrand.performLongClick();

        assertFalse(AboutDialog.crashTriggerArmed);
        assertEquals(0, AboutDialog.clickCount);
        assertEquals(Color.BLACK, about.deviceBrand.getCurrentTextColor());

        about.getDialog().findViewById(R.id.close_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After close, the fragment is either still being removed or already gone.
        assertTrue(about.isRemoving() || activity.getSupportFragmentManager().findFragmentByTag("about") == null);
    }

    @Test
    public void shareToFriendsDismissesAndOpensTheShareScreen() {
        AboutDialog about = openAbout();

        about.getDialog().findViewById(R.id.share_to_friends).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ShareToFriendsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Share dismisses the dialog as well as starting the share screen.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("about") == null);
    }
}
