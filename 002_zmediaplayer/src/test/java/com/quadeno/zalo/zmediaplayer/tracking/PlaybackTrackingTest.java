/*
 * Runs a real player against media served by one MockWebServer while a second MockWebServer stands
 * in for the tracker host, then checks both the session report handed to the PlaybackTracking
 * callback and the HTTP request posted with it. setUp points PlaybackTracker.BASE_URL at the
 * receiver and, through reflection, clears the tracker cached in the PlaybackTracking singleton;
 * both happen before the player is made and the callback set. The tests cover counters and timers
 * derived from player events, the gzipped body and query parameters of the post, a session that
 * fails before ready, and an earlier link's error not leaking into the next session.
 */
package com.quadeno.zalo.zmediaplayer.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import com.quadeno.zalo.youtubeserver.YouTubeServer;
import com.quadeno.zalo.zmediaplayer.EventMediaListener;
import com.quadeno.zalo.zmediaplayer.GlobalData;
import com.quadeno.zalo.zmediaplayer.MediaServer;
import com.quadeno.zalo.zmediaplayer.Player;
import com.quadeno.zalo.zmediaplayer.PlayerFactory;
import com.quadeno.zalo.zmediaplayer.control.Config;
import com.quadeno.zalo.zmediaplayer.util.youtube.YouTubeExtractor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** A session played by a real player is reported to the host and posted to the tracker. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTrackingTest {

    /**
     * The latest report string; an AtomicReference because the callback may run off the test
     * thread while the test polls it.
     */
    private final AtomicReference<String> report = new AtomicReference<>();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * media serves the clips and receiver takes the tracker's posts.
     */
    private MockWebServer media, receiver;
    private Player player;
    private String clip;

    @Before
    public void setUp() throws Exception {
        MediaServer.registerCodecs();
        media = MediaServer.start();
        receiver = new MockWebServer();
        receiver.start();
        PlaybackTracker.BASE_URL = "http://" + receiver.getHostName() + ":" + receiver.getPort();
        // The holder keeps the first tracker of the process, made with an earlier test's context
        Field tracker = PlaybackTracking.class.getDeclaredField("playbackTracker");
        tracker.setAccessible(true);
        tracker.set(PlaybackTracking.getInstance(), null);
        player = PlayerFactory.newPlayerInstance(context, new Config.Builder().build());
        PlaybackTracking.getInstance().setTrackingCallback(report::set);
        // Compared later with the fromUrl parameter and playbackSrc; a test may replace it before
        // calling play.
        clip = media.url("/media/clip.mp4").toString();
    }

    @After
    public void tearDown() throws Exception {
        player.release();
        media.shutdown();
        receiver.shutdown();
    }

    private void play() {
        player.setDataSource(context, Uri.parse(clip));
        player.prepare();
        player.play();
    }

    /** Set once the player reports an error to its listeners. */
    private AtomicBoolean errorReported() {
        AtomicBoolean failed = new AtomicBoolean();
        player.addEventMediaListener(new EventMediaListener() {
            @Override
            public void onPlayerError(Exception exception, int errorCode) {
                failed.set(true);
            }
        });
        return failed;
    }

    @Test
    public void sessionIsReportedFromThePlayersEvents() throws Exception {
        EventLogger logger = new EventLogger();
        player.addEventLogger(logger); // as the video views do
        // watched[0] sums milliseconds spent ready and playing; watched[1] is the time that
        // stretch began, or -1 while not in it.
        long[] watched = {0, -1}; // the time spent ready and playing, as the player reports its states
        player.addEventMediaListener(new EventMediaListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                long now = SystemClock.elapsedRealtime();
                // Closes any open stretch on every state change; for example, ready and playing at
                // 1000 ms, then a change at 2500 ms, adds 1500.
                watched[0] += watched[1] < 0 ? 0 : now - watched[1];
                watched[1] = playWhenReady && playbackState == Player.STATE_READY ? now : -1;
            }
        });
        play();
        // Waits until at least 1000 ms of the 3000 ms clip has played before pausing.
        assertTrue(MediaServer.waitFor(() -> player.getCurrentPosition() >= 1000, 20000));
        player.pause();
        // Advances the Robolectric main looper by 500 ms while paused, which the pause timer
        // should report to within 100 ms.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        player.play();
        // Seeking to the current position still counts as one seek.
        player.seekTo(player.getCurrentPosition());
        logger.onFullScreenChange(true); // as the control view does
        // Waits up to 30 s for the first report to reach the callback.
        assertTrue(MediaServer.waitFor(() -> report.get() != null, 30000));

        JSONObject json = new JSONObject(report.get());
        JSONObject counters = json.getJSONObject("counters");
        JSONObject timers = json.getJSONObject("timers");
        JSONObject extra = json.getJSONObject("extra");
        // One play for the start and one for the resume after the pause.
        assertEquals(2, counters.getInt("play"));
        assertEquals(1, counters.getInt("pause"));
        assertEquals(1, counters.getInt("seek"));
        assertEquals(1, counters.getInt("fullscreen"));
        assertEquals(0, counters.getInt("error"));
        assertTrue(counters.getInt("buffering") >= 2);
        // Robolectric's AudioTrack takes audio at once, so the media runs ahead of the clock
        assertTrue(watched[0] > 0);
        // The reported watch time must match the listener's own sum to within 100 ms.
        assertEquals(watched[0], timers.getLong("watch"), 100);
        assertEquals(500, timers.getLong("pause"), 100);
        assertTrue(timers.getLong("startup") > 0);
        // Session time is exactly the sum of watch, pause and buffering, with no slack.
        assertEquals(timers.getLong("session"), timers.getLong("watch") + timers.getLong("pause") + timers.getLong("buffering"));
        assertEquals(3000, extra.getLong("duration"), 100);
        assertEquals("exo_player", extra.getString("playbackName"));
        assertEquals("vod", extra.getString("playbackType"));
        // The level follows the clip's 160x120 resolution, also recorded below in GlobalData's
        // static fields.
        assertEquals("120p", extra.getString("level"));
        assertEquals("video/avc", GlobalData.videoCodec);
        assertEquals("audio/mp4a-latm", GlobalData.audioCodec);
        assertEquals("160x120", GlobalData.res);
    }

    @Test
    public void reportIsPostedGzippedToTheTracker() throws Exception {
        play();
        assertTrue(MediaServer.waitFor(() -> receiver.getRequestCount() > 0, 30000));

        RecordedRequest post = receiver.takeRequest();
        HttpUrl url = post.getRequestUrl();
        // The report is posted to /track with the source URL as fromUrl and a repeatTime of 0.
        assertEquals("/track", url.encodedPath());
        assertEquals(clip, url.queryParameter("fromUrl"));
        assertEquals("0", url.queryParameter("repeatTime"));
        assertEquals("gzip", post.getHeader("Content-Encoding"));
        // The body is gzip-compressed and, once inflated, matches the callback's string character
        // for character.
        String body = new Buffer().readFrom(new GZIPInputStream(post.getBody().inputStream())).readUtf8();
        assertEquals(report.get(), body);
        JSONObject json = new JSONObject(body);
        // playTimeInSecond is the watch time divided by 1000 in integer arithmetic, so 2999 ms
        // gives "2".
        assertEquals(json.getJSONObject("timers").getLong("watch") / 1000 + "", url.queryParameter("playTimeInSecond"));
        assertEquals(json.getJSONObject("extra").getString("duration"), url.queryParameter("duration"));
    }

    @Test
    public void sessionThatFailsBeforeReadyNamesItsUrl() throws Exception {
        // A path the media server has no file for, so the session fails before it is ever ready.
        clip = media.url("/media/missing.mp4").toString();
        AtomicBoolean failed = errorReported();
        play();
        assertTrue(MediaServer.waitFor(failed::get, 30000));
        // The post of the failed session is only awaited after release.
        player.release();
        assertTrue(MediaServer.waitFor(() -> receiver.getRequestCount() > 0, 10000));
        assertEquals(clip, receiver.takeRequest().getRequestUrl().queryParameter("fromUrl"));
        JSONObject json = new JSONObject(report.get());
        assertEquals(1, json.getJSONObject("counters").getInt("error"));
        // The failed URL still appears as the report's playback source.
        assertEquals(clip, json.getJSONObject("extra").getString("playbackSrc"));
    }

    @Test
    public void errorOfALinkThatNeverBufferedIsNotCountedInTheNextSession() throws Exception {
        // A YouTube server over a folder with no videos, so any link fails to resolve; the finally
        // block stops it and restores BASE_URL even if the wait fails.
        YouTubeServer youtube = new YouTubeServer(new File("target/no-videos"), 0);
        YouTubeExtractor.BASE_URL = youtube.getUrl();
        AtomicBoolean failed = errorReported();
        try {
            player.setDataSource(context, Uri.parse("https://www.youtube.com/watch?v=noSuchVideo"));
            player.prepare();
            // Only prepared, never played: the error comes before anything buffers.
            assertTrue(MediaServer.waitFor(failed::get, 10000));
        } finally {
            youtube.stop();
            YouTubeExtractor.BASE_URL = "https://www.youtube.com";
        }
        play();
        assertTrue(MediaServer.waitFor(() -> report.get() != null, 30000));
        // The next session, played from the working clip, must report no errors.
        assertEquals(0, new JSONObject(report.get()).getJSONObject("counters").getInt("error"));
    }
}
