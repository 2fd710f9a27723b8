/*
 * Turns linear-acceleration sensor events into a moving or stationary state, with hysteresis, and
 * notifies listeners only when that state flips. Each axis is smoothed by its own scalar Kalman
 * filter, and onSensorChanged counts large and small changes in the filtered z value between
 * events to decide the state. start() registers with the sensor manager and stop() unregisters.
 */
package io.cynevel.app.service.indoor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.HashSet;

/**
 * Detects motion from the linear acceleration sensor
 */

public class MotionDetector implements SensorEventListener {
    protected final String tag = getClass().getSimpleName();

    public interface MotionListener {
        void onMoving(float acceleration);
        void onStationary(float acceleration);
    }
    /**
     * A set, so adding the same listener twice still notifies it once per change.
     */
    private HashSet<MotionListener> listeners = new HashSet<>();

    private SensorManager sensorManager;
    private Sensor accelerometer;

    private boolean moving = false;
    private int movingCount = 0;
    private int stillCount = 0;
    /**
     * Filtered z from the previous event; it starts at 0, so the first event is compared against
     * 0.
     */
    private double lastZ = 0;

    public MotionDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);

        // Three identical filters, one per axis, with transition and observation 1, process noise
        // .01 and measurement noise .0025. Starting from covariance .1, the first gain is
        // .11/.1125 ≈ 0.98. The gain then settles near 0.83, so each keeps about 83% of each new
        // value.
        filters[0] = new KalmanFilter(1,1,.01f, .0025f);
        filters[1] = new KalmanFilter(1,1,.01f, .0025f);
        filters[2] = new KalmanFilter(1,1,.01f, .0025f);
    }

    /**
     * Passes v through all three filters in series, each feeding the next. They are the same
     * objects onSensorChanged uses per axis, so a call here advances their state too.
     */
    private float filter(float v) {
        float x = filters[0].update(v);
        float y = filters[1].update(x);
        float z = filters[2].update(y);
        return z;
    }

    /**
     * Field initialisers run before the constructor body, so this array already exists when the
     * constructor fills it, even though it is declared later.
     */
    private KalmanFilter[] filters = new KalmanFilter[3];

    public void start() {
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void addListener(MotionListener listener) {
        this.listeners.add(listener);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    public boolean isMoving() {
        return moving;
    }

    /**
     * One-dimensional Kalman filter: update() predicts from the last estimate, then blends in the
     * measurement weighted by the gain.
     */
    private final class KalmanFilter {
        private float estimate = 0;
        private float covariance = .1f;
        private float transition,observation,processNoise,measurementNoise;
        private float predictedCovariance, prediction;

        public KalmanFilter(float stateTransition,
                            float measurementScalar,
                            float processNoise,
                            float measurementNoise) {
            this.transition = stateTransition;
            this.observation = measurementScalar;
            this.processNoise = processNoise;
            this.measurementNoise = measurementNoise;
        }

        /**
         * With transition and observation both 1, the estimate moves toward each measurement by
         * the gain, and it starts at 0: with a first gain of about 0.98, a first reading of 2.0
         * gives an estimate of about 1.96.
         */
        public float update(float measurement) {
            prediction = transition * this.estimate;
            predictedCovariance = transition * covariance * transition + processNoise;
            float kalmanGain = predictedCovariance * observation /
                    (observation * predictedCovariance * observation + measurementNoise);
            covariance = (1 - kalmanGain * observation) * predictedCovariance;

            estimate = prediction + kalmanGain * (measurement - observation * prediction);
            return estimate;
        }
    }

    /**
     * Listeners are called only on a real change and receive the filtered acceleration magnitude
     * of the event that caused it.
     */
    private void setMoving(boolean enabled, float measurement) {
        if (moving != enabled) {
            moving = enabled;
            for (MotionListener l : this.listeners) {
                if (moving) {
                    l.onMoving(measurement);
                } else {
                    l.onStationary(measurement);
                }
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
            // Each axis has its own filter, so no axis is mixed with another.
            final float x = filters[0].update(event.values[0]);
            final float y = filters[1].update(event.values[1]);
            final float z = filters[2].update(event.values[2]);

            // The magnitude is only passed on to listeners; the moving decision below uses z
            // alone.
            float measurement = (float)Math.sqrt(x * x + y * y + z * z);

            // A jump of more than 1 between consecutive filtered z values counts as movement.
            // movingCount is reset only when stillness is declared, so 31 jumps since then switch
            // to moving even with small changes between them. Stillness needs 101 small changes in
            // a row, because any jump resets stillCount.
            if (Math.abs(z - lastZ) > 1) {
                stillCount = 0;
                if (movingCount < 30) {
                    movingCount++;
                } else {
                    setMoving(true, measurement);
                }
            } else {
                if (stillCount < 100) {
                    stillCount++;
                } else {
                    movingCount = 0;
                    setMoving(false, measurement);
                }
            }

            lastZ = z;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
