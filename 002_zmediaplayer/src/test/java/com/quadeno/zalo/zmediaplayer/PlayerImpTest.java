/*
 * Runs PlayerImp on Robolectric's ShadowMediaPlayer through its whole lifecycle and through error
 * reporting. The listener added in setUp records each state change as "playWhenReady/state" and
 * each error as "error CODE" in events. Asserting the full list therefore pins both which
 * transitions are reported and their order. Each test registers its own media info for the clip
 * URI before the player sets its source.
 */
package com.quadeno.zalo.zmediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.quadeno.zalo.zmediaplayer.tracking.EventLogger;
import com.quadeno.zalo.zmediaplayer.ui.ZSurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerImpTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final Uri clip = Uri.parse("http://localhost/media/clip.mp4");
    private final List<String> events = new ArrayList<>();
    /**
     * A new player for each test, initialised in setUp before any test step runs.
     */
    private final PlayerImp player = new PlayerImp();

    @Before
    public void setUp() {
        player.initPlayer(ctx);
        player.addEventLogger(new EventLogger());
        player.addEventMediaListener(new EventMediaListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                events.add(playWhenReady + "/" + playbackState);
            }

            @Override
            public void onPlayerError(Exception exception, int errorCode) {
                events.add("error " + errorCode);
            }
        });
    }

    @Test
    public void playsOnceSurfaceAndSourceAreSet() throws Exception {
        // A 3000 ms clip that prepares at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, clip), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // a seek made before there is a source waits for the player to be prepared
        player.seekTo(1000);
        player.setDataSource(ctx, clip, null, "clip");
        // Setting a source alone does not create the underlying MediaPlayer; here it only appears
        // once a surface is set and prepare is called.
        assertNull(player.getInternalPlayer());
        player.setSurfaceView(new ZSurfaceView(ctx, null));
        player.prepare();
        assertTrue(MediaServer.waitFor(() -> player.getPlaybackState() == Player.STATE_READY, 5000));
        // The seek made before any source was set is applied once the player is prepared.
        assertEquals(1000, player.getCurrentPosition());
        assertEquals(3000, player.getDuration());
        player.play();
        assertTrue(player.isPlaying());
        player.mute();
        // mute and unMute act on the underlying MediaPlayer's volume, 0 and then 1.
        assertEquals(0f, shadowOf((MediaPlayer) player.getInternalPlayer()).getLeftVolume(), 0);
        player.unMute();
        assertEquals(1f, shadowOf((MediaPlayer) player.getInternalPlayer()).getLeftVolume(), 0);
        player.pause();
        assertFalse(player.isPlaying());
        player.play();
        // Playing the rest of the 3000 ms clip reaches STATE_ENDED.
        assertTrue(MediaServer.waitFor(() -> player.getPlaybackState() == Player.STATE_ENDED, 5000));
        player.seekTo(500);
        // A seek after the end starts playback again without a play call.
        assertTrue(player.isPlaying());
        player.stop();
        // stop releases the underlying MediaPlayer.
        assertNull(player.getInternalPlayer());
        // One entry per transition: pause and the end set playWhenReady to false, play and the
        // seek set it back to true, and stop adds the last entry.
        assertEquals("[false/1, false/3, true/3, false/3, true/3, false/4, true/3, false/0]", events.toString());
    }

    @Test
    public void reportsPlaybackErrors() throws Exception {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3000, 0);
        // A server-died error fires 1000 ms into playback.
        info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, clip), info);
        player.setSurfaceView(new ZSurfaceView(ctx, null));
        player.setPlayWhenReady(true);
        player.setDataSource(ctx, clip, null, null);
        // The MediaPlayer error code is reported to listeners as ErrorCode.UNKNOWN.
        assertTrue(MediaServer.waitFor(() -> events.contains("error " + ErrorCode.UNKNOWN), 5000));
        assertFalse(player.isPlaying());
        MediaServer.waitFor(() -> false, 200);
        player.play();
        // After the error, play does not leave the failed state, which getPlaybackState reports as
        // -1.
        assertEquals(-1, player.getPlaybackState());
    }
}
