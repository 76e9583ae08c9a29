/*
 * Wraps an ExoPlayer SimpleExoPlayer behind the Player interface and listens to the TextureView
 * showing its video. setAppConfig must come before initPlayer, which builds the bandwidth meter,
 * data source factories, track selection, load control and player, then wires any event logger.
 * setDataSource overloads turn a URI, setting item or source description into a MediaSource,
 * sometimes only after an asynchronous ready callback, so earlier prepare and seekTo calls are
 * queued and replayed. attach moves one texture view between containers and feeds its surface to
 * the player. Network failures can rebuild the data source up to three times per URL.
 */
package com.quadeno.zalo.zmediaplayer;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSinkFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheUtil;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.MimeTypes;
import com.quadeno.zalo.zdn.mobile.sdk.core.ZDN;
import com.quadeno.zalo.zdn.mobile.sdk.util.Log;
import com.quadeno.zalo.zmediaplayer.control.BufferConfig;
import com.quadeno.zalo.zmediaplayer.control.CacheConfig;
import com.quadeno.zalo.zmediaplayer.control.Config;
import com.quadeno.zalo.zmediaplayer.control.MediaLoadControl;
import com.quadeno.zalo.zmediaplayer.model.SettingItem;
import com.quadeno.zalo.zmediaplayer.model.Subtitle;
import com.quadeno.zalo.zmediaplayer.model.Track;
import com.quadeno.zalo.zmediaplayer.source.YoutubeLoadException;
import com.quadeno.zalo.zmediaplayer.source.YoutubeSource;
import com.quadeno.zalo.zmediaplayer.source.hls.HlsMediaSource;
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
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Most playback controls and getters first check player for null, so calls made before initPlayer
 * or after release do nothing or return a zero value rather than failing.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class NewPlayerImp implements Player, TextureView.SurfaceTextureListener {

    /**
     * Overwritten from config.isUsePreload() by every buildDataSourceFactory call; when true, HLS
     * sources read through preloadHLSDataSourceFactory, otherwise through mediaDataSourceFactory.
     */
    private boolean USE_PRELOAD_DS = true;

    String LOG_TAG = NewPlayerImp.class.getSimpleName();

    /**
     * Null until initPlayer and again after release.
     */
    private SimpleExoPlayer player;

    /**
     * The same selector is shared with trackSelectionHelper and the event logger, so a choice made
     * through any of them applies to the one player.
     */
    private MappingTrackSelector trackSelector;
    /**
     * Replaced by every setDataSource; prepare, retry and the pending-action replay all act on
     * whatever source is held here at that moment.
     */
    private MediaSource videoSource;
    /**
     * Either a preload factory or a cache/HTTP factory, depending on the preload setting; non-HLS
     * sources and the subtitle sample sources both read through it.
     */
    private DataSource.Factory mediaDataSourceFactory;
    /**
     * Built only in preload mode; setBaseUri is called with each HLS URI before the factory is
     * passed to a source.
     */
    private PreloadDataSourceFactory preloadHLSDataSourceFactory;
    /**
     * Bound to the main looper; bandwidth events, media source events, the retry rebuild and the
     * end of a fade-out all run through it.
     */
    private Handler mainHandler;

    /**
     * Hub that fans player events out to registered listeners; null until addEventLogger and after
     * removeLogger or release, so each use is guarded.
     */
    private EventLogger eventLogger;
    private TrackSelectionHelper trackSelectionHelper;
    private Context context;
    private Config config;

    private boolean debugMode;
    private String userIdLogin = "";

    /**
     * Holds PREPARE and SEEK requests made while the source is not ready, in call order, until
     * fetchPendingActions replays them.
     */
    private LinkedBlockingQueue<Pair> actionsQueue = new LinkedBlockingQueue<>();
    private MediaLoadControl loadControl;
    /**
     * False while a source description still waits for its ready callback; prepare and seekTo
     * queue themselves instead of acting while it is false.
     */
    private boolean isSourcePrepared;
    /**
     * Weak references, so the player does not keep the view or its texture alive after the screen
     * drops them; attach and the texture callbacks read them back.
     */
    private WeakReference<AspectRatioTextureView> mViewWeakReference;
    private WeakReference<SurfaceTexture> mSurfaceTextureWeakReference;
    /**
     * Set when attach finds no usable surface; cleared once a surface reaches the player or
     * onSurfaceTextureDestroyed hands the saved texture to the current view.
     */
    private boolean mRequestNewAttach;
    /**
     * Set when a texture is destroyed, letting the next attach give the saved SurfaceTexture to
     * the new view instead of waiting for a fresh one.
     */
    private boolean mLastTextureDestroyed;
    /**
     * Internal listener added to the event logger by addLogger; it drives the wake lock, resume
     * position, automatic retries and percent-based buffer sizing.
     */
    private ComponentListener listener = new ComponentListener();
    /**
     * Wraps the current SurfaceTexture for the player; owned here and released when a new attach
     * replaces it or on release.
     */
    private Surface surface;
    /**
     * The widths that containers had before attach pinned them while the video view was away.
     */
    private final WeakHashMap<ViewGroup, Integer> pinnedWidths = new WeakHashMap<>();

    /**
     * Only the application context is stored, so no Activity is retained. Objects are built in
     * dependency order: handler, meter, data source factories, track selection, load control, then
     * the player. The final addLogger registers a logger that was added through addEventLogger
     * before the player existed.
     */
    @Override
    public void initPlayer(Context ctx) {
        this.context = ctx.getApplicationContext();

        if (config == null) {
            throw new IllegalArgumentException("Config must be set first!!");
        }

        setDebugMode(config.getDebugMode());

        // A fixed SDK log level, set regardless of the debug mode read just above.
        Log.setLogLevel(6);
        // Replaces any value given earlier through setUserIdLogin.
        userIdLogin = config.getUserIdLogin();

        // Must exist before the bandwidth meter, because the meter reports through this handler.
        mainHandler = new Handler(Looper.getMainLooper());
        // One meter is shared by the data sources, which feed it, and the adaptive selection,
        // which reads it.
        bandwidthMeter = initBandwidthEstimate();
        // Needs both the config and the bandwidth meter, so it cannot move above them.
        buildDataSourceFactory();
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        // The helper gets the same adaptive factory, so selections made from its dialog adapt by
        // the same meter.
        trackSelectionHelper = new TrackSelectionHelper(trackSelector, videoTrackSelectionFactory);

        // Without a buffer config the defaults are used; a percent of 0 uses the config's explicit
        // values; any other percent builds a percent-based control that onMediaDurationChanged
        // sizes once the duration is known.
        if (config.getBufferConfig() == null) {
            loadControl = new MediaLoadControl();
        } else {
            if (config.getBufferConfig().getPercent() == 0) {
                loadControl = new MediaLoadControl(config.getBufferConfig());
            } else {
                loadControl = new MediaLoadControl(config.getBufferConfig().getPercent());
            }
        }
        // EXTENSION_RENDERER_MODE_ON allows extension renderers alongside the built-in ones, and
        // the null argument means no DRM session manager is supplied.
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context, null, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);

        player = ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector, loadControl);

        player.getAudioSessionId();


        // Playback tracking is initialised before the first sendMessage, and the shared translator
        // that the OkHttp interceptor calls for every request is initialised with the same
        // context.
        PlaybackTracking.getInstance().initialize(context);

        String appName = Util.getAppName(context);
        PlaybackTracking.getInstance().sendMessage(PlaybackTracker.SET_EXTRA_PRODUCT, appName);
        ZDN.shareInstance().init(context);

        // Does nothing unless an event logger was already set.
        addLogger();

    }

    /**
     * Null until setWakeMode; stayAwake does nothing while it is null.
     */
    private PowerManager.WakeLock mWakeLock = null;

    /**
     * Replaces the lock but carries over its held state, so switching mode during playback keeps
     * the device awake. ON_AFTER_RELEASE is always added to the given mode, and the lock is not
     * reference counted, so one release undoes any number of acquires.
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
        mWakeLock = pm.newWakeLock(mode | PowerManager.ON_AFTER_RELEASE, NewPlayerImp.class.getName());
        mWakeLock.setReferenceCounted(false);
        if (washeld) {
            mWakeLock.acquire();
        }
    }

    /**
     * Acquires or releases only when the held state differs from the request, so repeated play or
     * pause calls leave the lock unchanged.
     */
    private void stayAwake(boolean awake) {
        if (mWakeLock != null) {
            if (awake && !mWakeLock.isHeld()) {
                mWakeLock.acquire();
            } else if (!awake && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
    }


    /**
     * Must be called before initPlayer and before any cache operation, which all read the config;
     * a null config is rejected.
     */
    @Override
    public void setAppConfig(Config config) {
        if (config == null) {
            throw new IllegalArgumentException("Config must be set first!!");
        }
        this.config = config;
    }

    @Override
    public void setUserIdLogin(String userIdLogin) {
        this.userIdLogin = userIdLogin;
    }

    @Override
    public Config getAppConfig() {
        return this.config;
    }

    /**
     * Same as the cache-key overload with no subtitles and no cache key.
     */
    @Deprecated
    @Override
    public void setDataSource(Context context, Uri uri) {
        setDataSource(context, uri, null, null);
    }

    /**
     * A URI accepted by YoutubeSource.isYouTubeUri is wrapped in a YoutubeSource, whose ready flag
     * decides whether prepare and seek run now or wait in the queue; any other URI is wrapped in a
     * plain source description carrying the URL and cache key.
     */
    @Override
    public void setDataSource(Context context, Uri uri, Subtitle[] textUris,
                              String cacheKey) {
        if (YoutubeSource.isYouTubeUri(uri.toString())) {
            YoutubeSource youtubeSource = new YoutubeSource(context, uri);
            youtubeSource.cacheKey = cacheKey;
            setDataSource(context, youtubeSource, textUris);
            isSourcePrepared = youtubeSource.ready;
        } else {
            com.quadeno.zalo.zmediaplayer.source.MediaSource source = new com.quadeno.zalo.zmediaplayer.source.MediaSource(0, 0, uri.toString(), "", cacheKey);
            setDataSource(context, source, textUris);
            isSourcePrepared = true;
        }

    }

    @Override
    public void setDataSource(Context context, Uri uri, String cacheKey) {
        setDataSource(context, uri, null, cacheKey);
    }

    @Override
    public void setDataSource(Context context, com.quadeno.zalo.zmediaplayer.source.MediaSource mediaSource) {
        setDataSource(context, mediaSource, null);
    }

    /**
     * Only this overload builds the playable source. HLS is built synchronously from the URL; any
     * other format waits for the description's listener, which builds the source, merges subtitles
     * and replays queued actions, and a failure there reaches the logger as onPlayerError(null).
     */
    @Override
    public void setDataSource(final Context context,
                              final com.quadeno.zalo.zmediaplayer.source.MediaSource mediaSource, final Subtitle[] textUris) {
        this.context = context.getApplicationContext();
        if (mediaSource.format == VideoFormat.HLS) {
            Uri uri = Uri.parse(mediaSource.url);
            // Called before the source is built, so a new URL resets the retry counter and resume
            // position while the same URL keeps them.
            setUriString(uri.toString());
            // In preload mode the HLS factory is re-bound to this URI before the source takes it.
            videoSource = new HlsMediaSource(uri, USE_PRELOAD_DS ? preloadHLSDataSourceFactory.setBaseUri(uri) : mediaDataSourceFactory, mainHandler,
                    eventLogger);
            videoSource = buildVideoSubtitleSource(videoSource, textUris);
            isSourcePrepared = true;
        } else {
            mediaSource.setListener(new com.quadeno.zalo.zmediaplayer.source.MediaSource.Listener() {
                @Override
                public void onMediaSourceReady() {
                    try {
                        Uri uri = Uri.parse(mediaSource.url);
                        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

                        setUriString(uri.toString());
                        // The source type is inferred from the URL path, so an HLS URL arriving
                        // here still gets an HLS source.
                        videoSource = buildMediaSource(context, uri, extractorsFactory, mediaSource.cacheKey);
                        videoSource = buildVideoSubtitleSource(videoSource, textUris);
                        isSourcePrepared = true;
                        // Must follow isSourcePrepared = true: a replayed prepare or seek that
                        // still saw the source as unready would queue itself again, and this drain
                        // loop would never empty the queue.
                        fetchPendingActions();
                    } catch (Exception e) {
                        if (eventLogger != null) {
                            eventLogger.onPlayerError(null);
                        }
                        e.printStackTrace();
                    }
                }

                @Override
                public void onParseLinkEmpty() {
                    //Xu ly truong hop link youtube va link fb
                    if (eventLogger != null) {
                        // An empty parsed link is reported as a load error carrying a
                        // YoutubeLoadException, and no source is built.
                        eventLogger.onLoadError(new YoutubeLoadException());
                    }
                }
            });
            // Mirrors the description's ready flag, so prepare and seekTo queue until
            // onMediaSourceReady runs.
            isSourcePrepared = mediaSource.ready;
        }

    }

    /**
     * With no subtitles the video source is returned as is; otherwise index 0 holds the video and
     * each subtitle adds one SubRip single-sample source, so two subtitles give a merged source of
     * three. The language code becomes both format id and language, and changeSubTitle matches on
     * that id.
     */
    private MediaSource buildVideoSubtitleSource(MediaSource videoSource, Subtitle[] subtitleUris) {
        if (subtitleUris == null || subtitleUris.length == 0) {
            return videoSource;
        }
        MediaSource[] mergeSource = new MediaSource[subtitleUris.length + 1];
        mergeSource[0] = videoSource;
        for (int i = 0; i < subtitleUris.length; i++) {

            Format textFormat = Format.createTextSampleFormat(subtitleUris[i].languageCode,
                    MimeTypes.APPLICATION_SUBRIP, null, Format.NO_VALUE, Format.NO_VALUE,
                    subtitleUris[i].languageCode, null);

            // Duration C.TIME_UNSET leaves the subtitle length unknown; the file is fetched
            // through the same factory as the video.
            mergeSource[i + 1] = new SingleSampleMediaSource(subtitleUris[i].link, mediaDataSourceFactory,
                    textFormat, C.TIME_UNSET);
        }

        return new MergingMediaSource(mergeSource);
    }

    @Override
    public void setDataSource(final Context context, final SettingItem settingItem) {
        setDataSource(context, settingItem, null, null);
    }

    /**
     * Unless the item's id is 8, a selected value of 0 lets selectQualityByConnectivity pick an
     * entry first; the URL of the selected entry then goes through the URI overload with the given
     * subtitles and cache key.
     */
    @Override
    public void setDataSource(final Context context,
                              final SettingItem settingItem, Subtitle[] subtitles, String cacheKey) {
        this.context = context.getApplicationContext();
        if (settingItem.getId() != 8
                && settingItem.getSelectedValue() == 0) {
            selectQualityByConnectivity(settingItem);
        }
        Uri uri = Uri.parse(settingItem.getValueBySelectedId());
        setDataSource(this.context, uri, subtitles, cacheKey);
    }

    @Override
    public void setDataSource(final Context context,
                              final SettingItem settingItem, Subtitle[] subtitles) {
        setDataSource(context, settingItem, subtitles, null);
    }

    /**
     * The source is built synchronously from the URL's inferred type, ignoring the description's
     * format and ready flag, and no subtitles are merged. A loopNumber of 0 or less loops without
     * end; 3 plays the media three times.
     */
    @Override
    public void setDataSource(Context context, final com.quadeno.zalo.zmediaplayer.source.MediaSource mediaSource, int loopNumber) {
        this.context = context.getApplicationContext();
        Uri uri = Uri.parse(mediaSource.url);
        setUriString(uri.toString());
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        if (loopNumber <= 0) {
            videoSource = new LoopingMediaSource(
                    buildMediaSource(context, uri, extractorsFactory, mediaSource.cacheKey));
        } else {
            videoSource = new LoopingMediaSource(
                    buildMediaSource(context, uri, extractorsFactory, mediaSource.cacheKey), loopNumber);
        }
        isSourcePrepared = true;
    }

    /**
     * Deletes the cached data stored under the key from the shared cache for the configured
     * directory; like every buildCache call it needs the config to be set.
     */
    @Override
    public void removeCacheData(Context context, String key) {
        Cache cache = buildCache(context);
        if (cache != null) {
            CacheUtil.remove(cache, key);
        }
    }


    /**
     * With a ready source this prepares the player, starts the logger and resets GlobalData;
     * without one the request is queued for the ready callback. Before initPlayer nothing happens
     * and nothing is queued.
     */
    @Override
    public void prepare() {

        //play when not source
        if (player != null) {
            if (videoSource != null && isSourcePrepared) {
                player.prepare(videoSource);
                if (eventLogger != null) {
                    eventLogger.start();
                }
                GlobalData.resetValue();
            } else {
                actionsQueue.add(Pair.create(Player.Action.PREPARE, null));
            }
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (player != null) {
            player.setPlayWhenReady(playWhenReady);
        }
    }

    /**
     * Nothing is done here; video output reaches the player only through attach and the texture
     * callbacks.
     */
    @Override
    public void setSurfaceView(ZSurfaceView surfaceView) {
    }

    /**
     * Player listeners are removed before the player is released, then the surface, wake lock and
     * logger are let go and the visible texture is painted black. The config, current source and
     * view references remain, but initPlayer must run again before playback, since player is now
     * null.
     */
    @Override
    public void release() {
        if (player != null) {
            player.removeListener(eventLogger);
            player.setAudioDebugListener(null);
            player.setVideoDebugListener(null);
            player.release();
            player = null;
            trackSelector = null;
            trackSelectionHelper = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }

        stayAwake(false);
        
        if (eventLogger != null) {
            eventLogger.setMediaPlayerCallback(null);
            eventLogger.removeAllMediaListener();
            eventLogger = null;
        }

        // Painting the texture black keeps the last frame from staying on screen if the view is
        // shown again.
        if (mViewWeakReference != null) {

            AspectRatioTextureView mTextureView = mViewWeakReference.get();
            if (mTextureView != null && mTextureView.getSurfaceTexture() != null) {
                clearSurface(mTextureView.getSurfaceTexture());
            }
        }

        // Listeners still waiting for a logger are dropped as well, so they must be added again
        // after a new logger arrives.
        if (cacheListeners != null) {
            cacheListeners.clear();
        }
        mLastTextureDestroyed = false;
        mRequestNewAttach = false;
    }

    /**
     * Before the source is ready the position is queued with the request and applied after the
     * queued prepare, if any, in call order.
     */
    @Override
    public void seekTo(long timeMillis) {
        if (player != null) {
            if (videoSource != null && isSourcePrepared) {
                player.seekTo(timeMillis);
            } else {
                actionsQueue.add(Pair.create(Player.Action.SEEK, timeMillis));
            }
        }
    }

    /**
     * Flips play-when-ready and moves the wake lock with it in one step.
     */
    @Override
    public void togglePlay() {
        if (player != null) {
            boolean bTobe = !player.getPlayWhenReady();
            player.setPlayWhenReady(bTobe);

            stayAwake(bTobe);
        }
    }

    @Override
    public void stop() {
        if (player != null) {
            player.stop();
        }
        // Runs even without a player, so the wake lock is released in every case.
        stayAwake(false);
    }

    @Override
    public void play() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
        // Acquires the wake lock even when there is no player yet.
        stayAwake(true);
    }

    /**
     * Bounds of the float volume passed to player.setVolume.
     */
    private static final float FLOAT_VOLUME_MAX = 1.0f;
    private static final float FLOAT_VOLUME_MIN = 0.0f;

    @Override
    public boolean isMute() {
        // Compared with a small tolerance rather than ==, since the float volume may be set to
        // values computed by the fade curve; without a player the answer is false.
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
    public void setVolume(float vol) {
        if (player != null) {
            player.setVolume(vol);
        }
    }

    /**
     * The fades step an integer level between 0 and 100 by plus or minus one per tick;
     * updateVolume maps the level onto the float volume.
     */
    private static final int CODE_VOLUME_UP = 1;
    private static final int INT_VOLUME_MAX = 100;
    private static final int CODE_VOLUME_DOWN = -1;
    private static final int INT_VOLUME_MIN = 0;
    /**
     * Shared by play(int), pause(int) and updateVolume; the fade timers step it from their own
     * thread.
     */
    private int mVolume;
    /**
     * The most recent fade timer, cancelled when another fade starts.
     */
    private Timer fadeTimer;

    /**
     * A positive time fades in from silence to full over about that many milliseconds in 100
     * steps; zero or less jumps straight to full volume. play() runs only when not already
     * playing, but the level is reset either way.
     */
    @Override
    public void play(int time) {
        // An earlier fade still running is stopped, so it no longer steps the shared level.
        if (fadeTimer != null) {
            fadeTimer.cancel();
        }
        if (time > 0) {
            mVolume = INT_VOLUME_MIN;
        } else {
            mVolume = INT_VOLUME_MAX;
        }
        // Applies the starting level at once, before any tick runs.
        updateVolume(0);

        if (!isPlaying()) {
            play();
        }

        if (time > 0) {
            final Timer timer = new Timer(true); //daemon = true
            fadeTimer = timer;
            // true xet thread trong timer la daemon thread la de ung dung tat thread nay
            // khi thread manager no tat cac thread cua tien trinh

            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    updateVolume(CODE_VOLUME_UP);
                    // Stops after the hundredth step, when the level reaches 100.
                    if (mVolume == INT_VOLUME_MAX) {
                        timer.cancel();
                        timer.purge();
                    }
                }
            };
            // Spreads 100 steps over the given time: 2000 ms gives a 20 ms period, while anything
            // under 100 ms would give 0 and is raised to 1 ms.
            int delay = time / INT_VOLUME_MAX;
            if (delay == 0) {
                delay = 1;
            }
            timer.schedule(timerTask, delay, delay);
        }
    }

    /**
     * A positive time fades out from full volume and pauses once silent; zero or less drops the
     * volume to zero and pauses at once. Either way the volume stays at zero afterwards until
     * play(int) or setVolume resets it, since plain play() leaves it as it is.
     */
    @Override
    public void pause(int time) {
        if (fadeTimer != null) {
            fadeTimer.cancel();
        }
        if (time > 0) {
            mVolume = INT_VOLUME_MAX;
        } else {
            mVolume = INT_VOLUME_MIN;
        }
        updateVolume(0);

        if (time > 0) {
            final Timer timer = new Timer(true); //daemon = true
            fadeTimer = timer;
            // true xet thread trong timer la daemon thread la de ung dung tat thread nay
            // khi thread manager no tat cac thread cua tien trinh

            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    updateVolume(CODE_VOLUME_DOWN);
                    if (mVolume == INT_VOLUME_MIN) {

                        // The step runs on the timer thread, so the pause is posted to the main
                        // handler; isPlaying is checked again because playback may have stopped
                        // meanwhile.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isPlaying()) {
                                    pause();
                                }
                            }
                        });

                        timer.cancel();
                        timer.purge();
                    }
                }
            };
            int delay = time / INT_VOLUME_MAX;
            if (delay == 0) {
                delay = 1;
            }
            timer.schedule(timerTask, delay, delay);
        } else if (isPlaying()) {
            pause();
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        stayAwake(false);
    }

    /**
     * Play-when-ready alone is not enough: idle or ended states count as not playing even when it
     * is set.
     */
    @Override
    public boolean isPlaying() {
        // 3: ready, 2: buffering
        return (player != null && player.getPlayWhenReady() && (player.getPlaybackState() == Player.STATE_READY
                || player.getPlaybackState() == Player.STATE_BUFFERING));
    }

    /**
     * Only NORMAL or UNKNOWN comes back: NORMAL needs a non-empty timeline whose current window is
     * seekable.
     */
    @Override
    public PlaybackType getPlaybackType() {
        if (player != null) {
            Timeline timeline = player.getCurrentTimeline();
            if (timeline.isEmpty()) {
                return PlaybackType.UNKNOWN;
            }
            return player.isCurrentWindowSeekable() ? PlaybackType.NORMAL :
                    PlaybackType.UNKNOWN;
        }
        return PlaybackType.UNKNOWN;
    }

    /**
     * Before initPlayer there is no load control, so the config given here is dropped.
     */
    @Override
    public void setBufferConfig(BufferConfig bufferConfig) {

        if (loadControl != null) {
            loadControl.setBufferConfig(bufferConfig);
        }

    }

    /**
     * This and the getters below return 0, or false, when there is no player.
     */
    @Override
    public long getDuration() {
        return (player != null) ? player.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return (player != null) ? player.getCurrentPosition() : 0;
    }

    @Override
    public int getBufferedPercentage() {
        return (player != null) ? player.getBufferedPercentage() : 0;
    }

    @Override
    public long getBufferedPosition() {
        return (player != null) ? player.getBufferedPosition() : 0;
    }

    @Override
    public boolean getPlayWhenReady() {
        return (player != null) && player.getPlayWhenReady();
    }

    @Override
    public int getPlaybackState() {
        return (player != null) ? player.getPlaybackState() : 0;
    }

    /**
     * Holds listeners added while no logger exists, until addEventLogger or the next
     * addEventMediaListener with a logger moves them over.
     */
    private CopyOnWriteArraySet<EventMediaListener> cacheListeners = new CopyOnWriteArraySet<>();

    /**
     * Removing before adding keeps a listener that already sits in the logger there only once; it
     * needs a non-null logger.
     */
    private void moveListenerFromCache() {
        for (EventMediaListener cachedListener : cacheListeners) {
            if (cachedListener != null) {
                eventLogger.removeEventMediaListener(cachedListener);
                eventLogger.addEventMediaListener(cachedListener);
            }
        }
        cacheListeners.clear();
    }

    /**
     * Since this set keeps insertion order, removing and re-adding moves a repeated listener to
     * the end, so it is handed to the logger after the others.
     */
    private void addListenerToCache(EventMediaListener listener) {
        if (cacheListeners != null) {
            cacheListeners.remove(listener);
            cacheListeners.add(listener);
        }
    }

    /**
     * With a logger the listener is registered at once and any cached ones follow; without one it
     * waits in the cache.
     */
    @Override
    public void addEventMediaListener(EventMediaListener listener) {

        if (eventLogger != null) {
            eventLogger.removeEventMediaListener(listener);
            eventLogger.addEventMediaListener(listener);
            moveListenerFromCache();
        } else {
            addListenerToCache(listener);
        }

    }


    /**
     * Removed from both the logger and the cache, so it is gone whichever state it was added in.
     */
    @Override
    public void removeEventMediaListener(EventMediaListener listener) {
        if (eventLogger != null) {
            eventLogger.removeEventMediaListener(listener);
        }

        if (cacheListeners != null) {
            cacheListeners.remove(listener);
        }
    }

    /**
     * Only the first logger is taken; later calls are ignored until removeLogger or release clears
     * it. Cached listeners move over, then a callback lets the logger read this player, its source
     * URI and the login id, and addLogger attaches it to the player if one exists.
     */
    @Override
    public void addEventLogger(EventLogger eventLogger) {
        if (this.eventLogger != null) {
            return;
        }
        this.eventLogger = eventLogger;
        moveListenerFromCache();
        this.eventLogger.setMediaPlayerCallback(new MediaCallback() {
            @Override
            public Player getPlayer() {
                return NewPlayerImp.this;
            }

            @Override
            public String getPlaybackName() {
                return "exo_player";
            }

            @Override
            public String getPlaybackType() {
                if (NewPlayerImp.this.getPlaybackType() == PlaybackType.LIVE) {
                    return "live";
                }
                // "vod" whenever a video renderer has tracks, "aod" otherwise, as for an
                // audio-only stream.
                if (NewPlayerImp.this.getTrackByType(C.TRACK_TYPE_VIDEO) != null) {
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
        });
        addLogger();
    }

    /**
     * Removing before adding keeps a single registration with the player, since both initPlayer
     * and addEventLogger reach this method. Without a player only the selector and the internal
     * listener are set on the logger; initPlayer's later call attaches it to the player.
     */
    private void addLogger() {
        if (eventLogger != null) {
            eventLogger.setTrackSelector(trackSelector);
            eventLogger.addEventMediaListener(listener);
            if (player != null) {
                player.removeListener(eventLogger);
                player.addListener(eventLogger);
                player.setAudioDebugListener(eventLogger);
                player.setVideoDebugListener(eventLogger);
                player.setMetadataOutput(eventLogger);
            }
        }
    }

    /**
     * Acts on the held logger, not the argument, and does nothing before initPlayer or when no
     * logger is held.
     */
    @Override
    public void removeLogger(EventLogger eventLogger) {
        if (player == null || this.eventLogger == null) {
            return;
        }

        this.eventLogger.setMediaPlayerCallback(null);
        this.eventLogger.removeAllMediaListener();

        player.removeListener(this.eventLogger);
        player.setAudioDebugListener(null);
        player.setVideoDebugListener(null);
        this.eventLogger = null;
    }

    /**
     * Returns the first renderer of the given type that has track groups, or null before tracks
     * are mapped. The child count is the larger of the first group's track count and the group
     * count: one group of 4 qualities gives 4, three single-track groups give 3.
     */
    @Override
    public Track getTrackByType(int trackType) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return null;
        }

        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.length; rendererIndex++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);

            if (trackGroups.length > 0) {
                if (player.getRendererType(rendererIndex) == trackType) {
                    Track track = new Track();
                    track.setType(trackType).setTrackIndex(rendererIndex)
                            .setTotalChildTrack(Math.max(trackGroups.get(0).length, trackGroups.length));
                    return track;
                }
            }
        }

        return null;
    }

    /**
     * Looks for a text renderer with track groups and, inside it, the group whose first format id
     * equals the language code, which buildVideoSubtitleSource set to the subtitle's language. A
     * null or empty code disables the renderer; a code with no matching group enables it and
     * leaves the selector's own choice.
     */
    @Override
    public void changeSubTitle(String languageCode) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }

        MappingTrackSelector.MappedTrackInfo mappedTrack = trackSelector.getCurrentMappedTrackInfo();
        int indexRenderSub = -1;
        int indexTrackSub = -1;
        TrackGroupArray groupAvailableSub = null;
        // Find the text renderer
        for (int rendererIndex = 0; rendererIndex < mappedTrack.length; rendererIndex++) {
            TrackGroupArray trackGroups = mappedTrack.getTrackGroups(rendererIndex);

            if (trackGroups.length > 0) {
                if (player.getRendererType(rendererIndex) == C.TRACK_TYPE_TEXT) {
                    // Save index information for selecting the subtitle track later
                    indexRenderSub = rendererIndex;
                    groupAvailableSub = trackGroups;

                    for (int trackIndex = 0; trackIndex < trackGroups.length; trackIndex++) {
                        TrackGroup trackGroup = trackGroups.get(trackIndex);
                        if (trackGroup == null) {
                            continue;
                        }
                        Format format = trackGroup.getFormat(0);
                        if (format == null) {
                            continue;
                        }
                        // Only the first format of each group is compared, since each subtitle
                        // source carries one sample format.
                        if (format.id.equals(languageCode)) {
                            indexTrackSub = trackIndex;
                            break;
                        }
                    }
                }
            }
        }

        if (indexRenderSub != -1) {
            // Enables the renderer again for any non-empty code, undoing an earlier disable.
            boolean disableRender = TextUtils.isEmpty(languageCode);
            trackSelector.setRendererDisabled(indexRenderSub, disableRender);
            if (indexTrackSub != -1) {
                // Pins track 0 of the matched group with a fixed selection, so the adaptive
                // selection does not switch it.
                MappingTrackSelector.SelectionOverride override = new MappingTrackSelector.SelectionOverride(new
                        FixedTrackSelection.Factory(), indexTrackSub, 0);
                trackSelector.setSelectionOverride(indexRenderSub, groupAvailableSub, override);
            }
        }
    }

    /**
     * Any failure while building or showing the dialog is only printed, and the caller is not
     * told.
     */
    @Override
    public void showTrackSelectionDialog(Activity activity, CharSequence title, int rendererIndex) {
        try {
            trackSelectionHelper.showSelectionDialog(activity, title, trackSelector.getCurrentMappedTrackInfo(),
                    rendererIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The raw SimpleExoPlayer, or null before initPlayer and after release.
     */
    @Override
    public Object getInternalPlayer() {
        return player;
    }

    /**
     * One texture view is moved between containers: it is taken out of its current parent, then
     * the target view is used directly, found by id, or, when absent, filled with the existing
     * view or a newly inflated one. The surface is then attached now, reused from the saved
     * texture, or awaited through onSurfaceTextureAvailable.
     */
    @Override
    public void attach(Context context, View view,
                       @LayoutRes int aspectRatioTextureViewLayout, @IdRes int aspectRatioTextureViewId) {

        AspectRatioTextureView mTextureView = null;

        if (mViewWeakReference != null) {
            mTextureView = mViewWeakReference.get();
        }

        //Detach view if textureView need attach exist
        if (mTextureView != null) {
            ViewGroup parent = (ViewGroup) mTextureView.getParent();
            if (parent != null) {
                // The parent's width is pinned to its current size before removal, so it does not
                // collapse when the texture view leaves; it gets its own width back when the view
                // returns to it.
                if (!pinnedWidths.containsKey(parent)) {
                    // Only the first pin stores the width, so the restore brings back the
                    // original: a parent with MATCH_PARENT (-1) measured at 720 px keeps 720 while
                    // the view is away and gets -1 back when it returns.
                    pinnedWidths.put(parent, parent.getLayoutParams().width);
                }
                // Pins the parent to its current measured width.
                parent.getLayoutParams().width = parent.getWidth();
                parent.removeView(mTextureView);
            }
        }

        ViewGroup parentViewGroup = null;
        AspectRatioTextureView textureView;


        if (view instanceof AspectRatioTextureView) {
            textureView = (AspectRatioTextureView) view;
        } else if (view instanceof ViewGroup) {
            parentViewGroup = (ViewGroup) view;
            textureView = (AspectRatioTextureView) parentViewGroup.findViewById(aspectRatioTextureViewId);
        } else {
            // Anything other than a texture view or a ViewGroup is rejected.
            throw new IllegalArgumentException("Given view is not compatible");
        }

        if (textureView == null) {
            if (mTextureView != null) {
                // Index 0 places the video first in child order, so the container's other children
                // draw above it.
                parentViewGroup.addView(mTextureView, 0);
                Integer width = pinnedWidths.remove(parentViewGroup);
                if (width != null) {
                    parentViewGroup.getLayoutParams().width = width;
                }
            } else {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with attachToRoot false so it gets this parent's layout params but is
                // added explicitly at index 0.
                mTextureView = (AspectRatioTextureView) inflater.inflate(aspectRatioTextureViewLayout, parentViewGroup, false);
                parentViewGroup.addView(mTextureView, 0);
            }
            // A new layout pass is needed for both the added child and the restored width to show.
            parentViewGroup.requestLayout();
        } else {
            mTextureView = textureView;
        }

        // Set on each attach so the callbacks come from whichever view currently shows the video.
        mTextureView.setSurfaceTextureListener(this);

        SurfaceTexture mSavedSurfaceTexture = null;

        if (mSurfaceTextureWeakReference != null) {
            mSavedSurfaceTexture = mSurfaceTextureWeakReference.get();
        }

        // When the view reports mSurfaceAvailable, its current texture goes to the player now and
        // is kept as the saved texture.
        if (mTextureView.mSurfaceAvailable) {
            mSavedSurfaceTexture = mTextureView.getSurfaceTexture();
            attachSurfaceAndInit(mSavedSurfaceTexture);
        } else if (mSavedSurfaceTexture != null && mLastTextureDestroyed) {
            // Giving the saved texture to the new view keeps the texture the player was drawing
            // into.
            mTextureView.setSurfaceTexture(mSavedSurfaceTexture);
        } else {
            // Otherwise the attach waits until onSurfaceTextureAvailable supplies a texture.
            mRequestNewAttach = true;
        }

        mViewWeakReference = new WeakReference<>(mTextureView);
        // The saved texture may be null here, which onSurfaceTextureDestroyed treats as nothing to
        // keep.
        mSurfaceTextureWeakReference = new WeakReference<>(mSavedSurfaceTexture);
    }

    @Override
    public void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    @Override
    public boolean getDebugMode() {
        return debugMode;
    }

    /**
     * Both a player and a texture are needed; otherwise nothing changes and mRequestNewAttach
     * stays pending.
     */
    private void attachSurfaceAndInit(SurfaceTexture surfaceTexture) {
        if (player != null && surfaceTexture != null) {
            mRequestNewAttach = false;
            // The previous attach's surface is released once the player has the new one.
            Surface oldSurface = surface;
            surface = new Surface(surfaceTexture);
            player.setVideoSurface(surface);
            if (oldSurface != null) {
                oldSurface.release();
            }
        }
    }

    /**
     * Saves the texture for later reuse by attach and hands it to the player.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurfaceTextureWeakReference = new WeakReference<>(surfaceTexture);
        attachSurfaceAndInit(surfaceTexture);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        if (eventLogger != null) {
            //update size ui displayed player
            eventLogger.onPlayerStateChanged(getPlayWhenReady(), 6);
        }
    }

    /**
     * Returning false tells the TextureView not to release the texture while a saved one is still
     * referenced, so a later attach can reuse it; with nothing saved it returns true and the view
     * releases it. A pending attach request receives the saved texture here.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        mLastTextureDestroyed = true;

        AspectRatioTextureView mTextureView = mViewWeakReference != null ? mViewWeakReference.get() : null;
        SurfaceTexture mSavedSurfaceTexture = mSurfaceTextureWeakReference != null ? mSurfaceTextureWeakReference.get() : null;
        if (mSavedSurfaceTexture != null && mRequestNewAttach && mTextureView != null) {
            mTextureView.setSurfaceTexture(mSavedSurfaceTexture);
            mRequestNewAttach = false;
        }
        return mSavedSurfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    /**
     * Drains the queue in call order through the public methods, so each replayed request checks
     * readiness again: seekTo(5000) then prepare() queue SEEK then PREPARE and replay in that
     * order. A null from poll means the queue emptied between the check and the poll, and the loop
     * checks again.
     */
    private void fetchPendingActions() {
        while (true) {
            if (actionsQueue.isEmpty()) {
                return;
            }

            Pair<Player.Action, Object> action = actionsQueue.poll();
            if (action == null) {
                continue;
            }
            switch (action.first) {
                case SEEK:
                    seekTo((Long) action.second);
                    break;
                case PREPARE:
                    prepare();
                    break;
            }
        }
    }

    /**
     * Only runs while connected: the target key is 4 on a fast connection and 1 otherwise, and the
     * smallest key at or above it is taken, else the largest below. With keys {1, 2, 3} a fast
     * connection gets 3 and a slow one 1; that URL is stored as an "Auto" entry at key 0, which is
     * then selected.
     */
    private void selectQualityByConnectivity(SettingItem settingItem) {
        if (Connectivity.isConnected(context)) {
            TreeMap<Integer, com.quadeno.zalo.zmediaplayer.model.Pair> values = settingItem.getValues();
            int bandWidth = Connectivity.isConnectedFast(context) ? 4 : 1;
            Integer key = values.ceilingKey(bandWidth);
            if (key == null) {
                key = values.floorKey(bandWidth);
            }
            settingItem.setSelectedValue(key);

            com.quadeno.zalo.zmediaplayer.model.Pair auto = new com.quadeno.zalo.zmediaplayer.model.Pair("Auto", settingItem.getValueBySelectedId());
            values.put(0, auto);
            settingItem.setSelectedValue(0);
        }
    }

    /**
     * The type is inferred from the last path segment: HLS gets an HlsMediaSource, TYPE_OTHER an
     * ExtractorMediaSource carrying the cache key, and any other type throws, which the ready
     * callback turns into a player error while the looping overload lets it propagate.
     */
    private MediaSource buildMediaSource(Context context, Uri uri, ExtractorsFactory extractorsFactory, String cacheKey) {
        this.context = context.getApplicationContext();
        int type = Util.inferContentType(uri.getLastPathSegment());
        switch (type) {
            case C.TYPE_HLS:
                return new HlsMediaSource(uri, USE_PRELOAD_DS ? preloadHLSDataSourceFactory.setBaseUri(uri) : mediaDataSourceFactory,
                        mainHandler, eventLogger);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource(uri, mediaDataSourceFactory,
                        extractorsFactory, mainHandler, eventLogger, cacheKey);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * True shares the player's bandwidth meter with the new factory; false builds one without a
     * meter.
     */
    private DataSource.Factory buildDataSourceFactory(Context context,
                                                      boolean useBandwidthMeter) {
        return buildDataSourceFactory(context, useBandwidthMeter ? bandwidthMeter : null);
    }

    private DataSource.Factory buildDataSourceFactory(Context context, DefaultBandwidthMeter bandwidthMeter) {
        // DefaultDataSourceFactory serves file, asset and content URIs locally and passes network
        // URIs to the HTTP factory.
        return new DefaultDataSourceFactory(context, bandwidthMeter,
                buildHttpDataSourceFactory(context, bandwidthMeter));
    }

    private PreloadDataSourceFactory buildPreloadDataSourceFactory(Context context,
                                                                   DefaultBandwidthMeter bandwidthMeter, CacheDataSource.EventListener eventListener,
                                                                   PreloadReadListener preloadListener, boolean isPreloadHls) {
        // The preload manager is a shared instance; the HTTP factory sits behind it and
        // isPreloadHls selects the HLS flavour of the factory.
        PreloadManager mPreloadMgr = PreloadManager.sharedInstance(context);
        return new PreloadDataSourceFactory(
                buildHttpDataSourceFactory(context, bandwidthMeter),
                mPreloadMgr, preloadListener, isPreloadHls);

    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(Context context,
                                                              DefaultBandwidthMeter bandwidthMeter) {
        // The flag is read only when a factory is built, so changing it affects factories built
        // afterwards; this is why retryDataSource rebuilds them. During a retry the plain HTTP
        // factory skips the OkHttp client and its URL-translating interceptor.
        if (RETRY_DATASOURCE) {
            return new DefaultHttpDataSourceFactory(com.google.android.exoplayer2.util.Util.getUserAgent(context, "ZMediaPlayer"), bandwidthMeter);
        }
        // The OkHttp path retries failed connections itself and sends every request through
        // buildInterceptor.
        OkHttpClient client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .addInterceptor(buildInterceptor())
                .build();

        return new OkHttpDataSourceFactory(client, com.google.android.exoplayer2.util.Util.getUserAgent(context, "ZMediaPlayer"), bandwidthMeter);
    }

    // use exo player cache
    private DataSource.Factory buildCacheDataSource(
            final Context context, final DefaultBandwidthMeter bandwidthMeter,
            CacheDataSource.EventListener eventListener) {
        // With caching switched off, a plain HTTP factory that follows cross-protocol redirects is
        // returned. Otherwise reads go to the shared cache first, misses are fetched over HTTP and
        // written into cache files capped by the configured per-file size, and FLAG_BLOCK_ON_CACHE
        // makes a reader wait while another holds the same cache key.
        CacheConfig cacheConfig = config.getCacheConfig();
        if (cacheConfig != null && !cacheConfig.isCache()) {
            return new DefaultHttpDataSourceFactory(com.google.android.exoplayer2.util.Util.getUserAgent(context, "ZMediaPlayer"), bandwidthMeter, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true);
        }
        if (cacheConfig == null) {
            cacheConfig = buildCacheConfig();
        }

        Cache cache = buildCache(context);
        return new CacheDataSourceFactory(cache, buildHttpDataSourceFactory(context, bandwidthMeter), new FileDataSourceFactory(),
                new CacheDataSinkFactory(cache, cacheConfig.getMaxSizePerFileCache()), CacheDataSource.FLAG_BLOCK_ON_CACHE,
                eventListener);

    }


    /**
     * A directory takes one SimpleCache per process, so the first one built for it is kept and
     * returned by every later call.
     */
    private Cache buildCache(Context context) {
        if (config == null) {
            throw new IllegalArgumentException("Config must be set first!!");
        }

        CacheConfig cacheConfig = config.getCacheConfig();
        if (cacheConfig == null) {
            cacheConfig = buildCacheConfig();
        }

        File httpCacheDirectory = buildCacheFile(context);
        // A new evictor is made on every call but only takes effect when the cache for this
        // directory is first created, so the first configured size is the one that holds.
        LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(cacheConfig.getSize());
        SharedPreferences sharedPreferences = context.getSharedPreferences("zmsdk", Context.MODE_PRIVATE);
        // The first call generates a 128-bit AES key and stores it Base64-encoded in private
        // preferences, so later runs reopen the same cache with the same key; later calls decode
        // the stored value. If AES is unavailable the key stays null.
        String encodeKey = sharedPreferences.getString("keyCache", null);
        byte[] keyCache = null;
        if (encodeKey == null) {
            KeyGenerator keyGenerator = null;
            try {
                keyGenerator = KeyGenerator.getInstance("AES");
                keyGenerator.init(128);
                SecretKey secretKey = keyGenerator.generateKey();
                keyCache = secretKey.getEncoded();
                encodeKey = Base64.encodeToString(keyCache, Base64.NO_WRAP);
                // commit writes synchronously, so the key is saved before the cache is built with
                // it.
                sharedPreferences.edit().putString("keyCache", encodeKey).commit();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        } else {
            keyCache = Base64.decode(encodeKey, Base64.NO_WRAP);
        }
        // Locked on the static map because several player instances in one process may build
        // caches at once.
        synchronized (caches) {
            SimpleCache cache = caches.get(httpCacheDirectory.getAbsolutePath());
            if (cache == null) {
                cache = new SimpleCache(httpCacheDirectory, evictor, keyCache);
                caches.put(httpCacheDirectory.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    /**
     * Shared by every instance in the process and keyed by the cache directory's absolute path.
     */
    private static final HashMap<String, SimpleCache> caches = new HashMap<>();

    private CacheConfig buildCacheConfig() {
        return new CacheConfig.Builder().build();
    }

    /**
     * Falls back to a "fileCached" folder in the app's cache directory when no path is configured
     * or write permission to external storage is denied; otherwise the configured path is used as
     * given.
     */
    private File buildCacheFile(Context context) {
        CacheConfig cacheConfig = this.config.getCacheConfig();
        if (cacheConfig == null) {
            cacheConfig = buildCacheConfig();
        }
        int permissionStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (TextUtils.isEmpty(cacheConfig.getCachePath()) || permissionStatus == PackageManager.PERMISSION_DENIED) {
            return new File(context.getCacheDir(), "fileCached");
        } else {
            return new File(cacheConfig.getCachePath());
        }
    }

    /**
     * The current source URL, read by the logger callback, the retry rebuild and getUri.
     */
    private String uriString;

    /**
     * A different URL clears the retry flag, the error count and the resume position; the same URL
     * keeps them, so repeated failures of one source add up to the retry limit.
     */
    private void setUriString(String uriString) {
        if (this.uriString == null || !this.uriString.equals(uriString)) {
            RETRY_DATASOURCE = false;
            error_count = 0;
            clearResumePosition();
        }
        this.uriString = uriString;
    }

    /**
     * Returns true when the caller should give up. With the count at 0, 1 or 2 a rebuild is
     * scheduled and the count increases, so each URL gets three retries and the fourth failure
     * gives up; the flag makes the rebuilt factories use plain HTTP.
     */
    private boolean handleBeforeRetry() {
        if (error_count >= 3) {
            RETRY_DATASOURCE = false;
            return true;
        } else {
            error_count++;
            RETRY_DATASOURCE = true;
            retryDataSource();
            return false;
        }
    }

    /**
     * Returns true to give up and false when a retry was scheduled. InvalidResponseCodeException
     * extends HttpDataSourceException, so it is checked first; a general HttpDataSourceException
     * retries only when an EOFException appears somewhere in its cause chain. A null or any other
     * exception gives up.
     */
    private boolean handleBeforeThrow(Exception e) {
        if (e != null) {
            LogHelper.d("handleBeforeThrow", e);
            String message = e.getMessage();

            // A message starting with this prefix ends handling at once, even before the
            // response-code check.
            if (message != null && message.startsWith("Unable to resolve host")) {
                return true;
            }

            if (e instanceof HttpDataSource.InvalidResponseCodeException) {
                return handleBeforeRetry();
            }

            if (e instanceof HttpDataSource.HttpDataSourceException) {
                //EOFException
                Throwable cause = e.getCause();
                while (cause != null) {
                    if (cause instanceof EOFException) {
                        return handleBeforeRetry();
                    }
                    cause = cause.getCause();
                }

            }

        }

        return true;
    }

    /**
     * Retry state shared by the interceptor, the component listener and the posted rebuild;
     * setUriString resets both when the URL changes.
     */
    private boolean RETRY_DATASOURCE = false;
    private int error_count = 0;

    /**
     * Each request URL is passed through the shared translator and replaced when the result is not
     * empty; a failing translation keeps the original URL. After the response, tracking receives
     * the original URL, the final URL and the time taken.
     */
    private Interceptor buildInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Response response = null;

                String sourceLink = request.url().toString();
                long startTimeStamp = System.currentTimeMillis();
                String redirectLink;

                try {
                    redirectLink = ZDN.shareInstance().translate(sourceLink);
                    LogHelper.d("Interceptor", "REDIRECT URL :" + redirectLink);
                    if (!TextUtils.isEmpty(redirectLink)) {
                        Request.Builder requestBuilder = request.newBuilder();
                        request = requestBuilder.url(redirectLink).build();
                    }
                } catch (Exception e) {
                }
                // Whether or not handleBeforeThrow scheduled a retry, a failed proceed ends this
                // request with an IOException: either the original one or the bare one below.
                try {
                    response = chain.proceed(request);
                } catch (IOException e) {
                    if (handleBeforeThrow(e)) {
                        throw e;
                    }
                }

                if (response == null) {
                    throw new IOException();
                }

                // stop timer
                long responseTimeCount = System.currentTimeMillis() - startTimeStamp;

                // response.request() is the last request OkHttp sent, so this is the URL after any
                // redirects.
                redirectLink = response.request().url().toString();
                PlaybackTracking.getInstance().sendMessage(PlaybackTracker.SET_EXTRA_PLAYBACKSOURCE, sourceLink);
                PlaybackTracking.getInstance().sendMessage(PlaybackTracker.SET_EXTRA_PLAYBACKREDIRECTOR, redirectLink);
                PlaybackTracking.getInstance().sendMessage(PlaybackTracker.SET_TIMER_GET_SOURCE_LATENCY, responseTimeCount);

                CacheControl localCacheControl = new CacheControl.Builder()
                        // max-stale 0 second
                        .maxStale(0, TimeUnit.SECONDS)
                        // max-age 0 second
                        .maxAge(0, TimeUnit.SECONDS).build();
                return response.newBuilder()
                        .header("Cache-Control", localCacheControl.toString())
                        .removeHeader("Pragma").build();
            }
        };
    }

    /**
     * Reads the preload setting from the config on every call. Preload mode builds a non-HLS and
     * an HLS factory sharing one read listener; otherwise only mediaDataSourceFactory is replaced
     * by the cache or HTTP factory.
     */
    private void buildDataSourceFactory() {
        CacheDataSource.EventListener eventListener = initCacheBytesReadCallback();
        USE_PRELOAD_DS = config.isUsePreload();
        if (USE_PRELOAD_DS) {
            PreloadReadListener cacheReadListener = initPreloadBytesReadCallback();
            mediaDataSourceFactory = buildPreloadDataSourceFactory(this.context, bandwidthMeter, eventListener, cacheReadListener, false);
            preloadHLSDataSourceFactory = buildPreloadDataSourceFactory(this.context, bandwidthMeter, eventListener, cacheReadListener, true);
        } else {
            mediaDataSourceFactory = buildCacheDataSource(this.context, bandwidthMeter, eventListener);
        }
    }

    private DefaultBandwidthMeter bandwidthMeter;
    /**
     * The meter is shared by the data sources that feed it and the adaptive selection that reads
     * it; its listener reports on mainHandler.
     */
    private DefaultBandwidthMeter initBandwidthEstimate() {
        DefaultBandwidthMeter.EventListener bandwidthListener = new DefaultBandwidthMeter.EventListener() {
            @Override
            public void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate) {
                if (elapsedMs > 0) {
                    // bytes per second
                    float bytesPerSecond = (bytes * 1000) / elapsedMs;
                    PlaybackTracking.getInstance().sendMessage(PlaybackTracker.SET_EXTRA_BANDWIDTH_ESTIMATE, (long) bytesPerSecond);
                }
            }

            @Override
            public void onBytesTransferred(long bytes) {
                PlaybackTracking.getInstance().sendMessage(PlaybackTracker.SET_EXTRA_NETWORK_READ, bytes);
            }
        };
        return new DefaultBandwidthMeter(mainHandler, bandwidthListener);
    }

    /**
     * Only the bytes read from the cache are tracked; the cache size argument is not sent.
     */
    private CacheDataSource.EventListener initCacheBytesReadCallback() {
        return new CacheDataSource.EventListener() {

            @Override
            public void onCachedBytesRead(long cacheSizeBytes, long cachedBytesRead) {
                PlaybackTracking.getInstance().sendMessage(PlaybackTracker.SET_EXTRA_CACHES_READ, cachedBytesRead);
            }
        };
    }

    /**
     * Preload reads are reported under the same tracking key as cache reads, so the two add to one
     * figure.
     */
    private PreloadReadListener initPreloadBytesReadCallback() {
        return new PreloadReadListener() {
            @Override
            public void onCachedBytesRead(long cachedBytesRead) {
                PlaybackTracking.getInstance().sendMessage(PlaybackTracker.SET_EXTRA_CACHES_READ, cachedBytesRead);
            }
        };
    }

    // Fills the texture with black so no stale frame stays visible
    private void clearSurface(SurfaceTexture texture) {
        if (texture == null) {
            return;
        }
        // A temporary EGL display, context and window surface are built on the texture just to
        // clear it, then torn down in reverse order. release calls this after the player and its
        // Surface are released, since EGL can connect to the texture only while no other producer
        // holds it.
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(display, null);

        int[] attribList = {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, // OpenGL ES 2 bit
                EGL10.EGL_NONE, 0,
                EGL10.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Only the first matching RGBA8888, ES2-capable config is requested and used.
        egl.eglChooseConfig(display, attribList, configs, configs.length, numConfigs);
        EGLConfig eglConfig = configs[0];
        // 12440: EGL_CONTEXT_CLIENT_VERSION
        EGLContext eglContext = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
        EGLSurface eglSurface = egl.eglCreateWindowSurface(display, eglConfig, texture,
                new int[]{EGL10.EGL_NONE});

        egl.eglMakeCurrent(display, eglSurface, eglSurface, eglContext);
        // Opaque black: alpha 1 keeps the view from showing through.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        egl.eglSwapBuffers(display, eglSurface);
        egl.eglDestroySurface(display, eglSurface);
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroyContext(display, eglContext);
        egl.eglTerminate(display);
    }

    /**
     * The level is clamped to 0..100 and mapped to 1 - ln(100 - level) / ln(100): level 0 gives 0,
     * 50 gives about 0.15, 90 gives 0.5 and 99 gives 1. At 100 the logarithm of zero is negative
     * infinity, so the result is infinite and clamped to 1.
     */
    private void updateVolume(int change) {
        mVolume += change;
        if (mVolume < INT_VOLUME_MIN) {
            mVolume = INT_VOLUME_MIN;
        } else if (mVolume > INT_VOLUME_MAX) {
            mVolume = INT_VOLUME_MAX;
        }

        // logarithmic volume curve
        float fVolume = 1 - ((float) Math.log(INT_VOLUME_MAX - mVolume) / (float) Math.log(INT_VOLUME_MAX));
        if (fVolume < FLOAT_VOLUME_MIN) {
            fVolume = FLOAT_VOLUME_MIN;
        } else if (fVolume > FLOAT_VOLUME_MAX) {
            fVolume = FLOAT_VOLUME_MAX;
        }
        setVolume(fVolume);
    }

    /**
     * Internal listener added to the event logger by addLogger; its callbacks arrive only while a
     * logger is set.
     */
    private class ComponentListener extends EventMediaListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Error and ended states release the wake lock; other states leave it as it is.
            if (playbackState == Player.STATE_ERROR || playbackState == Player.STATE_ENDED) {
                stayAwake(false);
            }
        }

        @Override
        public void onPlayerError(Exception e, int code) {
            LogHelper.d("onPlayerError", "Code: " + code);
            updateResumePosition();
            handleBeforeThrow(e);
            stayAwake(false);
        }

        @Override
        public void onAudioEnabled() {
            // Starting audio keeps the device awake even if play() was not called through this
            // class.
            stayAwake(true);
        }

        @Override
        public void onMediaDurationChanged(long newDuration) {
            if (loadControl != null) {
                loadControl.setBufferByPercentDuration(newDuration);
            }
        }

    }

    /**
     * With a saved resume point the player seeks there and prepares without resetting the
     * position; otherwise prepare resets to the default position. An error at 42 s in window 0
     * resumes at 42000 ms, and a non-seekable window stored as C.TIME_UNSET resumes at that
     * window's default position.
     */
    @Override
    public void retry() {
        if (player == null || videoSource == null) {
            return;
        }
        boolean needResetPosition = resumeWindow != C.INDEX_UNSET;
        stop();
        if (needResetPosition) {
            player.seekTo(resumeWindow, resumePosition);
        }
        play();
        player.prepare(videoSource, !needResetPosition, false);
    }

    /**
     * Posted to the main handler because failures arrive on network threads; the rebuild is
     * skipped if the player was released meanwhile.
     */
    private void retryDataSource() {
        LogHelper.d("retryDataSource", "" + error_count);

        if (mainHandler == null) {
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (player == null)
                    return;
                // Captured before stop, which would otherwise lose the playback position.
                long pos = getCurrentPosition();
                stop();
                // The first rebuild runs while the retry flag is still set, so a source built
                // during setDataSource reads through plain HTTP; the flag is then cleared and the
                // second rebuild restores the OkHttp factories for later sources.
                buildDataSourceFactory();
                RETRY_DATASOURCE = false;
                setDataSource(context, Uri.parse(uriString), null);
                prepare();
                buildDataSourceFactory();
                // If the source is still not ready, prepare and this seek are queued and replayed
                // in that order.
                seekTo(pos != -1 ? pos : 0);

            }
        });

    }

    /**
     * Recorded by updateResumePosition on player errors and cleared by setUriString when the URL
     * changes; retry() reads them.
     */
    private int resumeWindow;
    private long resumePosition;

    private void updateResumePosition() {
        if (player == null) return;
        resumeWindow = player.getCurrentWindowIndex();
        // Math.max keeps a negative position from being stored; a non-seekable window stores
        // C.TIME_UNSET so retry falls back to the default position.
        resumePosition = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition())
                : C.TIME_UNSET;
    }

    private void clearResumePosition() {
        resumeWindow = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }

    @Override
    public Uri getUri() {
        // Parses the last URL given to setUriString.
        return Uri.parse(this.uriString);
    }
}
