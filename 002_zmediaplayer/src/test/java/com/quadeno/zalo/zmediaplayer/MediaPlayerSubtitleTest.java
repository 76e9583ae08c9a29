/*
 * Checks that both MediaPlayer-based players, AndroidMediaPlayerImp and PlayerImp, fetch two SRT
 * tracks over HTTP and report the caption for the current position through SubTitleRenderCallback.
 * The checks also cover switching language by label and keeping captions hidden after they are
 * turned off. ShadowMediaPlayer is given media info for the clip URI, so preparing and seeking
 * work without real media. Every callback is appended to shown, and the assertions only look at
 * its last entry while MediaServer.waitFor runs the main looper.
 */
package com.quadeno.zalo.zmediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.quadeno.zalo.zmediaplayer.model.Subtitle;
import com.quadeno.zalo.zmediaplayer.subtitle.Caption;
import com.quadeno.zalo.zmediaplayer.subtitle.SubTitleRenderCallback;
import com.quadeno.zalo.zmediaplayer.ui.ZSurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

/**
 * SRT files served from this machine, shown by the MediaPlayer-based players while they play.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerSubtitleTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final Uri clip = Uri.parse("http://localhost/media/clip.mp4");
    /**
     * Callback log in arrival order: the caption's content, null for a callback without a caption,
     * or "hidden" from hideSubTitle.
     */
    private final List<String> shown = new ArrayList<>();
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = MediaServer.start();
        // MediaInfo(120000, 0) is a 120 s clip with no preparation delay; it has to be registered
        // before the player sets this data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, clip), new ShadowMediaPlayer.MediaInfo(120000, 0));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void androidMediaPlayerShowsAndSwitchesSubtitles() throws Exception {
        showsAndSwitchesSubtitles(new AndroidMediaPlayerImp());
    }

    @Test
    public void playerImpShowsAndSwitchesSubtitles() throws Exception {
        showsAndSwitchesSubtitles(new PlayerImp());
    }

    /**
     * Throws if nothing was shown yet, so it is only called after the first wait has seen at least
     * two callbacks.
     */
    private String last() {
        return shown.get(shown.size() - 1);
    }

    private void showsAndSwitchesSubtitles(Player player) throws Exception {
        player.initPlayer(ctx);
        player.setSubTitleRenderCallback(new SubTitleRenderCallback() {
            @Override
            public void onTimedText(Caption caption) {
                shown.add(caption == null ? null : caption.content);
            }

            @Override
            public void hideSubTitle() {
                shown.add("hidden");
            }
        });
        player.setSurfaceView(new ZSurfaceView(ctx, null));
        player.setPlayWhenReady(true);
        // The second track carries the label "vi", which changeSubTitle uses to select it; the
        // first track has no label.
        player.setDataSource(ctx, clip, new Subtitle[]{
                new Subtitle(Uri.parse(server.url("/media/srt/en.srt").toString())),
                new Subtitle(Uri.parse(server.url("/media/srt/vi.srt").toString()), "vi")}, "clip");
        // Waits until more than one callback has arrived, so the tracks are loaded before any
        // seek.
        assertTrue(MediaServer.waitFor(() -> shown.size() > 1, 5000));
        player.seekTo(1000);
        assertTrue(MediaServer.waitFor(() -> "Hello".equals(last()), 5000));
        // between two captions: nothing shown
        player.seekTo(25000);
        assertTrue(MediaServer.waitFor(() -> last() == null, 5000));
        player.seekTo(31000);
        // A two-line caption arrives with its break as "<br />" markup.
        assertTrue(MediaServer.waitFor(() -> "Good<br />bye".equals(last()), 5000));
        player.changeSubTitle("vi");
        assertTrue(MediaServer.waitFor(() -> "Xin chào".equals(last()), 5000));
        player.changeSubTitle(null);
        // Checked without waiting, so hiding must happen inside changeSubTitle(null).
        assertEquals("hidden", last());
        // pause and play keep them off
        player.pause();
        player.play();
        // The condition is always false; this only runs the looper for 300 ms so that any late
        // caption callback would land in shown.
        MediaServer.waitFor(() -> false, 300);
        assertEquals("hidden", last());
        player.release();
    }
}
