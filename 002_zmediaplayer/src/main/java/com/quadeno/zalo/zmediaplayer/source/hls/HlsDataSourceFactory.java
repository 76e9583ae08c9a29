package com.quadeno.zalo.zmediaplayer.source.hls;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Creates {@link DataSource} instances for HLS playback.
 */
public interface HlsDataSourceFactory {
    /**
     * Returns a {@link DataSource} for the given data type.
     *
     * @param dataType The type of data that will be loaded.
     */
    DataSource createDataSource(int dataType);
}
