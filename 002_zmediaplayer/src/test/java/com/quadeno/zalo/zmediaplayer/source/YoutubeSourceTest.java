/*
 * Plays YouTube links through the player against a local YouTubeServer that serves files from a
 * temporary folder, and checks which links count as YouTube links. setUp lays out one folder per
 * video id holding files named by quality, points the static YouTubeExtractor.BASE_URL at the
 * server and builds a player whose listener records every error. tearDown releases the player,
 * stops the server and restores the static URL so later tests in the process resolve against the
 * usual host. The tests check the stream URL the player ends on, the fields filled on a
 * YoutubeSource, and that an unknown video or a missing quality surfaces as YoutubeLoadException.
 */
package com.quadeno.zalo.zmediaplayer.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.quadeno.zalo.youtubeserver.YouTubeServer;
import com.quadeno.zalo.zmediaplayer.EventMediaListener;
import com.quadeno.zalo.zmediaplayer.MediaServer;
import com.quadeno.zalo.zmediaplayer.Player;
import com.quadeno.zalo.zmediaplayer.PlayerFactory;
import com.quadeno.zalo.zmediaplayer.control.Config;
import com.quadeno.zalo.zmediaplayer.util.youtube.YouTubeExtractor;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** YouTube links through YoutubeSource, resolved by the replacement server in stubs/youtube-server. */
@RunWith(RobolectricTestRunner.class)
public class YoutubeSourceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Errors in the order the player reports them; the tests wait on its size to know that a load
     * has failed.
     */
    private final List<Exception> errors = new ArrayList<>();
    private YouTubeServer server;
    private Player player;

    @Before
    public void setUp() throws Exception {
        MediaServer.registerCodecs();
        put("media/clip.mp4", "clipVideo01/360p.mp4");
        // Only this video gets a title file; hls_Video01 has none, and the first test expects its
        // title to equal the video id.
        Files.write(new File(folder.getRoot(), "clipVideo01/title.txt").toPath(), "Clip".getBytes("UTF-8"));
        put("media/hls/index.m3u8", "hls_Video01/480p.m3u8");
        for (int i = 0; i < 3; i++) {
            put("media/hls/seg" + i + ".ts", "hls_Video01/seg" + i + ".ts");
        }
        // The same clip bytes stored only under 1080p, for the case where the requested quality
        // has no stream.
        put("media/clip.mp4", "big-Video01/1080p.mp4");
        // Made with 0 as the port; the tests reach the server only through getUrl.
        server = new YouTubeServer(folder.getRoot(), 0);
        // BASE_URL is static and shared by every player in the process, so tearDown must restore
        // it.
        YouTubeExtractor.BASE_URL = server.getUrl();
        player = PlayerFactory.newPlayerInstance(ctx, new Config.Builder().build());
        player.addEventMediaListener(new EventMediaListener() {
            @Override
            public void onPlayerError(Exception exception, int errorCode) {
                errors.add(exception);
            }
        });
    }

    @After
    public void tearDown() {
        player.release();
        server.stop();
        YouTubeExtractor.BASE_URL = "https://www.youtube.com";
    }

    /**
     * Copies a bundled resource read by MediaServer.read into the temporary folder under the given
     * relative name, creating the video's folder first because it does not exist yet.
     */
    private void put(String resource, String name) throws Exception {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), MediaServer.read(resource));
    }

    /**
     * setDataSource, prepare and play must come in this order for a load to begin.
     */
    private void play(Uri link) throws Exception {
        player.setDataSource(ctx, link);
        player.prepare();
        player.play();
    }

    @Test
    public void playsTheStreamTheLinkNames() throws Exception {
        play(Uri.parse("https://www.youtube.com/watch?v=clipVideo01"));
        assertTrue(MediaServer.waitFor(() -> player.getPlaybackState() >= Player.STATE_READY, 20000));
        // The resolved stream is the server URL, then /videos/, the video id and the quality file
        // name.
        assertEquals(server.getUrl() + "/videos/clipVideo01/360p.mp4", player.getUri().toString());

        // A youtu.be short link wrapped in a YoutubeSource and handed to the player directly, with
        // null as the third argument.
        YoutubeSource hls = new YoutubeSource(ctx, Uri.parse("https://youtu.be/hls_Video01"));
        player.setDataSource(ctx, hls, null);
        player.prepare();
        player.play();
        // The player is still READY from the first clip, so the state alone would pass at once;
        // the URI check waits until the HLS stream itself is loaded.
        assertTrue(MediaServer.waitFor(() -> player.getPlaybackState() >= Player.STATE_READY && player.getUri().toString().endsWith("480p.m3u8"), 20000));
        assertEquals("hls_Video01", hls.title);
        assertEquals(8, hls.format);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void unknownVideoOrNoStreamAtTheQualityGivesTheLoadError() throws Exception {
        play(Uri.parse("https://www.youtube.com/embed/noSuchVideo"));
        // An embed link to a video with no folder on the server must produce exactly one error.
        assertTrue(MediaServer.waitFor(() -> errors.size() == 1, 10000));
        // The default quality is 720p: a video with only 1080p has nothing to play.
        play(Uri.parse("https://m.youtube.com/watch?feature=share&v=big-Video01"));
        assertTrue(MediaServer.waitFor(() -> errors.size() == 2, 10000));
        assertTrue(errors.get(0) instanceof YoutubeLoadException);
        assertTrue(errors.get(1) instanceof YoutubeLoadException);
        // After the failed load the player is left idle rather than ready.
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }

    @Test
    public void isYouTubeUri() {
        assertTrue(YoutubeSource.isYouTubeUri("https://www.youtube.com/watch?v=abc_DEF-123"));
        assertTrue(YoutubeSource.isYouTubeUri("http://youtu.be/abc_DEF-123"));
        assertTrue(YoutubeSource.isYouTubeUri("https://www.youtube.com/embed/abc_DEF-123?autoplay=1"));
        assertFalse(YoutubeSource.isYouTubeUri("https://www.youtube.com/"));
        assertFalse(YoutubeSource.isYouTubeUri("https://example.com/watch?v=abc_DEF-123"));
        // The host decides: a local URL whose path merely contains youtu.be is not a YouTube link.
        assertFalse(YoutubeSource.isYouTubeUri("http://127.0.0.1:8080/media/youtu.be/clip.mp4"));
    }
}
