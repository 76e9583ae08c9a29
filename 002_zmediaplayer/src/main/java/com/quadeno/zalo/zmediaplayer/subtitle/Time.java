/*
 * Holds a point in time as whole milliseconds.
 */
package com.quadeno.zalo.zmediaplayer.subtitle;

/**
 * A point in a timed text file, in milliseconds.
 */
public class Time {

    public int mseconds;

    /**
     * Reads an SRT time, "hh:mm:ss,mmm" (a dot is taken for the comma too).
     */
    public Time(String value) {
        // Example: 00:01:02,500 gives 500 + 1000 * 62 = 62500.
        String[] parts = value.trim().split("[:,.]");
        mseconds = Integer.parseInt(parts[3])
                + 1000 * (Integer.parseInt(parts[2]) + 60 * (Integer.parseInt(parts[1]) + 60 * Integer.parseInt(parts[0])));
    }
}
