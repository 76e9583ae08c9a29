/*
 * Checks SimpleVideoView against a real player on served media. One test builds a view from an XML
 * attribute set that selects a texture surface, then checks the shutter, the video ratio and frame
 * capture. The other changes the surface type after the player is attached, confirms the player
 * renders into the new surface, then detaches the player and checks the controls let go of it too.
 */
package com.quadeno.zalo.zmediaplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.TextureView;
import android.view.View;

import com.quadeno.zalo.zmediaplayer.MediaServer;
import com.quadeno.zalo.zmediaplayer.Player;
import com.quadeno.zalo.zmediaplayer.PlayerFactory;
import com.quadeno.zalo.zmediaplayer.R;
import com.quadeno.zalo.zmediaplayer.control.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockWebServer;

/** A SimpleVideoView from XML attributes shows a PlayerFactory player's video in its frame. */
@RunWith(RobolectricTestRunner.class)
public class SimpleVideoViewTest {

    @Test
    public void textureSurfaceShowsTheVideoInItsRatio() throws Exception {
        MediaServer.registerCodecs();
        MockWebServer server = MediaServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleVideoView view = new SimpleVideoView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.surface_type, "texture_view").build());
        activity.setContentView(view);
        TextureView texture = (TextureView) view.contentFrame.getChildAt(0);
        // A SurfaceTexture is set on the texture so there is a surface for the player to render
        // into.
        texture.setSurfaceTexture(new SurfaceTexture(0));
        Player player = PlayerFactory.newPlayerInstance(activity, new Config.Builder().build());
        view.setPlayer(player);
        // The shutter covers the frame until the first video frame arrives.
        assertEquals(View.VISIBLE, view.shutterView.getVisibility());
        player.setDataSource(activity, Uri.parse(server.url("/media/clip.mp4").toString()));
        player.prepare();
        player.play();
        assertTrue(MediaServer.waitFor(() -> view.getVideoRatio() > 0, 10000));
        // The clip is 160x120, so the ratio is 160/120, about 1.333.
        assertEquals(160f / 120, view.getVideoRatio(), 0.001);
        // The shutter turns INVISIBLE once video is showing.
        assertEquals(View.INVISIBLE, view.shutterView.getVisibility());
        Bitmap frame = view.getCurrentFrame();
        // The captured frame has the texture view's own size, not the video's.
        assertEquals(texture.getWidth(), frame.getWidth());
        assertEquals(texture.getHeight(), frame.getHeight());
        player.release();
        server.shutdown();
    }

    @Test
    public void aNewSurfaceTypeTakesThePlayerAndANullPlayerFreesTheControls() throws Exception {
        MediaServer.registerCodecs();
        MockWebServer server = MediaServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleVideoView view = new SimpleVideoView(activity);
        activity.setContentView(view);
        SimplePlaybackControlView controls = new SimplePlaybackControlView(activity);
        view.setPlaybackControlView(controls);
        Player player = PlayerFactory.newPlayerInstance(activity, new Config.Builder().build());
        view.setPlayer(player);
        int children = view.contentFrame.getChildCount();
        view.setSurfaceType(SimpleVideoView.SURFACE_TYPE_TEXTURE_VIEW);
        // Changing the surface type replaces the surface child rather than adding one, so the
        // child count stays the same.
        assertEquals(children, view.contentFrame.getChildCount());
        TextureView texture = (TextureView) view.contentFrame.getChildAt(0);
        SurfaceTexture surface = new SurfaceTexture(0);
        texture.setSurfaceTexture(surface);
        // Fires the listener that the view installed on the new texture directly, telling the
        // player a 160x120 surface is ready before playback starts.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 160, 120);
        player.setDataSource(activity, Uri.parse(server.url("/media/clip.mp4").toString()));
        player.prepare();
        player.play();
        // The shutter hiding shows that the player attached before the swap now renders into the
        // new surface.
        assertTrue(MediaServer.waitFor(() -> view.shutterView.getVisibility() == View.INVISIBLE, 10000));

        // Setting a null player also clears the controls' player, and the volume click afterwards
        // must not fail without it.
        view.setPlayer(null);
        assertNull(controls.player);
        controls.findViewById(R.id.player_volume).performClick();
        player.release();
        server.shutdown();
    }
}
