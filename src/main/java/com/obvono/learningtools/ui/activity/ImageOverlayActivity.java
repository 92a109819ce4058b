/*
 * Plays a zoom effect for one image. It fades the frame's background to a dimmed color, loads the
 * image into a small view placed at the bounds passed in the intent, slides that view to where a
 * centred, expanded copy will sit, scales it up to the expanded size, and then swaps it for the
 * large view. onCreate starts the slide; the slide's end listener moves the small view's layout
 * and calls runGrowAnimation, whose end listener does the swap. Both views share one bitmap once
 * loading succeeds. Tapping the frame or any configuration change finishes the activity.
 */
package com.obvono.learningtools.ui.activity;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.data.ExpandImageInfo;
import com.obvono.learningtools.mcat.R;

import java.util.Map;

import unnamed.ActivityComponent;
import unnamed.ActivityModule;
import unnamed.AnalyticsKeys;
import unnamed.DrawableUtils;
import unnamed.DeviceInfo;
import unnamed.ImageLoader;
import javax.inject.Inject;
import androidx.core.content.ContextCompat;

/**
 * ImageOverlayActivity for showing a large overlay of an image. The start bounds and the image are passed in
 * the <i>imageInfo</i> extra.
 */
public class ImageOverlayActivity extends VTActivity {

