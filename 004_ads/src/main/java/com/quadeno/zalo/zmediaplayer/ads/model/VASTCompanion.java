/*
 * Immutable pair of a companion's pixel width and height, fixed at construction; no other
 * companion data is held.
 */
package com.quadeno.zalo.zmediaplayer.ads.model;

/**
 * A companion ad, of which VASTCompanionPicker compares the size.
 */
public class VASTCompanion {

    private final int width;
    private final int height;

    public VASTCompanion(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
