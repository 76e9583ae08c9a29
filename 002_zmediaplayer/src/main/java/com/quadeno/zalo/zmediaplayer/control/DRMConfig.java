/*
 * Holds a DRM scheme and a license URL and turns them into an ExoPlayer session manager that
 * fetches keys over HTTP.
 */
package com.quadeno.zalo.zmediaplayer.control;

import android.os.Handler;

import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.UUID;

/**
 * The DRM scheme (e.g. C.WIDEVINE_UUID) and the license server that gives its keys.
 */
public class DRMConfig {

    /**
     * Both are fixed at construction, so every manager built uses the same scheme and URL.
     */
    private final UUID drmScheme;
    private final String licenseUrl;

    public DRMConfig(UUID drmScheme, String licenseUrl) {
        this.drmScheme = drmScheme;
        this.licenseUrl = licenseUrl;
    }

    /**
     * Key requests go to the license URL through httpDataSourceFactory. The session events reach
     * the callback on the handler through the media sources the manager is given to.
     */
    public DrmSessionManager buildDrmSessionManager(HttpDataSource.Factory httpDataSourceFactory, Handler handler,
                                                    DRMCallback callback) {
        // Each call builds a new DefaultDrmSessionManager. FrameworkMediaDrm.DEFAULT_PROVIDER
        // opens the platform MediaDrm for drmScheme, and HttpMediaDrmCallback posts key requests
        // to licenseUrl.
        return new DefaultDrmSessionManager.Builder()
                .setUuidAndExoMediaDrmProvider(drmScheme, FrameworkMediaDrm.DEFAULT_PROVIDER)
                .build(new HttpMediaDrmCallback(licenseUrl, httpDataSourceFactory));
    }
}
