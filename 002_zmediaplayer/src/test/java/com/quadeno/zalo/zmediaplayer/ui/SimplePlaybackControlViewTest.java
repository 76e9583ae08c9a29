/*
 * Drives a SimplePlaybackControlView attached to a SimpleVideoView through real playback of served
 * media. It covers play and pause, seeking with the seek bar, the time labels, mute, full screen,
 * the debug panel, auto-hide and the live badge. setUp wires the view, controls and player in that
 * order. It also records full-screen and seek-complete callbacks into events, which the tests wait
 * on instead of sleeping. play() loads a path and waits for STATE_READY, starting playback only
 * for paths that are not live.
 */
package com.quadeno.zalo.zmediaplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quadeno.zalo.zmediaplayer.EventMediaListener;
import com.quadeno.zalo.zmediaplayer.MediaServer;
import com.quadeno.zalo.zmediaplayer.Player;
import com.quadeno.zalo.zmediaplayer.PlayerFactory;
import com.quadeno.zalo.zmediaplayer.R;
import com.quadeno.zalo.zmediaplayer.control.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

/** The simple controls of a SimpleVideoView driving a PlayerFactory player on served media. */
@RunWith(RobolectricTestRunner.class)
public class SimplePlaybackControlViewTest {
    /**
     * Filled by the listener added in setUp, in the order the callbacks arrive.
     */
    private final List<String> events = new ArrayList<>();
    private MockWebServer server;
    private Activity activity;
    private Player player;
    private SimplePlaybackControlView controls;

    @Before
    public void setUp() throws Exception {
        MediaServer.registerCodecs();
        server = MediaServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleVideoView view = new SimpleVideoView(activity);
        activity.setContentView(view);
        controls = new SimplePlaybackControlView(activity);
        view.setPlaybackControlView(controls);
        player = PlayerFactory.newPlayerInstance(activity, new Config.Builder().build());
        view.setPlayer(player);
        player.addEventMediaListener(new EventMediaListener() {
            @Override
            public void onFullScreenChange(boolean isFullScreen) {
                events.add("fullScreen " + isFullScreen);
            }

            @Override
            public void onSeekComplete() {
                events.add("seek");
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        player.release();
        server.shutdown();
    }

    private void play(String path) throws Exception {
        player.setDataSource(activity, Uri.parse(server.url(path).toString()));
        player.prepare();
        // A live window that gets no new segments would play out and buffer for ever: it stays paused.
        if (!path.contains("live")) {
            player.play();
        }
        // STATE_READY is reached after prepare() alone, so this wait also holds for the live path,
        // which never calls play().
        assertTrue(MediaServer.waitFor(() -> player.getPlaybackState() == Player.STATE_READY, 10000));
    }

    private String text(int id) {
        return ((TextView) controls.findViewById(id)).getText().toString();
    }

    @Test
    public void playPauseSeekBarAndTimesFollowThePlayer() throws Exception {
        play("/media/clip.mp4");
        controls.show();
        // The play button names the action a click will take, so it reads Pause while playing.
        assertEquals("Pause", text(R.id.play));
        controls.findViewById(R.id.play).performClick();
        assertFalse(player.isPlaying());
        assertEquals("Play", text(R.id.play));
        SeekBar bar = controls.findViewById(R.id.mediacontroller_progress);
        // The listener is fetched from Robolectric's shadow so the drag can be replayed as start,
        // progress change, then stop.
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(bar);
        // The wait below expects the seek to land at exactly half the duration, so 500 is the
        // midpoint of the bar. For the 3000 ms clip that is 1500 ms.
        bar.setProgress(500);
        seek.onStopTrackingTouch(bar);
        assertTrue(MediaServer.waitFor(() -> events.contains("seek") && player.getCurrentPosition() == player.getDuration() / 2, 5000));
        // Calling show() again makes the controls read the player's new position into the bar and
        // labels.
        controls.show();
        assertEquals(500, bar.getProgress());
        // Buffered progress must be at least the played progress.
        assertTrue(bar.getSecondaryProgress() >= 500);
        // At 1500 ms of 3000, both elapsed and remaining are 1.5 s, and each label shows 2
        // seconds, with a minus sign on the remaining one.
        assertEquals("00:02", text(R.id.time_current));
        assertEquals("-00:02", text(R.id.time));
        controls.findViewById(R.id.play).performClick();
        // Resumed from the middle, the clip plays out to STATE_ENDED, and the button then offers
        // Play again.
        assertTrue(MediaServer.waitFor(() -> player.getPlaybackState() == Player.STATE_ENDED, 10000));
        assertEquals("Play", text(R.id.play));
        controls.findViewById(R.id.play).performClick();
        // Clicking Play at the end starts over from the beginning, so the position is under one
        // second while playing.
        assertTrue(MediaServer.waitFor(() -> player.isPlaying() && player.getCurrentPosition() < 1000, 5000));
    }

    @Test
    public void muteFullScreenAutoHideAndDebugPanel() throws Exception {
        play("/media/clip.mp4");
        player.pause();
        // Debug mode is turned on before show() so the controls show the debug container.
        player.setDebugMode(true);
        controls.show();
        controls.findViewById(R.id.player_volume).performClick();
        assertTrue(player.isMute());
        assertEquals("Muted", text(R.id.player_volume));
        controls.findViewById(R.id.full_screen).performClick();
        assertTrue(controls.isFullScreen());
        assertEquals("Collapse", text(R.id.full_screen));
        // Full screen is the first event, since this test does no seek that could add an earlier
        // entry.
        assertEquals("fullScreen true", events.get(0));
        assertEquals(View.VISIBLE, controls.findViewById(R.id.debug_info_container).getVisibility());
        controls.findViewById(R.id.debug_info).performClick();
        assertEquals("Close", text(R.id.debug_info));
        // The panel fills in its values asynchronously, so the test waits for the host line.
        assertTrue(MediaServer.waitFor(() -> text(R.id.debug_view).contains("host:"), 5000));
        player.setDebugMode(false);
        controls.show();
        // With debug mode off, the next show() hides the debug container.
        assertEquals(View.GONE, controls.findViewById(R.id.debug_info_container).getVisibility());
        // With no further input, the controls hide themselves within ten seconds.
        assertTrue(MediaServer.waitFor(() -> !controls.isVisible(), 10000));
        controls.show();
        controls.hide();
        // hide() takes effect at once, unlike the timed auto-hide above.
        assertFalse(controls.isVisible());
    }

    @Test
    public void liveStreamShowsTheBadgeAndLocksTheSeekBar() throws Exception {
        play("/media/hls/live.m3u8");
        // A live playlist is detected as LIVE. The controls then show the live badge, hide the
        // duration label and disable the seek bar.
        assertEquals(Player.PlaybackType.LIVE, player.getPlaybackType());
        controls.show();
        assertEquals(View.VISIBLE, controls.findViewById(R.id.button_live).getVisibility());
        assertEquals(View.GONE, controls.findViewById(R.id.time).getVisibility());
        assertFalse(controls.findViewById(R.id.mediacontroller_progress).isEnabled());
    }
}
