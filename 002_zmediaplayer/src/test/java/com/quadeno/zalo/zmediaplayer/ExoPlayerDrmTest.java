/*
 * Plays the encrypted drm.mp4 from MockWebServer in two setups and compares what the error
 * listener collected. The first uses a ClearKey DRMConfig whose license URL points at the same
 * server, and the second uses no DRM config at all. With the DRM config, the session failure must
 * reach listeners as a single ErrorCode.IO, and DRMCallback must write to the log. Without it, no
 * error may be reported and playback must end.
 */
package com.quadeno.zalo.zmediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.quadeno.zalo.zmediaplayer.control.Config;
import com.quadeno.zalo.zmediaplayer.control.DRMConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

/**
 * The sources take their DRM sessions from the Config's DRMConfig. media/drm.mp4 is the
 * clip's audio track, CENC-encrypted and fragmented by ffmpeg, with a common PSSH box added (which
 * ClearKey reads) and its fragment emptied of samples. Robolectric's MediaDrm can't open a session,
 * so the session fails, which DRMCallback and the listeners hear.
 */
@RunWith(RobolectricTestRunner.class)
public class ExoPlayerDrmTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Filled only by the listener added in play, so it stays empty when the player reports no
     * error.
     */
    private final List<Integer> errors = new ArrayList<>();
    private MockWebServer server;
    private Player player;

    @Before
    public void setUp() throws Exception {
        MediaServer.registerCodecs();
        server = MediaServer.start();
    }

    @After
    public void tearDown() throws Exception {
        player.release();
        server.shutdown();
    }

    private void play(Config config) throws Exception {
        player = PlayerFactory.newPlayerInstance(ctx, config);
        player.addEventMediaListener(new EventMediaListener() {
            @Override
            public void onPlayerError(Exception exception, int errorCode) {
                errors.add(errorCode);
            }
        });
        player.setDataSource(ctx, Uri.parse(server.url("/media/drm.mp4").toString()));
        player.prepare();
        player.play();
        // The result of waitFor is ignored. Each test judges the outcome from errors and the
        // playback state, whichever one ended the wait.
        MediaServer.waitFor(() -> !errors.isEmpty() || player.getPlaybackState() == Player.STATE_ENDED, 10000);
    }

    @Test
    public void protectedMediaTakesItsSessionFromTheDrmConfig() throws Exception {
        play(new Config.Builder().drmConfig(new DRMConfig(C.CLEARKEY_UUID, server.url("/license").toString())).build());
        assertEquals("[" + ErrorCode.IO + "]", errors.toString());
        // ShadowLog keeps log lines by tag, so a non-empty list shows that something was logged
        // under DRMCallback.
        assertFalse(ShadowLog.getLogsForTag("DRMCallback").isEmpty());
    }

    @Test
    public void withoutDrmConfigProtectedTracksAreSkipped() throws Exception {
        play(new Config.Builder().build());
        assertTrue(errors.isEmpty());
        // Without a DRMConfig the protected track must be skipped quietly, and playback must still
        // reach STATE_ENDED.
        assertEquals(Player.STATE_ENDED, player.getPlaybackState());
    }
}
