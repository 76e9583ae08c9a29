package com.quadeno.zalo.zmediaplayer;

/**
 * VideoFormat is a collection of video formats which represent the format of given video. In other words,
 * it show information about the general format of video file (.mp4, .flv, etc).
 */
public class VideoFormat {
    /**
     * Flash Video container.
     */
    public static final int FLV = 0;

    /**
     * Matroska container.
     */
    public static final int MKV = 1;

    /**
     * MP4 container with H264 video.
     */
    public static final int MP4_H264 = 2;

    /**
     * Audio Video Interleave container.
     */
    public static final int AVI = 3;

    /**
     * QuickTime container.
     */
    public static final int MOV = 4;

    /**
     * WebM container with VP8 video.
     */
    public static final int WEBM_VP8 = 5;

    /**
     * Windows Media Video.
     */
    public static final int WMV = 6;

    /**
     * MPEG transport stream.
     */
    public static final int TS = 7;

    /**
     * HTTP Live Streaming: an .m3u8 index file listing media segments.
     */
    public static final int HLS = 8;

    /**
     * WebM container with VP9 video.
     */
    public static final int WEBM_VP9 = 9;

    /**
     * MP4 container with H265 video.
     */
    public static final int MP4_H265 = 10;

    /**
     * Returns the constant's name for codes 0 through 10 and "Unknown" for anything else. A new
     * format needs both a constant and a case here, or it will print as "Unknown".
     */
    public static String valueOf(int format) {
        switch (format) {
            case FLV:
                return "FLV";
            case MKV:
                return "MKV";
            case MP4_H264:
                return "MP4_H264";
            case AVI:
                return "AVI";
            case MOV:
                return "MOV";
            case WEBM_VP8:
                return "WEBM_VP8";
            case WMV:
                return "WMV";
            case TS:
                return "TS";
            case HLS:
                return "HLS";
            case WEBM_VP9:
                return "WEBM_VP9";
            case MP4_H265:
                return "MP4_H265";
            default:
                return "Unknown";
        }
    }
}
