/*
 * Drives the image zoom screen with an intent from zoom, which carries a thumbnail's place and
 * size and the size of the enlarged view. The first test checks the starting layout of the growing
 * thumbnail and the hidden large image. It then replays the move animation by hand to confirm it
 * ends on the large image's spot, runs the lifecycle so the move completes, waits for both views
 * to get the server's bitmap, and taps to close. The second test asks for a photo the server does
 * not serve and expects the placeholder drawable.
 */
package com.obvono.learningtools.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.obvono.learningtools.StubServerRule;
import com.obvono.learningtools.data.ExpandImageInfo;
import com.obvono.learningtools.mcat.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ImageOverlayActivityTest {
    /**
     * The rule runs the stub server that the image paths below are fetched from.
     */
    @Rule public StubServerRule stub = new StubServerRule();

    /**
     * Describes a 72 by 72 thumbnail at (20, 300) that grows to 280 by 260, passed under the
     * imageInfo extra.
     */
    private static Intent zoom(String imageUrl) {
        ExpandImageInfo info = new ExpandImageInfo();
        info.x = 20;
        info.y = 300;
        info.width = 72;
        info.height = 72;
        info.expandedWidth = 280;
        info.expandedHeight = 260;
        info.imageUrl = imageUrl;
        return new Intent().putExtra("imageInfo", info);
    }

    @Test
    public void theZoomStartsOverThePhotoAndClosesOnATap() throws Exception {
        ActivityController<ImageOverlayActivity> controller = Robolectric.buildActivity(ImageOverlayActivity.class,
                zoom("images/tutors/alice.png")).create();
        ImageOverlayActivity activity = controller.get();

        RelativeLayout.LayoutParams grow = (RelativeLayout.LayoutParams) activity.growImage.getLayoutParams();
        assertEquals(72, grow.width);
        assertEquals(72, grow.height);
        assertEquals(20, grow.leftMargin);
        // The top margin is the thumbnail's y minus the action bar offset, so it lines up inside
        // the content area. With an offset of 56, for example, 300 becomes 244.
        assertEquals(300 - activity.actionBarOffset, grow.topMargin);
        RelativeLayout.LayoutParams large = (RelativeLayout.LayoutParams) activity.largeImage.getLayoutParams();
        assertEquals(280, large.width);
        assertEquals(260, large.height);
        assertEquals(View.GONE, activity.largeImage.getVisibility());
        // The move ends on the large image's spot
        Animation move = ((AnimationSet) activity.growImage.getAnimation()).getAnimations().get(0);
        // The animation has not run yet, so it is given the 72 by 72 size by hand. A start time of
        // 0 and a sample at 1000 ms read its final translation, provided the move lasts at most a
        // second, as the asserts below require.
        move.initialize(72, 72, 0, 0);
        move.setStartTime(0);
        Transformation moved = new Transformation();
        move.getTransformation(1000, moved);
        float[] values = new float[9];
        moved.getMatrix().getValues(values);
        // Restoring START_ON_FIRST_FRAME keeps the real run later from treating the move as having
        // started at time 0 and already ended.
        move.setStartTime(Animation.START_ON_FIRST_FRAME); // as before, for the run below
        // The matrix translation must equal the gap between the two views' margins, the exact
        // shift that carries the thumbnail onto the large image.
        assertEquals(large.leftMargin - grow.leftMargin, values[Matrix.MTRANS_X], 0f);
        assertEquals(large.topMargin - grow.topMargin, values[Matrix.MTRANS_Y], 0f);

        // Once shown, the photo moves to where the large image is
        controller.start().resume().visible();
        // Idling the main looper lets the started animation play out. After that, the thumbnail's
        // own margins must match the large image's.
        shadowOf(Looper.getMainLooper()).idle();
        grow = (RelativeLayout.LayoutParams) activity.growImage.getLayoutParams();
        assertEquals(large.leftMargin, grow.leftMargin);
        assertEquals(large.topMargin, grow.topMargin);

        // Both views show the photo from the server
        StubServerRule.waitFor(() -> activity.largeImage.getDrawable() instanceof BitmapDrawable);
        assertTrue(activity.growImage.getDrawable() instanceof BitmapDrawable);

        // A tap on the content frame ends the screen once queued work runs. isFinishing turns true
        // when finish is called, before the activity is destroyed.
        activity.findViewById(R.id.content_frame).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPhotoThatDoesNotLoadShowsThePlaceholder() throws Exception {
        ImageOverlayActivity activity = Robolectric.buildActivity(ImageOverlayActivity.class,
                zoom("images/tutors/nobody.png")).setup().get();

        // A photo that does not load leaves the large image with the missing_tutor resource rather
        // than a bitmap. The thumbnail only needs to hold some drawable.
        StubServerRule.waitFor(() -> activity.largeImage.getDrawable() != null);
        assertEquals(R.drawable.missing_tutor, shadowOf(activity.largeImage.getDrawable()).getCreatedFromResId());
        assertNotNull(activity.growImage.getDrawable());
    }
}
