/*
 * Reads accelerometer events, turns each into a g-force magnitude and reports a running shake
 * count to one listener. The time of the last shake and the count persist between events, and only
 * onSensorChanged updates them.
 */
package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells of shakes of the device from the accelerometer: a shake is an acceleration above 2.7 g, at
 * most one per 500 ms; shakes less than 3 s apart are counted together.
 */
public class ShakeDetector implements SensorEventListener {
    public interface OnShakeListener {
        void onShake(int count);
    }

    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;
    private static final long SHAKE_SLOP_MS = 500;
    private static final long SHAKE_COUNT_RESET_MS = 3000;

    private OnShakeListener listener;
    private long lastShake;
    private int count;

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // With no listener, events are ignored and the state is left untouched.
        if (listener == null) {
            return;
        }
        // Dividing by Earth gravity makes a device at rest read about 1 g, so passing 2.7 takes
        // real movement.
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (gForce > SHAKE_THRESHOLD_GRAVITY) {
            long now = System.currentTimeMillis();
            // Peaks within 500 ms of the last shake are dropped without moving lastShake, so one
            // jolt counts once.
            if (lastShake + SHAKE_SLOP_MS > now) {
                return;
            }
            // The count restarts after more than 3 s without a shake; shakes at 0, 1 and 5 s
            // report 1, 2, then 1.
            if (lastShake + SHAKE_COUNT_RESET_MS < now) {
                count = 0;
            }
            lastShake = now;
            count++;
            listener.onShake(count);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
