/*
 * Plays VAST ads through SimpleVideoView and AdViewsImpl against two local servers: MediaServer
 * for clip.mp4, used as both content and ad media, and an ad server. The ad server returns the
 * VAST documents registered in docs and records every other path in hits. ShadowMediaPlayer finds
 * media info through a provider that reads adInfo at lookup time. A test can therefore replace
 * adInfo, or schedule errors and stalls on it, before the ad opens its media. Listener callbacks
 * go to calls in order, and play() advances the looper at real-time pace because the ad view's
 * timers follow the wall clock.
 */
package com.quadeno.zalo.zmediaplayer.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quadeno.zalo.zmediaplayer.MediaServer;
import com.quadeno.zalo.zmediaplayer.Player;
import com.quadeno.zalo.zmediaplayer.PlayerFactory;
import com.quadeno.zalo.zmediaplayer.R;
import com.quadeno.zalo.zmediaplayer.ads.player.VASTPlayer;
import com.quadeno.zalo.zmediaplayer.control.Config;
import com.quadeno.zalo.zmediaplayer.ui.SimpleVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** VAST ads through BaseVideoView; an ad server here serves the VAST and records every other GET as a tracking hit. */
@RunWith(RobolectricTestRunner.class)
public class VASTAdsTest {

    /**
     * The hits a fully played ad must send, seven per ad; pause, resume, click and error hits fall
     * outside this set.
     */
    private static final String[] EVENTS = {"impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "closeLinear"};
    private static final String LANDING = "http://ads.example/landing";
    /**
     * Written on the server's dispatch thread and read on the test thread; each entry is a path
     * without its leading slash, such as "a/start".
     */
    private final List<String> hits = new CopyOnWriteArrayList<>();
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Request path to VAST body, read by the dispatcher thread.
     */
    private final Map<String, String> docs = new ConcurrentHashMap<>();
    private MockWebServer media;
    private MockWebServer server;
    private Activity activity;
    private SimpleVideoView view;
    private AdViewsImpl adsView;
    private Player player;
    /**
     * A 3000 ms ad that takes 100 ms to prepare; reassigning it takes effect at the next lookup.
     */
    private ShadowMediaPlayer.MediaInfo adInfo = new ShadowMediaPlayer.MediaInfo(3000, 100);

    @Before
    public void setUp() throws Exception {
        MediaServer.registerCodecs();
        media = MediaServer.start();
        String clip = media.url("/media/clip.mp4").toString();
        // Any MediaPlayer opening clip.mp4 gets adInfo; other sources, such as missing.mp4, get no
        // media info.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> ds.equals(DataSource.toDataSource(clip)) ? adInfo : null);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // A path without a VAST document counts as a tracking hit and gets an empty body.
                String doc = docs.get(request.getPath());
                if (doc == null) {
                    hits.add(request.getPath().substring(1));
                }
                return new MockResponse().setBody(doc == null ? "" : doc);
            }
        });
        server.start();
        // The activity is taken through its setup lifecycle, so the view gets attached and laid
        // out.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new SimpleVideoView(activity);
        // With IMA turned off, ads go through VASTPlayer and report to the listener below.
        view.setUseIMALibs(false);
        activity.setContentView(view);
        adsView = new AdViewsImpl(activity);
        view.setAdsView(adsView);
        player = PlayerFactory.newPlayerInstance(activity, new Config.Builder().build());
        view.setPlayer(player);
        // The content gets its source here, but each test decides when to prepare and play it.
        player.setDataSource(activity, Uri.parse(clip));
    }

    @After
    public void tearDown() throws Exception {
        player.release();
        server.shutdown();
        media.shutdown();
    }

    /** An inline linear ad on clip.mp4 whose tracking URLs are /name/event. */
    private String vast(String name, String skipOffset, String type) {
        StringBuilder tracking = new StringBuilder();
        for (String event : new String[]{"start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "pause", "resume", "closeLinear"}) {
            // server.url resolves "a/start" against the server root, so the hit is recorded as
            // "a/start".
            tracking.append("<Tracking event=\"").append(event).append("\"><![CDATA[").append(server.url(name + "/" + event)).append("]]></Tracking>");
        }
        return "<?xml version=\"1.0\"?><VAST version=\"3.0\"><Ad><InLine><Error>" + server.url(name + "/error") + "</Error><Impression>"
                + server.url(name + "/impression") + "</Impression><Creatives><Creative><Linear" + (skipOffset == null ? "" : " skipoffset=\"" + skipOffset + "\"")
                + "><Duration>00:00:03.000</Duration><TrackingEvents>" + tracking + "</TrackingEvents><VideoClicks><ClickThrough>"
                + LANDING + "</ClickThrough><ClickTracking>" + server.url(name + "/click") + "</ClickTracking></VideoClicks><MediaFiles>"
                + "<MediaFile type=\"" + type + "\" width=\"160\" height=\"120\">" + media.url("/media/clip.mp4")
                + "</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    /** A wrapper with impression /w/impression around the VAST at tagUrl. */
    private String wrapper(String tagUrl) {
        return "<?xml version=\"1.0\"?><VAST version=\"3.0\"><Ad><Wrapper><VASTAdTagURI><![CDATA[" + tagUrl
                + "]]></VASTAdTagURI><Impression>" + server.url("w/impression") + "</Impression></Wrapper></Ad></VAST>";
    }

    /**
     * Registering a second body under the same name replaces the first.
     */
    private String serve(String name, String body) {
        docs.put("/vast/" + name, body);
        return server.url("/vast/" + name).toString();
    }

    /** Asks for ad "a" on clip.mp4, served from a VAST URL. */
    private void adsA(String skipOffset) {
        view.createAdsPlayer(serve("a", vast("a", skipOffset, "video/mp4")), listener());
    }

    private VASTPlayer.VASTPlayerListener listener() {
        return new VASTPlayer.VASTPlayerListener() {
            public void vastReady() { calls.add("ready"); }
            public void vastError(int error) { calls.add("error" + error); }
            public void vastClick(String url) { calls.add("click " + url); }
            public void vastComplete() { calls.add(player.isPlaying() ? "complete over content" : "complete"); }
            public void vastDismiss() { calls.add("dismiss"); }
        };
    }

    /** Idles the main looper no faster than real time: the ad view's timers run on real time. */
    private static boolean play(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return true;
    }

    private void assertAdTracked(String... names) throws Exception {
        List<String> expected = new ArrayList<>();
        for (String name : names) {
            for (String event : EVENTS) {
                expected.add(name + "/" + event);
            }
        }
        // The exact count rules out extra hits such as pause or error, while containsAll ignores
        // their order.
        assertTrue(play(() -> hits.size() >= expected.size(), 3000));
        assertEquals(expected.size(), hits.size());
        assertTrue(hits.containsAll(expected));
    }

    /** The content plays again from positionMs or later, not from its start. */
    private boolean contentPlaysFrom(long positionMs) throws Exception {
        // Waits up to 10 s for playback to start, then compares the position; with 0 it only
        // requires that the content plays again.
        return play(() -> player.isPlaying(), 10000) && player.getCurrentPosition() >= positionMs;
    }

    @Test
    public void preRollPlaysBeforeContentEachTime() throws Exception {
        player.prepare();
        // A second request after the first ad finished must play its own pre-roll again.
        for (int i = 0; i < 2; i++) {
            calls.clear();
            hits.clear();
            adsA(null);
            assertTrue(play(() -> calls.contains("dismiss"), 15000));
            // A completed ad reports complete before dismiss, and only one ready precedes them.
            assertEquals(Arrays.asList("ready", "complete", "dismiss"), calls);
            assertAdTracked("a");
            // The ad view is hidden once the ad is dismissed.
            assertEquals(View.GONE, adsView.getVisibility());
            assertTrue(contentPlaysFrom(0));
        }
    }

    @Test
    public void midRollStartsAtItsOffsetAndContentResumes() throws Exception {
        adsView.setVideoAdsMode(AdViewInterface.VideoAdsMode.MID_ROLL);
        // The check below expects the ad once the content reaches at least 1000 ms, so this offset
        // is read as seconds.
        adsView.setOffsetMidRoll(1);
        player.prepare();
        player.play();
        adsA(null);
        assertTrue(play(() -> hits.contains("a/impression"), 15000));
        // The content position when the ad's impression is sent marks where the ad interrupted it.
        long offset = player.getCurrentPosition();
        assertTrue(offset >= 1000);
        assertTrue(play(() -> calls.contains("dismiss"), 15000));
        assertEquals(Arrays.asList("ready", "complete", "dismiss"), calls);
        assertAdTracked("a");
        assertTrue(contentPlaysFrom(offset));
        // a later request waits for its own offset: the ad that played is not started again
        adsView.setOffsetMidRoll(60);
        calls.clear();
        view.createAdsPlayer(serve("b", vast("b", null, "video/mp4")), listener());
        assertTrue(play(() -> calls.contains("ready"), 5000));
        // Within 2 s the new ad does not appear, because the content is far from 60 s.
        assertFalse(play(() -> adsView.getVisibility() == View.VISIBLE, 2000));
    }

    @Test
    public void postRollWaitsForTheContentEnd() throws Exception {
        adsView.setVideoAdsMode(AdViewInterface.VideoAdsMode.POST_ROLL);
        // Ready before the content is prepared, while its duration is still unknown.
        adsA(null);
        assertTrue(play(() -> calls.contains("ready"), 5000));
        player.prepare();
        player.play();
        assertTrue(play(() -> hits.contains("a/impression"), 15000));
        long end = player.getCurrentPosition();
        // At the impression, the content position has reached its duration.
        assertTrue(player.getDuration() > 0 && end >= player.getDuration());
        assertTrue(play(() -> calls.contains("dismiss"), 15000));
        assertAdTracked("a");
        // the content stays at its end and is not played again
        assertFalse(play(() -> player.getCurrentPosition() < end - 500, 2000));
        assertEquals(Player.STATE_ENDED, player.getPlaybackState());
    }

    @Test
    public void pauseResumeAndSkipAfterTheCountdown() throws Exception {
        player.prepare();
        // Replaced before the ad starts, so the ad's MediaPlayer sees a 10 s clip.
        adInfo = new ShadowMediaPlayer.MediaInfo(10000, 100);
        // 50.5% of 10 s: the skip opens at 5 s; the VAST duration carries milliseconds.
        adsA("50.5%");
        TextView countDown = adsView.findViewById(R.id.countDown);
        View skip = adsView.findViewById(R.id.rightPanel);
        // While skipping is locked, the countdown text starts with the prefix "Xin chờ ".
        assertTrue(play(() -> countDown.getText().toString().startsWith("Xin chờ "), 15000));
        // Skipping is allowed for this ad, but the skip panel stays disabled until the offset
        // passes.
        assertTrue(view.canSkipAds());
        assertFalse(skip.isEnabled());
        // Pausing and resuming the ad send the a/pause and a/resume hits checked later.
        adsView.findViewById(R.id.pauseBtn).performClick();
        adsView.findViewById(R.id.playBtn).performClick();
        assertTrue(play(() -> skip.isEnabled(), 10000));
        assertEquals("Bỏ qua quảng cáo.", countDown.getText().toString());
        skip.performClick();
        assertTrue(play(() -> calls.contains("dismiss") && hits.contains("a/closeLinear"), 5000));
        assertTrue(hits.containsAll(Arrays.asList("a/pause", "a/resume")));
        // A skipped ad sends closeLinear but not complete.
        assertFalse(hits.contains("a/complete"));
        assertTrue(contentPlaysFrom(0));
    }

    @Test
    public void pauseAfterAGcStillStopsTheStallCheck() throws Exception {
        player.prepare();
        adsA(null);
        assertTrue(play(() -> hits.contains("a/start"), 15000));
        // the collection clears the view's weak references to its running timers
        System.gc();
        adsView.findViewById(R.id.pauseBtn).performClick();
        // Over 6 s the ad stays paused and is not dismissed, so pausing still stops the stall
        // check after the collection.
        assertFalse(play(() -> calls.contains("dismiss"), 6000));
        adsView.findViewById(R.id.playBtn).performClick();
        // Once resumed, the ad plays to its end and sends no error hit.
        assertTrue(play(() -> calls.contains("dismiss"), 10000));
        assertEquals(Arrays.asList("ready", "complete", "dismiss"), calls);
        assertFalse(hits.contains("a/error"));
    }

    @Test
    public void clickSendsTrackingAndOpensTheClickThrough() throws Exception {
        player.prepare();
        // NO_SKIP_ADS keeps the skip panel hidden, even though the VAST gives a skip offset.
        view.setTimeSkipVideoAds(AbstractAdsView.NO_SKIP_ADS);
        adsView.setClickThroughOpenBrowser(true);
        // A fake browser activity that accepts http VIEW intents, so opening the click-through
        // resolves to an activity.
        ComponentName browser = new ComponentName("browser", "browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
        adsA("00:00:00.500");
        assertTrue(play(() -> hits.contains("a/start"), 15000));
        assertFalse(view.canSkipAds());
        assertEquals(View.GONE, adsView.findViewById(R.id.rightPanel).getVisibility());
        adsView.findViewById(R.id.textureView).performClick();
        // Clicking the video surface starts an activity for the landing URL.
        assertEquals(Uri.parse(LANDING), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(play(() -> calls.contains("dismiss") && hits.contains("a/click"), 5000));
        // A clicked ad ends with click then dismiss and does not report complete.
        assertEquals(Arrays.asList("ready", "click " + LANDING, "dismiss"), calls);
        assertTrue(contentPlaysFrom(0));
    }

    @Test
    public void listOfTagsPlaysEachAdWithItsOwnTracking() throws Exception {
        player.prepare();
        // a through a wrapper, whose impression is sent too; b inline
        String a = serve("w", wrapper(serve("a", vast("a", null, "video/mp4"))));
        // The list mixes a tag URL with inline VAST XML, and each ad reports its own complete.
        view.createAdsPlayer(new ArrayList<>(Arrays.asList(a, vast("b", null, "video/mp4"))), listener());
        assertTrue(play(() -> calls.contains("dismiss"), 25000));
        assertEquals(Arrays.asList("ready", "complete", "complete", "dismiss"), calls);
        // The wrapper's impression is removed first, so assertAdTracked counts only the hits of
        // ads a and b.
        assertTrue(hits.remove("w/impression"));
        assertAdTracked("a", "b");
        assertTrue(contentPlaysFrom(0));
    }

    @Test
    public void stalledAdSendsItsErrorAndContentGoesOn() throws Exception {
        player.prepare();
        // A 60 s buffer underrun starts 500 ms into the ad, before its first quartile at 750 ms of
        // 3000 ms.
        adInfo.scheduleBufferUnderrunAtOffset(500, 60000);
        adsA(null);
        assertTrue(play(() -> calls.contains("dismiss"), 15000));
        assertEquals(Arrays.asList("ready", "dismiss"), calls);
        assertTrue(play(() -> hits.contains("a/error"), 3000));
        // A stalled ad gets only its impression, start and error hits, and no complete call.
        assertEquals(Arrays.asList("a/error", "a/impression", "a/start"), hits.stream().sorted().collect(Collectors.toList()));
        assertTrue(contentPlaysFrom(0));
    }

    @Test
    public void mediaErrorsSendTheirErrorsAndTheListGoesOn() throws Exception {
        player.prepare();
        // a fails while playing; b's media URL is bad
        adInfo.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        // missing.mp4 gets a 404 from MediaServer and no media info from the provider.
        String b = vast("b", null, "video/mp4").replace("/media/clip.mp4", "/media/missing.mp4");
        view.createAdsPlayer(new ArrayList<>(Arrays.asList(vast("a", null, "video/mp4"), b)), listener());
        assertTrue(play(() -> calls.contains("dismiss"), 15000));
        assertEquals(Arrays.asList("ready", "dismiss"), calls);
        assertTrue(play(() -> hits.contains("b/error"), 3000));
        // Ad b never starts, so it sends only its error hit.
        assertEquals(Arrays.asList("a/error", "a/impression", "a/start", "b/error"), hits.stream().sorted().collect(Collectors.toList()));
        assertTrue(contentPlaysFrom(0));
    }

    @Test
    public void badInputReportsItsErrorAndContentGoesOn() throws Exception {
        // A server that was started and shut down leaves a URL where nothing listens, so fetching
        // the VAST fails.
        MockWebServer closed = new MockWebServer();
        closed.start();
        closed.shutdown();
        // In order: an unreachable URL, an HTML document, an ad with only FLV media, and a wrapper
        // that points to itself.
        String[] tags = {closed.url("/vast").toString(), serve("html", "<?xml version=\"1.0\"?><html><body/></html>"), serve("flv", vast("c", null, "video/x-flv")),
                serve("loop", wrapper(server.url("/vast/loop").toString()))};
        player.prepare();
        player.play();
        assertTrue(play(() -> player.getCurrentPosition() > 500, 5000));
        for (int i = 0; i < tags.length; i++) {
            player.pause();
            // The content is paused and its position recorded, so the check below proves it
            // resumes from there.
            long at = player.getCurrentPosition();
            view.createAdsPlayer(tags[i], listener());
            // Each bad tag must add exactly one listener call, an error.
            int errors = i + 1;
            assertTrue(play(() -> calls.size() == errors, 5000));
            assertTrue(contentPlaysFrom(at));
        }
        assertEquals(Arrays.asList("error" + VASTPlayer.ERROR_XML_OPEN_OR_READ, "error" + VASTPlayer.ERROR_SCHEMA_VALIDATION,
                "error" + VASTPlayer.ERROR_POST_VALIDATION, "error" + VASTPlayer.ERROR_EXCEEDED_WRAPPER_LIMIT), calls);
        // None of these failures sends a tracking request.
        assertTrue(hits.isEmpty());
    }
}
