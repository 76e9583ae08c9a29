/*
 * Builds players with PlayerFactory and plays a clip served by MockWebServer. The tests cover a
 * null Config (rejected) and a fully filled one, a progressive MediaSource that becomes ready
 * late, and looping by count and by repeat mode. create installs a listener that writes into
 * events the state changes as "playWhenReady/state", the duration changes and the position jumps,
 * and the whole sequence is compared as one string. setUp only starts the server, so each test
 * must call create before tearDown releases the player.
 */
package com.quadeno.zalo.zmediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.quadeno.zalo.zmediaplayer.control.BufferConfig;
import com.quadeno.zalo.zmediaplayer.control.CacheConfig;
import com.quadeno.zalo.zmediaplayer.control.Config;
import com.quadeno.zalo.zmediaplayer.source.MediaSource;
import com.quadeno.zalo.zmediaplayer.tracking.EventLogger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

/** A player made by PlayerFactory from a Config plays a progressive URL, and loops. */
@RunWith(RobolectricTestRunner.class)
public class ExoPlayerPlaybackTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private MockWebServer server;
    private Player player;
    private String clip;

    @Before
    public void setUp() throws Exception {
        MediaServer.registerCodecs();
        server = MediaServer.start();
        clip = server.url("/media/clip.mp4").toString();
    }

    @After
    public void tearDown() throws Exception {
        player.release();
        server.shutdown();
    }

    private void create(Config config) {
        player = PlayerFactory.newPlayerInstance(ctx, config);
        player.addEventMediaListener(new EventMediaListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                events.add(playWhenReady + "/" + playbackState);
            }

            @Override
            public void onMediaDurationChanged(long mediaDuration) {
                events.add("duration " + mediaDuration);
            }

            @Override
            public void onPositionDiscontinuity() {
                events.add("jump");
            }
        });
    }

    @Test
    public void configIsRequiredAndApplied() throws Exception {
        try {
            PlayerFactory.newPlayerInstance(ctx, null);
            // Reached only if no exception was thrown. IllegalArgumentException is the one a null
            // Config must cause.
            throw new AssertionError("no config accepted");
        } catch (IllegalArgumentException expected) {
        }
        // Every builder option is set. The player must return an equal Config and report debug
        // mode, and playback must still reach the end with caching turned off.
        Config config = new Config.Builder().bufferConfig(new BufferConfig(50)).userIdLogin("u1").debugMode(true)
                .cacheConfig(new CacheConfig.Builder().noCache().build()).usePreload(true).build();
        create(config);
        assertTrue(player.getDebugMode());
        assertEquals(config, player.getAppConfig());
        player.setDataSource(ctx, Uri.parse(clip));
        player.prepare();
        player.play();
        assertTrue(MediaServer.waitFor(() -> player.getPlaybackState() == Player.STATE_ENDED, 20000));
    }

    @Test
    public void playsProgressiveUrl() throws Exception {
        create(new Config.Builder().build());
        MediaSource source = new MediaSource(0, 0, clip, "clip");
        // ready is cleared before setDataSource, so the player is handed a source that is not yet
        // ready.
        source.ready = false;
        player.setDataSource(ctx, source, null);
        // calls made before the source is ready wait for it
        player.prepare();
        player.seekTo(1000);
        // prepare and seekTo are held back, and the player stays idle until onMediaSourceReady is
        // called on the source's listener. Both calls are then applied, so the position starts at
        // or past 1000.
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        source.ready = true;
        source.getListener().onMediaSourceReady();
        assertTrue(MediaServer.waitFor(() -> player.getPlaybackState() == Player.STATE_READY, 10000));
        assertTrue(player.getCurrentPosition() >= 1000);
        assertEquals(3000, player.getDuration());
        assertEquals(Uri.parse(clip), player.getUri());
        assertEquals(Player.PlaybackType.NORMAL, player.getPlaybackType());
        // A buffered percentage of 100 means the whole clip has been loaded before play is called.
        assertTrue(MediaServer.waitFor(() -> player.getBufferedPercentage() == 100, 10000));
        player.play();
        assertTrue(player.isPlaying());
        player.pause();
        assertFalse(player.isPlaying());
        player.togglePlay();
        assertTrue(player.isPlaying());
        // a new logger (as the views add) keeps the listeners
        player.addEventLogger(new EventLogger());
        assertTrue(MediaServer.waitFor(() -> player.getPlaybackState() == Player.STATE_ENDED, 20000));
        // the bandwidth meter reports the bytes read from the network
        assertTrue(MediaServer.waitFor(() -> GlobalData.networkRead > 0, 2000));
        player.stop();
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        // The seek applied on readiness shows as jump before the duration. play, pause and
        // togglePlay give the alternating true/3 and false/3, and stop ends the list.
        assertEquals("[false/2, jump, duration 3000, false/3, true/3, false/3, true/3, true/4, true/1]", events.toString());
    }

    @Test
    public void loopsAndRepeats() throws Exception {
        create(new Config.Builder().build());
        // The extra argument 2 must make the clip loop but still end. Reaching STATE_ENDED shows
        // the loop is finite, and a jump event records at least one wrap back to the start.
        player.setDataSource(ctx, new MediaSource(0, 0, clip, "clip"), 2);
        player.prepare();
        player.play();
        assertTrue(MediaServer.waitFor(() -> player.getPlaybackState() == Player.STATE_ENDED, 30000));
        assertTrue(events.contains("jump"));

        events.clear();
        // The new data source replaces the looping one on the same player. REPEAT_MODE_ONE never
        // ends, so the test waits for the jump of a repeat instead of STATE_ENDED. isPlaying holds
        // without a new play call because the earlier playWhenReady carries over.
        player.setDataSource(ctx, Uri.parse(clip));
        player.setRepeatMode(Player.REPEAT_MODE_ONE);
        player.prepare();
        assertTrue(MediaServer.waitFor(() -> events.contains("jump"), 30000));
        assertTrue(player.isPlaying());
    }
}
