/*
 * Immutable id and title built by the extractor; the id has no getter and shows only in toString.
 */
package com.quadeno.zalo.zmediaplayer.util.youtube;

public class VideoMeta {

    private final String videoId;
    private final String title;

    VideoMeta(String videoId, String title) {
        this.videoId = videoId;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "VideoMeta{videoId=" + videoId + ", title=" + title + "}";
    }
}
