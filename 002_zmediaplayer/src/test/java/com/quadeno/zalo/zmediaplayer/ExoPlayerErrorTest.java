/*
 * Checks how load and playback failures of a PlayerFactory player reach EventMediaListener as
 * ErrorCode values, and how retries behave. The listener installed in setUp collects error codes
 * in errors. It also counts in stops each move into STATE_IDLE from another state, remembering the
 * last state in state. The three tests cover a missing path, a server shut down before loading and
 * restarted on the same port before retry, and synthetic ExoPlaybackExceptions fed straight into
 * an EventLogger.
 */
package com.quadeno.zalo.zmediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.upstream.Loader;
import com.quadeno.zalo.zmediaplayer.control.Config;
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

/** Load errors reach the listeners as their ErrorCode; retries; retry() plays again. */
@RunWith(RobolectricTestRunner.class)
public class ExoPlayerErrorTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final List<Integer> errors = new ArrayList<>();
    /**
     * Counts moves into STATE_IDLE, not IDLE callbacks, so repeated IDLE reports with no other
     * state between them count once.
     */
    private int stops;
    private int state;
    private MockWebServer server;
    private Player player;

    @Before
    public void setUp() throws Exception {
        MediaServer.registerCodecs();
        server = MediaServer.start();
        player = PlayerFactory.newPlayerInstance(ctx, new Config.Builder().build());
        player.addEventMediaListener(new EventMediaListener() {
            @Override
            public void onPlayerError(Exception exception, int errorCode) {
                errors.add(errorCode);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The new state is compared with the previous one before state is overwritten.
                // Swapping these two lines would mean no stop is ever counted.
                stops += playbackState == Player.STATE_IDLE && state != Player.STATE_IDLE ? 1 : 0;
                state = playbackState;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        player.release();
        server.shutdown();
    }

    private void playUntilError(String url) throws Exception {
        player.setDataSource(ctx, Uri.parse(url));
        player.prepare();
        player.play();
        assertTrue(MediaServer.waitFor(() -> !errors.isEmpty(), 20000));
    }

    @Test
    public void missingMediaIsASourceError() throws Exception {
        playUntilError(server.url("/media/missing.mp4").toString());
        assertEquals("[" + ErrorCode.SOURCE + "]", errors.toString());
    }

    @Test
    public void unreachableServerIsANetworkErrorAndRetryPlaysAgain() throws Exception {
        // The port is kept so the restarted server answers the same URL the player already holds.
        // That lets retry load again without a new setDataSource.
        int port = server.getPort();
        String url = server.url("/media/clip.mp4").toString();
        server.shutdown();
        playUntilError(url);
        assertEquals("[" + ErrorCode.NETWORK + "]", errors.toString());

        server = MediaServer.start(port);
        player.retry();
        assertTrue(MediaServer.waitFor(() -> player.getPlaybackState() == Player.STATE_ENDED, 20000));
    }

    @Test
    public void threeErrorsAreRetriedThenTheFourthIsReported() throws Exception {
        EventLogger logger = new EventLogger();
        player.addEventLogger(logger);
        player.setDataSource(ctx, Uri.parse(server.url("/media/clip.mp4").toString()));
        player.prepare();
        assertTrue(MediaServer.waitFor(() -> player.getPlaybackState() == Player.STATE_READY, 10000));
        // The exceptions are built by hand and passed directly to the logger's onPlayerError, so
        // no real failure is needed. corrupt wraps a loader exception from the source, and decoder
        // wraps a decoder initialisation failure from a renderer.
        ExoPlaybackException corrupt = ExoPlaybackException.createForSource(
                new Loader.UnexpectedLoaderException(new IllegalStateException("Top bit not zero: -1")));
        ExoPlaybackException decoder = ExoPlaybackException.createForRenderer(
                new MediaCodecRenderer.DecoderInitializationException(new Format.Builder().build(), null, false, 0));
        logger.onPlayerError(corrupt);
        logger.onPlayerError(decoder);
        logger.onPlayerError(corrupt);
        // each retry stops the player and prepares it again
        assertTrue(MediaServer.waitFor(() -> stops == 3 && player.getPlaybackState() >= Player.STATE_READY, 10000));
        assertTrue(errors.isEmpty());
        // The fourth error is no longer retried and is reported as ErrorCode.RENDER.
        logger.onPlayerError(decoder);
        assertEquals("[" + ErrorCode.RENDER + "]", errors.toString());
    }
}
