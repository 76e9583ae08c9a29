/*
 * Drives AndroidMediaPlayerImp over Robolectric's ShadowMediaPlayer and checks playback, volume,
 * errors and loss of the surface. Each test records every state change and error from the player's
 * listener as text in events, so the exact order of callbacks can be compared as one string at the
 * end. The player is initialised with initPlayer before any logger or listener is added. The
 * internal MediaPlayer is read back through getInternalPlayer to reach its shadow and to check
 * that stopping or losing the surface releases it.
 */
package com.quadeno.zalo.zmediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.quadeno.zalo.zmediaplayer.tracking.EventLogger;
import com.quadeno.zalo.zmediaplayer.ui.ZSurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidMediaPlayerImpTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final Uri clip = Uri.parse("http://localhost/media/clip.mp4");
    private final List<String> events = new ArrayList<>();
    private final AndroidMediaPlayerImp player = new AndroidMediaPlayerImp();

    @Before
    public void setUp() {
        // MediaInfo(3000, 0) gives the clip a 3000 ms duration and no preparation delay, which is
        // why getDuration later returns 3000.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, clip), new ShadowMediaPlayer.MediaInfo(3000, 0));
        player.initPlayer(ctx);
        player.addEventLogger(new EventLogger());
        player.addEventMediaListener(new EventMediaListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Each event is stored as "playWhenReady/playbackState", so a whole sequence
                // compares as a single list string.
                events.add(playWhenReady + "/" + playbackState);
            }

            @Override
            public void onPlayerError(Exception exception, int errorCode) {
                events.add("error " + errorCode);
            }
        });
    }

    /**
     * Only valid while an internal player exists, because stop and surface loss leave
     * getInternalPlayer null.
     */
    private ShadowMediaPlayer media() {
        return shadowOf((MediaPlayer) player.getInternalPlayer());
    }

    @Test
    public void playsPausesSeeksAndStops() throws Exception {
        player.setSurfaceView(new ZSurfaceView(ctx, null));
        player.setPlayWhenReady(true);
        player.setDataSource(ctx, clip, null, "clip");
        player.prepare();
        assertTrue(MediaServer.waitFor(player::isPlaying, 5000));
        assertEquals(3000, player.getDuration());
        // Waiting until the position passes 1500 makes the seek back to 500 visible as a drop
        // below 1000.
        assertTrue(MediaServer.waitFor(() -> player.getCurrentPosition() >= 1500, 5000));
        player.seekTo(500);
        assertTrue(MediaServer.waitFor(() -> player.getCurrentPosition() < 1000, 5000));
        player.mute();
        // mute is expected to reach the underlying MediaPlayer as volume 0, and setVolume(0.5f) as
        // 0.5 on the other channel.
        assertEquals(0f, media().getLeftVolume(), 0);
        player.setVolume(0.5f);
        assertEquals(0.5f, media().getRightVolume(), 0);
        player.pause();
        // A condition that never holds makes waitFor just let 100 ms pass, and a paused player
        // must not move its position in that time.
        long paused = player.getCurrentPosition();
        MediaServer.waitFor(() -> false, 100);
        assertEquals(paused, player.getCurrentPosition());
        player.play();
        // at the end: ended (4); a seek from there plays again
        assertTrue(MediaServer.waitFor(() -> player.getPlaybackState() == Player.STATE_ENDED, 5000));
        player.seekTo(0);
        // Seeking from the ended state must restart playback at once, without another play call.
        assertTrue(player.isPlaying());
        player.stop();
        assertNull(player.getInternalPlayer());
        // After ended (false/4), the seek reports true/3, and stop closes the list with false/0.
        assertEquals("[false/0, false/1, true/3, false/3, true/3, false/4, true/3, false/0]", events.toString());
    }

    @Test
    public void reportsErrors() throws Exception {
        Uri broken = Uri.parse("http://localhost/media/broken.mp4");
        // addException makes loading this URI throw, so the error arrives during setDataSource
        // itself and the state is -1 straight away.
        ShadowMediaPlayer.addException(DataSource.toDataSource(ctx, broken), new IOException("unreadable"));
        player.setDataSource(ctx, broken, null, null);
        assertEquals(-1, player.getPlaybackState());
        assertEquals("error " + ErrorCode.UNKNOWN, events.get(0));

        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3000, 0);
        // The shadow raises MEDIA_ERROR_SERVER_DIED 1000 ms into the 3000 ms clip, so the failure
        // comes in the middle of playback rather than at its end.
        info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, clip), info);
        player.setPlayWhenReady(true);
        events.clear();
        player.setDataSource(ctx, clip, null, null);
        // the error is handled: no "ended" follows it, and play or seek leave the player in error
        assertTrue(MediaServer.waitFor(() -> events.contains("error -1"), 5000));
        // The extra 200 ms gives any ended callback time to arrive, and the expected list shows
        // that none does.
        MediaServer.waitFor(() -> false, 200);
        player.play();
        player.seekTo(0);
        assertEquals(-1, player.getPlaybackState());
        // The list has two error entries and no state change after the first one, so play and
        // seekTo must not move the player out of state -1.
        assertEquals("[false/1, true/3, error -1, error -1]", events.toString());
    }

    @Test
    public void losingTheSurfaceReleasesThePlayer() {
        ZSurfaceView view = new ZSurfaceView(ctx, null);
        player.setSurfaceView(view);
        player.setDataSource(ctx, clip, null, null);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // The loop runs over a copy, so it stays valid even if a callback adds or removes
        // callbacks on the holder.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // ZSurfaceView must keep the holder it receives in surfaceCreated and drop it in
        // surfaceDestroyed, and losing the surface must also release the internal player.
        assertSame(holder, view.getInternalHolder());
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceDestroyed(holder);
        }
        assertNull(view.getInternalHolder());
        assertNull(player.getInternalPlayer());
    }
}
