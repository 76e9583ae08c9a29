/*
 * Supplies data sources by wrapping each one made by an upstream factory in a
 * PreloadHTTPDataSource, with every wrapper tied to the same PreloadManager.
 */
package com.quadeno.zalo.zmediaplayer.upstream;

import com.google.android.exoplayer2.upstream.DataSource;
import com.quadeno.zalo.zmediaplayer.PreloadManager;

public final class PreloadHttpDataSourceFactory implements DataSource.Factory {


    private final DataSource.Factory upstreamFactory;
    private final PreloadManager preloadMgr;


    public PreloadHttpDataSourceFactory(DataSource.Factory dataSourceFactory, PreloadManager preloadMgr) {
        this.preloadMgr = preloadMgr;
        this.upstreamFactory = dataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        // A fresh upstream source is created on each call, so no two wrappers share one; the third
        // argument is always null here.
        return new PreloadHTTPDataSource(upstreamFactory.createDataSource(), preloadMgr, null);
    }

}