    @BindView(R.id.content_frame)
    public RelativeLayout contentFrame;
    @BindView(R.id.tutor_image_grow)
    public ImageView growImage;
    @BindView(R.id.tutor_image_large)
    public ImageView largeImage;
    @Inject
    public ImageLoader imageLoader;
    /**
     * Vertical shift subtracted from every top margin: the action bar height (or 10 px when the
     * theme does not resolve one) minus the status bar height.
     */
    public int actionBarOffset;
    public ActivityComponent activityComponent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setScreen(AnalyticsKeys.Screen.TutorZoom);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_overlay);
        // bind views using ButterKnife
        ButterKnife.bind(this);

        // Injection has to happen before the imageLoader field is used below; the component is
        // kept in a field on the activity.
        activityComponent = LearningToolsApplication.getApplicationInstance().getComponent()
                                                    .createActivityComponent(new ActivityModule(this));
        activityComponent.inject(this);

        final ExpandImageInfo imageInfo = getIntent().getParcelableExtra("imageInfo");

        // Without the extra, only the background fade below runs and both image views keep their
        // layout defaults.
        if (imageInfo != null) {
            int radius = getResources().getInteger(R.integer.round_image_radius);
            int margin = getResources().getInteger(R.integer.round_image_margin);
            //Load the image into the grow image view
            imageLoader.loadRoundedImage(growImage, imageInfo.imageUrl, R.drawable.missing_tutor,
                    radius, margin, new ImageLoader.Callback<Drawable>() {
                        @Override
                        public void onLoadFailed(Drawable drawable) {
                            // On failure, only largeImage receives the placeholder drawable.
                            largeImage.setImageDrawable(ContextCompat.getDrawable(ImageOverlayActivity.this, R.drawable.missing_tutor));
                        }

                        @Override
                        public void onLoadSuccess(Drawable drawable) {
                            // getCurrent picks the drawable currently shown when the loaded
                            // drawable is a container. Converting it to one bitmap lets the small
                            // and large views show identical pixels, so the final swap is not
                            // visible.
                            Bitmap bitmap = DrawableUtils.toBitmap(drawable.getCurrent());

                            //use the same bitmap for both image views
                            growImage.setImageBitmap(bitmap);
                            largeImage.setImageBitmap(bitmap);
                        }
                    });

            //determine actionbar height
            TypedValue typedValue = new TypedValue();
            // resolveAttribute returns false when the theme does not define actionBarSize;
            // otherwise the dimension is converted to pixels using the display metrics.
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
                actionBarOffset = TypedValue.complexToDimensionPixelSize
                        (typedValue.data, getResources().getDisplayMetrics());
            } else {
                //default in case we don't find the actionbar size
                actionBarOffset = 10;
            }

            // getIdentifier returns 0 when the resource is not found, and the subtraction is
            // skipped in that case. For example, an action bar of 168 px and a status bar of 72 px
            // give an offset of 96 px.
            int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (statusBarHeightId > 0) {
                actionBarOffset -= getResources().getDimensionPixelSize(statusBarHeightId);
            }

            Map<String, String> deviceInfo = DeviceInfo.getDisplayInfo(this);
            // Integer.parseInt throws NumberFormatException if either key is missing from the map
            // or its value is not a whole number.
            int rawWidth = Integer.parseInt(deviceInfo.get("RawWidth"));
            int rawHeight = Integer.parseInt(deviceInfo.get("RawHeight"));

            // Integer division centres the expanded size on the raw screen: a 1080 by 1920 screen
            // and an 800 by 1200 expanded image give left 140 and top 360.
            final int left = rawWidth / 2 - imageInfo.expandedWidth / 2;
            final int top = rawHeight / 2 - imageInfo.expandedHeight / 2;

            //position both images before animating
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageInfo.width, imageInfo.height);
            // The small view starts at the passed-in position and size, shifted up by the same
            // offset as the large view so both share one coordinate frame.
            layoutParams.topMargin = imageInfo.y - actionBarOffset;
            layoutParams.leftMargin = imageInfo.x;
            growImage.setLayoutParams(layoutParams);
            growImage.requestLayout();

            // The large view is laid out at its final centred bounds now but stays hidden until
            // the scale finishes.
            layoutParams = new RelativeLayout.LayoutParams(imageInfo.expandedWidth, imageInfo.expandedHeight);
            layoutParams.topMargin = top - actionBarOffset;
            layoutParams.leftMargin = left;
            largeImage.setLayoutParams(layoutParams);
            largeImage.requestLayout();
            largeImage.setVisibility(View.GONE);

            // setup enter animation by assigning animation set
            AnimationSet animationset = new AnimationSet(true);
            animationset.setDuration(250);
            animationset.setFillAfter(true);

            // setup move animation for enter animation
            TranslateAnimation translateAnimation = new TranslateAnimation(0, left - imageInfo.x, 0, top - imageInfo.y);
            animationset.addAnimation(translateAnimation);

            // apply animation to image
            growImage.setAnimation(animationset);
            animationset.start();
            // The listener is attached after start but before any frame is drawn, so the end
            // callback still fires.
            animationset.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // update margins of image to final position
                    RelativeLayout.LayoutParams finalPosition = new RelativeLayout.LayoutParams(imageInfo.width, imageInfo.height);
                    finalPosition.topMargin = top - actionBarOffset;
                    finalPosition.leftMargin = left;
                    growImage.setLayoutParams(finalPosition);
                    growImage.requestLayout();

                    runGrowAnimation(imageInfo);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        // Runs whether or not imageInfo was present. ArgbEvaluator blends each color channel from
        // fully transparent to the dimmed color over 500 ms, instead of interpolating the raw int.
        ObjectAnimator bgAnimation = ObjectAnimator.ofObject(contentFrame,
                "backgroundColor",
                new ArgbEvaluator(),
                Integer.valueOf(0x0),
                Integer.valueOf(ContextCompat.getColor(this,R.color.dimmed_background)));
        bgAnimation.setDuration(500);
        bgAnimation.start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The centred bounds were computed from the old screen size, so the activity closes
        // instead of laying out again.
        finish();
    }

    @OnClick(R.id.content_frame)
    public void onContentClicked() {
        // Both views are hidden before finishing so neither remains on screen while the activity
        // closes.
        largeImage.setVisibility(View.GONE);
        growImage.setVisibility(View.GONE);
        finish();
    }

    public final void runGrowAnimation(final ExpandImageInfo imageInfo) {
        // apply grow animation
        float widthScale = (float) imageInfo.expandedWidth / imageInfo.width;
        float heightScale = (float) imageInfo.expandedHeight / imageInfo.height;
        // The pivot (0, 0) is the view's top-left, which already sits at the large view's
        // top-left. When the scale ends, the small view covers exactly the large view's bounds.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, widthScale, 1, heightScale, 0, 0);

        // apply animation to growImage
        growImage.setAnimation(scaleAnimation);
        scaleAnimation.setDuration(250);
        scaleAnimation.start();
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // hide the small image now and show the large one
                largeImage.setVisibility(View.VISIBLE);
                growImage.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
