// Stand-in for the IMA SDK (Google's ad service, not served here): takes the request's VAST response,
// or fetches its tag URL off the main thread, and answers on the main thread with a loaded AdsManager
// for a VAST document or an AdErrorEvent for anything else.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AdsLoader {

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
    }

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final List<AdsLoadedListener> loadedListeners = new ArrayList<>();

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void requestAds(final AdsRequest request) {
        if (request.adsResponse != null) {
            answer(request.adsResponse, null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Response response = CLIENT.newCall(new Request.Builder().url(request.adTagUrl).build()).execute()) {
                    answer(response.isSuccessful() ? response.body().string() : null, "HTTP " + response.code());
                } catch (Exception e) {
                    answer(null, "cannot fetch the ad tag: " + e);
                }
            }
        }).start();
    }

    private void answer(final String vast, final String error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The only check here is that the text contains <VAST, so a malformed document
                // still loads and a VMAP playlist without inline VAST fails, unlike the IMA SDK,
                // which parses the response itself.
                if (vast != null && vast.contains("<VAST")) {
                    AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager(vast));
                    for (AdsLoadedListener listener : loadedListeners) {
                        listener.onAdsManagerLoaded(event);
                    }
                } else {
                    AdErrorEvent event = new AdErrorEvent(new AdError(vast == null ? error : "not a VAST document"));
                    for (AdErrorEvent.AdErrorListener listener : errorListeners) {
                        listener.onAdError(event);
                    }
                }
            }
        });
    }

    /** No post-roll is scheduled by the stand-in. */
    public void contentComplete() {
    }
}
