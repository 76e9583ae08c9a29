/*
 * Plays a clip from MockWebServer to its end with two separate players and checks the disk cache
 * in the fileCached folder under the app cache directory. After the first run the cache must hold
 * exactly the clip's bytes. The second run must not add a single request. removeCacheData with the
 * same custom key must then empty the cache.
 */
package com.quadeno.zalo.zmediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.quadeno.zalo.zmediaplayer.control.Config;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import okhttp3.mockwebserver.MockWebServer;

/** The disk cache under the cache folder, shared by the players, and removeCacheData. */
@RunWith(RobolectricTestRunner.class)
public class ExoPlayerCacheTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private MockWebServer server;

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private Player playToEnd() throws Exception {
        Player player = PlayerFactory.newPlayerInstance(ctx, new Config.Builder().build());
        player.setDataSource(ctx, Uri.parse(server.url("/media/clip.mp4").toString()), null, "clip-key");
        player.prepare();
        player.play();
        assertTrue(MediaServer.waitFor(() -> player.getPlaybackState() == Player.STATE_ENDED, 20000));
        return player;
    }

    /**
     * Sums the sizes of files ending in .exo anywhere below the given file. listFiles returns null
     * for a plain file or a missing folder, which ends the recursion, so a missing folder counts
     * as 0.
     */
    private static long cachedBytes(File file) {
        long bytes = file.getName().endsWith(".exo") ? file.length() : 0;
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            bytes += cachedBytes(children[i]);
        }
        return bytes;
    }

    @Test
    public void secondPlayerReadsTheCacheUntilTheKeyIsRemoved() throws Exception {
        MediaServer.registerCodecs();
        server = MediaServer.start();
        File folder = new File(ctx.getCacheDir(), "fileCached");
        playToEnd().release();
        // The request count after the first run is the baseline, and the second player must leave
        // it unchanged.
        int requests = server.getRequestCount();
        assertEquals(MediaServer.read("media/clip.mp4").length, cachedBytes(folder));

        // a second player over the same folder plays from the cache alone
        Player player = playToEnd();
        assertEquals(requests, server.getRequestCount());

        player.removeCacheData(ctx, "clip-key");
        assertEquals(0, cachedBytes(folder));
        player.release();
    }
}
