/*
 * Drives PlaybackTracker directly with Messages and reads the JSON report it hands to the tracking
 * callback on each ACT_SUBMIT. BASE_URL points at a port with nothing listening, so only the
 * callback's copy of the report is checked. The tests pin down how repeated messages combine
 * within one session, how percentages are rounded, how play latency is derived, and what a submit
 * resets and keeps for the next session.
 */
package com.quadeno.zalo.zmediaplayer.tracking;

import static com.quadeno.zalo.zmediaplayer.tracking.PlaybackTracker.*;
import static org.junit.Assert.assertEquals;

import android.os.Message;

import com.quadeno.zalo.zmediaplayer.util.Connectivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The rules by which a submit turns the session's messages into the report. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTrackerTest {

    /**
     * Filled by the callback, possibly off the test thread; submit blocks on it for up to 10 s per
     * report.
     */
    private final LinkedBlockingQueue<String> reports = new LinkedBlockingQueue<>();
    private PlaybackTracker tracker;

    @Before
    public void setUp() {
        PlaybackTracker.BASE_URL = "http://127.0.0.1:9"; // nothing listens: only the callback is read
        tracker = new PlaybackTracker(RuntimeEnvironment.getApplication());
        tracker.setTrackingCallback(reports::add);
    }

    /**
     * Integer values travel in arg1 and everything else, including the Long timers, Strings and
     * null, in obj.
     */
    private void send(int what, Object value) {
        Message message = new Message();
        message.what = what;
        if (value instanceof Integer) {
            message.arg1 = (Integer) value;
        } else {
            message.obj = value;
        }
        tracker.sendMessage(message);
    }

    /** Sends the (code, value) pairs, then ACT_SUBMIT, and returns the report. */
    private JSONObject submit(Object... pairs) throws Exception {
        for (int i = 0; i < pairs.length; i += 2) {
            send((Integer) pairs[i], pairs[i + 1]);
        }
        send(ACT_SUBMIT, null);
        return new JSONObject(reports.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void percentagesRoundToHundredthsAndWatchSnapsToFull() throws Exception {
        // The later zero duration does not replace 60000. Watch 59800 of 60000 ms is 99.67 percent
        // and is reported as 100; buffering 1234 of 60000 ms is 2.0567 percent, rounded to 2.06.
        JSONObject extra = submit(SET_EXTRA_DURATION, 60000L, SET_EXTRA_DURATION, 0L,
                SET_TIMER_WATCH, 59800L, SET_TIMER_BUFFERING, 1234L).getJSONObject("extra");
        assertEquals(60000, extra.getLong("duration"));
        assertEquals(100, extra.getDouble("watchedPercentage"), 0);
        assertEquals(2.06, extra.getDouble("bufferingPercentage"), 0);
        // 59700 of 60000 ms is exactly 99.5 percent and is reported as it is, not moved to 100.
        extra = submit(SET_EXTRA_DURATION, 60000L, SET_TIMER_WATCH, 59700L).getJSONObject("extra");
        assertEquals(99.5, extra.getDouble("watchedPercentage"), 0);
        // This session has no duration, since the previous submit cleared it, so both percentages
        // come out 0.
        extra = submit(SET_TIMER_WATCH, 5000L, SET_TIMER_BUFFERING, 5000L).getJSONObject("extra");
        assertEquals(0, extra.getDouble("watchedPercentage"), 0);
        assertEquals(0, extra.getDouble("bufferingPercentage"), 0);
    }

    @Test
    public void startupKeepsTheSmallestAndPlayLatencyLeavesOutSeeks() throws Exception {
        // Of two startup values the smaller, 400, is kept. Play latency is buffering minus seek
        // latency, 3000 − 1200 = 1800; the play-latency message's own value of 7 does not appear
        // in the report.
        JSONObject timers = submit(SET_TIMER_STARTUP, 900L, SET_TIMER_STARTUP, 400L,
                SET_TIMER_BUFFERING, 3000L, SET_TIMER_SEEK_LATENCY, 1200L, SET_TIMER_PLAY_LATENCY, 7L).getJSONObject("timers");
        assertEquals(400, timers.getLong("startup"));
        assertEquals(1800, timers.getLong("playLatency"));
        // With no startup sent and seek latency above buffering, both startup and play latency
        // report 0.
        timers = submit(SET_TIMER_BUFFERING, 3000L, SET_TIMER_SEEK_LATENCY, 4000L).getJSONObject("timers");
        assertEquals(0, timers.getLong("startup"));
        assertEquals(0, timers.getLong("playLatency"));
    }

    @Test
    public void submitStartsAFreshSessionButKeepsTypeAndLevel() throws Exception {
        // Counters add up (two plays give 2), cache reads sum (1000 + 500 = 1500) and the
        // bandwidth estimate keeps its maximum (800).
        JSONObject report = submit(ADD_COUNTER_PLAY, 1, ADD_COUNTER_PLAY, 1, ADD_COUNTER_SEEK, 1,
                SET_EXTRA_CACHES_READ, 1000L, SET_EXTRA_CACHES_READ, 500L, SET_EXTRA_BANDWIDTH_ESTIMATE, 800L,
                SET_EXTRA_BANDWIDTH_ESTIMATE, 300L, SET_EXTRA_PLAY_BACK_TYPE, "vod", SET_EXTRA_VIDEO_LEVEL, "720p");
        assertEquals(2, report.getJSONObject("counters").getInt("play"));
        assertEquals(1500, report.getJSONObject("extra").getLong("cacheRead"));
        assertEquals(800, report.getJSONObject("extra").getLong("maxTcpSpeed"));
        // An empty submit reports zeroed counters and cache reads but still the level set in the
        // earlier session.
        report = submit();
        assertEquals(0, report.getJSONObject("counters").getInt("play"));
        assertEquals(0, report.getJSONObject("counters").getInt("seek"));
        assertEquals(0, report.getJSONObject("extra").getLong("cacheRead"));
        assertEquals("720p", report.getJSONObject("extra").getString("level"));
        // Setting the playback type to aod leaves the level empty.
        assertEquals("", submit(SET_EXTRA_PLAY_BACK_TYPE, "aod").getJSONObject("extra").getString("level"));
    }

    @Test
    public void isOnlineIsOneOnlyWhenThePingIsAnswered() throws Exception {
        // The expected value comes from the same ping at test time, so the test holds whether or
        // not the machine is online.
        int online = Connectivity.pingCommand() ? 1 : 0;
        assertEquals(online, submit(SET_EXTRA_PING_TEST, null).getJSONObject("extra").getInt("isOnline"));
    }
}
