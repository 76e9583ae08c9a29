/*
 * Checks VideoView with a real player on served media. The player renders into the view's
 * AspectRatioTextureView, and the view passes its settings on to its children: artwork, resize
 * mode, subtitle style and size, and frame capture. The children of the content frame's parent are
 * reached by index: 1 is the artwork and 2 is the subtitle view. The test ends by moving the
 * texture to another container and back, and checks that the frame's layout width is restored.
 */
package com.quadeno.zalo.zmediaplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.TypedValue;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.quadeno.zalo.zmediaplayer.MediaServer;
import com.quadeno.zalo.zmediaplayer.Player;
import com.quadeno.zalo.zmediaplayer.PlayerFactory;
import com.quadeno.zalo.zmediaplayer.R;
import com.quadeno.zalo.zmediaplayer.control.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockWebServer;

/** A VideoView: the player renders into its AspectRatioTextureView; subtitles, artwork, resize, frames. */
@RunWith(RobolectricTestRunner.class)
public class VideoViewTest {

    @Test
    public void playerRendersIntoTheTextureAndTheViewTakesItsSettings() throws Exception {
        MediaServer.registerCodecs();
        MockWebServer server = MediaServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoView view = new VideoView(activity);
        activity.setContentView(view);
        AspectRatioTextureView texture = view.contentFrame.findViewById(R.id.sdk_texture_view);
        Player player = PlayerFactory.newPlayerInstance(activity, new Config.Builder().build());
        view.setPlayer(player);
        // The player itself is installed as the texture's listener, so surface events reach it
        // directly.
        assertSame(player, texture.getSurfaceTextureListener());
        SurfaceTexture surface = new SurfaceTexture(0);
        texture.setSurfaceTexture(surface);
        // Reads TextureView's private mListener field and fires it with the texture's own size to
        // announce the surface. mSurfaceAvailable then shows that AspectRatioTextureView saw the
        // event.
        ReflectionHelpers.<TextureView.SurfaceTextureListener>getField(texture, "mListener")
                .onSurfaceTextureAvailable(surface, texture.getWidth(), texture.getHeight());
        assertTrue(texture.mSurfaceAvailable);
        ViewGroup exoView = (ViewGroup) view.contentFrame.getParent();
        view.setVideoThumb(Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        // Artwork set before playback is shown until video arrives.
        assertEquals(View.VISIBLE, exoView.getChildAt(1).getVisibility());

        player.setDataSource(activity, Uri.parse(server.url("/media/clip.mp4").toString()));
        player.prepare();
        player.play();
        // After the first frame the artwork goes GONE, and the ratio becomes known.
        assertTrue(MediaServer.waitFor(() -> view.getVideoRatio() > 0 && exoView.getChildAt(1).getVisibility() == View.GONE, 10000));
        assertEquals(160f / 120, view.getVideoRatio(), 0.001);
        assertEquals(texture.getWidth(), view.getCurrentFrame().getWidth());
        Bitmap small = view.getCurrentFrame(80, 60, Bitmap.Config.RGB_565);
        // A scaled frame fits inside 80x60 while keeping the texture's proportions, so at least
        // one side meets the bound exactly.
        assertTrue(small.getWidth() <= 80 && small.getHeight() <= 60 && (small.getWidth() == 80 || small.getHeight() == 60));
        // The capture uses the bitmap config it was asked for.
        assertEquals(Bitmap.Config.RGB_565, small.getConfig());

        view.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        // The resize mode is passed through to the AspectRatioFrameLayout content frame.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, ((AspectRatioFrameLayout) view.contentFrame).getResizeMode());
        View subtitles = exoView.getChildAt(2);
        CaptionStyleCompat style = new CaptionStyleCompat(Color.YELLOW, Color.BLACK, Color.TRANSPARENT,
                CaptionStyleCompat.EDGE_TYPE_NONE, Color.WHITE, null);
        view.setSubtitleStyle(style);
        view.setSubtitleSize(TypedValue.COMPLEX_UNIT_PX, 30);
        // The style and pixel size end up in the subtitle view's private style and defaultTextSize
        // fields; the test reads them back through reflection.
        assertSame(style, ReflectionHelpers.getField(subtitles, "style"));
        assertEquals(30f, ReflectionHelpers.<Float>getField(subtitles, "defaultTextSize"), 0.01);

        AtomicReference<Bitmap> loaded = new AtomicReference<>();
        // Artwork is fetched from a URL in the background, and the callback receives the decoded
        // bitmap, 4 pixels wide.
        view.setVideoThumbFromUrl(server.url("/media/thumb.png").toString(), loaded::set);
        assertTrue(MediaServer.waitFor(() -> loaded.get() != null, 5000));
        assertEquals(4, loaded.get().getWidth());
        // artwork that arrives after the first frame does not cover the video
        assertEquals(View.GONE, exoView.getChildAt(1).getVisibility());
        player.stop(); // release() would paint the texture black through EGL, which Robolectric lacks
        // a new player starts over
        view.setPlayer(PlayerFactory.newPlayerInstance(activity, new Config.Builder().build()));
        // With the new player nothing has rendered yet, so the artwork is visible again.
        view.setVideoThumb(loaded.get());
        assertEquals(View.VISIBLE, exoView.getChildAt(1).getVisibility());

        // moved to another container, the video leaves its width alone; back home, the frame
        // gets its own width again
        ViewGroup other = new FrameLayout(activity);
        other.setLayoutParams(new ViewGroup.LayoutParams(300, 200));
        // The content frame's width is saved so the return trip can be checked against it.
        int home = view.contentFrame.getLayoutParams().width;
        // attach moves the texture into other at index 0, and the new container keeps its 300 px
        // width.
        view.getPlayer().attach(activity, other, 0, R.id.sdk_texture_view);
        assertSame(other, texture.getParent());
        assertEquals(300, other.getLayoutParams().width);
        // (Robolectric keeps the texture's surface when the view leaves the window: say it is there)
        ReflectionHelpers.<TextureView.SurfaceTextureListener>getField(texture, "mListener")
                .onSurfaceTextureAvailable(surface, texture.getWidth(), texture.getHeight());
        view.getPlayer().attach(activity, view.contentFrame, 0, R.id.sdk_texture_view);
        assertSame(view.contentFrame, texture.getParent());
        // Back in the content frame, the frame's width is the saved one again.
        assertEquals(home, view.contentFrame.getLayoutParams().width);
        // Only the server is shut down. The second player is never released, because release
        // paints the texture through EGL.
        server.shutdown();
    }
}
