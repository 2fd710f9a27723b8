/*
 * Smooths RSSI readings with a two-state Kalman-style filter that tracks a signal estimate and its
 * rate of change, driven by the gap between timestamps. A gap longer than the reset interval
 * restarts from -128 with very large uncertainty. Because of that uncertainty, the first output
 * after a restart is almost the raw reading. Readings above 20 bypass the filter.
 */
package com.estimote.sdk.service.internal.filter;

public class KalmanRssiFilter implements RssiFilter {

    private Long lastTimestamp;
    private double resetIntervalSeconds = 5;

    private double estimate;
    private double rate;
    private double covariance;
    private double uncertainty;

    private double accelNoise = 0;
    private double biasTerm = 0;
    private double output;

    public KalmanRssiFilter(long resetIntervalMillis) {
        resetIntervalSeconds = resetIntervalMillis / 1000.0;
        reset();
    }

    private void reset() {
        estimate = -128.0;
        rate = 0.0;
        output = estimate;
        uncertainty = 1e8;
        covariance = 1e8;
        biasTerm = 0;
        accelNoise = 0;
    }

    @Override
    public int filter(int rssi, long timestamp) {
        // Readings above 20 are returned unchanged and do not update the state or lastTimestamp.
        if (rssi > 20)
            return rssi;

        double samplingPeriod = 0;
        if (lastTimestamp != null) {
            // The gap is converted to seconds, so 2500 ms gives 2.5; the very first reading uses
            // 0.
            samplingPeriod = (timestamp - lastTimestamp) / 1e3;

            // The comparison is strict: with a 5000 ms interval, a 5001 ms gap resets and a 5000
            // ms gap does not. samplingPeriod keeps the full gap after a reset, so the prediction
            // below still uses it, applied to the zero rate that reset leaves.
            if (samplingPeriod > resetIntervalSeconds) {
                reset();
                lastTimestamp = timestamp;
            }
        }

        lastTimestamp = timestamp;

        // The previous state is copied so that every update below works from the old values, not
        // from fields already overwritten in this call.
        double holdEstimate = estimate;
        double holdRate = rate;
        double holdUncertainty = uncertainty;
        double holdAccelNoise = accelNoise;
        double holdBiasTerm = biasTerm;
        double holdCovariance = covariance;
        
        double doubleRssi = rssi;

        // difference between the predicted value and the measured rssi
        double innovation = holdEstimate + (holdRate * samplingPeriod - doubleRssi);

        // common denominator of the Kalman gain terms
        double errorSum = ((samplingPeriod * holdCovariance + holdBiasTerm + holdAccelNoise) * samplingPeriod
                + holdUncertainty + 9d*9d) * 0.5 + 2.0 * samplingPeriod;

        rate = holdRate - (samplingPeriod * holdCovariance + holdBiasTerm) * 0.5 * innovation / errorSum;
        estimate = doubleRssi + innovation * 40.5 / errorSum;
        covariance = 0.04 * samplingPeriod / 0.5 + holdCovariance
                - (samplingPeriod * holdCovariance + holdBiasTerm) * (samplingPeriod * holdCovariance + holdAccelNoise) * 0.5 / errorSum;

        biasTerm = (samplingPeriod * holdCovariance + holdBiasTerm) * 81.0 * 0.5 / errorSum;
        accelNoise = biasTerm;

        // As errorSum grows large, uncertainty approaches 81, which is the 9 squared also added
        // into errorSum.
        uncertainty = 81.0 - 3280.5 / errorSum;

        output = estimate;

        // Rounds to the nearest unit. A first reading of -70 gives innovation -58, errorSum
        // 50000040.5 and estimate about -70.00005, so it returns -70.
        return (int) Math.round(output);
    }
}
