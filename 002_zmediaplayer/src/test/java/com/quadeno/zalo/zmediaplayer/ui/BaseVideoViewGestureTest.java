/*
 * Puts a SimpleVideoView with a SimplePlaybackControlView into a Robolectric activity, prepares a
 * clip from MediaServer until the player is ready, turns on gesture support, and then dispatches
 * synthetic touch sequences. A tap shows and then hides the controls, and after full screen is
 * requested a downward swipe leaves it. A listener records each full-screen change so the test can
 * check that exactly one entry and one exit happened.
 */
package com.quadeno.zalo.zmediaplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.quadeno.zalo.zmediaplayer.EventMediaListener;
import com.quadeno.zalo.zmediaplayer.MediaServer;
import com.quadeno.zalo.zmediaplayer.Player;
import com.quadeno.zalo.zmediaplayer.PlayerFactory;
import com.quadeno.zalo.zmediaplayer.control.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

/** supportGesture(true): a tap toggles the controls, a swipe down leaves full screen. */
@RunWith(RobolectricTestRunner.class)
public class BaseVideoViewGestureTest {
    private SimpleVideoView view;

    /**
     * Takes x, y pairs: the first becomes ACTION_DOWN, the last ACTION_UP and any in between
     * ACTION_MOVE, all sharing one down time and spaced 10 ms apart; two equal points make a tap.
     */
    private void touch(float... points) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 5, action, points[i], points[i + 1], 0));
        }
    }

    @Test
    public void tapTogglesControlsAndSwipeDownLeavesFullScreen() throws Exception {
        MediaServer.registerCodecs();
        MockWebServer server = MediaServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new SimpleVideoView(activity);
        activity.setContentView(view);
        SimplePlaybackControlView controls = new SimplePlaybackControlView(activity);
        view.setPlaybackControlView(controls);
        Player player = PlayerFactory.newPlayerInstance(activity, new Config.Builder().build());
        view.setPlayer(player);
        final List<Boolean> fullScreen = new ArrayList<>();
        player.addEventMediaListener(new EventMediaListener() {
            @Override
            public void onFullScreenChange(boolean isFullScreen) {
                fullScreen.add(isFullScreen);
            }
        });
        player.setDataSource(activity, Uri.parse(server.url("/media/clip.mp4").toString()));
        player.prepare();
        // Gestures are turned on only once the player is ready.
        assertTrue(MediaServer.waitFor(() -> player.getPlaybackState() == Player.STATE_READY, 10000));
        view.supportGesture(true);
        // The first tap shows the controls and the second hides them again.
        touch(100, 100, 100, 100);
        assertTrue(controls.isVisible());
        touch(100, 100, 100, 100);
        assertFalse(controls.isVisible());
        // Enters landscape full screen, which the listener records as true.
        controls.requestFullScreen(Player.FULL_SCREEN_LANDSCAPE);
        // Moves 200 px straight down over three points, a swipe that must end full screen.
        touch(100, 20, 100, 120, 100, 220);
        assertFalse(controls.isFullScreen());
        // Exactly one entry and one exit, in that order.
        assertEquals("[true, false]", fullScreen.toString());
        player.release();
        server.shutdown();
    }
}
