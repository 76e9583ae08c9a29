/*
 * Wraps the quality-keyed array; the field is package-private so the extractor's lookup reads it
 * directly.
 */
package com.quadeno.zalo.zmediaplayer.util.youtube;

import android.util.SparseArray;

/**
 * The streams of a video by quality, without its meta.
 */
public class YouTubeExtractionResult {

    final SparseArray<YtFile> files;

    YouTubeExtractionResult(SparseArray<YtFile> files) {
        this.files = files;
    }
}
