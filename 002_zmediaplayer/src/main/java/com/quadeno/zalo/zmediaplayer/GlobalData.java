/*
 * Holds process-wide playback statistics in public static fields: event counters, timers, and
 * descriptive extras about the current playback and network. Nothing here changes them except
 * resetValue; other code reads and writes the fields directly. Before the first resetValue call,
 * the language defaults apply: numbers are 0, and the Strings and extra_watchHistory are null.
 */
package com.quadeno.zalo.zmediaplayer;

import org.json.JSONArray;

public class GlobalData {

    /**
     * Event counts for one playback session; resetValue sets every one of them back to 0.
     */
    public static int counter_play,
            counter_pause,
            counter_error,
            counter_buffering,
            counter_changeLevel,
            counter_seek,
            counter_fullscreen;

    public static long timer_startup;
    public static long timer_watch;
    public static long timer_pause;
    public static long timer_buffering;
    public static long timer_session;
    public static long timer_seek_latency;
    public static long timer_play_latency;
    public static long timer_get_source_latency;

    public static String extra_playbackName,
            extra_playbackType,
            extra_bitratesHistory;
    public static int extra_buffersize;
    /**
     * Null until resetValue has run at least once.
     */
    public static JSONArray extra_watchHistory;
    public static long extra_duration;
    public static String
            extra_product,
            extra_playbackRedirector,
            extra_playbackSrc,
            extra_zdnServer,
            extra_videoLevel;

    public static int extra_ping_test;

    public static long maxTcpSpeed,networkRead,cacheRead;

    public static String fromUrl;
     public static int repeatTime;

    public static String videoCodec,audioCodec,res;

    /**
     * Returns the fields to their starting values; extra_bitratesHistory and extra_product are not
     * touched here and keep whatever they held.
     */
    public static void resetValue() {
        counter_fullscreen = 0;
        counter_seek = 0;
        counter_changeLevel = 0;
        counter_buffering = 0;
        counter_error = 0;
        counter_pause = 0;
        counter_play = 0;

        // Starts at Integer.MAX_VALUE widened to long, not 0, unlike every other timer here.
        timer_startup = Integer.MAX_VALUE;

        timer_get_source_latency = 0;
        timer_seek_latency = 0;
        timer_play_latency = 0;
        timer_session = 0;
        timer_buffering = 0;

        timer_pause = 0;
        timer_watch = 0;

        extra_playbackType = "";
        extra_playbackName = "";
        fromUrl = "";
        repeatTime = 0;
        extra_duration = 0;
        extra_buffersize = 0;
        extra_zdnServer = "";
        extra_playbackSrc = "";
        extra_playbackRedirector = "";
        extra_videoLevel = "";
        extra_ping_test = 0;

        maxTcpSpeed = 0;
        networkRead = 0;
        cacheRead = 0;

        res = "";
        audioCodec = "";
        videoCodec = "";

        // A new array replaces the old one, so any code still holding the previous array reference
        // keeps its old entries.
        extra_watchHistory = new JSONArray();
    }
}
