/*
 * Checks that the header is formatted from app_name and that the share button starts a chooser
 * wrapping a text/plain ACTION_SEND. The send intent's subject is the app name, and its text
 * formats share_app_text with the app name and the store URL.
 */
package com.obvono.learningtools.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.obvono.learningtools.mcat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareToFriendsActivityTest {
    @Test
    public void shareNowOpensTheShareSheetWithTheInvitation() {
        ShareToFriendsActivity activity = Robolectric.buildActivity(ShareToFriendsActivity.class).setup().get();
        String appName = activity.getString(R.string.app_name);
        assertEquals(activity.getString(R.string.header_share_to_friends, appName),
                ((TextView) activity.findViewById(R.id.share_to_friends_header)).getText().toString());

        activity.findViewById(R.id.share_now_button).performClick();
        // Idling runs any work the click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser intent carries the intent it wraps in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(appName, send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.share_app_text, appName, activity.getString(R.string.url_app_store)),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
