/*
 * Collects playback statistics for one session and reports them as compressed JSON. Each update is
 * a Message: sendMessage starts a background HandlerThread on first use, and handleMessage runs on
 * that thread and dispatches on the code to a private setter. Each setter updates a field here,
 * and most of them also copy the value into a GlobalData static field. An ACT_SUBMIT message runs
 * doPrepare. It builds the counters, timers and extra sections, hands the JSON to the optional
 * TrackingCallback, resets most fields, and POSTs the gzipped body through OkHttp without waiting
 * for the reply.
 */
package com.quadeno.zalo.zmediaplayer.tracking;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.quadeno.zalo.zmediaplayer.GlobalData;
import com.quadeno.zalo.zmediaplayer.util.Connectivity;
import com.quadeno.zalo.zmediaplayer.util.LogHelper;
import com.quadeno.zalo.zmediaplayer.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.zip.GZIPOutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaybackTracker implements Handler.Callback {

    /**
     * Codes use value << 12 to pick a group: 1 counters, 2 timers, 3 extras, 4 playback, 7 submit.
     * The low bits number the entries within the group, so 1 << 12 | 4 is 4100. Counter messages
     * carry their increment in arg1.
     */
    static final int ADD_COUNTER_PLAY = 1 << 12;
    static final int ADD_COUNTER_PAUSE = 1 << 12 | 1;
    static final int ADD_COUNTER_ERROR = 1 << 12 | 2;
    static final int ADD_COUNTER_BUFFERING = 1 << 12 | 3;
    static final int ADD_COUNTER_CHANGELEVEL = 1 << 12 | 4;
    static final int ADD_COUNTER_SEEK = 1 << 12 | 5;
    static final int ADD_COUNTER_FULLSCREEN = 1 << 12 | 6;

    /**
     * Timer messages carry a Long in obj. A null obj fails when it is unboxed in handleMessage.
     */
    static final int SET_TIMER_STARTUP = 2 << 12;
    static final int SET_TIMER_WATCH = 2 << 12 | 1;
    static final int SET_TIMER_PAUSE = 2 << 12 | 2;
    static final int SET_TIMER_BUFFERING = 2 << 12 | 3;
    static final int SET_TIMER_SESSION = 2 << 12 | 4;
    static final int SET_TIMER_SEEK_LATENCY = 2 << 12 | 5;
    static final int SET_TIMER_PLAY_LATENCY = 2 << 12 | 6;
    public static final int SET_TIMER_GET_SOURCE_LATENCY = 2 << 12 | 7;

    /**
     * Most extra messages carry a String, Long or JSONArray in obj. Buffer size uses arg1, and the
     * ping test carries no payload.
     */
    static final int SET_EXTRA_DURATION = 3 << 12;
    static final int SET_EXTRA_WATCH_HISTORY = 3 << 12 | 1;
    static final int SET_EXTRA_PLAY_BACK_NAME = 3 << 12 | 2;
    static final int SET_EXTRA_PLAY_BACK_TYPE = 3 << 12 | 3;
    public static final int SET_EXTRA_PRODUCT = 3 << 12 | 4;
    public static final int SET_EXTRA_PLAYBACKREDIRECTOR = 3 << 12 | 5;
    public static final int SET_EXTRA_PLAYBACKSOURCE = 3 << 12 | 6;
    public static final int SET_EXTRA_ZDNSERVER = 3 << 12 | 7;
    public static final int SET_EXTRA_VIDEO_LEVEL = 3 << 12 | 8;
    public static final int SET_EXTRA_BUFFER_SIZE = 3 << 12 | 9;
    public static final int SET_EXTRA_PING_TEST = 3 << 12 | 10;
    public static final int SET_EXTRA_USER_ID = 3 << 12 | 11;
    public static final int SET_EXTRA_CACHES_READ = 3 << 12 | 12;
    public static final int SET_EXTRA_NETWORK_READ = 3 << 12 | 13;
    public static final int SET_EXTRA_BANDWIDTH_ESTIMATE = 3 << 12 | 14;

    /**
     * The source message carries a URL String. The repeat message carries nothing and adds one to
     * repeatTime.
     */
    static final int SET_PLAYBACK_SOURCE = 4 << 12;
    public static final int SET_PLAYBACK_REPEAT = 4 << 12 | 1;

    /**
     * Builds and sends the report, then resets the collected values.
     */
    static final int ACT_SUBMIT = 7 << 12;

    /** Where reports are posted; a run may point it elsewhere, e.g. -Dzmediaplayer.tracker=URL. */
    public static String BASE_URL = System.getProperty("zmediaplayer.tracker", "http://playback-tracker.example");

    /**
     * Number of repeat messages since the last reset. It is sent in the report URL's query string.
     */
    private int repeatTime;

    /**
     * Both stay null until the first sendMessage creates them. After that, one Looper processes
     * every message in the order it was sent.
     */
    private HandlerThread handlerThread;
    private Handler handler;

    /**
     * Held weakly so the tracker does not keep the Context alive. If it has been cleared,
     * doPrepare returns without sending.
     */
    private WeakReference<Context> contextWeakReference;

    /**
     * Optional listener; when it is null the report is only uploaded.
     */
    private TrackingCallback callback;

    /**
     * Set by SET_PLAYBACK_SOURCE. It is URL-encoded into the report's fromUrl query parameter.
     */
    private String fromUrl = "";
    /**
     * Running totals of the arg1 deltas. doReset sets them back to 0.
     */
    private int counter_play;
    private int counter_pause;
    private int counter_error;
    private int counter_buffering;
    private int counter_changeLevel;
    private int counter_seek;
    private int counter_fullscreen;

    // Starts at the "unset" marker so the first reported startup time is kept by Math.min
    private long timer_startup = Integer.MAX_VALUE;
    /**
     * Each message replaces these values rather than adding to them.
     */
    private long timer_watch;
    private long timer_pause;
    private long timer_buffering;
    private long timer_session;

    /**
     * At submit, timer_play_latency is recomputed from the buffering and seek values, so a value
     * set by message is not what gets reported.
     */
    private long timer_seek_latency;
    private long timer_play_latency;
    private long timer_get_source_latency;

    /**
     * Only ever grows, through Math.max. It is the divisor for the watched and buffering
     * percentages.
     */
    private long extra_duration;
    private JSONArray extra_watchHistory;
    private String extra_playbackName;
    private String extra_playbackType;
    private String extra_bitratesHistory;
    private String extra_product;
    private String extra_playbackSrc;
    private String extra_playbackRedirector;
    private String extra_zdnServer;
    private int extra_buffersize;
    private String extra_videoLevel;
    private String extra_user_id;
    /**
     * cacheRead and networkRead add up the byte counts they receive. maxTcpSpeed keeps the largest
     * estimate seen.
     */
    private long cacheRead;
    private long networkRead;
    private long maxTcpSpeed;
    /**
     * 1 when Connectivity.pingCommand returned true, otherwise 0.
     */
    private int extra_ping_test;

    /**
     * The listener is called on the handler thread from doPrepare, before the upload starts.
     */
    public void setTrackingCallback(PlaybackTracker.TrackingCallback callback) {
        this.callback = callback;
    }

    /**
     * Only stores the context. No thread exists until the first sendMessage.
     */
    PlaybackTracker(Context context) {
        this.contextWeakReference = new WeakReference<>(context);
    }

    /**
     * Synchronized so that concurrent first calls cannot create two threads and handlers.
     */
    synchronized void sendMessage(Message msg) {
        if (handler == null) {
            handlerThread = new HandlerThread("zmediaplayer-tracker", Thread.NORM_PRIORITY);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper(), this);
        }
        handler.sendMessage(msg);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Unknown codes return false, which lets the Handler fall back to its own handleMessage. A
        // payload of the wrong type makes its cast throw.
        switch (msg.what) {
            case ADD_COUNTER_PLAY:
                addCounterPlay(msg.arg1);
                return true;
            case ADD_COUNTER_PAUSE:
                addCounterPause(msg.arg1);
                return true;
            case ADD_COUNTER_ERROR:
                addCounterError(msg.arg1);
                return true;
            case ADD_COUNTER_BUFFERING:
                addCounterBuffering(msg.arg1);
                return true;
            case ADD_COUNTER_CHANGELEVEL:
                addCounterChangeLevel(msg.arg1);
                return true;
            case ADD_COUNTER_SEEK:
                addCounterSeek(msg.arg1);
                return true;
            case ADD_COUNTER_FULLSCREEN:
                addCounterFullScreen(msg.arg1);
                return true;
            case SET_TIMER_STARTUP:
                setTimerStartup((Long) msg.obj);
                return true;
            case SET_TIMER_WATCH:
                setTimerWatch((Long) msg.obj);
                return true;
            case SET_TIMER_PAUSE:
                setTimerPause((Long) msg.obj);
                return true;
            case SET_TIMER_BUFFERING:
                setTimerBuffering((Long) msg.obj);
                return true;
            case SET_TIMER_SESSION:
                setTimerSession((Long) msg.obj);
                return true;
            case SET_TIMER_SEEK_LATENCY:
                setTimerSeekLatency((Long) msg.obj);
                return true;
            case SET_TIMER_PLAY_LATENCY:
                setTimerPlayLatency((Long) msg.obj);
                return true;
            case SET_TIMER_GET_SOURCE_LATENCY:
                setTimerGetSourceLatency((Long) msg.obj);
                return true;
            case SET_EXTRA_DURATION:
                setExtraDuration((Long) msg.obj);
                return true;
            case SET_EXTRA_WATCH_HISTORY:
                setExtraWatchHistory((JSONArray) msg.obj);
                return true;
            case SET_EXTRA_PLAY_BACK_NAME:
                setExtraPlaybackName((String) msg.obj);
                return true;
            case SET_EXTRA_PLAY_BACK_TYPE:
                setExtraPlaybackType((String) msg.obj);
                return true;
            case SET_EXTRA_PRODUCT:
                setExtraProduct((String) msg.obj);
                return true;
            case SET_EXTRA_PLAYBACKREDIRECTOR:
                setExtraPlaybackredirector((String) msg.obj);
                return true;
            case SET_EXTRA_PLAYBACKSOURCE:
                setExtraPlaybacksource((String) msg.obj);
                return true;
            case SET_EXTRA_ZDNSERVER:
                setExtraZdnServer((String) msg.obj);
                return true;
            case SET_EXTRA_VIDEO_LEVEL:
                setExtraVideoLevel((String) msg.obj);
                return true;
            case SET_EXTRA_BUFFER_SIZE:
                setExtraBufferSize(msg.arg1);
                return true;
            case SET_EXTRA_PING_TEST:
                // pingCommand runs here on the handler thread, so any time it takes delays the
                // messages queued behind it.
                setPingTestResult();
                return true;
            case SET_EXTRA_USER_ID:
                setUserId((String) msg.obj);
                return true;
            case SET_EXTRA_CACHES_READ:
                setCachesRead((Long) msg.obj);
                return true;
            case SET_EXTRA_NETWORK_READ:
                setNetworkRead((Long) msg.obj);
                return true;
            case SET_EXTRA_BANDWIDTH_ESTIMATE:
                setBandwidthEstimate((Long) msg.obj);
                return true;
            case SET_PLAYBACK_SOURCE:
                setPlaybackSource((String) msg.obj);
                return true;
            case SET_PLAYBACK_REPEAT:
                setRepeatTime();
                return true;
            case ACT_SUBMIT:
                doPrepare();
                return true;
        }
        return false;
    }

    /**
     * Each add copies the new running total into GlobalData. For example, two PLAY messages with
     * arg1 1 leave 2 in both places.
     */
    private void addCounterPlay(int delta) {
        this.counter_play += delta;
        GlobalData.counter_play = counter_play;
    }

    private void addCounterPause(int delta) {
        this.counter_pause += delta;
        GlobalData.counter_pause = counter_pause;
    }

    private void addCounterError(int delta) {
        this.counter_error += delta;
        GlobalData.counter_error = counter_error;
    }

    private void addCounterBuffering(int delta) {
        this.counter_buffering += delta;
        GlobalData.counter_buffering = counter_buffering;
    }

    private void addCounterChangeLevel(int delta) {
        this.counter_changeLevel += delta;
        GlobalData.counter_changeLevel = counter_changeLevel;
    }

    private void addCounterSeek(int delta) {
        this.counter_seek += delta;
        GlobalData.counter_seek = counter_seek;
    }

    private void addCounterFullScreen(int delta) {
        this.counter_fullscreen += delta;
        GlobalData.counter_fullscreen = counter_fullscreen;
    }

    /**
     * Keeps the smallest reported value. With 1200 then 800 it holds 800, and the MAX_VALUE start
     * lets the first value win.
     */
    private void setTimerStartup(long time) {
        this.timer_startup = Math.min(time, timer_startup);
        GlobalData.timer_startup = timer_startup;
    }

    private void setExtraPlaybackName(String name){
        this.extra_playbackName = name;
        GlobalData.extra_playbackName = extra_playbackName;
    }
    private void setExtraPlaybackType(String type){
        this.extra_playbackType = type;
        GlobalData.extra_playbackType = extra_playbackType;
    }

    private void setTimerWatch(long time) {
        this.timer_watch = time;
        GlobalData.timer_watch = timer_watch;
    }

    private void setTimerPause(long time) {
        this.timer_pause = time;
        GlobalData.timer_pause = timer_pause;
    }

    private void setTimerBuffering(long time) {
        this.timer_buffering = time;
        GlobalData.timer_buffering = timer_buffering;
    }

    private void setTimerSession(long time) {
        this.timer_session = time;
        GlobalData.timer_session = timer_session;
    }

    private void setTimerGetSourceLatency(long time) {
        this.timer_get_source_latency = time;
        GlobalData.timer_get_source_latency = timer_get_source_latency;
    }

    private void setExtraDuration(long time) {
        // Keeps the largest duration seen. Messages with 0, 60000 and then 59000 leave 60000.
        this.extra_duration = Math.max(extra_duration, time);
        GlobalData.extra_duration = extra_duration;
    }

    private void setTimerSeekLatency(long time) {
        this.timer_seek_latency = time;
        GlobalData.timer_seek_latency = timer_seek_latency;
    }

    private void setTimerPlayLatency(long time) {
        this.timer_play_latency = time;
        GlobalData.timer_play_latency = timer_play_latency;
    }

    /**
     * Re-parses the text form to get a separate array, so later changes to arr do not alter the
     * stored history. On JSONException the previous history stays. A null arr throws.
     */
    private void setExtraWatchHistory(JSONArray arr) {
        try {
            this.extra_watchHistory = new JSONArray(arr.toString());
            GlobalData.extra_watchHistory = extra_watchHistory;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setExtraProduct(String appName){
        this.extra_product = appName;
        GlobalData.extra_product = extra_product;
    }

    private void setExtraPlaybackredirector(String url){
        this.extra_playbackRedirector = url;
        GlobalData.extra_playbackRedirector = extra_playbackRedirector;
    }

    private void setExtraPlaybacksource(String url) {
        this.extra_playbackSrc = url;
        GlobalData.extra_playbackSrc = extra_playbackSrc;
    }

    private void setExtraZdnServer(String server) {
        this.extra_zdnServer = server;
        GlobalData.extra_zdnServer = extra_zdnServer;
    }

    private void setExtraVideoLevel(String level) {
        this.extra_videoLevel = level;
        GlobalData.extra_videoLevel = extra_videoLevel;
    }

    private void setExtraBufferSize(int size) {
        this.extra_buffersize = size;
        GlobalData.extra_buffersize = extra_buffersize;
    }

    private void setPlaybackSource(String url) {
        this.fromUrl = url;
        GlobalData.fromUrl = fromUrl;
    }

    private void setPingTestResult() {
        this.extra_ping_test = Connectivity.pingCommand() ? 1 : 0;
        GlobalData.extra_ping_test = extra_ping_test;
    }

    /**
     * This setter does not copy its value into GlobalData.
     */
    private void setUserId(String userId) {
        this.extra_user_id = userId;
    }

    /**
     * Adds each byte count to the total, so 100 then 250 gives 350.
     */
    private void setCachesRead(long bytes){
        cacheRead += bytes;
        GlobalData.cacheRead = cacheRead;
    }

    private void setNetworkRead(long bytes){
        networkRead += bytes;
        GlobalData.networkRead = networkRead;
    }

    private void setRepeatTime(){
        repeatTime++;
        GlobalData.repeatTime = repeatTime;
    }

    /**
     * Unboxes the Long and keeps the maximum bitrate reported so far.
     */
    private void setBandwidthEstimate(Long bitrate) {
        maxTcpSpeed = Math.max(maxTcpSpeed, bitrate);
        GlobalData.maxTcpSpeed = maxTcpSpeed;
    }

    /**
     * Resets the counters, timers and most extras. extra_playbackType, extra_product,
     * extra_videoLevel and extra_buffersize are left unchanged, so they carry into the next
     * report. GlobalData is not touched.
     */
    private void doReset() {
        counter_fullscreen = 0;
        counter_seek = 0;
        counter_changeLevel = 0;
        counter_buffering = 0;
        counter_error = 0;
        counter_pause = 0;
        counter_play = 0;

        // Restores the unset marker so the next session's first startup time is accepted by
        // Math.min.
        timer_startup = Integer.MAX_VALUE;
        timer_get_source_latency = 0;
        timer_seek_latency = 0;
        timer_play_latency = 0;
        timer_session = 0;
        timer_buffering = 0;
        timer_pause = 0;
        timer_watch = 0;

        extra_playbackName = "";
        fromUrl = "";
        repeatTime = 0;
        extra_duration = 0;
        extra_zdnServer = "";
        extra_playbackSrc = "";
        extra_playbackRedirector = "";
        extra_ping_test = 0;
        extra_user_id = "";
        cacheRead = 0;
        networkRead = 0;
        maxTcpSpeed = 0;

        // An empty array rather than null, so the next report carries an empty watchHistory.
        extra_watchHistory = new JSONArray();
    }
    /**
     * Runs on the handler thread. Any JSON or encoding error while the sections are being filled
     * is only printed. Building then stops, but the partly built report still goes on to be sent.
     */
    private void doPrepare() {

        JSONObject tracking = new JSONObject();

        JSONObject counter = null;
        try {
            counter = new JSONObject();
            counter.put("play", counter_play);
            counter.put("pause", counter_pause);
            counter.put("error", counter_error);
            counter.put("buffering", counter_buffering);
            counter.put("changeLevel", counter_changeLevel);
            counter.put("seek", counter_seek);
            counter.put("fullscreen", counter_fullscreen);
            tracking.put("counters", counter);

            // The unset marker is reported as 0. Both the startup and startLatency keys get this
            // same value.
            long startLatency = timer_startup;
            if (startLatency == Integer.MAX_VALUE) {
                startLatency = 0;
            }

            JSONObject timers = new JSONObject();
            timers.put("startup", startLatency);
            timers.put("watch", timer_watch);
            timers.put("pause", timer_pause);
            timers.put("buffering", timer_buffering);
            timers.put("session", timer_session);
            timers.put("startLatency", startLatency);
            timers.put("seekLatency", timer_seek_latency);
            // Buffering time minus seek latency, floored at 0. Buffering 3000 with seek 1200 gives
            // 1800, and seek 4000 gives 0. The result is also stored back into the field.
            timer_play_latency = Math.max((timer_buffering - timer_seek_latency),0);
            timers.put("playLatency", timer_play_latency);
            timers.put("getSourceLatency", timer_get_source_latency);

            tracking.put("timers", timers);

            JSONObject extra = new JSONObject();
            extra.put("playbackName", extra_playbackName);
            extra.put("playbackType", extra_playbackType);

            // A zero duration yields 0 instead of dividing by it. Otherwise the value is
            // watch*100/duration, rounded to two decimals and snapped to 100 when within 0.5. For
            // example, 59800 of 60000 gives 99.6667, which rounds to 99.67, which is within 0.33
            // of 100 and so becomes 100.
            double watchedPercentage;
            if(extra_duration == 0){
                watchedPercentage = 0;
            } else {
                watchedPercentage = (timer_watch * 100.0 / extra_duration);
            }
            watchedPercentage = (double) Math.round(watchedPercentage * 100) / 100;
            double error = Math.abs(watchedPercentage - 100);
            if(error < 0.5) {
                watchedPercentage = 100;
            }
            extra.put("watchedPercentage",watchedPercentage);

            // Uses the same rounding but no snapping. For example, 1500 ms buffering in 60000
            // gives 2.5.
            double bufferingPercentage;
            if(extra_duration == 0){
                bufferingPercentage = 0;
            } else {
                bufferingPercentage = (timer_buffering * 100.0 / extra_duration);
            }
            bufferingPercentage = (double) Math.round(bufferingPercentage * 100) / 100;
            extra.put("bufferingPercentage",bufferingPercentage);
            extra.put("duration", extra_duration);
            extra.put("watchHistory",extra_watchHistory);
            extra.put("buffersize",extra_buffersize);
            extra.put("playbackSrc", fromUrl);
            extra.put("platform", "android_" + Build.VERSION.RELEASE);
            extra.put("playbackRedirector",extra_playbackRedirector == null ? "" : extra_playbackRedirector);
            extra.put("playbackSrc", extra_playbackSrc == null ? "" : extra_playbackSrc);
            extra.put("zdnServer",extra_zdnServer == null ? "" : extra_zdnServer);
            // The level is left empty when the playback type is null or "aod".
            extra.put("level", (extra_playbackType == null || extra_playbackType.equals("aod")) ? "" : extra_videoLevel);
            // The product name goes through Util.unifyAppName and is then URL-encoded. An encoding
            // failure is caught below.
            extra.put("product", URLEncoder.encode(Util.unifyAppName(extra_product), "utf-8"));
            extra.put("conn", Connectivity.getConnectionType(contextWeakReference.get()));
            extra.put("isOnline",extra_ping_test);
            extra.put("userId",extra_user_id);
            extra.put("cacheRead",cacheRead);
            extra.put("networkRead",networkRead);
            extra.put("maxTcpSpeed",maxTcpSpeed);

            tracking.put("extra",extra);
        } catch (JSONException |UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Returning here skips doReset, so the values keep adding up into the next submit.
        if (contextWeakReference == null || contextWeakReference.get() == null)
            return;

        final String TRACKING_PATH = "/track";

        try {
            // playTimeInSecond uses integer division, so 125900 ms becomes 125.
            String url = BASE_URL + TRACKING_PATH
                    + "?userAgent=Android&fromUrl=" + URLEncoder.encode(fromUrl, "utf-8")
                    + "&repeatTime="+ repeatTime
                    + "&playTimeInSecond="+ timer_watch/1000
                    + "&duration="+ extra_duration;
            // Serialized before the reset so the report holds the collected values. A
            // JSONException here skips the reset.
            String json = tracking.toString(4);

            // The reset happens before the upload starts, so a failed upload loses this report.
            // Its outcome is only logged.
            doReset();
            LogHelper.d(this.getClass().getSimpleName(), "Url: " + url);
            LogHelper.d(this.getClass().getSimpleName(), "Json: " + json);

            if (callback != null)
                callback.onSubmitTracking(json);
            gzipRequest(url, json);
        } catch (UnsupportedEncodingException e) {
            // If URL encoding fails, the collected values are discarded without sending.
            doReset();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void stringRequest(String url) {
        Request request = new Request.Builder()
                .url(url)
                .build();

        OkHttpClient client = new OkHttpClient();

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogHelper.d(" stringRequest onFailure", "Submit: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogHelper.d(" stringRequest onResponse", "Submit: " + response.body().string());
            }
        };

        client.newCall(request).enqueue(callback);
    }

    /**
     * Compresses the UTF-8 JSON in memory and POSTs it with a gzip Content-Encoding header. Each
     * call creates a new OkHttpClient, and enqueue returns at once.
     */
    private void gzipRequest(String url, String json) {
        ByteArrayOutputStream arr = new ByteArrayOutputStream();
        try {
            byte[] data = json.getBytes("UTF-8");
            OutputStream zipStream = new GZIPOutputStream(arr);
            zipStream.write(data);
            // Closing writes the gzip trailer. Reading arr before this would give an incomplete
            // stream.
            zipStream.close();

            RequestBody body = RequestBody.create(MediaType
                    .parse("application/json; charset=utf-8"),arr.toByteArray());
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .header("Content-Encoding","gzip")
                    .build();

            OkHttpClient client = new OkHttpClient();

            // These run on OkHttp's threads, not the tracker's handler thread. They only log the
            // result or the response body.
            Callback callback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogHelper.d(" gzipRequest onFailure", "Submit: " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    LogHelper.d(" gzipRequest onResponse", "Submit: " + response.body().string());
                }
            };

            client.newCall(request).enqueue(callback);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Receives the indented report JSON on the handler thread just before each upload.
     */
    public interface TrackingCallback {
        void onSubmitTracking(String json);
    }
}
