/*
 * Links the overlay activity's frame and two image views from the layout to its fields, and makes
 * a click on the frame call onContentClicked. unbind clears the fields and removes that listener.
 */
package com.obvono.learningtools.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.obvono.learningtools.mcat.R;

import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

public class ImageOverlayActivity_ViewBinding implements Unbinder {

    public ImageOverlayActivity target;

    /**
     * Only the frame gets a listener, so it is the one view kept for unbind.
     */
    public View contentFrameView;

    public ImageOverlayActivity_ViewBinding(final ImageOverlayActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.content_frame, "field 'contentFrame' and method 'onContentClicked'");
        target.contentFrame = Utils.castView(view, R.id.content_frame,
                "field 'contentFrame'", RelativeLayout.class);
        contentFrameView = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onContentClicked();
                    }
                }
        );

        // The image views get no listener and are stored only on the activity.
        target.growImage = Utils.findRequiredViewAsType(source, R.id.tutor_image_grow, "field 'growImage'", ImageView.class);
        target.largeImage = Utils.findRequiredViewAsType(source, R.id.tutor_image_large, "field 'largeImage'", ImageView.class);
    }

    @Override
    public void unbind() {
        ImageOverlayActivity target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.contentFrame = null;
        target.growImage = null;
        target.largeImage = null;

        // Removing the listener drops its captured reference to the activity.
        contentFrameView.setOnClickListener(null);
        contentFrameView = null;
    }
}
