/*
 * Turns a ViewFlipper to its next child in two halves of a 3D rotation. The outgoing view turns
 * from 0 to 90 degrees, so it ends edge-on. The incoming view then turns from -90 to 0. Rotation
 * performs each half with a Camera pivoting on the flipper's centre.
 */
package unnamed;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ViewFlipper;

/** Turns a two-sided ViewFlipper over like a card, in 3D, and shows its other side. */
public class FlipAnimator {
    public enum Direction {
        /** Turns about the horizontal axis. */
        BOTTOM_TOP,
        /** Turns about the vertical axis. */
        LEFT_RIGHT
    }

    public static void flip(ViewFlipper flipper, Direction direction, int durationMs) {
        // The pivot comes from the flipper's size now, so at zero size, before layout, the turn
        // pivots on the top-left corner.
        float centerX = flipper.getWidth() / 2f;
        float centerY = flipper.getHeight() / 2f;
        Rotation out = new Rotation(0, 90, centerX, centerY, direction);
        out.setDuration(durationMs / 2);
        out.setInterpolator(new AccelerateInterpolator());
        Rotation in = new Rotation(-90, 0, centerX, centerY, direction);
        in.setDuration(durationMs / 2);
        // The in half waits out the first half. With 500 ms each half runs 250 ms, the second from
        // 250 to 500; with 301 ms integer division gives 150 each.
        in.setStartOffset(durationMs / 2);
        in.setInterpolator(new DecelerateInterpolator());
        flipper.setOutAnimation(out);
        flipper.setInAnimation(in);
        flipper.showNext();
    }

    /** Rotates a view from one angle to another about its centre, with depth. */
    private static class Rotation extends Animation {
        private final float from;
        private final float to;
        private final float centerX;
        private final float centerY;
        private final Direction direction;
        private Camera camera;

        Rotation(float from, float to, float centerX, float centerY, Direction direction) {
            this.from = from;
            this.to = to;
            this.centerX = centerX;
            this.centerY = centerY;
            this.direction = direction;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // The Camera is created here, so applyTransformation depends on initialize having run
            // first.
            camera = new Camera();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear in the interpolated time: from -90 to 0 at 0.5 gives -45 degrees.
            float degrees = from + (to - from) * interpolatedTime;
            Matrix matrix = t.getMatrix();
            camera.save();
            if (direction == Direction.LEFT_RIGHT) {
                camera.rotateY(degrees);
            } else {
                camera.rotateX(degrees);
            }
            camera.getMatrix(matrix);
            camera.restore();
            // Camera rotates about the origin, so the matrix first shifts the centre there and
            // afterwards shifts it back, making the view turn about its own middle.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }
}
