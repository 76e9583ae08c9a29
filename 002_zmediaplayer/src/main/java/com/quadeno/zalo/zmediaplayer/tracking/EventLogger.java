/*
 * Turns player callbacks into listener calls and playback tracking messages. Every forwarding
 * method loops over one listener set, so an added listener receives every kind of event. Tracking
 * goes through the PlaybackTracking singleton as counters, extras and timers. State changes drive
 * a session: track opens it, addTime credits elapsed time to the state being left, sendTimers
 * pushes the running totals, and submit sends them a last time and closes the session. start
 * resets the duration so that each prepared source reports its own.
 */
package com.quadeno.zalo.zmediaplayer.tracking;

import android.os.SystemClock;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.quadeno.zalo.zmediaplayer.ErrorCode;
import com.quadeno.zalo.zmediaplayer.EventMediaListener;
import com.quadeno.zalo.zmediaplayer.GlobalData;
import com.quadeno.zalo.zmediaplayer.Player;
import com.quadeno.zalo.zmediaplayer.ui.FullScreenListener;
import com.quadeno.zalo.zmediaplayer.ui.SeekChangeListener;
import com.quadeno.zalo.zmediaplayer.util.LogHelper;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import static com.quadeno.zalo.zmediaplayer.tracking.PlaybackTracker.*;

/**
 * The listener hub of a player: it listens to ExoPlayer (player events, analytics, metadata and
 * media-source loads), to the MediaPlayer-based players and to the control views, and forwards
 * each event to the EventMediaListeners. Errors are first offered to the player's
 * MediaCallback.handleErrorBeforeThrow; only errors it does not handle reach the listeners, with
 * their ErrorCode. Each event passes one method here, where its tracking message belongs.
 */
