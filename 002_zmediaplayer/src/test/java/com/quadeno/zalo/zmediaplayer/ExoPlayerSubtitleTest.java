/*
 * Loads a clip with two SRT files from MockWebServer, one given no language and one given vi, and
 * records the text cues that the internal SimpleExoPlayer delivers. changeSubTitle picks the
 * merged text track by language, and null turns subtitles off.
 */
package com.quadeno.zalo.zmediaplayer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.quadeno.zalo.zmediaplayer.control.Config;
import com.quadeno.zalo.zmediaplayer.model.Subtitle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

/** SRT files merged into the Exo player as text tracks, chosen by language. */
@RunWith(RobolectricTestRunner.class)
public class ExoPlayerSubtitleTest {

    private final List<String> cues = new ArrayList<>();

    /**
     * Returns the latest cue text, where null stands for an empty cue list, meaning no subtitle is
     * shown. It throws if no cue has arrived yet.
     */
    private String last() {
        return cues.get(cues.size() - 1);
    }

    @Test
    public void changeSubTitleSelectsTheMergedSrt() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        MediaServer.registerCodecs();
        MockWebServer server = MediaServer.start();
        Player player = PlayerFactory.newPlayerInstance(ctx, new Config.Builder().build());
        ((SimpleExoPlayer) player.getInternalPlayer()).addTextOutput(
                list -> cues.add(list.isEmpty() ? null : list.get(0).text.toString()));
        // The file built without a language must still answer changeSubTitle("en"), as the later
        // switch shows.
        player.setDataSource(ctx, Uri.parse(server.url("/media/clip.mp4").toString()), new Subtitle[]{
                new Subtitle(Uri.parse(server.url("/media/srt/en.srt").toString())),
                new Subtitle(Uri.parse(server.url("/media/srt/vi.srt").toString()), "vi")}, null);
        // the 3 s clip loops: the text renderer never holds playback back while a file loads
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.prepare();
        player.play();
        assertTrue(MediaServer.waitFor(() -> player.getPlaybackState() == Player.STATE_READY, 10000));
        player.changeSubTitle("vi");
        assertTrue(MediaServer.waitFor(() -> cues.contains("Xin chào"), 20000));
        // No English cue may arrive once vi is chosen, and Hello may only become the latest cue
        // after the switch to en.
        assertFalse(cues.contains("Hello"));
        player.changeSubTitle("en");
        assertTrue(MediaServer.waitFor(() -> "Hello".equals(last()), 20000));
        player.changeSubTitle(null);
        assertTrue(MediaServer.waitFor(() -> last() == null, 10000));
        // After the switch to null, the 500 ms wait checks that no later cue replaces the empty
        // one.
        MediaServer.waitFor(() -> false, 500);
        assertNull(last());
        player.release();
        server.shutdown();
    }
}
