/*
 * Describes a playable source by format, quality, URL, title and optional cache key, and tells a
 * Listener when it is ready or when parsing gave no link. A source built here is ready at once;
 * subclasses may clear ready and notify later.
 */
package com.quadeno.zalo.zmediaplayer.source;

import android.text.TextUtils;

public class MediaSource {

    public interface Listener {

        void onMediaSourceReady();

        void onParseLinkEmpty();
    }

    public int format;
    public int quality;
    public String url;
    public String title;

    public boolean ready = false;

    protected Listener listener;
    public String redirectUrl;
    public String cacheKey;

    public MediaSource(int format, int quality, String url, String title, String cacheKey) {
        this.format = format;
        this.quality = quality;
        this.url = url;
        this.title = title;
        this.ready = true;
        this.redirectUrl = null;
        // Empty and null keys both become null.
        this.cacheKey = TextUtils.isEmpty(cacheKey) ? null : cacheKey;
    }

    public MediaSource(int format, int quality, String url, String title) {
        this(format, quality, url, title, null);
    }

    /**
     * Fires onMediaSourceReady right away when already ready, so a listener set after readiness
     * still hears it.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
        if (this.listener != null && this.ready) {
            this.listener.onMediaSourceReady();
        }
    }

    public Listener getListener() {
        return listener;
    }
}
