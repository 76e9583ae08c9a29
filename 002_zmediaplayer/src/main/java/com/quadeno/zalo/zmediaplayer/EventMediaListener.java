package com.quadeno.zalo.zmediaplayer;

/**
 * Every callback has an empty body, so a subclass overrides only the events it needs. equals is
 * not overridden, so player listener sets hold instances by identity: adding the same object twice
 * keeps one entry, while two separate instances are both kept. playbackState values are the
 * Player.STATE constants. For onVideoSizeChanged, a pixelWidthHeightRatio of 1.0 means square
 * pixels.
 */
public abstract class EventMediaListener {

    /**
     * Called when User UI click change screen full screen.
     *
     * @param isFullScreen true: Screen not NORMAL (Portrait)
     */
    public void onFullScreenChange(boolean isFullScreen) {
    }

    /**
     * Called when a seek operation completes.
     */
    public void onSeekComplete() {
    }

    /**
     * Called when the play-when-ready flag or the playback state changes.
     *
     * @param playWhenReady Whether playback will proceed when ready.
     * @param playbackState One of the {@code STATE} constants.
     */
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    }

    /**
     * Called when a position discontinuity occurs without a change to the
     * timeline. A position discontinuity occurs when the current playback
     * position jumps or when the position is explicitly set or reset.
     * For example, discontinuities occur when seeking,
     * when a live stream skips ahead and when live stream is restarted after a
     * server reset.
     */
    public void onPositionDiscontinuity() {
    }

    /**
     * Called when an playback error occurs.
     * The playback error events pass through the listener.
     *
     * @param exception The error.
     * @param errorCode One of {@link ErrorCode}
     */
    public void onPlayerError(Exception exception, int errorCode) {
    }

    /**
     * Called when an audio renderer is enabled.
     */
    public void onAudioEnabled() {
    }

    /**
     * Called when an audio renderer is disabled.
     */
    public void onAudioDisabled() {
    }

    /**
     * Called when an video renderer is enabled.
     */
    public void onVideoEnabled() {
    }

    /**
     * Called when an video renderer is disabled.
     */
    public void onVideoDisabled() {
    }

    /**
     * @param width                Video width
     * @param height               Video height
     * @param pixelWidthHeightRatio It defines the ratio of width to height in a pixel
     */
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
    }

    /**
     * Called when a frame is rendered for the first time since setting the surface, and when a
     * frame is rendered for the first time since the renderer was reset.
     */
    public void onRenderedFirstFrame() {
    }

    /**
     * @param audioSessionId The newly generated audio session's identifier
     */
    public void onAudioSessionId(int audioSessionId) {
    }

    /**
     * Called when the duration of the media currently being played is calculated.
     *
     * @param mediaDuration the duration of the media in milliseconds
     */
    public void onMediaDurationChanged(long mediaDuration) {
    }
}
