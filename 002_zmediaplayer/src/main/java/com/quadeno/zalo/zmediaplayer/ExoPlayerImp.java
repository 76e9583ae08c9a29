/*
 * Wraps an ExoPlayer SimpleExoPlayer behind the BasePlayer API. URIs, quality settings and source
 * descriptors become HLS, progressive, looping or subtitle-merged media sources, read through
 * HTTP, cache, preload or local data-source factories. Until a source is ready, prepare and seek
 * requests wait in actionsQueue; other commands go straight to the player. A TextureView listener
 * carries one video surface between host containers. Playback and network errors pass through
 * handleBeforeThrow, which can schedule up to three retries, some of them after rebuilding the
 * factories on plain HTTP. Bandwidth, cache-read and request-latency figures are sent to
 * PlaybackTracking.
 */
package com.quadeno.zalo.zmediaplayer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.Loader;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSinkFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.MimeTypes;
import com.quadeno.zalo.zmediaplayer.control.BufferConfig;
import com.quadeno.zalo.zmediaplayer.control.CacheConfig;
import com.quadeno.zalo.zmediaplayer.control.DRMCallback;
import com.quadeno.zalo.zmediaplayer.control.MediaLoadControl;
import com.quadeno.zalo.zmediaplayer.model.SettingItem;
import com.quadeno.zalo.zmediaplayer.model.Subtitle;
import com.quadeno.zalo.zmediaplayer.model.Track;
import com.quadeno.zalo.zmediaplayer.source.YoutubeLoadException;
import com.quadeno.zalo.zmediaplayer.source.YoutubeSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.quadeno.zalo.zmediaplayer.subtitle.SubTitleRenderCallback;
import com.quadeno.zalo.zmediaplayer.tracking.EventLogger;
import com.quadeno.zalo.zmediaplayer.tracking.PlaybackTracker;
import com.quadeno.zalo.zmediaplayer.tracking.PlaybackTracking;
import com.quadeno.zalo.zmediaplayer.ui.AspectRatioTextureView;
import com.quadeno.zalo.zmediaplayer.ui.ZSurfaceView;
import com.quadeno.zalo.zmediaplayer.upstream.DefaultBandwidthMeter;
import com.quadeno.zalo.zmediaplayer.upstream.PreloadDataSourceFactory;
import com.quadeno.zalo.zmediaplayer.upstream.PreloadReadListener;
import com.quadeno.zalo.zmediaplayer.util.Connectivity;
import com.quadeno.zalo.zmediaplayer.util.LogHelper;
import com.quadeno.zalo.zmediaplayer.util.Util;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.WeakHashMap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Callers set config, then call initPlayer, then one of the setDataSource overloads, attach and
 * prepare, and finally release. initPlayer builds the player and the data-source factories that
 * every later source uses, so a source set before it has nothing to read through.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class ExoPlayerImp extends BasePlayer implements TextureView.SurfaceTextureListener {

    private final String TAG = "ExoPlayerImp";
    String LOG_TAG = ExoPlayerImp.class.getSimpleName();

    /**
     * The player is null before initPlayer and after release, and every command checks for that
     * first, so calls outside that window do nothing.
     */
    private SimpleExoPlayer player;
    /**
     * The last source built by setDataSource. prepare hands it to the player, and retry prepares
     * it again.
     */
    private MediaSource videoSource;
    /**
     * Used for progressive media and subtitles when the current URI is not a local file. It wraps
     * the preload factory or the cache factory, chosen in buildDataSourceFactory.
     */
    private DataSource.Factory mediaDataSourceFactory;
    /**
     * The OkHttp factory for HLS streams, wrapped by PreloadDataSourceFactory in
     * buildHlsMediaSource when preloading is on.
     */
    private DataSource.Factory hlsDataSourceFactory;
    /**
     * Built on first need by selectDataSourceFactory and reused for every later local source.
     */
    private DataSource.Factory localDataSourceFactory;
    private Handler mainHandler;
    private DefaultTrackSelector trackSelector;
    private TrackSelectionHelper trackSelectionHelper;
    private MediaLoadControl loadControl;
    /**
     * True once videoSource can be handed to the player. prepare and seekTo queue their request
     * while it is false.
     */
    private boolean isSourcePrepared;
    /**
     * Held weakly so the player does not keep a detached view alive. attach reads it to move the
     * view to a new container.
     */
    private WeakReference<AspectRatioTextureView> mViewWeakReference;
    /**
     * The texture last handed to the player. attach and onSurfaceTextureDestroyed use it to put
     * the same texture back on a view that has lost its own.
     */
    private WeakReference<SurfaceTexture> mSurfaceTextureWeakReference;
    /**
     * Set when attach found no usable surface and waits for onSurfaceTextureAvailable.
     * attachSurfaceAndInit clears it.
     */
    private boolean mRequestNewAttach;
    /**
     * Set once a texture has been destroyed. attach then knows that a saved texture may be set
     * back on the view.
     */
    private boolean mLastTextureDestroyed;
    /**
     * The Surface given to the player. It is released when it is replaced and in release.
     */
    private Surface surface;
    /**
     * The widths that containers had before attach pinned them while the video view was away.
     */
    private final WeakHashMap<ViewGroup, Integer> pinnedWidths = new WeakHashMap<>();
    private ComponentListener listener = new ComponentListener();
    private PowerManager.WakeLock mWakeLock = null;
    private DRMCallback drmCallback = null;
    private DrmSessionManager drmSessionManager;

    /**
     * Overwritten from config.isUsePreload() each time buildDataSourceFactory runs. It also
     * decides whether buildHlsMediaSource adds a preload layer.
     */
    private boolean USE_PRELOAD_DS = true;
    /**
     * Builds the player from config. config must be set beforehand, or this throws
     * IllegalArgumentException. The application context is stored so the player keeps no reference
     * to an Activity.
     */
    @Override
    public void initPlayer(Context context) {
        this.context = context.getApplicationContext();

        if (config == null) {
            throw new IllegalArgumentException("Config must be set first!!");
        }

        setDebugMode(config.getDebugMode());

        userIdLogin = config.getUserIdLogin();
        mainHandler = new Handler(Looper.getMainLooper());

        // The order matters: mainHandler must exist before the bandwidth meter, which posts its
        // samples to it, and the meter must exist before buildDataSourceFactory, whose factories
        // report their transfers to it.
        bandwidthMeter = initBandwidthEstimate();

        buildDataSourceFactory();

        ExoTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        trackSelectionHelper = new TrackSelectionHelper(trackSelector, videoTrackSelectionFactory);

        // With no buffer config the load control uses its defaults. A percent of zero means the
        // config's explicit buffer values are used. Any other percent makes the buffer follow the
        // media duration through setBufferByPercentDuration, which ComponentListener calls when
        // the duration changes.
        if (config.getBufferConfig() == null) {
            loadControl = new MediaLoadControl();
        } else {
            if(config.getBufferConfig().getPercent() == 0){
                loadControl = new MediaLoadControl(config.getBufferConfig());
            } else {
                loadControl = new MediaLoadControl(config.getBufferConfig().getPercent());
            }
        }

        drmSessionManager = null;
        // DRM sessions exist only when the config provides a DRM config. Otherwise the sources
        // get a null session manager.
        if(config.getDRMConfig() != null) {
            drmCallback = new DRMCallback();
            drmSessionManager = config.getDRMConfig()
                    .buildDrmSessionManager(buildHttpDataSourceFactory(this.context, null), mainHandler, drmCallback);
        }

        // With EXTENSION_RENDERER_MODE_ON, extension decoders are used when they are bundled, but
        // the built-in renderers are preferred over them.
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this.context).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);

        player = new SimpleExoPlayer.Builder(this.context, renderersFactory).setTrackSelector(trackSelector)
                .setLoadControl(loadControl).setBandwidthMeter(bandwidthMeter).build();

        player.getAudioSessionId();

        PlaybackTracking.getInstance().initialize(this.context);

        String appName = Util.getAppName(this.context);
        PlaybackTracking.getInstance().sendMessage(PlaybackTracker.SET_EXTRA_PRODUCT, appName);
        // The default logger is added last. addLogger can register it with the player only once
        // the player exists.
        addEventLogger(new EventLogger());
        LogHelper.i(TAG, "init, main thread ? " + (Looper.myLooper() == Looper.getMainLooper() ? true : false) + " ", player);
    }

    /**
     * URIs that YoutubeSource recognizes get that source, carrying the cache key, and are ready
     * only when its ready flag says so. Any other URI is wrapped in a plain MediaSource and
     * counted as prepared at once.
     */
    @Override
    public void setDataSource(Context context,Uri uri, Subtitle[] subtitlesUrl, String cacheKey){
        if(YoutubeSource.isYouTubeUri(uri.toString())){
            YoutubeSource youtubeSource = new YoutubeSource(context,uri);
            youtubeSource.cacheKey = cacheKey;
            setDataSource(context,youtubeSource,subtitlesUrl);
            isSourcePrepared = youtubeSource.ready;
        }else{
            com.quadeno.zalo.zmediaplayer.source.MediaSource mediaSource =
                    new com.quadeno.zalo.zmediaplayer.source.MediaSource(0,0,uri.toString(),"",cacheKey);
            setDataSource(context, mediaSource,subtitlesUrl);
            isSourcePrepared = true;
        }
    }

    /**
     * HLS sources are built right away. Other formats wait for the descriptor's onMediaSourceReady
     * callback, so readiness follows its ready flag in the meantime.
     */
    @Override
    public void setDataSource(final Context context, final com.quadeno.zalo.zmediaplayer.source.MediaSource mediaSource,
                              final Subtitle[] subtitles) {
        this.context = context.getApplicationContext();

        if (mediaSource.format == VideoFormat.HLS) {
            Uri uri = Uri.parse(mediaSource.url);
            setUriString(uri.toString());
            videoSource = buildHlsMediaSource(uri);
            videoSource = buildVideoSubtitleSource(context, videoSource, subtitles);

            isSourcePrepared = true;
        } else {
            // When the descriptor resolves, this builds the progressive source and merges in the
            // subtitles, then runs fetchPendingActions so that a prepare or seek queued earlier
            // now reaches the player.
            mediaSource.setListener(new com.quadeno.zalo.zmediaplayer.source.MediaSource.Listener() {
                @Override
                public void onMediaSourceReady() {
                    try {
                        Uri uri = Uri.parse(mediaSource.url);

                        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                        setUriString(uri.toString());
                        videoSource = buildMediaSource(context, uri, extractorsFactory, mediaSource.cacheKey);
                        videoSource = buildVideoSubtitleSource(context, videoSource, subtitles);

                        isSourcePrepared = true;
                        fetchPendingActions();
                    } catch (Exception e) {
                        // Any failure while building the source is reported to the logger as a
                        // player error with no exception attached. isSourcePrepared stays as it
                        // was.
                        if (eventLogger != null){
                            eventLogger.onPlayerError(null);
                        }
                        e.printStackTrace();
                    }
                }

                @Override
                public void onParseLinkEmpty() {
                    if(eventLogger != null){
                        eventLogger.onLoadError(new YoutubeLoadException());
                    }
                }
            });

            isSourcePrepared = mediaSource.ready;
        }
    }

    /**
     * The URI is whatever value the item has selected. When the selected value is 0 and the id is
     * not 8, a quality is picked first from the current connectivity.
     */
    @Override
    public void setDataSource(Context context, SettingItem settingItem, Subtitle[] subtitles, String cacheKey) {
        this.context = context.getApplicationContext();

            if (settingItem.getId() != 8 && settingItem.getSelectedValue() == 0) {
                // Auto mode
                settingItem = Util.selectQualityByConnectivity(this.context,settingItem);
            }

        Uri uri = Uri.parse(settingItem.getValueBySelectedId());
        setDataSource(this.context,uri,subtitles, cacheKey);
    }

    /**
     * Wraps a progressive source in LoopingMediaSource. A loopNumber of zero or less loops without
     * end; a positive one plays that many times. No subtitles are merged here.
     */
    @Override
    public void setDataSource(Context context, com.quadeno.zalo.zmediaplayer.source.MediaSource mediaSource, int loopNumber) {
        this.context = context.getApplicationContext();
        Uri uri = Uri.parse(mediaSource.url);
        setUriString(uri.toString());
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        if(loopNumber <= 0) {
            videoSource = new LoopingMediaSource(buildMediaSource(this.context, uri, extractorsFactory, mediaSource.cacheKey));
        } else {
            videoSource = new LoopingMediaSource(buildMediaSource(this.context, uri, extractorsFactory, mediaSource.cacheKey), loopNumber);
        }
        isSourcePrepared = true;
    }

    @Override
    public void removeCacheData(Context context, String cacheKey){
        // The cache over the configured directory drops the entries under cacheKey.
        buildCache(context).removeResource(cacheKey);
    }

    /**
     * Queues a PREPARE action while the source is missing or not ready, so that
     * fetchPendingActions can replay it. GlobalData.resetValue and the logger's start run only
     * when prepare really reaches the player.
     */
    @Override
    public void prepare() {
        if(player == null){
            return;
        }

        if(videoSource != null && isSourcePrepared){
            GlobalData.resetValue();
            player.prepare(videoSource);
            if (eventLogger != null){
                eventLogger.start();
            }
        }else {
            actionsQueue.add(new Pair<Action, Object>(Action.PREPARE, null));
        }
    }

    /**
     * The order of the steps matters: listeners are detached before the player is released, and
     * the texture is cleared after the player is gone. The view reference and the saved texture
     * are kept, so a later attach can reuse them.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void release() {
        LogHelper.i(TAG, "release, main thread ? " + (Looper.myLooper() == Looper.getMainLooper() ? true : false) + " ", player);

        removeLogger(eventLogger);

        if (player != null) {
            player.removeListener(eventLogger);
            player.removeAnalyticsListener(eventLogger);

            player.release();

            player = null;
            trackSelector = null;
            trackSelectionHelper = null;
        }

        // The wake lock is dropped, and the texture is painted black so it no longer shows the
        // last video frame.
        stayAwake(false);
        if (mViewWeakReference != null) {
            AspectRatioTextureView mTextureView = mViewWeakReference.get();
            if (mTextureView != null && mTextureView.getSurfaceTexture() != null) {
                clearSurface(mTextureView.getSurfaceTexture());
            }
        }

        if(cacheListerners != null){
            cacheListerners.clear();
        }

        // These surface flags are reset so a later attach starts from a clean state.
        mLastTextureDestroyed = false;
        mRequestNewAttach = false;
        if (surface != null) {
            surface.release();
            surface = null;
        }

        try {
            if (mediaExtractor != null) {
                mediaExtractor.release();
                mediaExtractor = null;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a SEEK action with its position while the source is not ready.
     */
    @Override
    public void seekTo(long seekTo) {
        if( player == null){
            return;
        }

        if(videoSource != null && isSourcePrepared){
            player.seekTo(seekTo);
        }else{
            actionsQueue.add(new Pair<Action, Object>(Action.SEEK, seekTo));
        }
    }

    /**
     * Flips playWhenReady from its current value, and the wake lock follows the new value.
     */
    @Override
    public void togglePlay() {
        if (player == null) {
            return;
        }

        boolean playing = !player.getPlayWhenReady();
        player.setPlayWhenReady(playing);
        stayAwake(playing);
    }

    @Override
    public void stop() {
        if (player != null) {
            player.stop();
        }
        stayAwake(false);
    }

    @Override
    public void play() {

        if (player != null) {
            player.setPlayWhenReady(true);
        }

        stayAwake(true);
    }

    @Override
    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }

        stayAwake(false);
    }

    /**
     * The fade position on a linear 0 to 100 scale. updateVolume maps it onto the player's 0 to 1
     * volume along a log curve.
     */
    private int mVolume;
    /**
     * The fade that is running, if any. A new fade or a step from an earlier one that was already
     * posted checks it, so only the latest fade moves the volume.
     */
    private Timer fadeTimer;
    private static final int INT_VOLUME_MAX = 100;
    private static final int INT_VOLUME_MIN = 0;
    private static final float FLOAT_VOLUME_MAX = 1;
    private static final float FLOAT_VOLUME_MIN = 0;

    /**
     * Fades in over time milliseconds, in 100 steps of one unit each. Any fade still running is
     * cancelled first. A time of zero or less sets full volume at once. play runs only when the
     * player is not already playing.
     */
    @Override
    public void play(int time) {
        if (fadeTimer != null) {
            fadeTimer.cancel();
            fadeTimer = null;
        }
        if (time > 0) {
            mVolume = INT_VOLUME_MIN;
        } else {
            mVolume = INT_VOLUME_MAX;
        }
        // With a delta of zero this only applies the starting level: silence for a fade, full
        // volume otherwise.
        updateVolume(0);

        if (!isPlaying()) {
            play();
        }
        if (time > 0) {
            // The daemon timer thread does not keep the process alive. Each tick posts
            // updateVolume to the main thread, where the player runs. The timer is cancelled once
            // the volume reaches the end of the fade.
            final Timer timer = fadeTimer = new Timer(true);
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (fadeTimer != timer) {
                                return;
                            }
                            updateVolume(1);
                            if (mVolume == INT_VOLUME_MAX) {
                                timer.cancel();
                                timer.purge();
                            }
                        }
                    });
                }
            };
            // Each step waits time / 100 ms. A 3000 ms fade steps every 30 ms, and a 50 ms fade
            // rounds to 0, which is raised to 1 ms because Timer rejects a zero period.
            int delay = time / INT_VOLUME_MAX;
            if (delay == 0) {
                delay = 1;
            }
            timer.schedule(timerTask, delay, delay);
        }
    }

    /**
     * Fades out from full volume over time milliseconds, in 100 steps, and pauses at silence.
     * Without a positive time the volume is set to the minimum at once.
     */
    @Override
    public void pause(int time) {
        if (fadeTimer != null) {
            fadeTimer.cancel();
            fadeTimer = null;
        }
        if (time > 0) {
            mVolume = INT_VOLUME_MAX;
        } else {
            mVolume = INT_VOLUME_MIN;
        }

        updateVolume(0);

        if (time > 0) {
            final Timer timer = fadeTimer = new Timer(true);
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Each step, and the pause, runs on the main looper through mainHandler, not
                    // on the timer thread. isPlaying is checked there because playback may
                    // already have stopped by then.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (fadeTimer != timer) {
                                return;
                            }
                            updateVolume(-1);
                            if (mVolume == INT_VOLUME_MIN) {
                                if (isPlaying()) {
                                    pause();
                                }

                                timer.cancel();
                                timer.purge();
                            }
                        }
                    });
                }
            };
            int delay = time / INT_VOLUME_MAX;
            if (delay == 0) {
                delay = 1;
            }
            timer.schedule(timerTask, delay, delay);
        }
    }

    /**
     * Compares with a tolerance of 1e-6 rather than exact equality of floats. With no player it
     * reports not muted.
     */
    @Override
    public boolean isMute() {
        return player != null && Math.abs(player.getVolume() - FLOAT_VOLUME_MIN) < 0.000001;
    }

    @Override
    public void mute() {
        if (player != null) {
            player.setVolume(FLOAT_VOLUME_MIN);
        }
    }

    @Override
    public void unMute() {
        if (player != null) {
            player.setVolume(FLOAT_VOLUME_MAX);
        }
    }

    @Override
    public float getVolume() {
        if (player != null) {
            return player.getVolume();
        }
        return 0;
    }

    @Override
    public void setVolume(float newVol) {
        if (player != null) {
            player.setVolume(newVol);
        }
    }

    /**
     * Restarts the current source. When a resume window has been saved, it seeks there and
     * prepares without resetting the position. Otherwise the position is reset to the default.
     */
    @Override
    public void retry() {
        LogHelper.d(TAG, "Player retry");
        if(player == null || videoSource == null) {
            return;
        }

        boolean haveResumePosition = resumeWindow != C.INDEX_UNSET;

        stop();
        if (haveResumePosition) {
            player.seekTo(resumeWindow, resumePosition);
        }

        play();
        // The arguments are resetPosition, which is true only when nothing was saved, and
        // resetState=false.
        player.prepare(videoSource, !haveResumePosition, false);
    }

    /**
     * Only for live streams: it drops any saved position, so the restart uses the default position
     * and not an earlier one. For other streams it does nothing.
     */
    @Override
    public void retry(boolean isLive) {
        if(isLive){
            clearResumePosition();

            retry();
        }
    }

    @Override
    public void setRepeatMode(int mode) {
        if (player != null) {
            player.setRepeatMode(mode);
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null
                && player.getPlayWhenReady()
                && (player.getPlaybackState() == Player.STATE_READY || player.getPlaybackState() == Player.STATE_BUFFERING);
    }

    /**
     * Local files count as NORMAL only when a positive duration is known, from the player or the
     * extractor. Remote media counts as LIVE when the window is dynamic or the player has no
     * duration.
     */
    @Override
    public PlaybackType getPlaybackType() {
        if (player == null) {
            return PlaybackType.UNKNOWN;
        }

        return isLocalSource ?
                (getDuration() > 0 ? PlaybackType.NORMAL : PlaybackType.UNKNOWN)
                : (player.isCurrentWindowDynamic() || player.getDuration() == C.TIME_UNSET ? PlaybackType.LIVE : PlaybackType.NORMAL);
    }

    @Override
    public void setBufferConfig(BufferConfig bufferCfg) {
        if (loadControl != null) {
            loadControl.setBufferConfig(bufferCfg);
        }
    }

    /**
     * Uses the player's duration unless it is C.TIME_UNSET. For local files it then falls back to
     * the extractor's first track. With no player the result is 0, not TIME_UNSET.
     */
    @Override
    public long getDuration() {
        long duration = player != null ? player.getDuration() : 0;
        if(duration != C.TIME_UNSET) {
            return duration;
        }

        if(isLocalSource && mediaExtractor != null) {
            try {
                MediaFormat mediaFormat = mediaExtractor.getTrackFormat(0);
                // MediaFormat gives the duration in microseconds, so 12,500,000 µs becomes 12,500
                // ms. A value of zero or less, or a missing key that throws, falls back to the
                // player's value.
                long dur = mediaFormat.getLong(MediaFormat.KEY_DURATION) / 1000;
                if(dur <= 0 || dur >= Long.MAX_VALUE) {
                    return duration;
                } else {
                    return dur;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return duration;
            }
        }

        return duration;
    }

    @Override
    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public int getBufferedPercentage() {
        return player != null ? player.getBufferedPercentage() : 0;
    }

    @Override
    public long getBufferedPosition() {
        return player != null ? player.getBufferedPosition() : 0;
    }

    @Override
    public boolean getPlayWhenReady() {
        return player != null && player.getPlayWhenReady();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (player != null) {
            player.setPlayWhenReady(playWhenReady);
        }
    }

    /**
     * Returns 0 when there is no player.
     */
    @Override
    public int getPlaybackState() {
        return player != null ? player.getPlaybackState() : 0;
    }

    @Override
    public void setSurfaceView(ZSurfaceView surfaceView) {}

    /**
     * Returns the first renderer of the given type that has track groups. Its child count is the
     * larger of the first group's track count and the number of groups. One group of 4 tracks
     * gives 4, and three groups of one track give 3. Returns null before tracks are mapped.
     */
    @Override
    public Track getTrackByType(int type) {
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if(trackInfo == null) {
            return null;
        }

        for(int rendererIndex = 0; rendererIndex < trackInfo.getRendererCount(); ++rendererIndex) {
            TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);
            if(trackGroups.length <= 0) {
                continue;
            }

            if(player.getRendererType(rendererIndex) == type) {
                Track track = new Track();
                track.setType(type)
                        .setTrackIndex(rendererIndex)
                        .setTotalChildTrack(Math.max(trackGroups.get(0).length, trackGroups.length));
                return track;
            }
        }
        return null;
    }

    /**
     * Selects the text group whose first format id equals language. buildVideoSubtitleSource sets
     * those ids to the subtitle language codes. An empty or null language disables the text
     * renderer.
     */
    @Override
    public void changeSubTitle(String language){
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if(trackInfo == null) {
            return;
        }

        TrackGroupArray trackGroupTitle = null;
        int rendererIndexTitle = -1;
        int trackGroupIndexTitle = -1;

        for(int rendererIndex = 0; rendererIndex < trackInfo.getRendererCount(); ++rendererIndex) {
            TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);
            if(trackGroups.length <= 0) {
                continue;
            }

            if(player.getRendererType(rendererIndex) == C.TRACK_TYPE_TEXT) {
                trackGroupTitle = trackGroups;
                rendererIndexTitle = rendererIndex;
                for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                    TrackGroup group = trackGroups.get(groupIndex);
                    if(group != null) {
                        Format format = group.getFormat(0);

                        if(format != null){
                            if(format.id.equals(language)){
                                trackGroupIndexTitle = groupIndex;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // A non-empty language with no matching group leaves the renderer enabled without an
        // override, so the selector keeps its own choice. A match forces track 0 of that group.
        if(rendererIndexTitle != -1){
            boolean disabled = TextUtils.isEmpty(language);
            DefaultTrackSelector.ParametersBuilder parameters = trackSelector.buildUponParameters()
                    .setRendererDisabled(rendererIndexTitle, disabled);
            if(trackGroupIndexTitle != -1) {
                DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector
                        .SelectionOverride(trackGroupIndexTitle, 0);
                parameters.setSelectionOverride(rendererIndexTitle, trackGroupTitle, selectionOverride);
            }
            trackSelector.setParameters(parameters);
        }
    }

    @Override
    public void showTrackSelectionDialog(Activity activity, CharSequence title, int rendererIndex) {
        try {
            trackSelectionHelper.showSelectionDialog(activity, title, trackSelector.getCurrentMappedTrackInfo(), rendererIndex);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public Object getInternalPlayer() {
        return player;
    }

    /**
     * Replaces the wake lock with one of the new mode and ON_AFTER_RELEASE. If the old lock was
     * held, the new one is acquired in its place. The lock is not reference-counted, so a single
     * release frees it however many acquires came before.
     */
    @Override
    public void setWakeMode(Context context, int mode) {
        boolean washeld = false;
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                washeld = true;
                mWakeLock.release();
            }
            mWakeLock = null;
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(mode|PowerManager.ON_AFTER_RELEASE, ExoPlayerImp.class.getName());
        mWakeLock.setReferenceCounted(false);
        if (washeld) {
            mWakeLock.acquire();
        }
    }

    /**
     * Moves the single video view into the given host. The view currently shown is taken out of
     * its old container first. A host that is itself an AspectRatioTextureView is used directly.
     * In a ViewGroup host, a view found by textureViewId is used. Otherwise the old view is moved
     * over or a new one is inflated, each at index 0, behind the host's other children.
     */
    @Override
    public void attach(Context context, View view, int textureViewLayoutId, int textureViewId) {
        AspectRatioTextureView mTextureView = null;

        if (mViewWeakReference != null) {
            mTextureView = mViewWeakReference.get();
        }

        if (mTextureView != null) {
            LogHelper.d(LOG_TAG, "attach: removeTextureView: " + mTextureView);
            ViewGroup viewGroup = (ViewGroup) mTextureView.getParent();
            if (viewGroup != null) {
                // Set a fixed view group's size that adjusting it's child view won't effect parent
                // view group's size. Its own width is kept until the view comes back to it.
                if (!pinnedWidths.containsKey(viewGroup)) {
                    pinnedWidths.put(viewGroup, viewGroup.getLayoutParams().width);
                }
                viewGroup.getLayoutParams().width = viewGroup.getWidth();
                viewGroup.removeView(mTextureView);
            }
        }

        ViewGroup parentViewGroup = null;
        AspectRatioTextureView textureView = null;

        // Any view that is neither an AspectRatioTextureView nor a ViewGroup is rejected.
        if (view instanceof AspectRatioTextureView) {
            textureView = (AspectRatioTextureView) view;
        } else if (view instanceof ViewGroup) {
            parentViewGroup = (ViewGroup) view;
            textureView = (AspectRatioTextureView) parentViewGroup.findViewById(textureViewId);
        } else {
            throw new IllegalArgumentException("Given view is not compatible");
        }

        if (textureView == null) {
            // textureView can only be null when view is a ViewGroup, so parentViewGroup is not
            // null here.
            if (mTextureView != null) {
                //Move the saved view to current container
                LogHelper.d(LOG_TAG, "attach: Restoring last TextureView");
                parentViewGroup.addView(mTextureView, 0);
                // Undoes the fixed width set when the view was removed from this container, if
                // it was; any other container keeps its width.
                Integer width = pinnedWidths.remove(parentViewGroup);
                if (width != null) {
                    parentViewGroup.getLayoutParams().width = width;
                }
            } else {
                LogHelper.d(LOG_TAG, "attach: Creating a TextureView");
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                mTextureView = (AspectRatioTextureView) layoutInflater.inflate(textureViewLayoutId, parentViewGroup, false);
                parentViewGroup.addView(mTextureView, 0);
            }
            parentViewGroup.requestLayout();
        } else {
            LogHelper.d(LOG_TAG, "attach: Retrieve TextureView from view");
            mTextureView = textureView;
        }

        LogHelper.d(LOG_TAG, "attach: New TextureView: " + mTextureView + " visible: " + mTextureView.isShown());
        mTextureView.setSurfaceTextureListener(this);

        // There are three outcomes. If the view already has a surface, the player gets it now. If
        // nothing is saved, or the last texture was not destroyed, the player waits for
        // onSurfaceTextureAvailable. Otherwise the saved texture is set on the view so the video
        // can continue on it.
        SurfaceTexture mSavedSurfaceTexture = null;
        if (mSurfaceTextureWeakReference != null) {
            mSavedSurfaceTexture = mSurfaceTextureWeakReference.get();
        }

        if (mTextureView.mSurfaceAvailable) {
            LogHelper.d(LOG_TAG, "attach: Surface available : attachSurface");
            mSavedSurfaceTexture = mTextureView.getSurfaceTexture();
            attachSurfaceAndInit(mSavedSurfaceTexture);
        } else if (mSavedSurfaceTexture == null || !mLastTextureDestroyed) {
            LogHelper.d(LOG_TAG, "attach: mRequestNewAttach");
            mRequestNewAttach = true;
        } else {
            LogHelper.d(LOG_TAG, "attach: Surface not available : set surface to TextureView");
            mTextureView.setSurfaceTexture(mSavedSurfaceTexture);
        }
        // The saved texture is stored again, even when it is null, so the next attach and
        // onSurfaceTextureDestroyed work from this view.
        mViewWeakReference = new WeakReference<>(mTextureView);
        mSurfaceTextureWeakReference = new WeakReference<>(mSavedSurfaceTexture);
    }

    /**
     * Swapping in a new logger copies the old logger's listeners onto it and detaches the old one
     * from the player. Then it moves listeners waiting in the cache and installs the callback the
     * logger uses to describe this playback. Adding the same logger again does nothing.
     */
    @Override
    public void addEventLogger(EventLogger logger) {
        if (eventLogger != null) {
            if (eventLogger.equals(logger)) {
                return;
            }
            logger.copyListener(eventLogger.getListeners());
        }

        removeLogger(eventLogger);

        LogHelper.i(getClass().getSimpleName(), "addEventLogger ", logger);

        synchronized (this) {
            eventLogger = logger;
        }
        //Move listeners to new logger if needed
        moveListenerFromCache();

        eventLogger.setMediaPlayerCallback(new MediaCallback() {
            @Override
            public Player getPlayer() {
                return ExoPlayerImp.this;
            }

            @Override
            public String getPlaybackName() {
                return "exo_player";
            }

            // Returns "live" for live playback and "vod" when a video renderer has tracks.
            // Everything else, such as audio-only media, is reported as "aod".
            @Override
            public String getPlaybackType() {
                if (ExoPlayerImp.this.getPlaybackType() == Player.PlaybackType.LIVE) {
                    return "live";
                }
                if (getTrackByType(C.TRACK_TYPE_VIDEO) != null) {
                    return "vod";
                }

                return "aod";
            }

            @Override
            public String getPlaybackSource() {
                return uriString;
            }

            @Override
            public String getUserIdLogin() {
                return userIdLogin;
            }

            // A behind-live-window error clears the resume point, so the retry starts at the
            // default position. Any other error saves the current window and position first. The
            // return value says whether a retry was scheduled.
            @Override
            public boolean handleErrorBeforeThrow(ExoPlaybackException exception) {
                if(isBehindLiveWindow(exception)) {
                    clearResumePosition();
                } else {
                    updateResumePosition();
                }

                return handleBeforeThrow(exception);
            }
        });
        addLogger();
    }

    /**
     * Does nothing when there is no player or logger. The logger loses its callback and its media
     * listeners as well as its player registrations.
     */
    @Override
    public void removeLogger(EventLogger logger) {
        if (player == null || logger == null) {
            return;
        }

        logger.setMediaPlayerCallback(null);
        logger.removeAllMediaListener();

        player.removeListener(logger);
        player.removeAnalyticsListener(logger);
    }

    @Override
    public void setSubTitleRenderCallback(SubTitleRenderCallback callback) {

    }

    private void attachSurfaceAndInit(SurfaceTexture surfaceTexture) {
        if (player == null || surfaceTexture == null) {
            return;
        }
        mRequestNewAttach = false;
        // The surface of an earlier attach is released once the player has the new one.
        Surface oldSurface = surface;
        surface = new Surface(surfaceTexture);
        player.setVideoSurface(surface);
        if (oldSurface != null) {
            oldSurface.release();
        }
    }

    /**
     * Saves the new texture and hands it to the player.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        LogHelper.d("aaaa", "onSurfaceTextureAvailable: " + surface);
        mSurfaceTextureWeakReference = new WeakReference<>(surface);
        attachSurfaceAndInit(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        LogHelper.d("aaaa", "onSurfaceTextureSizeChanged" + surface);
    }

    /**
     * If an attach is still waiting and the view holds a different texture, the saved texture is
     * put back on the view here.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        LogHelper.d("aaaa", "onSurfaceTextureDestroyed" + surface);
        mLastTextureDestroyed = true;

        AspectRatioTextureView mTextureView = null;
        SurfaceTexture mSavedSurfaceTexture = null;

        if (mViewWeakReference != null) {
            mTextureView = mViewWeakReference.get();
        }

        if (mSurfaceTextureWeakReference != null) {
            mSavedSurfaceTexture = mSurfaceTextureWeakReference.get();
        }

        if (mSavedSurfaceTexture != null && mRequestNewAttach && mTextureView != null) {
            mTextureView.setSurfaceTexture(mSavedSurfaceTexture);
            mRequestNewAttach = false;
        }

        // Returning false while a saved texture is still referenced tells TextureView not to
        // release it, so it can be set back on a view later. Returning true lets the view release
        // it.
        return mSavedSurfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Keeps the wake lock in step with playback and feeds duration changes to the load control.
     * addLogger registers it with each logger.
     */
    private class ComponentListener extends EventMediaListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            LogHelper.i("SDK Player", "onPlayerStateChanged: " + playbackState);
            // The lock is released on error or when playback ends. A new lock is taken only on
            // audio enable, play or togglePlay.
            if (playbackState == Player.STATE_ERROR || playbackState == Player.STATE_ENDED) {
                stayAwake(false);
            }
        }

        @Override
        public void onPlayerError(Exception error, int code) {
            LogHelper.i("onPlayerError", "Code: " + code);
            stayAwake(false);
        }

        @Override
        public void onAudioEnabled() {
            stayAwake(true);
        }

        @Override
        public void onMediaDurationChanged(long duration) {
            if (loadControl != null) {
                loadControl.setBufferByPercentDuration(duration);
            }
        }
    }

    /**
     * Picks the link whose key is the nearest at or above the connectivity level, and otherwise
     * the nearest below it. The chosen URL is then stored under key 0 as the "Auto" entry.
     */
    private void selectQualityByConnectivity(SettingItem settingItem) {
        if(!Connectivity.isConnected(context)){
            return;
        }
        TreeMap<Integer, com.quadeno.zalo.zmediaplayer.model.Pair> listLink = settingItem.getValues();

        // A fast connection asks for level 4 and a slower one for 1. With keys {1, 2, 3, 5}, a
        // fast connection picks 5. With keys {1, 2, 3}, no key is at or above 4, so the floor
        // gives 3.
        int connectivity = Connectivity.isConnectedFast(context) ? 4 : 1;

        Integer key = listLink.ceilingKey(connectivity);
        if(key == null) {
            key = listLink.floorKey(connectivity);
        }

        settingItem.setSelectedValue(key);

        com.quadeno.zalo.zmediaplayer.model.Pair pair = new com.quadeno.zalo.zmediaplayer.model.Pair("Auto", settingItem.getValueBySelectedId());
        listLink.put(0, pair);

        // Select the Auto entry
        settingItem.setSelectedValue(0);
    }

    /**
     * The type comes from the last path segment. HLS goes to buildHlsMediaSource, and anything
     * C.TYPE_OTHER becomes a progressive source with the given cache key. Any other inferred type
     * throws IllegalStateException.
     */
    private MediaSource buildMediaSource(Context context, Uri uri, ExtractorsFactory extractorsFactory, String cacheKey) {

        LogHelper.i("buildMediaSource", "Cache key: " + cacheKey + "\nUri: " + uri.toString() );

        this.context = context.getApplicationContext();

        int type = Util.inferContentType(uri.getLastPathSegment());
        switch (type) {
            case C.TYPE_HLS:
                return buildHlsMediaSource(uri);
            case C.TYPE_OTHER:
                if (com.google.android.exoplayer2.util.Util.isLocalFileUri(uri)) {
                    String scheme = uri.getScheme();
                    if (scheme == null) {
                        File file = new File(uri.toString());
                        uri = Uri.fromFile(file);
                    }
                }
                return addSourceListeners(new ProgressiveMediaSource.Factory(selectDataSourceFactory(context), extractorsFactory)
                        .setDrmSessionManager(drmSessionManager).setCustomCacheKey(cacheKey).createMediaSource(MediaItem.fromUri(uri)));

            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * With preloading on, the HLS factory is wrapped so reads can come from PreloadManager. The
     * base URI is set so that segment requests can be related back to the playlist.
     */
    private MediaSource buildHlsMediaSource(Uri uri) {
        DataSource.Factory factory = USE_PRELOAD_DS ? new PreloadDataSourceFactory(hlsDataSourceFactory,
                PreloadManager.sharedInstance(context), initPreloadBytesReadCallback(), true).setBaseUri(uri) : hlsDataSourceFactory;
        return addSourceListeners(new HlsMediaSource.Factory(factory)
                .setDrmSessionManager(drmSessionManager).createMediaSource(MediaItem.fromUri(uri)));
    }

    /**
     * The logger hears the source's loads, and the DRM callback its DRM sessions.
     */
    private MediaSource addSourceListeners(MediaSource source) {
        if (eventLogger != null) {
            source.addEventListener(mainHandler, eventLogger);
        }
        if (drmCallback != null) {
            source.addDrmEventListener(mainHandler, drmCallback);
        }
        return source;
    }

    /**
     * Local sources report to the bandwidth meter only when useBandwidthMeter is true.
     */
    private DataSource.Factory buildLocalDataSourceFactory(Context context, boolean useBandwidthMeter) {
        return buildDataSourceFactory(context, useBandwidthMeter ? bandwidthMeter : null);
    }

    /**
     * Returns a {@link DataSource.Factory}.
     */
    private DataSource.Factory buildDataSourceFactory(Context context, DefaultBandwidthMeter bandwidthMeter) {
        // DefaultDataSourceFactory serves file, asset and content URIs itself and passes network
        // URIs to the HTTP factory.
        return new DefaultDataSourceFactory(context, bandwidthMeter, buildHttpDataSourceFactory(context, bandwidthMeter));
    }

    /**
     * Preloaded bytes from the shared PreloadManager are read before the cache-backed factory is
     * used. preloadListener is told how many bytes came from the preload.
     */
    private PreloadDataSourceFactory buildPreloadDataSourceFactory(Context context,
                                                                   DefaultBandwidthMeter bandwidthMeter,
                                                                   CacheDataSource.EventListener listener,
                                                                   PreloadReadListener preloadListener, boolean isHLS) {
        PreloadManager preloadMgr = PreloadManager.sharedInstance(context);

        return new PreloadDataSourceFactory(buildCacheDataSource(context, bandwidthMeter, listener),
                preloadMgr, preloadListener, isHLS);
    }

    /**
     * While a retry is running, the factory is built on the platform HTTP stack. Otherwise OkHttp
     * is used, with the interceptor that reports latency and passes network errors to
     * handleBeforeThrow.
     */
    private HttpDataSource.Factory buildHttpDataSourceFactory(Context context, DefaultBandwidthMeter bandwidthMeter) {
        if (RETRY_DATASOURCE) {
            return (HttpDataSource.Factory) buildDefaultHttpDataSourceFactory(context, bandwidthMeter);
        }

        return (HttpDataSource.Factory) buildOkHttpDataSourceFactory(context, bandwidthMeter);
    }

    /**
     * Returns a two-element array: the User-Agent and the Referer value. Any part that cannot be
     * read is replaced by "?".
     */
    private String[] getUserAgent(Context context) {
        final String PLAYER_VERSION = "1.0.3.0";
        final String OS_VERSION = android.os.Build.VERSION.RELEASE;

        String phoneModel;
        try {
            // URLDecoder treats the model as URL-encoded text, so percent sequences are decoded
            // and a '+' becomes a space.
            phoneModel = URLDecoder.decode(android.os.Build.MODEL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            phoneModel = "?";
        }

        String architecture = System.getProperty("os.arch");
        if (architecture == null) {
            architecture = "?";
        }

        String appName;
        try {
            appName = URLDecoder.decode(Util.getAppName(context), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            appName = "?";
        }

        appName = Util.unifyAppName(appName);

        String versionName;
        String versionCode;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
            versionCode = "?";
        }

        String userAgent = "ZPlayer/[" + PLAYER_VERSION
                + "] ([Android]/[" + OS_VERSION
                + "]/[" + phoneModel
                + "]/[" + architecture
                + "]/[" + appName
                + "]/[" + versionCode + "])";
        LogHelper.i("getUserAgent", userAgent);

        String referer = "[" + appName + "]/[" + versionCode + "] [Android]_[" + PLAYER_VERSION + "]";
        LogHelper.i("getReferer", referer);
        return new String[] {userAgent, referer};
    }

    /**
     * Uses the default connect and read timeouts. The last argument allows redirects that switch
     * between http and https.
     */
    private DataSource.Factory buildDefaultHttpDataSourceFactory(Context context, DefaultBandwidthMeter bandwidthMeter) {
        String[] info = getUserAgent(context);
        DefaultHttpDataSourceFactory ds = new DefaultHttpDataSourceFactory(info[0], bandwidthMeter, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true);
        ds.getDefaultRequestProperties().set("Referer", info[1]);
        return ds;
    }

    /**
     * retryOnConnectionFailure lets OkHttp retry a failed connection on its own, before the
     * interceptor sees an error.
     */
    private DataSource.Factory buildOkHttpDataSourceFactory(Context context, DefaultBandwidthMeter bandwidthMeter) {
        OkHttpClient client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .addInterceptor(buildInterceptor())
                .build();

        String[] info = getUserAgent(context);
        OkHttpDataSourceFactory ds = new OkHttpDataSourceFactory(client, info[0], bandwidthMeter);
        ds.getDefaultRequestProperties().set("Referer", info[1]);
        return ds;
    }

    /**
     * Returns a cache-backed {@link DataSource.Factory}, or a plain HTTP one when caching is off or a retry is running.
     */
    private DataSource.Factory buildCacheDataSource(Context context, DefaultBandwidthMeter bandwidthMeter, CacheDataSource.EventListener cacheListener) {
        // With no cache config, caching is on with a default CacheConfig.
        CacheConfig cacheConfig = config.getCacheConfig();
        if ((cacheConfig != null && !cacheConfig.isCache()) || RETRY_DATASOURCE) {
            return buildDefaultHttpDataSourceFactory(context, bandwidthMeter);
        }

        if (cacheConfig == null) {
            cacheConfig = buildCacheConfig();
        }

        Cache cache = buildCache(context);

        // The factory reads cached data through FileDataSource and fetches misses upstream. It
        // writes them through a sink whose fragment size is the per-file maximum. The flags value
        // 0 turns on none of CacheDataSource's optional behaviours.
        return new CacheDataSourceFactory(cache, buildHttpDataSourceFactory(context, bandwidthMeter),
                new FileDataSourceFactory(), new CacheDataSinkFactory(cache, cacheConfig.getMaxSizePerFileCache()),
                0, cacheListener);
    }

    /**
     * Merges the video with one SubRip single-sample source per subtitle. Each track id is set to
     * its language code, which is what changeSubTitle matches. A null or empty array returns the
     * video source unchanged.
     */
    private MediaSource buildVideoSubtitleSource(Context context, MediaSource videoSource, Subtitle[] subtitleUris) {
        if (subtitleUris == null || subtitleUris.length == 0) {
            return videoSource;
        }

        MediaSource[] mergeSource = new MediaSource[subtitleUris.length + 1];
        mergeSource[0] = videoSource;

        // SingleSampleMediaSource
        for (int i = 0; i < subtitleUris.length; i++) {
            MediaItem.Subtitle subtitle = new MediaItem.Subtitle(subtitleUris[i].link, MimeTypes.APPLICATION_SUBRIP, subtitleUris[i].languageCode);
            mergeSource[i + 1] = new SingleSampleMediaSource.Factory(selectDataSourceFactory(context))
                    .setTrackId(subtitleUris[i].languageCode).createMediaSource(subtitle, C.TIME_UNSET);
        }

        return new MergingMediaSource(mergeSource);
    }

    /**
     * The choice depends on the current uriString, so setUriString must run before a source is
     * built. Subtitles follow the video's choice of a local or remote factory.
     */
    private DataSource.Factory selectDataSourceFactory(Context context) {
        if (com.google.android.exoplayer2.util.Util.isLocalFileUri(Uri.parse(uriString))) {
            if (localDataSourceFactory == null){
                localDataSourceFactory = buildLocalDataSourceFactory(context, true);
            }
            return localDataSourceFactory;
        } else {
            return mediaDataSourceFactory;
        }
    }

    /**
     * Needs config and throws without it.
     */
    private Cache buildCache(Context context){
        if (config == null) {
            throw new IllegalArgumentException("Config must be set first!!");
        }

        CacheConfig cacheConfig = config.getCacheConfig();
        if (cacheConfig == null) {
            cacheConfig = buildCacheConfig();
        }

        File cacheDir = buildCacheFile(context);
        // Least recently used entries are evicted once the cache exceeds cacheConfig.getSize().
        // A folder takes one SimpleCache per process, so the first one built for it is kept.
        synchronized (caches) {
            SimpleCache cache = caches.get(cacheDir.getAbsolutePath());
            if (cache == null) {
                LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(cacheConfig.getSize());
                cache = new SimpleCache(cacheDir, evictor, (byte[]) null);
                caches.put(cacheDir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    /**
     * Static, so every player instance in the process shares one SimpleCache per folder, keyed by
     * absolute path. The evictor size comes from the config in force when that folder's cache was
     * first built.
     */
    private static final HashMap<String, SimpleCache> caches = new HashMap<>();

    private CacheConfig buildCacheConfig(){
        return new CacheConfig.Builder().build();
    }

    /**
     * Falls back to the app's private cache directory, in a "fileCached" folder, when no path is
     * configured or the storage permission is not granted.
     */
    private File buildCacheFile(Context context){
        CacheConfig cacheConfig = config.getCacheConfig();
        if (cacheConfig == null) {
            cacheConfig = buildCacheConfig();
        }

        int res = ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (TextUtils.isEmpty(cacheConfig.getCachePath()) || res == PackageManager.PERMISSION_DENIED) {
            // Check permission will return DENIED in 2 case: Manifest does not contains permission and the permission has been DENIED
            return new File(context.getCacheDir(), "fileCached");

        } else {
            return new File(cacheConfig.getCachePath());
        }
    }

    /**
     * Set by setUriString. It decides how getPlaybackType and getDuration treat the source.
     */
    private boolean isLocalSource = false;

    /**
     * Opened only for local files, so that getDuration has a fallback. It is replaced on each URI
     * and released in release.
     */
    private MediaExtractor mediaExtractor;

    /**
     * A new URI resets the retry counter, the retry flag and the resume point. Setting the same
     * URI again keeps them, so a retry of the same source still counts toward the limit. The
     * extractor is reopened for local files, and a failure there is only printed.
     */
    private void setUriString(String uriString) {
        Uri uri = Uri.parse(uriString);
        isLocalSource = com.google.android.exoplayer2.util.Util.isLocalFileUri(uri);
        if (this.uriString == null || !this.uriString.equals(uriString)) {
            this.RETRY_DATASOURCE = false;
            this.error_count = 0;
            clearResumePosition();
        }

        try {
            if(mediaExtractor != null) {
                mediaExtractor.release();
                mediaExtractor = null;
            }

            if (isLocalSource) {
                mediaExtractor = new MediaExtractor();
                String scheme = uri.getScheme();
                File file = new File(scheme != null && scheme.equals("file") ? uri.getPath() : uriString);
                mediaExtractor.setDataSource(context, Uri.fromFile(file), null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        this.uriString = uriString;
    }

    /**
     * True while a retry is running. buildHttpDataSourceFactory and buildCacheDataSource then
     * build plain platform-HTTP factories.
     */
    private boolean RETRY_DATASOURCE = false;
    /**
     * Counts the retries for the current URI. setUriString resets it.
     */
    private int error_count = 0;

    /**
     * Allows three retries per URI. With error_count at 0, 1 and 2 a retry is scheduled; at 3 the
     * flag is cleared and false is returned. isRecreateDS picks between rebuilding the data
     * sources and a plain restart.
     */
    private boolean retryBeforeThrow(boolean isRecreateDS) {
        if(error_count >= 3) {
            RETRY_DATASOURCE = false;
            return false;
        }

        ++error_count;
        RETRY_DATASOURCE = true;

        retryDataSource(isRecreateDS);

        return true;
    }

    /**
     * The window and position retry returns to. C.INDEX_UNSET in resumeWindow means none is saved.
     * setUriString clears them the first time a URI is set.
     */
    private int resumeWindow;
    private long resumePosition;

    /**
     * Walks the whole cause chain of a source error, so a BehindLiveWindowException nested at any
     * depth is found.
     */
    private boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }

        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }

        return false;
    }

    /**
     * Maps errors to retries. Behind-live-window errors and decoder-init failures restart the
     * player. Source errors whose message contains "Top bit not zero", HTTP response-code errors,
     * and HTTP errors caused by an EOFException rebuild the data sources first. Anything else
     * returns false and is left to propagate.
     */
    private boolean handleBeforeThrow(Exception exception) {
        if (exception == null) {
            return false;
        }

        LogHelper.i("handleBeforeThrow", exception);
        Throwable cause = exception.getCause();
        if (cause != null && exception instanceof ExoPlaybackException) {
            ExoPlaybackException playbackException = (ExoPlaybackException) exception;
            if(isBehindLiveWindow(playbackException)) {
                return this.retryBeforeThrow(false);
            }

            if(playbackException.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception rendererException = playbackException.getRendererException();
                if (rendererException instanceof MediaCodecRenderer.DecoderInitializationException) {
                    return this.retryBeforeThrow(false);
                }
            }

            if(playbackException.type == ExoPlaybackException.TYPE_SOURCE) {
                String message = playbackException.getSourceException().getMessage();
                if(message != null && message.contains("Top bit not zero")) {
                    return this.retryBeforeThrow(true);
                }
            }
        }

        // These checks work on the exception itself, not on its cause. They cover raw loader and
        // HTTP exceptions, such as those the OkHttp interceptor sees.
        if(exception instanceof Loader.UnexpectedLoaderException) {
            String message = exception.getMessage();
            if(message != null && message.contains("Top bit not zero")) {
                return this.retryBeforeThrow(true);
            }
        } else if(exception instanceof HttpDataSource.InvalidResponseCodeException) {
            return retryBeforeThrow(true);
        } else if(exception instanceof HttpDataSource.HttpDataSourceException) {
            cause = exception.getCause();
            while (cause != null) {
                if (cause instanceof EOFException) {
                    return this.retryBeforeThrow(true);
                }
                cause = cause.getCause();
            }
        }

        return false;
    }

    /**
     * Times each request from send to response and reports the requested URL, the final URL and
     * the latency to PlaybackTracking.
     */
    private Interceptor buildInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                String sourceLink = request.url().toString();

                long start = System.currentTimeMillis();

                LogHelper.d("Interceptor","SOURCE URL   :" + sourceLink);


                Response response = null;
                try {
                    response = chain.proceed(request);
                } catch (IOException exception) {
                    // When a retry is scheduled, the exception is swallowed, but response stays
                    // null, so the request still fails below with an empty IOException.
                    if(!handleBeforeThrow(exception)) {
                        throw exception;
                    }
                }

                if(response == null) {
                    throw new IOException();
                }

                long dur = System.currentTimeMillis() - start;

                LogHelper.i("Interceptor","Get response time: " + dur);

                // The URL of the response's request, which is the final one after OkHttp has
                // followed any redirects.
                String redirectLink = response.request().url().toString();

                PlaybackTracking.getInstance().sendMessage(PlaybackTracker.SET_EXTRA_PLAYBACKSOURCE, sourceLink);
                PlaybackTracking.getInstance().sendMessage(PlaybackTracker.SET_EXTRA_PLAYBACKREDIRECTOR, redirectLink);
                PlaybackTracking.getInstance().sendMessage(PlaybackTracker.SET_TIMER_GET_SOURCE_LATENCY, dur);

                return response;
            }
        };
    }

    private DefaultBandwidthMeter bandwidthMeter;
    /**
     * Samples are posted to mainHandler, which must already exist. Each sample is reported as
     * bytes per second, and each transfer as a network-read count.
     */
    private DefaultBandwidthMeter initBandwidthEstimate() {
        DefaultBandwidthMeter.EventListener eventListener = new DefaultBandwidthMeter.EventListener() {
            @Override
            public void onBandwidthSample(int elapsedMs, long bytes, long bitrate) {
                if(elapsedMs > 0) {
                    // Example: 500,000 bytes in 250 ms gives 500,000 × 1000 / 250 = 2,000,000
                    // bytes per second. Samples with no elapsed time are skipped to avoid dividing
                    // by zero.
                    float bytesPerSecond = (float) (bytes * 1000L / elapsedMs);
                    PlaybackTracking.getInstance().sendMessage(PlaybackTracker.SET_EXTRA_BANDWIDTH_ESTIMATE, (long) bytesPerSecond);
                }
            }

            @Override
            public void onBytesTransferred(long bytesTransferred) {
                LogHelper.d("BytesTransferred", "network read: " + bytesTransferred);
                PlaybackTracking.getInstance().sendMessage(PlaybackTracker.SET_EXTRA_NETWORK_READ, bytesTransferred);
            }
        };

        return new DefaultBandwidthMeter(mainHandler, eventListener);
    }

    /**
     * Reports bytes served from the disk cache. Cache-ignored events are only logged.
     */
    private CacheDataSource.EventListener initCacheBytesReadCallback() {
        return new CacheDataSource.EventListener() {
            @Override
            public void onCachedBytesRead(long cacheSizeBytes, long cachedBytesRead) {
                LogHelper.d("BytesTransferred", "cache read: " + cachedBytesRead);
                PlaybackTracking.getInstance().sendMessage(PlaybackTracker.SET_EXTRA_CACHES_READ, cachedBytesRead);
            }

            @Override
            public void onCacheIgnored(int reason) {
                LogHelper.d("BytesTransferred", "cache ignored: " + reason);
            }
        };
    }

    /**
     * Reports bytes served from the preload store under the same tracking key as cache reads.
     */
    private PreloadReadListener initPreloadBytesReadCallback() {
        return new PreloadReadListener() {

            @Override
            public void onCachedBytesRead(long cacheRead) {
                PlaybackTracking.getInstance().sendMessage(PlaybackTracker.SET_EXTRA_CACHES_READ, cacheRead);
            }
        };
    }

    /**
     * Paints one opaque black frame into the texture through a short-lived EGL context, so the
     * last video frame no longer shows. release calls it after the player is released, so the
     * decoder no longer draws into the texture.
     */
    private void clearSurface(SurfaceTexture mSurfaceTexture) {
        if (mSurfaceTexture == null) {
            return;
        }

        EGL10 mEgl = (EGL10) EGLContext.getEGL();
        EGLDisplay mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        mEgl.eglInitialize(mEglDisplay, null);

        int[] attributes = {
                EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE, 0,
                EGL10.EGL_NONE
        };

        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Asks for one RGBA8888 config that supports OpenGL ES 2 and uses the first match.
        mEgl.eglChooseConfig(mEglDisplay, attributes, configs, configs.length, numConfigs);
        EGLConfig mEglConfig = configs[0];

        int[] attrs = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE
        };

        EGLContext eglContext = mEgl.eglCreateContext(mEglDisplay, mEglConfig, EGL10.EGL_NO_CONTEXT, attrs);

        EGLSurface mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglConfig, mSurfaceTexture, new int[] {
                EGL10.EGL_NONE
        });

        mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, eglContext);

        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // The frame is presented, and then the surface, context and display are torn down in
        // reverse order of creation.
        mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);
        mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
        mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        mEgl.eglDestroyContext(mEglDisplay, eglContext);
        mEgl.eglTerminate(mEglDisplay);
    }

    /**
     * The step is clamped to the 0 to 100 range, then mapped to 1 − ln(100 − v) / ln(100). At v =
     * 0 this gives 1 − 1 = 0. At v = 90, ln 10 / ln 100 = 0.5, so the volume is 0.5. At v = 50 the
     * volume is about 0.15.
     */
    private void updateVolume(int deltaVolume) {
        mVolume += deltaVolume;
        if (mVolume < INT_VOLUME_MIN) {
            mVolume = INT_VOLUME_MIN;
        } else if (mVolume > INT_VOLUME_MAX) {
            mVolume = INT_VOLUME_MAX;
        }

        // At v = 100 the logarithm of zero is negative infinity, so the result is positive
        // infinity, which the clamp below turns into 1.
        float volume = 1 - (float) Math.log(INT_VOLUME_MAX - mVolume) / (float) Math.log(INT_VOLUME_MAX);

        if (volume < FLOAT_VOLUME_MIN) {
            volume = FLOAT_VOLUME_MIN;
        } else if (volume > FLOAT_VOLUME_MAX) {
            volume = FLOAT_VOLUME_MAX;
        }

        setVolume(volume);
    }

    /**
     * Progressive media reads through the preload factory over the cache factory when preloading
     * is on, and through the cache factory alone otherwise. The factories pick up the current
     * RETRY_DATASOURCE value when they are built, so retryDataSource calls this again.
     */
    private void buildDataSourceFactory() {
        final CacheDataSource.EventListener cacheListener = initCacheBytesReadCallback();
        USE_PRELOAD_DS = config.isUsePreload();
        if(USE_PRELOAD_DS) {
            final PreloadReadListener preloadReadListener = initPreloadBytesReadCallback();

            mediaDataSourceFactory = buildPreloadDataSourceFactory(context, bandwidthMeter,
                    cacheListener, preloadReadListener, false);
        } else {
            mediaDataSourceFactory = buildCacheDataSource(context, bandwidthMeter, cacheListener);
        }

        // HLS uses OkHttp, with no cache, and ignores the retry flag; buildHlsMediaSource adds the preload when it is on.
        hlsDataSourceFactory = buildOkHttpDataSourceFactory(context, bandwidthMeter);

        LogHelper.i(TAG, "buildDataSourceFactory: ", mediaDataSourceFactory);
    }

    /**
     * Posted to the main looper because handleBeforeThrow can be reached from a loading thread
     * through the interceptor. By the time it runs the player may be gone, and then it does
     * nothing.
     */
    private void retryDataSource(final boolean changeDataFactory) {
        LogHelper.d("retryDataSource", error_count + "");

        if(mainHandler == null) {
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (player == null) {
                    return;
                }

                if(changeDataFactory) {
                    // The order of steps matters. The position is saved, and the factories are
                    // rebuilt while RETRY_DATASOURCE is still true, so they use platform HTTP. The
                    // flag is then cleared, and the source is rebuilt on those factories and
                    // prepared. The factories are rebuilt again without the flag for later
                    // sources, and playback seeks back to the saved position.
                    final long seek = getCurrentPosition();

                    stop();

                    buildDataSourceFactory();

                    RETRY_DATASOURCE = false;

                    setDataSource(context, Uri.parse(uriString), null);
                    prepare();

                    buildDataSourceFactory();
                    seekTo(seek != -1L ? seek : 0);
                } else {
                    // A plain restart needs no new factories, so the flag is cleared and retry
                    // reuses the existing source.
                    RETRY_DATASOURCE = false;
                    retry();
                }
            }
        });
    }

    /**
     * The position is clamped at zero, so a negative current position is never stored.
     */
    private void updateResumePosition() {
        if (player == null) {
            return;
        }

        resumeWindow = player.getCurrentWindowIndex();
        resumePosition = Math.max(0, player.getCurrentPosition());
    }

    private void clearResumePosition() {
        resumeWindow = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }

    /**
     * The logger is removed before it is added, so it is never registered twice with the same
     * player. It also receives the track selector and ComponentListener.
     */
    private void addLogger(){
        if (eventLogger != null) {
            eventLogger.setTrackSelector(trackSelector);
            eventLogger.addEventMediaListener(listener);

            if (player != null) {
                player.removeListener(eventLogger);

                player.addListener(eventLogger);
                player.addAnalyticsListener(eventLogger);
            }
        }
    }

    /**
     * Does nothing until setWakeMode has created a lock. It acquires or releases only when the
     * held state has to change.
     */
    @SuppressWarnings("MissingPermission")
    private void stayAwake(boolean awake) {
        if (mWakeLock != null) {
            if (awake && !mWakeLock.isHeld()) {
                mWakeLock.acquire();
            } else if (!awake && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
    }
}
