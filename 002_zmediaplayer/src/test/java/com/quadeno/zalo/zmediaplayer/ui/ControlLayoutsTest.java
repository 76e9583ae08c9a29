/*
 * Builds each playback control view and video view under Robolectric, with no player attached. For
 * each one it checks that the child views the code looks up by id exist and are of the class it
 * casts them to. A layout change that alters one of those view types then fails here instead of at
 * run time.
 */
package com.quadeno.zalo.zmediaplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.quadeno.zalo.zmediaplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The views and their layouts build, with each view the code looks up, of the class it casts to. */
@RunWith(RobolectricTestRunner.class)
public class ControlLayoutsTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own activity that has
     * been through setup.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void controlViewsInflateTheirLayouts() {
        PlaybackControlView[] views = {new SimplePlaybackControlView(activity), new SimplePlaybackImageView(activity),
                new SettingPlaybackControlView(activity), new SettingPlaybackImageView(activity),
                new CustomizePlaybackControlView(activity)};
        for (PlaybackControlView view : views) {
            // Control views start out GONE until they are shown.
            assertEquals(View.GONE, view.getVisibility());
            assertTrue(view.findViewById(R.id.mediacontroller_progress) != null && view.findViewById(R.id.time) instanceof TextView);
            assertTrue(view.findViewById(R.id.button_live) != null && view.findViewById(R.id.time_current) instanceof TextView);
            for (int id : new int[]{R.id.play, R.id.player_volume, R.id.full_screen}) {
                assertTrue(view.findViewById(id) instanceof MediaButtonView);
            }
        }
        // Indexes 2 to 4 are the setting and customize variants, the only ones checked for a
        // header_info view. Index 4's header must also be the customizable subclass.
        for (int i = 2; i < views.length; i++) {
            assertTrue(views[i].findViewById(R.id.header_info) instanceof HeaderInfoView);
        }
        assertTrue(views[4].findViewById(R.id.header_info) instanceof CustomizableHeaderView);
        assertNotNull(((SettingPlaybackImageView) views[3]).group_controller_bottom);
        MediaButtonView play = views[0].findViewById(R.id.play);
        assertEquals("Play", play.getText().toString());
        // The play button starts with the text Play and uses a typeface set by the view rather
        // than Typeface.DEFAULT.
        assertTrue(play.getTypeface() != Typeface.DEFAULT);
    }

    @Test
    public void videoViewsBuildTheirSurfaces() {
        SimpleVideoView simple = new SimpleVideoView(activity);
        // SimpleVideoView starts with a SurfaceView as the content frame's first child, and
        // setSurfaceType replaces that child in place with a TextureView.
        assertTrue(simple.contentFrame.getChildAt(0) instanceof SurfaceView);
        assertNotNull(simple.shutterView);
        simple.setSurfaceType(BaseVideoView.SURFACE_TYPE_TEXTURE_VIEW);
        assertTrue(simple.contentFrame.getChildAt(0) instanceof TextureView);
        VideoView video = new VideoView(activity);
        assertTrue(video.contentFrame.findViewById(R.id.sdk_texture_view) instanceof AspectRatioTextureView);
        assertTrue(video.rootView.findViewById(R.id.player_view) instanceof FrameLayout);
        // android_media_view is inflated on its own with no parent, because none of the view
        // classes built here supplies it.
        View media = LayoutInflater.from(activity).inflate(R.layout.android_media_view, null);
        assertTrue(media.findViewById(R.id.surfView) instanceof ZSurfaceView);
        assertTrue(media.findViewById(R.id.content_frame) instanceof AspectRatioFrameLayout);
        assertTrue(media.findViewById(R.id.offLine_subtitleText) instanceof TextView);
    }
}
