/*
 * Plain value holder; height is package-private so the extractor reads it to pick the quality, and
 * toString gives labels like "720p HLS".
 */
package com.quadeno.zalo.zmediaplayer.util.youtube;

/**
 * A stream's format as the video info lists it: its height in pixels and whether it is HLS.
 */
public class Format {

    final int height;
    private final boolean hls;

    Format(int height, boolean hls) {
        this.height = height;
        this.hls = hls;
    }

    public boolean isHlsContent() {
        return hls;
    }

    @Override
    public String toString() {
        return height + "p" + (hls ? " HLS" : "");
    }
}
