/*
 * Checks that IMA ads started through a SimpleVideoView interrupt real playback of a served clip
 * and then hand control back to it. Two MockWebServers are used. MediaServer serves the media. A
 * local server with a path-keyed dispatcher serves a VAST tag, a JSON schedule pointing at that
 * tag, a non-VAST HTML page, and 404 for anything else. setUp gets playback past 500 ms before any
 * ad is requested and records the root view's child count, so each test can tell an ad overlay
 * (one extra child) from its removal.
 */
package com.quadeno.zalo.zmediaplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.quadeno.zalo.zmediaplayer.MediaServer;
import com.quadeno.zalo.zmediaplayer.Player;
import com.quadeno.zalo.zmediaplayer.PlayerFactory;
import com.quadeno.zalo.zmediaplayer.control.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** IMA ads through BaseVideoView, on the IMA stand-in in stubs/android, with tags served from this machine. */
@RunWith(RobolectricTestRunner.class)
public class BaseVideoViewImaTest {

    /**
     * A minimal VAST 3.0 inline ad with one five-second linear creative. The failure test swaps
     * the duration to ten minutes so that ad is still on screen when a second tag is set.
     */
    private static final String VAST = "<VAST version=\"3.0\"><Ad><InLine><Creatives><Creative><Linear>"
            + "<Duration>00:00:05</Duration></Linear></Creative></Creatives></InLine></Ad></VAST>";
    /**
     * Built at field initialisation so the dispatcher set up later can call ads.url and put this
     * server's own address into the JSON schedule.
     */
    private final MockWebServer ads = new MockWebServer();
    private MockWebServer media;
    private Player player;
    private SimpleVideoView view;
    /**
     * Root view child count with content playing and no ad; every overlay check is counted against
     * this baseline.
     */
    private int children;

    @Before
    public void setUp() throws Exception {
        MediaServer.registerCodecs();
        ads.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                switch (request.getPath()) {
                    case "/vast.xml":
                        return new MockResponse().setBody(VAST);
                    case "/adtimaserver/ads":
                        // The schedule holds a single server entry whose tag is the absolute URL
                        // of /vast.xml on this same server, so the adtima route ends up loading
                        // the same ad as the direct one.
                        return new MockResponse().setBody("{\"ads\":{\"schedule\":[{\"server\":{\"tag\":\"" + ads.url("/vast.xml") + "\"}}]}}");
                    case "/page.html":
                        // A page that answers 200 but is not VAST, used to reach the ad-error path
                        // without an HTTP failure.
                        return new MockResponse().setBody("<html>no ad here</html>");
                    default:
                        // Any other path, such as /missing.xml, answers 404 to drive the
                        // failing-tag path.
                        return new MockResponse().setResponseCode(404);
                }
            }
        });
        ads.start();
        media = MediaServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new SimpleVideoView(activity);
        activity.setContentView(view);
        player = PlayerFactory.newPlayerInstance(activity, new Config.Builder().build());
        view.setPlayer(player);
        player.setDataSource(activity, Uri.parse(media.url("/media/clip.mp4").toString()));
        player.prepare();
        player.play();
        // Waits until content has advanced past 500 ms, so every ad interrupts playback that is
        // already running and has a nonzero position to resume from.
        assertTrue(MediaServer.waitFor(() -> player.getCurrentPosition() > 500, 10000));
        children = view.rootView.getChildCount();
    }

    @After
    public void tearDown() throws Exception {
        // The player is released before either server is shut down, so it is not left reading from
        // a closed socket.
        player.release();
        media.shutdown();
        ads.shutdown();
    }

    /**
     * Shared check of one whole ad cycle. While the ad shows, the root has one extra child, the
     * content frame's first child is INVISIBLE, and the player is in STATE_IDLE. Once the
     * five-second ad ends, the content must be READY or later, its position must not be behind
     * where it stood during the ad, the extra child must be gone, and the surface must be visible
     * again.
     */
    private void assertAdRuns() throws Exception {
        assertTrue(MediaServer.waitFor(() -> view.isShowAds(), 10000));
        assertEquals(children + 1, view.rootView.getChildCount());
        assertEquals(View.INVISIBLE, view.contentFrame.getChildAt(0).getVisibility());
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        long at = player.getCurrentPosition();
        // The 20-second limit covers the five-second creative plus the time the content needs to
        // become ready again.
        assertTrue(MediaServer.waitFor(() -> !view.isShowAds() && player.getPlaybackState() >= Player.STATE_READY, 20000));
        assertTrue(player.getCurrentPosition() >= at);
        assertEquals(children, view.rootView.getChildCount());
        assertEquals(View.VISIBLE, view.contentFrame.getChildAt(0).getVisibility());
    }

    @Test
    public void adTagPausesHidesAndResumesTheContent() throws Exception {
        // The tag is passed as a URL, and the view fetches and plays it itself.
        view.setAdsIMA(ads.url("/vast.xml").toString());
        assertAdRuns();
    }

    @Test
    public void adtimaUrlRunsTheTagInside() throws Exception {
        // Given a schedule URL rather than a tag, the view must fetch the JSON and follow the tag
        // it names.
        view.setAdsAdtimaUrl(ads.url("/adtimaserver/ads").toString());
        assertAdRuns();
    }

    @Test
    public void aTagThatFailsWhileAnAdShowsResumesTheContent() throws Exception {
        // Passes the VAST document itself, with an XML declaration in front, instead of a URL. The
        // ten-minute duration keeps this ad showing for the rest of the test.
        view.setAdsIMA("<?xml version=\"1.0\"?>" + VAST.replace("00:00:05", "00:10:00"));
        assertTrue(MediaServer.waitFor(() -> view.isShowAds(), 10000));
        // A second tag that answers 404 while the first ad is still up must remove the overlay and
        // leave ad mode.
        view.setAdsIMA(ads.url("/missing.xml").toString());
        assertTrue(MediaServer.waitFor(() -> view.rootView.getChildCount() == children, 10000));
        assertFalse(view.isShowAds());
        assertTrue(MediaServer.waitFor(() -> player.getPlaybackState() >= Player.STATE_READY, 10000));
    }

    @Test
    public void imaSwitchedOnAfterTheViewWasBuilt() throws Exception {
        // Turns the static switch off so the new view is built without IMA, and the instance
        // setter then turns it on afterwards. This test does not restore the static value.
        BaseVideoView.USE_IMA_LIBS = false;
        view = new SimpleVideoView(view.getContext());
        view.setUseIMALibs(true);
        ((Activity) view.getContext()).setContentView(view);
        view.setPlayer(player);
        // Takes a new baseline, because the one from setUp belongs to the replaced view.
        children = view.rootView.getChildCount();
        view.setAdsIMA(ads.url("/vast.xml").toString());
        assertAdRuns();
    }

    @Test
    public void adErrorResumesTheContent() throws Exception {
        // Runs the error path twice: first with a 200 page that is not VAST, then with a 404.
        for (String path : new String[]{"/page.html", "/missing.xml"}) {
            // Pausing first means the later getPlayWhenReady check shows that the error handling
            // itself sets playback going again.
            player.pause();
            long at = player.getCurrentPosition();
            view.setAdsIMA(ads.url(path).toString());
            // The overlay is already added when setAdsIMA returns, before the tag has been fetched
            // or has failed.
            assertEquals(children + 1, view.rootView.getChildCount());
            assertTrue(MediaServer.waitFor(() -> view.rootView.getChildCount() == children && player.getPlayWhenReady(), 10000));
            assertTrue(player.getCurrentPosition() >= at);
            assertFalse(view.isShowAds());
        }
    }
}
