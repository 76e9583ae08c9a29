/*
 * Checks volume control, timed fades and track queries on a PlayerFactory player with a default
 * Config, playing a clip served by MockWebServer. setUp waits for STATE_READY, so each test starts
 * with the media prepared and its tracks known. tearDown releases the player before it shuts the
 * server down.
 */
package com.quadeno.zalo.zmediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;

import com.quadeno.zalo.zmediaplayer.control.Config;
import com.quadeno.zalo.zmediaplayer.model.Track;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.mockwebserver.MockWebServer;

/** Volume and fades, and the tracks of the playing media. */
@RunWith(RobolectricTestRunner.class)
public class ExoPlayerControlTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private MockWebServer server;
    private Player player;

    @Before
    public void setUp() throws Exception {
        MediaServer.registerCodecs();
        server = MediaServer.start();
        player = PlayerFactory.newPlayerInstance(ctx, new Config.Builder().build());
        player.setDataSource(ctx, Uri.parse(server.url("/media/clip.mp4").toString()));
        player.prepare();
        assertTrue(MediaServer.waitFor(() -> player.getPlaybackState() == Player.STATE_READY, 10000));
    }

    @After
    public void tearDown() throws Exception {
        player.release();
        server.shutdown();
    }

    @Test
    public void volumeAndFades() throws Exception {
        player.mute();
        assertTrue(player.isMute());
        assertEquals(0f, player.getVolume(), 0);
        player.unMute();
        assertFalse(player.isMute());
        player.setVolume(0.5f);
        assertEquals(0.5f, player.getVolume(), 0);

        // fade in from silence over 100 ms (repeating, so the clip can't end first)
        player.setRepeatMode(Player.REPEAT_MODE_ONE);
        // The fade starts at volume 0 and must climb to 1, not to the 0.5 set just before it.
        player.play(100);
        assertTrue(player.isPlaying());
        assertEquals(0f, player.getVolume(), 0);
        assertTrue(MediaServer.waitFor(() -> player.getVolume() == 1f, 5000));
        // fade out, then pause
        player.pause(100);
        // pause(100) leaves the volume at 1 right after the call. It clears playWhenReady only
        // once the fade has reached 0.
        assertEquals(1f, player.getVolume(), 0);
        assertTrue(MediaServer.waitFor(() -> !player.getPlayWhenReady(), 5000));
        assertEquals(0f, player.getVolume(), 0);
        // a fade-in stops the fade-out still running: playback goes on at full volume
        player.play(0);
        // A 1000 ms fade-out is cut off after 300 ms by play(100). The further 1500 ms wait runs
        // past the point where the fade-out would have ended, and it shows that the fade-out
        // neither paused playback nor lowered the volume.
        player.pause(1000);
        MediaServer.waitFor(() -> false, 300);
        player.play(100);
        assertTrue(MediaServer.waitFor(() -> player.getVolume() == 1f, 5000));
        MediaServer.waitFor(() -> false, 1500);
        assertTrue(player.getPlayWhenReady());
        assertEquals(1f, player.getVolume(), 0);
    }

    @Test
    public void tracksByTypeAndSelectionDialog() throws Exception {
        Track video = player.getTrackByType(Player.TYPE_VIDEO);
        Track audio = player.getTrackByType(Player.TYPE_AUDIO);
        assertEquals(1, video.getTotalChildTrack());
        // The video and audio tracks must have distinct track indexes. The clip has no text track,
        // so getTrackByType returns null for it.
        assertTrue(video.getTrackIndex() != audio.getTrackIndex());
        assertNull(player.getTrackByType(Player.TYPE_TEXT));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog is shown over an Activity that Robolectric has built and set up.
        // ShadowDialog.getLatestDialog then returns the dialog shown for the video track index.
        player.showTrackSelectionDialog(activity, "Video", video.getTrackIndex());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }
}
