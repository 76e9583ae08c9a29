/*
 * Holds player buffering settings in one of two modes: a target size with minimum and maximum
 * buffer durations in milliseconds, or a percentage. The fields are set only by the constructors
 * and read through getters.
 */
package com.quadeno.zalo.zmediaplayer.control;

import java.security.InvalidParameterException;

public class BufferConfig {

    private int targetBufferSize;
    private int minBufferMs;
    private int maxBufferMs;

    private int percent;

    /**
     * A single duration fills both minimum and maximum, so getBufferMs and getMaxBufferMs return
     * the same number.
     */
    public BufferConfig(int targetBufferSize, int bufferMs) {
        this(targetBufferSize, bufferMs, bufferMs);
    }

    public BufferConfig(int targetBufferSize, int minBufferMs, int maxBufferMs) {
        this.targetBufferSize = targetBufferSize;
        this.minBufferMs = minBufferMs;
        this.maxBufferMs = maxBufferMs;
    }

    /**
     * Percentage mode accepts 0 through 100 inclusive; size and durations stay 0 here.
     */
    public BufferConfig(int percent) {
        if (percent < 0 || percent > 100) {
            throw new InvalidParameterException("Buffer theo % duration, > 0 va <= 100");
        }
        this.percent = percent;
    }

    public int getTargetBufferSize() {
        return targetBufferSize;
    }

    public int getBufferMs() {
        return minBufferMs;
    }

    public int getMinBufferMs() {
        return minBufferMs;
    }

    public int getMaxBufferMs() {
        return maxBufferMs;
    }

    public int getPercent() {
        return percent;
    }
}
