/*
 * Preloads a source with PreloadManager, then plays it to its end with a player built with
 * usePreload(true). The test checks which requests the player itself then sent. Requests made
 * while preloading are counted first and skipped when the server's request queue is drained. Each
 * call starts its own server and a fresh manager capped at 10000 bytes per file.
 */
package com.quadeno.zalo.zmediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.quadeno.zalo.zmediaplayer.control.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** A player with usePreload(true) reads the preloaded head from disk and the rest from the network. */
@RunWith(RobolectricTestRunner.class)
public class PreloadPlaybackTest {

    /** Preloads the media, plays it to its end and answers the player's own requests (path and range). */
    private static List<String> playPreloaded(String path) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Registered before the player is created, so its decoder lookups find the fake codecs.
        MediaServer.registerCodecs();
        MockWebServer server = MediaServer.start();
        PreloadManager manager = PreloadManagerTest.newManager(true);
        Uri uri = Uri.parse(server.url(path).toString());
        manager.preload(Collections.singletonList(uri.toString()));
        assertTrue(MediaServer.waitFor(() -> manager.preloadInfo(uri) != null, 10000));
        // Everything up to this count belongs to the preload, not to playback.
        int preloadRequests = server.getRequestCount();

        Player player = PlayerFactory.newPlayerInstance(ctx, new Config.Builder().usePreload(true).build());
        player.setDataSource(ctx, uri);
        player.prepare();
        player.play();
        assertTrue(MediaServer.waitFor(() -> player.getPlaybackState() == Player.STATE_READY, 10000));
        // The clip is 3000 ms long.
        assertEquals(3000, player.getDuration());
        assertTrue(MediaServer.waitFor(() -> player.getPlaybackState() == Player.STATE_ENDED, 20000));
        player.release();

        List<String> requests = new ArrayList<>();
        // n is fixed before draining; takeRequest returns requests in arrival order, so the first
        // preloadRequests entries are the preload's.
        for (int i = 0, n = server.getRequestCount(); i < n; i++) {
            RecordedRequest request = server.takeRequest();
            if (i >= preloadRequests) {
                // A missing Range header is written as "null".
                requests.add(request.getPath() + " " + request.getHeader("Range"));
            }
        }
        server.shutdown();
        return requests;
    }

    @Test
    public void playsPreloadedMp4() throws Exception {
        // Playback asks the network only for the bytes after the 10000 read from the preloaded
        // file.
        assertEquals("[/media/clip.mp4 bytes=10000-]", playPreloaded("/media/clip.mp4").toString());
    }

    @Test
    public void playsPreloadedHls() throws Exception {
        // only the playlist comes from the network; every segment was preloaded
        assertEquals("[/media/hls/index.m3u8 null]", playPreloaded("/media/hls/index.m3u8").toString());
    }
}
