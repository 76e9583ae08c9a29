// Stand-in for the IMA SDK (Google's ad service, not served here): plays no ad itself; init() sends
// LOADED, start() sends CONTENT_PAUSE_REQUESTED and, after the VAST's first Duration,
// CONTENT_RESUME_REQUESTED and ALL_ADS_COMPLETED, all on the main thread.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdsManager {

    private static final Pattern DURATION = Pattern.compile("<Duration>\\s*(\\d+):(\\d+):(\\d+)");
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<>();
    private final long durationMs;
    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            send(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
            send(AdEvent.AdEventType.ALL_ADS_COMPLETED);
        }
    };

    AdsManager(String vast) {
        Matcher m = DURATION.matcher(vast);
        // Only the first Duration's hours, minutes and seconds count. For example,
        // <Duration>00:01:30.500 gives (0*60+1)*60+30 = 90 s, so 90000 ms, with the .500 dropped.
        // With no Duration the value is 0, so the end events follow start() at once, whereas the
        // SDK follows the ad's real playback.
        durationMs = m.find() ? ((Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 60
                + Long.parseLong(m.group(3))) * 1000 : 0;
    }

    /** The stand-in's ad never fails once loaded, so no error is sent here. */
    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void init() {
        post(AdEvent.AdEventType.LOADED);
    }

    public void start() {
        post(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
        handler.postDelayed(end, durationMs);
    }

    public void pause() {
        handler.removeCallbacks(end);
    }

    /** The ad's time starts over. */
    public void resume() {
        handler.removeCallbacks(end);
        handler.postDelayed(end, durationMs);
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }

    private void post(final AdEvent.AdEventType type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                send(type);
            }
        });
    }

    private void send(AdEvent.AdEventType type) {
        AdEvent event = new AdEvent(type);
        for (AdEvent.AdEventListener listener : new ArrayList<>(eventListeners)) {
            listener.onAdEvent(event);
        }
    }
}