public class EventLogger implements com.google.android.exoplayer2.Player.Listener, AnalyticsListener,
        MediaSourceEventListener, FullScreenListener, SeekChangeListener {

    private static final String TAG = "EventLogger";

    /**
     * A copy-on-write set, so listeners can be added or removed while an event is being delivered;
     * each loop sees a snapshot, and duplicates are ignored.
     */
    private final CopyOnWriteArraySet<EventMediaListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Reused for every timeline change instead of allocating a new window each time.
     */
    private final Timeline.Window window = new Timeline.Window();
    private Player.MediaCallback mediaPlayerCallback;
    private MappingTrackSelector trackSelector;
    private long startTimeMs;
    /**
     * Starts unset, so the first known duration always differs and gets reported.
     */
    private long durationMs = C.TIME_UNSET;

    // Tracking: the open session (null when none) and the state it has been in since stateTimeMs
    private final PlaybackTracking tracking = PlaybackTracking.getInstance();
    private TrackerObject session;
    private int state;
    private boolean playWhenReady;
    /**
     * -1 means no seek is waiting for the next READY to measure its latency.
     */
    private long stateTimeMs, seekTimeMs = -1;
    /**
     * Height label of the last video format in this session, null until one arrives.
     */
    private String videoLevel;

    /**
     * Marks the start of a playback session; called when the player prepares a source.
     */
    public void start() {
        startTimeMs = SystemClock.elapsedRealtime();
        // Resetting this lets a new source report a duration equal to the previous one.
        durationMs = C.TIME_UNSET;
        LogHelper.d(TAG, "start");
    }

    public void setTrackSelector(MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    /**
     * A null callback means the logger leaves the player (released, or another logger takes its
     * place), which ends the session.
     */
    public void setMediaPlayerCallback(Player.MediaCallback mediaPlayerCallback) {
        // The session is submitted before the callback is dropped, while it is still open.
        if (mediaPlayerCallback == null && session != null) {
            submit(SystemClock.elapsedRealtime());
        }
        this.mediaPlayerCallback = mediaPlayerCallback;
    }

    public void addEventMediaListener(EventMediaListener listener) {
        // Null listeners are skipped, so the loops never call into null.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeEventMediaListener(EventMediaListener listener) {
        listeners.remove(listener);
    }

    public void removeAllMediaListener() {
        listeners.clear();
    }

    public Set<EventMediaListener> getListeners() {
        return listeners;
    }

    public void copyListener(Set<EventMediaListener> others) {
        listeners.addAll(others);
    }

    // Player events

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        LogHelper.d(TAG, "state: ", playWhenReady, " ", playbackState, " at ", SystemClock.elapsedRealtime() - startTimeMs);
        // Timers and counters are updated before listeners run.
        track(playWhenReady, playbackState);
        for (EventMediaListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        // Only seeks are counted; the time stamped here becomes seek latency when track next sees
        // READY.
        if (reason == com.google.android.exoplayer2.Player.DISCONTINUITY_REASON_SEEK) {
            tracking.sendMessage(ADD_COUNTER_SEEK, 1);
            seekTimeMs = SystemClock.elapsedRealtime();
        }
        for (EventMediaListener listener : listeners) {
            listener.onPositionDiscontinuity();
        }
    }

    @Override
    public void onSeekProcessed() {
        // ExoPlayer's seek notice reaches listeners as onSeekComplete with the callback's player,
        // or null when there is no callback.
        onSeekComplete(mediaPlayerCallback != null ? mediaPlayerCallback.getPlayer() : null);
    }

    @Override
    public void onSeekComplete(Player player) {
        for (EventMediaListener listener : listeners) {
            listener.onSeekComplete();
        }
    }

    @Override
    public void onFullScreenChange(boolean isFullScreen) {
        tracking.sendMessage(ADD_COUNTER_FULLSCREEN, 1);
        for (EventMediaListener listener : listeners) {
            listener.onFullScreenChange(isFullScreen);
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        // An empty timeline is ignored, so it never clears the known duration.
        if (timeline.isEmpty()) {
            return;
        }
        long duration = timeline.getWindow(0, window).getDurationMs();
        // Only a known duration that changed is reported: the same 60000 arriving twice reaches
        // listeners once.
        if (duration != C.TIME_UNSET && duration != durationMs) {
            durationMs = duration;
            tracking.sendMessage(SET_EXTRA_DURATION, duration);
            for (EventMediaListener listener : listeners) {
                listener.onMediaDurationChanged(duration);
            }
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        for (EventMediaListener listener : listeners) {
            listener.onVideoSizeChanged(width, height, pixelWidthHeightRatio);
        }
    }

    @Override
    public void onRenderedFirstFrame() {
        for (EventMediaListener listener : listeners) {
            listener.onRenderedFirstFrame();
        }
    }

    @Override
    public void onAudioSessionIdChanged(int audioSessionId) {
        for (EventMediaListener listener : listeners) {
            listener.onAudioSessionId(audioSessionId);
        }
    }

    @Override
    public void onMetadata(Metadata metadata) {
        LogHelper.d(TAG, "metadata: ", metadata);
    }

    // Errors

    /**
     * Null stands for an error the MediaPlayer-based players can't describe.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        LogHelper.e(TAG, "playerError: ", error);
        // An error the callback handles stops here, so it is neither counted nor forwarded.
        if (error != null && mediaPlayerCallback != null && mediaPlayerCallback.handleErrorBeforeThrow(error)) {
            return;
        }
        int code = getErrorCode(error);
        if (session != null) { // a source that never buffered opened no session to count it in
            tracking.sendMessage(ADD_COUNTER_ERROR, 1);
        }
        for (EventMediaListener listener : listeners) {
            listener.onPlayerError(error, code);
        }
    }

    /**
     * A source that could not be loaded at all (such as a link that gives no playable source).
     */
    public void onLoadError(IOException error) {
        // This error always reaches listeners as SOURCE and is not offered to
        // handleErrorBeforeThrow.
        LogHelper.e(TAG, "loadError: ", error);
        if (session != null) {
            tracking.sendMessage(ADD_COUNTER_ERROR, 1);
        }
        for (EventMediaListener listener : listeners) {
            listener.onPlayerError(error, ErrorCode.SOURCE);
        }
    }

    /**
     * One failed load; the loader retries it, and the player reports it once it gives up.
     */
    @Override
    public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                            MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        // This is only logged, so retried loads don't reach listeners or counters.
        LogHelper.w(TAG, "load failed: ", loadEventInfo.uri, " ", error);
    }

    static int getErrorCode(ExoPlaybackException error) {
        if (error == null) {
            return ErrorCode.UNKNOWN;
        }
        switch (error.type) {
            case ExoPlaybackException.TYPE_RENDERER:
                return ErrorCode.RENDER;
            case ExoPlaybackException.TYPE_SOURCE:
                IOException cause = error.getSourceException();
                // InvalidResponseCodeException is a kind of HttpDataSourceException, so it must be
                // checked first; otherwise HTTP status errors would come out as NETWORK.
                if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
                    return ErrorCode.SOURCE;
                }
                if (cause instanceof HttpDataSource.HttpDataSourceException) {
                    return ErrorCode.NETWORK;
                }
                // Any other source exception is BUFFER for a fallen-behind live window and IO
                // otherwise. getSourceException is only called under TYPE_SOURCE, which it
                // requires.
                return cause instanceof BehindLiveWindowException ? ErrorCode.BUFFER : ErrorCode.IO;
            default:
                return ErrorCode.UNKNOWN;
        }
    }

    // Renderers and bandwidth (analytics)

    @Override
    public void onAudioEnabled(EventTime eventTime, DecoderCounters counters) {
        for (EventMediaListener listener : listeners) {
            listener.onAudioEnabled();
        }
    }

    @Override
    public void onAudioDisabled(EventTime eventTime, DecoderCounters counters) {
        for (EventMediaListener listener : listeners) {
            listener.onAudioDisabled();
        }
    }

    @Override
    public void onVideoEnabled(EventTime eventTime, DecoderCounters counters) {
        for (EventMediaListener listener : listeners) {
            listener.onVideoEnabled();
        }
    }

    @Override
    public void onVideoDisabled(EventTime eventTime, DecoderCounters counters) {
        for (EventMediaListener listener : listeners) {
            listener.onVideoDisabled();
        }
    }

    @Override
    public void onVideoInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation evaluation) {
        // The level is the height, such as 720p. The change counter skips the first format of a
        // session, so 480p then 720p counts 1.
        String level = format.height + "p";
        if (videoLevel != null && !videoLevel.equals(level)) {
            tracking.sendMessage(ADD_COUNTER_CHANGELEVEL, 1);
        }
        tracking.sendMessage(SET_EXTRA_VIDEO_LEVEL, videoLevel = level);
        // These static fields always hold the latest format, whichever player set them.
        GlobalData.videoCodec = format.sampleMimeType;
        GlobalData.res = format.width + "x" + format.height;
    }

    @Override
    public void onAudioInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation evaluation) {
        GlobalData.audioCodec = format.sampleMimeType;
    }

    @Override
    public void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
        LogHelper.d(TAG, "bandwidth: ", bitrateEstimate);
    }

    // Tracking

    /**
     * A session opens when a source starts buffering or playing, and is submitted when playback
     * ends, the source changes or the view is detached. Between states it sums the time spent
     * buffering, watching (ready and playing) and paused (ready, not playing).
     */
    private void track(boolean playWhenReady, int playbackState) {
        long now = SystemClock.elapsedRealtime();
        // The source is an empty string when there is no callback; it is compared with the open
        // session's source.
        String source = mediaPlayerCallback != null ? String.valueOf(mediaPlayerCallback.getPlaybackSource()) : "";
        // A different source closes the old session before a new one can open.
        if (session != null && !session.fromUrl.equals(source)) {
            submit(now);
        }
        if (session == null) {
            // Sessions open only on BUFFERING or READY, so IDLE or ENDED with no session is
            // ignored.
            if (playbackState != Player.STATE_BUFFERING && playbackState != Player.STATE_READY) {
                return;
            }
            session = new TrackerObject();
            session.fromUrl = source;
            session.dateTime = stateTimeMs = now;
            // The session starts from IDLE and not playing, so the first READY and the first play
            // are both counted as changes.
            state = Player.STATE_IDLE;
            this.playWhenReady = false;
            videoLevel = null;
            // sent as the session opens, so that the report of a session that fails names its source;
            // the type waits for the tracks of the first READY
            tracking.sendMessage(SET_PLAYBACK_SOURCE, source);
            if (mediaPlayerCallback != null) {
                tracking.sendMessage(SET_EXTRA_PLAY_BACK_NAME, mediaPlayerCallback.getPlaybackName());
                tracking.sendMessage(SET_EXTRA_USER_ID, mediaPlayerCallback.getUserIdLogin());
            }
        }
        // This credits the time since the last change to the old state, so it must run before
        // state is updated below.
        addTime(now);
        if (playWhenReady != this.playWhenReady) {
            tracking.sendMessage(playWhenReady ? ADD_COUNTER_PLAY : ADD_COUNTER_PAUSE, 1);
        }
        if (playbackState == Player.STATE_BUFFERING && state != Player.STATE_BUFFERING) {
            tracking.sendMessage(ADD_COUNTER_BUFFERING, 1);
        }
        if (playbackState == Player.STATE_READY && state != Player.STATE_READY) {
            // The code treats Integer.MAX_VALUE as no startup yet. Opened at 10000 and first READY
            // at 11500 gives 1500, and the playback type is sent only then.
            if (session.timer_startup == Integer.MAX_VALUE) {
                tracking.sendMessage(SET_TIMER_STARTUP, session.timer_startup = now - session.dateTime);
                if (mediaPlayerCallback != null) {
                    tracking.sendMessage(SET_EXTRA_PLAY_BACK_TYPE, mediaPlayerCallback.getPlaybackType());
                }
            }
            // A seek stamped at 20000 with READY at 20300 adds 300 ms of seek latency.
            if (seekTimeMs >= 0) {
                session.timer_seek_latency += now - seekTimeMs;
                seekTimeMs = -1;
            }
        }
        state = playbackState;
        this.playWhenReady = playWhenReady;
        // ENDED or a detached view closes the session; any other state only pushes the running
        // totals.
        if (playbackState == Player.STATE_ENDED || playbackState == Player.STATE_VIEW_DETACH) {
            submit(now);
        } else {
            sendTimers(now);
        }
    }

    private void addTime(long now) {
        // Time in READY while playing from 5000 to 8000 adds 3000 to watch. Time in IDLE or ENDED
        // is counted nowhere.
        long time = now - stateTimeMs;
        stateTimeMs = now;
        if (state == Player.STATE_BUFFERING) {
            session.timer_buffering += time;
        } else if (state == Player.STATE_READY && playWhenReady) {
            session.timer_watch += time;
        } else if (state == Player.STATE_READY) {
            session.timer_pause += time;
        }
    }

    private void sendTimers(long now) {
        tracking.sendMessage(SET_TIMER_WATCH, session.timer_watch);
        tracking.sendMessage(SET_TIMER_PAUSE, session.timer_pause);
        tracking.sendMessage(SET_TIMER_BUFFERING, session.timer_buffering);
        tracking.sendMessage(SET_TIMER_SESSION, now - session.dateTime);
        tracking.sendMessage(SET_TIMER_SEEK_LATENCY, session.timer_seek_latency);
        // Play latency is buffering minus seek latency, floored at 0: 2000 of buffering with 500
        // of seek latency gives 1500.
        tracking.sendMessage(SET_TIMER_PLAY_LATENCY, Math.max(session.timer_buffering - session.timer_seek_latency, 0));
    }

    private void submit(long now) {
        // The last interval is closed before the final send. Clearing session lets the next
        // BUFFERING or READY open a new one.
        addTime(now);
        sendTimers(now);
        tracking.sendMessage(ACT_SUBMIT, null);
        session = null;
    }
}
