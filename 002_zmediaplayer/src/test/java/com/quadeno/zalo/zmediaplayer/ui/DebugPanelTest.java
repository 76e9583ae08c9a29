/*
 * Plays the served clip with a debug-mode config through a SimplePlaybackControlView, opens the
 * debug panel by clicking debug_info, and waits for the panel to list the tracked values. Each
 * expected line is a label padded to a fixed column followed by the clip's own data: path, one
 * play, level 120p, duration 3000, AVC video at 160x120, and playback type vod. A private tracker
 * field is cleared first, so values are tracked against this test's activity and not one left from
 * an earlier test.
 */
package com.quadeno.zalo.zmediaplayer.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.widget.TextView;

import com.quadeno.zalo.zmediaplayer.MediaServer;
import com.quadeno.zalo.zmediaplayer.Player;
import com.quadeno.zalo.zmediaplayer.PlayerFactory;
import com.quadeno.zalo.zmediaplayer.R;
import com.quadeno.zalo.zmediaplayer.control.Config;
import com.quadeno.zalo.zmediaplayer.tracking.PlaybackTracking;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import okhttp3.mockwebserver.MockWebServer;

/** In debug mode the control view's debug panel shows the tracked values while playing. */
@RunWith(RobolectricTestRunner.class)
public class DebugPanelTest {

    @Test
    public void debugPanelShowsTheTrackedValues() throws Exception {
        MediaServer.registerCodecs();
        MockWebServer media = MediaServer.start();
        // The holder keeps the first tracker of the process, made with an earlier test's context
        Field tracker = PlaybackTracking.class.getDeclaredField("playbackTracker");
        tracker.setAccessible(true);
        // Setting the private playbackTracker field to null through reflection means the next
        // player gets a tracker built with this test's activity.
        tracker.set(PlaybackTracking.getInstance(), null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Player player = PlayerFactory.newPlayerInstance(activity, new Config.Builder().debugMode(true).build());
        SimplePlaybackControlView controls = new SimplePlaybackControlView(activity);
        controls.setPlayer(player);
        activity.setContentView(controls);
        player.setDataSource(activity, Uri.parse(media.url("/media/clip.mp4").toString()));
        player.prepare();
        player.play();
        // The panel is opened right after play(), before the player is ready, so its values may
        // fill in later; the wait below allows for that.
        controls.findViewById(R.id.debug_info).performClick();

        TextView panel = controls.findViewById(R.id.debug_view);
        // Only the playbackType line is waited on. The other checks read one snapshot of the text
        // taken after it appears, and pass that text as the failure message so a mismatch shows
        // the whole panel.
        assertTrue(MediaServer.waitFor(() -> panel.getText().toString().contains("playbackType:        vod"), 20000));
        String text = panel.getText().toString();
        assertTrue(text, text.contains("path:                /media/clip.mp4"));
        assertTrue(text, text.contains("play:                1"));
        assertTrue(text, text.contains("level:               120p"));
        assertTrue(text, text.contains("duration:            3000"));
        assertTrue(text, text.contains("v-codec:             video/avc"));
        assertTrue(text, text.contains("v-size:              160x120"));
        player.release();
        media.shutdown();
    }
}
