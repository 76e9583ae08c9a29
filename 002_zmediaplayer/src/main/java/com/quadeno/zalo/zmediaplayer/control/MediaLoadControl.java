/*
 * Wraps a DefaultLoadControl that is rebuilt whenever the buffer limits change, and forwards every
 * LoadControl call to the current one. setBufferConfig chooses between fixed limits and percent
 * mode. In percent mode, setBufferByPercentDuration supplies the limits once the duration is
 * known. The last track selection is kept so that a rebuilt control can be given it at once.
 */
package com.quadeno.zalo.zmediaplayer.control;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DefaultAllocator;

/**
 * ExoPlayer's buffering rules with limits that can change while playing: from a BufferConfig as
 * given, or, for a percent config, from that percent of the media duration once it is known
 * (ExoPlayer's defaults until then). The allocator stays the same across changes.
 */
public class MediaLoadControl implements LoadControl {

    /**
     * Every DefaultLoadControl built here gets this one allocator, so a replacement control counts
     * the bytes the player already holds.
     */
    private final DefaultAllocator allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
    /**
     * volatile so that a control swapped in by build is seen at once by any thread calling through
     * this wrapper.
     */
    private volatile DefaultLoadControl loadControl;
    private int percent;
    private Renderer[] renderers;
    private TrackGroupArray trackGroups;
    private ExoTrackSelection[] trackSelections;

    public MediaLoadControl() {
        this(null);
    }

    public MediaLoadControl(BufferConfig bufferConfig) {
        setBufferConfig(bufferConfig);
    }

    public MediaLoadControl(int percent) {
        this(new BufferConfig(percent));
    }

    public void setBufferConfig(BufferConfig bufferConfig) {
        // A percent of 0 means fixed limits from the config, or defaults for a null config. Any
        // other percent builds defaults now and waits for the duration.
        percent = bufferConfig == null ? 0 : bufferConfig.getPercent();
        build(percent == 0 ? bufferConfig : null);
    }

    /**
     * For a percent config, buffers that percent of the given duration; otherwise does nothing.
     */
    public void setBufferByPercentDuration(long durationMs) {
        if (percent > 0) {
            // Example: 10 percent of 120000 ms gives 12000 ms. The min keeps a very long duration
            // within int range before the cast.
            build(new BufferConfig(0, (int) Math.min(Integer.MAX_VALUE, durationMs * percent / 100)));
        }
    }

    private synchronized void build(BufferConfig config) {
        DefaultLoadControl.Builder builder = new DefaultLoadControl.Builder().setAllocator(allocator);
        if (config != null) {
            int minBufferMs = config.getMinBufferMs();
            // The playback thresholds are capped at minBufferMs because DefaultLoadControl rejects
            // thresholds above the minimum buffer, so a 1000 ms minimum caps both at 1000. A
            // target size of 0 or less becomes C.LENGTH_UNSET, which leaves the size to be worked
            // out from the selected tracks.
            builder.setBufferDurationsMs(minBufferMs, config.getMaxBufferMs(),
                    Math.min(minBufferMs, DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS),
                    Math.min(minBufferMs, DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS))
                    .setTargetBufferBytes(config.getTargetBufferSize() > 0 ? config.getTargetBufferSize() : C.LENGTH_UNSET);
        }
        DefaultLoadControl control = builder.build();
        // Replaying the last selection lets the new control size its target buffer before the
        // player selects tracks again. Before any selection there is nothing to replay.
        if (trackSelections != null) {
            control.onTracksSelected(renderers, trackGroups, trackSelections);
        }
        // The control is published last, so no caller sees one that hasn't been given the tracks.
        loadControl = control;
    }

    @Override
    public void onPrepared() {
        loadControl.onPrepared();
    }

    @Override
    public synchronized void onTracksSelected(Renderer[] renderers, TrackGroupArray trackGroups, ExoTrackSelection[] trackSelections) {
        // This is synchronized with build, so a selection can't slip in between a rebuild's replay
        // and its swap and be lost.
        this.renderers = renderers;
        this.trackGroups = trackGroups;
        this.trackSelections = trackSelections;
        loadControl.onTracksSelected(renderers, trackGroups, trackSelections);
    }

    @Override
    public void onStopped() {
        loadControl.onStopped();
    }

    @Override
    public void onReleased() {
        loadControl.onReleased();
    }

    @Override
    public Allocator getAllocator() {
        // This always returns the shared allocator, so it stays the same across rebuilds.
        return allocator;
    }

    @Override
    public long getBackBufferDurationUs() {
        return loadControl.getBackBufferDurationUs();
    }

    @Override
    public boolean retainBackBufferFromKeyframe() {
        return loadControl.retainBackBufferFromKeyframe();
    }

    @Override
    public boolean shouldContinueLoading(long playbackPositionUs, long bufferedDurationUs, float playbackSpeed) {
        return loadControl.shouldContinueLoading(playbackPositionUs, bufferedDurationUs, playbackSpeed);
    }

    @Override
    public boolean shouldStartPlayback(long bufferedDurationUs, float playbackSpeed, boolean rebuffering, long targetLiveOffsetUs) {
        return loadControl.shouldStartPlayback(bufferedDurationUs, playbackSpeed, rebuffering, targetLiveOffsetUs);
    }
}
