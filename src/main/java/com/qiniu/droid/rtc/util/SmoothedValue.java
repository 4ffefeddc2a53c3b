/*
 * Exponentially smooths a series of samples, weighting the old value by smoothingFactor raised to
 * the number of elapsed seconds. A stored -1.0 means no sample has been seen yet.
 */
package com.qiniu.droid.rtc.util;

public class SmoothedValue {
    double smoothedValue;
    double smoothingFactor;
    final float maxValue = -1.0F;
    long lastUpdateTime;

    public SmoothedValue(float smoothingFactor) {
        this.setSmoothingFactor(smoothingFactor);
    }

    /**
     * Also resets the history, so the next update adopts its value as is.
     */
    public void setSmoothingFactor(float smoothingFactor) {
        this.smoothingFactor = (double)smoothingFactor;
        this.smoothedValue = -1.0D;
    }

    /**
     * Example: factor 0.5, stored 10, new 20 over 2 seconds gives exponent 0.25 and 0.75 * 20 +
     * 0.25 * 10 = 17.5; over 1 second the result is 15. Each call also records the wall-clock time
     * of the update.
     */
    public double update(float numberOfSeconds, float newValue) {
        if (this.smoothedValue == -1.0D) {
            this.smoothedValue = (double)newValue;
        } else if (numberOfSeconds == 1.0F) {
            this.smoothedValue = this.smoothingFactor * this.smoothedValue + (1.0D - this.smoothingFactor) * (double)newValue;
        } else {
            double exponent = Math.pow(this.smoothingFactor, (double)numberOfSeconds);
            this.smoothedValue = (1.0D - exponent) * (double)newValue + exponent * this.smoothedValue;
        }

        if (this.maxValue != -1.0F && this.smoothedValue > (double)this.maxValue) {
            this.smoothedValue = (double)this.maxValue;
        }

        this.lastUpdateTime = System.currentTimeMillis();
        return this.smoothedValue;
    }

    public double getValue() {
        return this.smoothedValue;
    }

    public long getLastUpdateTime() {
        return this.lastUpdateTime;
    }
}
