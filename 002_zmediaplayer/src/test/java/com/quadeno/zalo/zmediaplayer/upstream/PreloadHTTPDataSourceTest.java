/*
 * Checks, against a local mock HTTP server, that a data source from PreloadDataSourceFactory
 * serves a clip's preloaded head locally and fetches only the rest over the network. The
 * assertions fix the head at 10000 bytes: both the byte callback's total and the Range headers the
 * server receives follow from that size. One source object is opened and closed three times in a
 * row.
 */
package com.quadeno.zalo.zmediaplayer.upstream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.quadeno.zalo.zmediaplayer.MediaServer;
import com.quadeno.zalo.zmediaplayer.PreloadManager;
import com.quadeno.zalo.zmediaplayer.PreloadManagerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class PreloadHTTPDataSourceTest {

    @Test
    public void readsPreloadedHeadThenNetworkAndEndsAtTheRange() throws Exception {
        MockWebServer server = MediaServer.start();
        PreloadManager manager = PreloadManagerTest.newManager(true);
        Uri uri = Uri.parse(server.url("/media/clip.mp4").toString());
        manager.preload(Collections.singletonList(uri.toString()));
        // Waits up to 10000 ms for the manager to report preload info for the URI, so the reads
        // below find the preloaded head in place.
        assertTrue(MediaServer.waitFor(() -> manager.preloadInfo(uri) != null, 10000));
        long[] cached = new long[1];
        DataSource source = new PreloadDataSourceFactory(new DefaultHttpDataSource.Factory(), manager,
                bytes -> cached[0] += bytes, false).createDataSource();
        byte[] clip = MediaServer.read("media/clip.mp4");

        assertArrayEquals(clip, read(source, new DataSpec(uri)));
        Field file = PreloadHTTPDataSource.class.getDeclaredField("cacheReadDataSource");
        file.setAccessible(true);
        assertNull("the preloaded file is closed", ((DataSource) file.get(source)).getUri());
        assertArrayEquals(Arrays.copyOfRange(clip, 100, 200), read(source, new DataSpec(uri, 100, 100)));
        // The full read counted the 10000 preloaded bytes, and the range 100 to 199, which lies
        // wholly inside the head, counted 100.
        assertEquals(100 + 10000, cached[0]);
        // Two requests: the preload itself, and the full read's fetch past the head; the range
        // read needed none.
        assertEquals(2, server.getRequestCount());
        // Discards the preload request so that the next one taken is the full read's.
        server.takeRequest();
        assertEquals("bytes=10000-", server.takeRequest().getHeader("Range"));
        // a range that runs past the preloaded head gets its rest from the network
        assertArrayEquals(Arrays.copyOfRange(clip, 9000, 11000), read(source, new DataSpec(uri, 9000, 2000)));
        // A bounded range gives a closed header: it starts at 10000, where the head ends, and ends
        // at 9000 + 2000 - 1 = 10999.
        assertEquals("bytes=10000-10999", server.takeRequest().getHeader("Range"));
        server.shutdown();
    }

    /**
     * Expects that opening a segment the server has no file for fails with the HTTP response-code
     * exception.
     */
    @Test(expected = HttpDataSource.InvalidResponseCodeException.class)
    public void hlsSourceThrowsWhenItCannotOpen() throws Exception {
        MockWebServer server = MediaServer.start();
        try {
            Uri uri = Uri.parse(server.url("/media/hls/missing.ts").toString());
            new PreloadDataSourceFactory(new DefaultHttpDataSource.Factory(), PreloadManagerTest.newManager(true), null, true)
                    .setBaseUri(uri).createDataSource().open(new DataSpec(uri));
        } finally {
            server.shutdown();
        }
    }

    /**
     * Opens, drains in 4096-byte reads until end of input, then closes, so the same source can be
     * opened again for the next spec.
     */
    private static byte[] read(DataSource source, DataSpec spec) throws IOException {
        source.open(spec);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = source.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT; ) {
            out.write(buffer, 0, n);
        }
        source.close();
        return out.toByteArray();
    }
}
