/*
 * A plain mutable record of one playback session's counters, timers and extra attributes. It has
 * no methods, so callers read and update the public fields directly.
 */
package com.quadeno.zalo.zmediaplayer.tracking;

import org.json.JSONArray;

public class TrackerObject {
    public int counter_play;
    public int counter_pause;
    public int counter_error;
    public int counter_buffering;
    public int counter_changeLevel;
    public int counter_seek;
    public int counter_fullscreen;
    /**
     * Starts at Integer.MAX_VALUE, not 0, so an unset startup time cannot be mistaken for an
     * instant start.
     */
    public long timer_startup = Integer.MAX_VALUE;
    public long timer_watch;
    public long timer_pause;
    public long timer_buffering;
    public long timer_session;
    public long timer_seek_latency;
    public long timer_play_latency;
    public long timer_get_source_latency;
    /**
     * The string extras start as "" rather than null, so they can be concatenated or serialised
     * without null checks.
     */
    public String extra_playbackName = "";
    public String extra_playbackType = "";
    public String extra_bitratesHistory = "";
    public int extra_buffersize;
    /**
     * Created empty up front so entries can be appended straight away.
     */
    public JSONArray extra_watchHistory = new JSONArray();
    public long extra_duration;
    public String extra_playbackRedirector = "";
    public String extra_zdnServer = "";
    public String extra_videoLevel = "";
    public int extra_ping_test;
    public String extra_product = "";
    public String extra_user_id = "";

    public long cacheRead;
    public long networkRead;
    public long maxTcpSpeed;

    public int errorCode = 0;
    public String fromUrl = "";
    public int repeatTime = 0;
    public long dateTime = 0;
    public String sdkInfo = "";
}
