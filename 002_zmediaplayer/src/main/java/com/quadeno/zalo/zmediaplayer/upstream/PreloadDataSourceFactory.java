package com.quadeno.zalo.zmediaplayer.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.quadeno.zalo.zmediaplayer.PreloadManager;

/**
 * Factory for {@link com.quadeno.zalo.zmediaplayer.upstream.PreloadHTTPDataSource}s and
 * {@link com.quadeno.zalo.zmediaplayer.upstream.PreloadHLSDataSource}s.
 */

public final class PreloadDataSourceFactory implements DataSource.Factory {
    private final DataSource.Factory upstreamFactory;
    private final PreloadManager preloadMgr;
    private final PreloadReadListener listener;
    private final boolean isHLS;
    /**
     * Only HLS sources receive this. Set it before createDataSource, because each source keeps the
     * value current when it is created.
     */
    private Uri baseUri;

    /**
     * @param upstreamFactory the upstream factory for data reads that miss the cache
     * @param preloadMgr      preload manager
     * @param listener        listener to read data size
     * @param isHLS           is hls data source
     */
    public PreloadDataSourceFactory(DataSource.Factory upstreamFactory,
                                    PreloadManager preloadMgr,
                                    PreloadReadListener listener,
                                    boolean isHLS) {
        this.preloadMgr = preloadMgr;
        this.upstreamFactory = upstreamFactory;
        this.listener = listener;
        this.isHLS = isHLS;
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public PreloadDataSourceFactory setBaseUri(Uri uri) {
        this.baseUri = uri;
        return this;
    }

    @Override
    public DataSource createDataSource() {
        // One flag fixes the source type for every source this factory makes. Both types wrap a
        // fresh upstream source from upstreamFactory.
        if (isHLS) {
            return new PreloadHLSDataSource(baseUri,
                    upstreamFactory.createDataSource(),
                    preloadMgr,
                    listener);
        } else {
            return new PreloadHTTPDataSource(upstreamFactory.createDataSource(),
                    preloadMgr,
                    listener);
        }
    }
}
