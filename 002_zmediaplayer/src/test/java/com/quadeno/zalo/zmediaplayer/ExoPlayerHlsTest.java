/*
 * Plays the served HLS stream to its end in three ways: by an .m3u8 URL, by a MediaSource of
 * format VideoFormat.HLS whose URL has a query string, and by a SettingItem listing qualities.
 * playToEnd requires STATE_READY, a 3000 ms duration and the NORMAL playback type before the
 * stream ends.
 */
package com.quadeno.zalo.zmediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.quadeno.zalo.zmediaplayer.control.Config;
import com.quadeno.zalo.zmediaplayer.model.Pair;
import com.quadeno.zalo.zmediaplayer.model.SettingItem;
import com.quadeno.zalo.zmediaplayer.source.MediaSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.TreeMap;

import okhttp3.mockwebserver.MockWebServer;

/** HLS by URL or by a format-8 source, and a quality chosen from a SettingItem. */
@RunWith(RobolectricTestRunner.class)
public class ExoPlayerHlsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private MockWebServer server;
    private Player player;

    @Before
    public void setUp() throws Exception {
        MediaServer.registerCodecs();
        server = MediaServer.start();
        player = PlayerFactory.newPlayerInstance(ctx, new Config.Builder().build());
    }

    @After
    public void tearDown() throws Exception {
        player.release();
        server.shutdown();
    }

    /**
     * Callers set the data source first, and prepare and play act on whichever source was set.
     */
    private void playToEnd() throws Exception {
        player.prepare();
        player.play();
        assertTrue(MediaServer.waitFor(() -> player.getPlaybackState() == Player.STATE_READY, 10000));
        assertEquals(3000, player.getDuration());
        assertEquals(Player.PlaybackType.NORMAL, player.getPlaybackType());
        assertTrue(MediaServer.waitFor(() -> player.getPlaybackState() == Player.STATE_ENDED, 20000));
    }

    @Test
    public void playsHlsUrl() throws Exception {
        player.setDataSource(ctx, Uri.parse(server.url("/media/hls/index.m3u8").toString()));
        playToEnd();
    }

    @Test
    public void playsFormat8Source() throws Exception {
        // format 8 is HLS whatever the URL looks like
        player.setDataSource(ctx, new MediaSource(VideoFormat.HLS, 0, server.url("/media/hls/index.m3u8?x=1").toString(), "live"));
        playToEnd();
    }

    @Test
    public void autoQualityFollowsConnectivity() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow reports a connected Wi-Fi network as active, which is the connectivity the
        // automatic quality choice must follow.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The TreeMap keeps the links sorted by key. Key 1 points at a missing file and key 3 at
        // the real clip, so playing to the end also shows that the higher entry was chosen.
        TreeMap<Integer, Pair> links = new TreeMap<>();
        links.put(1, new Pair("240p", server.url("/media/missing.mp4").toString()));
        links.put(3, new Pair("480p", server.url("/media/clip.mp4").toString()));
        SettingItem quality = new SettingItem(1, "quality", 0, links);
        player.setDataSource(ctx, quality);
        // a fast link takes the best quality up to 4
        assertEquals(server.url("/media/clip.mp4").toString(), player.getUri().toString());
        // getValueTitleBySelectedId must report Auto after the automatic choice.
        assertEquals("Auto", quality.getValueTitleBySelectedId());
        playToEnd();
    }
}
