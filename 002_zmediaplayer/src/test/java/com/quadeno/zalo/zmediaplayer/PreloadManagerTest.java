/*
 * Tests PreloadManager, which downloads the first bytes of MP4 files and whole HLS segments into
 * the cache folder "preLoadCache" on Wi-Fi only. The tests also cover keeping an index across
 * instances, expiring and size-trimming files, and clearing its list of downloads in flight.
 * newManager clears the singleton by reflection and caps each file at 10000 bytes, so a preloaded
 * MP4 is exactly the first 10000 bytes of clip.mp4. The preload helper waits until every URI has a
 * PreloadInfo. Media comes from MediaServer unless a test swaps the dispatcher.
 */
package com.quadeno.zalo.zmediaplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.quadeno.zalo.zmediaplayer.model.PreloadInfo;
import com.quadeno.zalo.zmediaplayer.util.SHA1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class PreloadManagerTest {
    private MockWebServer server;
    private PreloadManager manager;
    private File folder;

    /** A fresh manager on this test's context (the shared instance outlives a test), on Wi-Fi or not. */
    public static PreloadManager newManager(boolean wifi) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, wifi ? ConnectivityManager.TYPE_WIFI
                        : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        Field instance = PreloadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PreloadManager manager = PreloadManager.sharedInstance(context);
        // Caps the bytes stored for each file at 10000.
        manager.maxPreloadedSize = 10000;
        return manager;
    }

    @Before
    public void setUp() throws Exception {
        server = MediaServer.start();
        manager = newManager(true);
        folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "preLoadCache");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private Uri url(String path) {
        return Uri.parse(server.url("/media/" + path).toString());
    }

    /**
     * Waits up to 10 s of real time; fails if any URI still lacks an entry.
     */
    private void preload(Uri... uris) throws Exception {
        List<String> list = new ArrayList<>();
        for (Uri uri : uris) {
            list.add(uri.toString());
        }
        manager.preload(list);
        assertTrue(MediaServer.waitFor(() -> {
            for (Uri uri : uris) {
                if (manager.preloadInfo(uri) == null) {
                    return false;
                }
            }
            return true;
        }, 10000));
    }

    @Test
    public void preloadsMp4HeadAndHlsSegmentsOnWifi() throws Exception {
        Uri mp4 = url("clip.mp4");
        Uri master = url("hls/master.m3u8");
        preload(mp4, master);

        // preloadFilePath of an MP4 or playlist entry is a URI string, hence Uri.parse before
        // taking the path.
        File file = new File(Uri.parse(manager.preloadInfo(mp4).preloadFilePath).getPath());
        // The file name is the SHA-1 hash of the full URL plus ".mp4".
        assertEquals(new File(folder, SHA1.getHash(mp4.toString()) + ".mp4"), file);
        assertArrayEquals(Arrays.copyOf(MediaServer.read("media/clip.mp4"), 10000), Files.readAllBytes(file.toPath()));

        PreloadInfo hls = manager.preloadInfo(master);
        // A playlist maps to a directory under hls/, named by the hash of its URL.
        assertEquals(new File(folder, "hls/" + SHA1.getHash(master.toString())),
                new File(Uri.parse(hls.preloadFilePath).getPath()));
        assertEquals(3, hls.subHLSInfo.size());
        for (int i = 0; i < 3; i++) {
            // Segment entries are keyed by URLs ending in seg0, seg1 and seg2, while the stored
            // bytes equal seg0.ts and so on; their preloadFilePath is a plain file path.
            PreloadInfo segment = hls.subHLSInfo.get(url("hls/seg" + i).toString());
            assertArrayEquals(MediaServer.read("media/hls/seg" + i + ".ts"),
                    Files.readAllBytes(new File(segment.preloadFilePath).toPath()));
        }

        manager.removePreloadInfo(mp4);
        assertNull(manager.preloadInfo(mp4));
    }

    @Test
    public void fetchesNothingOffWifi() throws Exception {
        manager = newManager(false);
        manager.preload(Collections.singletonList(url("clip.mp4").toString()));
        MediaServer.waitFor(() -> false, 500);
        // Off Wi-Fi, not even one request reaches the server during 500 ms of looper time.
        assertEquals(0, server.getRequestCount());
        assertNull(manager.preloadInfo(url("clip.mp4")));
    }

    @Test
    public void cancelAllSavesTheIndexAndClearEmptiesTheFolder() throws Exception {
        Uri mp4 = url("clip.mp4");
        preload(mp4);
        // cancelAll writes the index, and the fresh manager built next reads back the 10000-byte
        // entry.
        manager.cancelAll();
        manager = newManager(true);
        assertEquals(10000, manager.preloadInfo(mp4).preloadSize);

        // clearPreloadFolder removes the folder itself along with the in-memory entries.
        manager.clearPreloadFolder();
        assertFalse(folder.exists());
        assertNull(manager.preloadInfo(mp4));
    }

    @Test
    public void trimsExpiredEntriesAndOversizedFolder() throws Exception {
        Uri mp4 = url("clip.mp4");
        preload(mp4);
        File file = new File(Uri.parse(manager.preloadInfo(mp4).preloadFilePath).getPath());
        preload(mp4);
        MediaServer.waitFor(() -> false, 300);
        // An entry younger than expireTime is not downloaded again.
        assertEquals("a fresh entry is not fetched again", 1, server.getRequestCount());

        // Backdating the file by expireTime plus one second makes the next preload fetch it again
        // and refresh its modification time.
        assertTrue(file.setLastModified(System.currentTimeMillis() - manager.expireTime - 1000));
        preload(mp4);
        assertTrue(MediaServer.waitFor(() -> server.getRequestCount() == 2 && manager.preloadInfo(mp4) != null, 5000));
        assertTrue(file.lastModified() > System.currentTimeMillis() - manager.expireTime);

        File big = new File(folder, "big");
        Files.write(big.toPath(), new byte[30000]);
        File segment = new File(folder, "hls/x/segment");
        segment.getParentFile().mkdirs();
        Files.write(segment.toPath(), new byte[30000]);
        assertTrue(file.setLastModified(System.currentTimeMillis() - 60000));
        // The folder now holds 10000 + 30000 + 30000 = 70000 bytes. Against 65000, deleting only
        // the mp4, which is the oldest at 60 s back, leaves 60000, so big survives. Against 40000,
        // big goes too and 30000 remains.
        manager.maxPreloadedTotalSize = 65000;
        manager.thresholdMaxCacheFolder = 0;
        // A preload of an empty list runs the trim pass; the checks follow without waiting, so
        // trimming completes inside the call.
        manager.preload(Collections.<String>emptyList());
        assertFalse("the oldest file goes first", file.exists());
        assertTrue("and only as many as the limit needs", big.exists());
        manager.maxPreloadedTotalSize = 40000;
        manager.preload(Collections.<String>emptyList());
        assertFalse(big.exists());
        assertTrue("folders are not trimmed", segment.exists());
    }

    @Test
    public void failedDownloadsLeaveTheInFlightList() throws Exception {
        // Reads the private in-flight list, which the assertions below expect to be empty once
        // downloads end.
        Field field = PreloadManager.class.getDeclaredField("preloadingUris");
        field.setAccessible(true);
        List<?> inFlight = (List<?>) field.get(manager);
        // A missing playlist and a missing MP4 each get a 404; the URL with a space in its host
        // never reaches the server, hence two requests.
        manager.preload(Arrays.asList(url("hls/missing.m3u8").toString(), "http://bad host/clip.mp4", url("missing.mp4").toString()));
        assertTrue(MediaServer.waitFor(() -> server.getRequestCount() == 2 && inFlight.isEmpty(), 5000));
        assertNull("an error answer is not kept as media", manager.preloadInfo(url("missing.mp4")));

        // cancelAll: the waiting downloads never start, and leave the in-flight list too
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(new Buffer().write(new byte[100])).setBodyDelay(1, TimeUnit.SECONDS);
            }
        });
        manager.preload(Arrays.asList(url("a.mp4").toString(), url("b.mp4").toString(), url("c.mp4").toString()));
        assertTrue(MediaServer.waitFor(() -> server.getRequestCount() == 3, 5000));
        MediaServer.waitFor(() -> false, 200);
        manager.cancelAll();
        // Waits 2.5 s, well past the one-second body delay, to see that nothing further is
        // requested.
        MediaServer.waitFor(() -> false, 2500);
        assertEquals(3, server.getRequestCount());
        assertTrue(inFlight.isEmpty());
    }

    @Test
    public void segmentsUnderAPathWithTsInItKeepTheirOwnEntries() throws Exception {
        // Maps /hosts/ onto media/hls/, so the playlist and its segments live under a path
        // containing "ts".
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(new Buffer().write(MediaServer.read(request.getPath().replace("/hosts/", "media/hls/"))));
            }
        });
        Uri playlist = Uri.parse(server.url("/hosts/index.m3u8").toString());
        preload(playlist);
        assertEquals(3, manager.preloadInfo(playlist).subHLSInfo.size());
    }
}
