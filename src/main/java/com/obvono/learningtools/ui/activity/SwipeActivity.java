package com.obvono.learningtools.ui.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A screen that turns horizontal flings into swipes: left for the next item, right for the
 * previous one. Flings are seen in dispatchTouchEvent, before clickable children take the touch.
 */
public class SwipeActivity extends VTActivity {
    private static final int MIN_DISTANCE = 120;
    private static final int MIN_VELOCITY = 200;

    private GestureDetector gestureDetector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
                if (start == null) {
                    return false;
                }
                float dx = end.getX() - start.getX();
                float dy = end.getY() - start.getY();
                if (Math.abs(dx) < MIN_DISTANCE || Math.abs(dx) < Math.abs(dy) || Math.abs(velocityX) < MIN_VELOCITY) {
                    return false;
                }
                if (dx < 0) {
                    onSwipeLeft(start, end);
                } else {
                    onSwipeRight(start, end);
                }
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /** A fling to the left: show the next item. */
    public void onSwipeLeft(MotionEvent start, MotionEvent end) {
    }

    /** A fling to the right: show the previous item. */
    public void onSwipeRight(MotionEvent start, MotionEvent end) {
    }
}
