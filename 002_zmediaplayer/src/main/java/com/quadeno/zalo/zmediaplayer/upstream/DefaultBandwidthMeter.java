/*
 * Delegates everything to ExoPlayer's own DefaultBandwidthMeter, so the bitrate estimate and the
 * library's bandwidth events come from that class. getTransferListener returns this wrapper, not
 * the inner meter, so data sources report their transfers here first; onBytesTransferred passes
 * each one on and also posts the byte count of network reads to the constructor's listener.
 */
package com.quadeno.zalo.zmediaplayer.upstream;

import android.os.Handler;

import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

/**
 * ExoPlayer's bandwidth meter that also reports each network read to its listener, on the given
 * handler.
 */
public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {

    /**
     * Adds a per-read byte count to the library's bandwidth events; the listener given to the
     * constructor receives both.
     */
    public interface EventListener extends BandwidthMeter.EventListener {

        void onBytesTransferred(long bytesTransferred);
    }

    /**
     * Named in full because this class has the same simple name.
     */
    private final com.google.android.exoplayer2.upstream.DefaultBandwidthMeter meter =
            new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter();
    private final Handler eventHandler;
    private final EventListener eventListener;

    public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        // With either one null, the constructor's listener gets neither the library's events nor
        // the byte counts.
        if (eventHandler != null && eventListener != null) {
            meter.addEventListener(eventHandler, eventListener);
        }
    }

    @Override
    public long getBitrateEstimate() {
        return meter.getBitrateEstimate();
    }

    @Override
    public TransferListener getTransferListener() {
        return this;
    }

    @Override
    public void addEventListener(Handler eventHandler, BandwidthMeter.EventListener eventListener) {
        meter.addEventListener(eventHandler, eventListener);
    }

    @Override
    public void removeEventListener(BandwidthMeter.EventListener eventListener) {
        meter.removeEventListener(eventListener);
    }

    @Override
    public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        meter.onTransferInitializing(source, dataSpec, isNetwork);
    }

    @Override
    public void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        meter.onTransferStart(source, dataSpec, isNetwork);
    }

    @Override
    public void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, final int bytesTransferred) {
        meter.onBytesTransferred(source, dataSpec, isNetwork, bytesTransferred);
        // Local reads are not reported. The count is final so the runnable can capture it, and the
        // listener gets it later on the handler's thread.
        if (isNetwork && eventHandler != null && eventListener != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onBytesTransferred(bytesTransferred);
                }
            });
        }
    }

    @Override
    public void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        meter.onTransferEnd(source, dataSpec, isNetwork);
    }
}
