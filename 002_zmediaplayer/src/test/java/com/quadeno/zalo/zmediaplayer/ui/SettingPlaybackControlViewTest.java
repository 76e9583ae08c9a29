/*
 * Exercises SettingPlaybackControlView inside a SimpleVideoView with a real player: header title,
 * duration label, the navigation and settings callbacks, and the setting-item accessors. Every
 * listener appends a fixed word to one list, so a single string comparison checks both which
 * callbacks fired and their order. A second test builds a CustomizePlaybackControlView with no
 * player and checks how its header places host views on the left and right.
 */
package com.quadeno.zalo.zmediaplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.quadeno.zalo.zmediaplayer.MediaServer;
import com.quadeno.zalo.zmediaplayer.Player;
import com.quadeno.zalo.zmediaplayer.PlayerFactory;
import com.quadeno.zalo.zmediaplayer.R;
import com.quadeno.zalo.zmediaplayer.control.Config;
import com.quadeno.zalo.zmediaplayer.model.SettingItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

/** The setting controls: header, settings button, navigation, items and the customizable header. */
@RunWith(RobolectricTestRunner.class)
public class SettingPlaybackControlViewTest {

    @Test
    public void headerSettingsNavigationAndItems() throws Exception {
        MediaServer.registerCodecs();
        MockWebServer server = MediaServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleVideoView view = new SimpleVideoView(activity);
        activity.setContentView(view);
        SettingPlaybackControlView controls = new SettingPlaybackControlView(activity);
        view.setPlaybackControlView(controls);
        Player player = PlayerFactory.newPlayerInstance(activity, new Config.Builder().build());
        view.setPlayer(player);
        final List<String> calls = new ArrayList<>();
        // Each listener appends a fixed word to calls, so the final toString shows both which
        // callbacks ran and their order.
        controls.setSettingsListener(() -> calls.add("settings"));
        controls.setNavigationListener(new NavigationClickListener() {
            public void onPlay() { calls.add("play"); }
            public void onPause() { calls.add("pause"); }
            public void onNext() { calls.add("next"); }
            public void onPrevious() { calls.add("previous"); }
        });
        // The title is set before playback starts; the check after show() proves it reaches the
        // title view.
        controls.setHeaderInfoName("Clip");
        player.setDataSource(activity, Uri.parse(server.url("/media/clip.mp4").toString()));
        player.prepare();
        player.play();
        // Waits for READY so the duration is known before the controls are shown.
        assertTrue(MediaServer.waitFor(() -> player.getPlaybackState() == Player.STATE_READY, 10000));
        controls.show();
        assertEquals("Clip", controls.getTitleView().getText().toString());
        // The three-second clip makes the time label read 00:03.
        assertEquals("00:03", ((TextView) controls.findViewById(R.id.time)).getText().toString());
        // The play id appears twice. The first click, while playing, goes to onPause, and the
        // second to onPlay. Then come next, previous and settings, giving exactly the recorded
        // list.
        for (int id : new int[]{R.id.play, R.id.play, R.id.next, R.id.previous, R.id.player_settings}) {
            controls.findViewById(id).performClick();
        }
        assertEquals("[pause, play, next, previous, settings]", calls.toString());
        SettingItem item = new SettingItem(1, "Quality", 0, null);
        // setSettingItems returns the controls for chaining and keeps the same item instance.
        assertSame(item, controls.setSettingItems(new SettingItem[]{item}).getSettingItem(0));
        // An index past the end gives null rather than throwing.
        assertNull(controls.getSettingItem(1));
        player.release();
        server.shutdown();
    }

    @Test
    public void customizableHeaderTakesHostViews() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No player or window is needed; the header is reached straight from a freshly built
        // control view.
        CustomizableHeaderView header = (CustomizableHeaderView) new CustomizePlaybackControlView(activity).getHeaderView();
        View first = new View(activity);
        View second = new View(activity);
        // Adding with false appends; adding with true puts the view first. That is why second,
        // though added later, ends up at index 0, ahead of first.
        header.addLeftView(false, first);
        header.addLeftView(true, second);
        header.addRightView(false, new View(activity));
        assertSame(second, ((android.view.ViewGroup) header.findViewById(R.id.left_elements)).getChildAt(0));
        assertSame(first, ((android.view.ViewGroup) header.findViewById(R.id.left_elements)).getChildAt(1));
        assertEquals(1, ((android.view.ViewGroup) header.findViewById(R.id.right_elements)).getChildCount());
    }
}
