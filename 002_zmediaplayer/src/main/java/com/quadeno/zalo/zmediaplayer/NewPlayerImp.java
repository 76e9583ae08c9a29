/*
 * Wraps an ExoPlayer SimpleExoPlayer behind the Player interface. setAppConfig must run before
 * initPlayer, which builds the bandwidth meter, the data source factory (disk-cached with an
 * encrypted SimpleCache when storage permission is granted), the track selector, the load control
 * and the player. The setDataSource variants then build an ExoPlayer MediaSource chosen by URL
 * suffix, and prepare hands it to the player. prepare and seekTo calls that arrive before a source
 * is ready wait in actionsQueue and are replayed when an asynchronous source reports ready. Video
 * goes to a TextureView that attach moves between containers, while the SurfaceTexture callbacks
 * keep the last texture alive so the same picture can move with it.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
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
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.quadeno.zalo.zmediaplayer.control.BufferConfig;
import com.quadeno.zalo.zmediaplayer.control.CacheConfig;
import com.quadeno.zalo.zmediaplayer.control.Config;
import com.quadeno.zalo.zmediaplayer.control.MediaLoadControl;
import com.quadeno.zalo.zmediaplayer.model.SettingItem;
import com.quadeno.zalo.zmediaplayer.model.Track;
import com.quadeno.zalo.zmediaplayer.source.YoutubeSource;
import com.quadeno.zalo.zmediaplayer.source.hls.HlsMediaSource;
import com.quadeno.zalo.zmediaplayer.tracking.EventLogger;
import com.quadeno.zalo.zmediaplayer.tracking.PlaybackTracker;
import com.quadeno.zalo.zmediaplayer.tracking.PlaybackTracking;
import com.quadeno.zalo.zmediaplayer.ui.AspectRatioTextureView;
import com.quadeno.zalo.zmediaplayer.ui.ZSurfaceView;
import com.quadeno.zalo.zmediaplayer.upstream.PreloadHttpDataSourceFactory;
import com.quadeno.zalo.zmediaplayer.util.Connectivity;
import com.quadeno.zalo.zmediaplayer.util.LogHelper;
import com.quadeno.zalo.zmediaplayer.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Acts as its own SurfaceTextureListener, so every TextureView passed to attach reports its
 * texture lifecycle back to this instance.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class NewPlayerImp implements Player, TextureView.SurfaceTextureListener{

    String LOG_TAG = NewPlayerImp.class.getSimpleName();

    /**
     * The source handed to player.prepare; each setDataSource or playSource call replaces it, and
     * it is only prepared while isSourcePrepared is true.
     */
    private MediaSource videoSource;

    /**
     * Built once in initPlayer and used for media data by every source that buildMediaSource
     * creates, so setDataSource needs initPlayer to have run first.
     */
    private DataSource.Factory mediaDataSourceFactory;
    /**
     * Passed to every DefaultBandwidthMeter that initBandwidthEstimate creates.
     */
    private BandwidthMeter.EventListener bandwidthListener;
    private SimpleExoPlayer player;
    /**
     * Created in initPlayer on the calling thread; bandwidth meters and media sources post their
     * events through it.
     */
    private Handler mainHandler;

    /**
     * Set only through addEventLogger; sources built before then get whatever value it holds at
     * build time.
     */
    private EventLogger eventLogger;

    /**
     * Holds listeners added while no eventLogger exists; they are moved into the logger on the
     * first addEventMediaListener call after a logger is set.
     */
    private CopyOnWriteArraySet<EventMediaListener> cacheListeners;

    private Config config;

    /**
     * True once videoSource may be prepared; prepare and seekTo queue themselves while it is
     * false.
     */
    private boolean isSourcePrepared;

    /**
     * Kept so that setBufferConfig can change buffering after the player is built.
     */
    private MediaLoadControl loadControl;
    private MappingTrackSelector trackSelector;
    private TrackSelectionHelper trackSelectionHelper;

    /**
     * Deferred PREPARE and SEEK requests in call order, drained by fetchPendingActions once a
     * source becomes ready.
     */
    private LinkedBlockingQueue<Pair<Action, Object>> actionsQueue = new LinkedBlockingQueue<>();

    /**
     * Set by the SettingItem, list and looping setDataSource variants, and read later by
     * selectQualityByConnectivity and playSource.
     */
    private Context context;

    /**
     * Maps each source URL to its final URL after redirects; it is filled on a background thread
     * and read on the caller's, so it is synchronized.
     */
    private Map<String, String> mapRedirectURL = null;

    /**
     * URI of the last built source; the logger callback reports it as the playback source.
     */
    private String uriString;
    private String userIdLogin = "";
    /**
     * The TextureView currently showing video, held weakly so a discarded view hierarchy can be
     * collected.
     */
    private WeakReference<AspectRatioTextureView> mViewWeakReference;
    /**
     * Set when attach had no texture to use; onSurfaceTextureDestroyed then moves the saved
     * texture onto the current view, and attachSurfaceAndInit clears it.
     */
    private boolean mRequestNewAttach;
    /**
     * The SurfaceTexture last given to the player, kept so attach can set it on a new TextureView
     * instead of waiting for a fresh one.
     */
    private WeakReference<SurfaceTexture> mSurfaceTextureWeakReference;
    /**
     * True after a TextureView reported its texture destroyed; attach then may move the saved
     * texture onto the new view.
     */
    private boolean mLastTextureDestroyed;

    /* Set by {@link Player#resetSurface()}; the next destroyed surface is then released
     * without trying to reattach it, and the flag is cleared.
     */
    private AtomicBoolean isSurfaceReset;
    /**
     * Wraps the current SurfaceTexture for the player; it is released when replaced or in
     * release().
     */
    private Surface surface;
    /**
     * The widths that containers had before attach pinned them while the video view was away.
     */
    private final WeakHashMap<ViewGroup, Integer> pinnedWidths = new WeakHashMap<>();

    /**
     * Moves the video view into view. Example: the view lives in list item A and is moved to
     * container B, which lacks textureViewId: A is pinned to its pixel width, say 1080, and its
     * previous width (say MATCH_PARENT) is stored; the view is added to B at index 0. Moving back
     * to A restores MATCH_PARENT. If the view already has a live texture, it goes to the player at
     * once; else a texture kept after destruction is set on it; otherwise the request waits for a
     * surface callback.
     */
    @Override
    public void attach(Context context, View view, @LayoutRes int textureViewLayoutId, @IdRes int textureViewId) {
        // The previously attached view, if it has not been collected.
        AspectRatioTextureView mTextureView = mViewWeakReference != null ? mViewWeakReference.get() : null;
        if (mTextureView != null) { // Remove last TextureView if not null
            LogHelper.d(LOG_TAG, "attach: removeTextureView: " + mTextureView);
            ViewGroup parent = (ViewGroup) mTextureView.getParent();
            if (parent != null) {
                // The parent is pinned to its current pixel width before the view is removed so it
                // does not shrink while empty; it gets its own width back when the view is
                // restored to it.
                if (!pinnedWidths.containsKey(parent)) {
                    pinnedWidths.put(parent, parent.getLayoutParams().width);
                }
                parent.getLayoutParams().width = parent.getWidth();
                parent.removeView(mTextureView);
            }
        }
        AspectRatioTextureView textureView = null;
        ViewGroup parentViewGroup = null;
        // A TextureView passed directly is used as is, a ViewGroup is searched for textureViewId,
        // and any other view is rejected.
        if (view instanceof AspectRatioTextureView) {
            textureView = (AspectRatioTextureView) view;
        } else if (view instanceof ViewGroup) {
            parentViewGroup = (ViewGroup) view;
            textureView = (AspectRatioTextureView) parentViewGroup.findViewById(textureViewId);
        } else {
            throw new IllegalArgumentException("Given view is not compatible");
        }

        if (textureView == null) { // Create TextureView if not available from given view when initialized
            // Only the ViewGroup branch reaches here, since a directly passed TextureView is
            // non-null; the last view object is moved in instead of inflating a new one, so
            // whatever texture it carries comes along.
            if (mTextureView != null) {
                LogHelper.d(LOG_TAG, "attach: Restoring last TextureView");
                // Index 0 makes the video the first child drawn, so the container's other children
                // appear above it.
                parentViewGroup.addView(mTextureView, 0);
                Integer width = pinnedWidths.remove(parentViewGroup);
                if (width != null) {
                    parentViewGroup.getLayoutParams().width = width;
                }
            } else {
                LogHelper.d(LOG_TAG, "attach: Creating a TextureView");
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with attachToRoot false so it gets layout params from the container but
                // is added explicitly at index 0.
                mTextureView = (AspectRatioTextureView) inflater.inflate(textureViewLayoutId, parentViewGroup, false);
                parentViewGroup.addView(mTextureView, 0);
            }
            parentViewGroup.requestLayout();
        } else { // Use available TextureView from given view
            LogHelper.d(LOG_TAG, "attach: Retrieve TextureView from view");
            mTextureView = textureView;
        }
        LogHelper.d(LOG_TAG, "attach: New TextureView: " + mTextureView + " visible: " + mTextureView.isShown());
        // Set on every attach so the texture callbacks of whichever view is current reach this
        // player.
        mTextureView.setSurfaceTextureListener(this);

        SurfaceTexture mSavedSurfaceTexture = mSurfaceTextureWeakReference != null ? mSurfaceTextureWeakReference.get() : null;
        // The availability callback for an already live texture has passed, so the texture is
        // taken now and becomes the saved one.
        if (mTextureView.mSurfaceAvailable) {
            LogHelper.d(LOG_TAG, "attach: Surface available : attachSurface");
            mSavedSurfaceTexture = mTextureView.getSurfaceTexture();
            attachSurfaceAndInit(mSavedSurfaceTexture);
        } else {
            // A texture kept alive by onSurfaceTextureDestroyed returning false can be set on the
            // new view, which then shows it without a new texture being created.
            if (mSavedSurfaceTexture != null &&  mLastTextureDestroyed) {
                LogHelper.d(LOG_TAG, "attach: Surface not available : set surface to TextureView");
                mTextureView.setSurfaceTexture(mSavedSurfaceTexture);
            } else {
                LogHelper.d(LOG_TAG, "attach: mRequestNewAttach");
                mRequestNewAttach = true;
            }
        }
        // Save current view and surface.
        mViewWeakReference = new WeakReference<>(mTextureView);
        // The saved texture may be null here; onSurfaceTextureAvailable replaces it when the view
        // gets one.
        mSurfaceTextureWeakReference = new WeakReference<>(mSavedSurfaceTexture);
    }

    /**
     * Detaches video output and clears the reattach flags so that the next destroyed texture is
     * released instead of kept; isSurfaceReset is created in initPlayer, so that must have run
     * first.
     */
    @Override
    public void resetSurface() {
        if (player != null) {
            player.setVideoSurface(null);
        }

        mLastTextureDestroyed = false;
        mRequestNewAttach = false;
        isSurfaceReset.set(true);
    }

    /**
     * Does nothing until both the player and a texture exist; a texture arriving before initPlayer
     * is only remembered through the weak reference.
     */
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
     * Builds the whole player in a fixed order: the data source factory and the adaptive track
     * selection share one bandwidth meter, the track selector feeds both the helper and the
     * player, and the load control comes from the config's buffer settings. Tracking is
     * initialized last. Throws if setAppConfig has not been called.
     */
    @Override
    public void initPlayer(Context context) {
        // Throw exception if not set yet
        if (config == null) {
            throw new IllegalArgumentException("Config must be set first!!");
        }
        // Created here, so listeners added before initPlayer find neither a logger nor this set
        // and are not kept.
        cacheListeners = new CopyOnWriteArraySet<>();
        // Any uid given to setUserIdLogin before this call is replaced by the config's value.
        userIdLogin = config.getUserIdLogin();
        // A Handler built without a Looper argument binds to the calling thread's Looper, so
        // initPlayer must run on a thread that has one, such as the main thread.
        mainHandler = new Handler();

        isSurfaceReset = new AtomicBoolean(false);

        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // One meter is fed by the data sources and read by the adaptive track selection.
        DefaultBandwidthMeter bandwidthMeter = initBandwidthEstimate();

        // Disk caching is used only when external storage write permission is granted; otherwise a
        // network-only factory is used. Both are metered.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            mediaDataSourceFactory = buildCacheDataSource(context, bandwidthMeter);
        } else {
            mediaDataSourceFactory = buildDataSourceFactory(context, bandwidthMeter);
        }

        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);

        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        trackSelectionHelper = new TrackSelectionHelper(trackSelector, videoTrackSelectionFactory);

        // A null buffer config leaves MediaLoadControl on its own defaults.
        if (config.getBufferConfig() == null) {
            loadControl = new MediaLoadControl();
        } else {
            loadControl = new MediaLoadControl(config.getBufferConfig());
        }
        player = ExoPlayerFactory.newSimpleInstance(context, trackSelector, loadControl);

        // The tracking singleton gets the application context so it does not hold the caller's
        // activity.
        PlaybackTracking.getInstance().initialize(context.getApplicationContext());

        try {
            // The app name is URL-encoded before it is sent; UTF-8 is always supported, so the
            // catch only satisfies the checked exception.
            String appName = URLEncoder.encode(Util.getAppName(context), "utf-8");
            PlaybackTracking.getInstance().sendMessage(PlaybackTracker.SET_EXTRA_PRODUCT, appName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the config read by initPlayer and the cache builders; null is rejected.
     */
    @Override
    public void setAppConfig(Config config) {
        if (config == null) {
            throw new IllegalArgumentException("Config must be set first!!");
        }
        this.config = config;
    }

    /**
     * Takes effect only when called after initPlayer, which otherwise overwrites the value from
     * the config.
     */
    @Override
    public void setUserIdLogin(String uid) {
        this.userIdLogin = uid;
    }

    @Override
    public Config getAppConfig() {
        return this.config;
    }

    @Override
    @Deprecated
    public void setDataSource(Context context, Uri uri) {
        setDataSource(context, uri, null);
    }

    /**
     * YouTube URIs are resolved through YoutubeSource; any other URI is wrapped as a source with
     * zeros for its numeric fields, an empty string and the given cache key, then handled by the
     * MediaSource overload.
     */
    @Override
    public void setDataSource(Context context, Uri uri, String cacheKey) {
        if (YoutubeSource.isYouTubeUri(uri.toString())) {
            YoutubeSource youtubeSource = new YoutubeSource(context, uri);
            setDataSource(context, youtubeSource);
            isSourcePrepared = youtubeSource.ready;
        } else {
            com.quadeno.zalo.zmediaplayer.source.MediaSource mediaSource =
                    new com.quadeno.zalo.zmediaplayer.source.MediaSource(0, 0, uri.toString(), "", cacheKey);
            setDataSource(context, mediaSource);
            isSourcePrepared = true;
        }
    }

    /**
     * HLS sources are built at once; any other format waits for the MediaSource ready callback,
     * which builds the source by suffix, marks it ready and replays queued prepare and seek calls.
     * Until then isSourcePrepared mirrors mediaSource.ready.
     */
    @Override
    public void setDataSource(final Context context, final com.quadeno.zalo.zmediaplayer.source.MediaSource mediaSource) {
        if (mediaSource.format == VideoFormat.HLS) {
            Uri uri = Uri.parse(mediaSource.url);
            uriString = uri.toString();
            videoSource = new HlsMediaSource(uri, mediaDataSourceFactory, mainHandler, eventLogger);
            isSourcePrepared = true;
        } else {
            mediaSource.setListener(new com.quadeno.zalo.zmediaplayer.source.MediaSource.Listener() {
                @Override
                public void onMediaSourceReady() {
                    try {
                        Uri uri = Uri.parse(mediaSource.url);

                        uriString = uri.toString();
                        videoSource = NewPlayerImp.this.buildMediaSource(context, uri, new DefaultExtractorsFactory(), mediaSource.cacheKey);
                        isSourcePrepared = true;

                        // Must follow isSourcePrepared = true: otherwise each replayed prepare or
                        // seek would queue itself again and the drain loop would never empty.
                        fetchPendingActions();
                    } catch (Exception e) {
                        // A failure to build the source is reported to the logger as a player
                        // error carrying no exception.
                        if (eventLogger != null) {
                            eventLogger.onPlayerError(null);
                        }
                        e.printStackTrace();
                    }
                }
            });
            isSourcePrepared = mediaSource.ready;
        }
    }

    /**
     * When the item's selected value is 0 (and its id is not 8), a concrete entry is first picked
     * by connectivity and stored as the Auto entry; the URL of the selected entry is then played.
     */
    @Override
    public void setDataSource(Context context, SettingItem settingItem) {
        // Set before selectQualityByConnectivity, which reads this field.
        this.context = context;
        if (settingItem.getId() !=8 && settingItem.getSelectedValue() == 0)
            selectQualityByConnectivity(settingItem);

        Uri uri = Uri.parse(settingItem.getValueBySelectedId());
        setDataSource(context, uri, null);
    }

    /**
     * Builds no source; it only resolves each source's redirects on a background thread so that a
     * later playSource call can use the final URL. The map is created once and kept across calls.
     * An IOException ends the loop, and sources after it stay unresolved, so playSource uses their
     * own URLs.
     */
    @Override
    public void setDataSource(final Context context, final List<com.quadeno.zalo.zmediaplayer.source.MediaSource> mediaSources) {
        this.context = context;
        if (mapRedirectURL == null) {
            mapRedirectURL = Collections.synchronizedMap(new HashMap<String, String>());
        }
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    for (com.quadeno.zalo.zmediaplayer.source.MediaSource source : mediaSources) {
                        String redirectURL = Util.getFinalURL(source.url);
                        mapRedirectURL.put(source.url, redirectURL);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the source by suffix and wraps it in a LoopingMediaSource; for example loopNumber 3
     * plays it three times, while 0 or -1 repeats it without end. The source counts as ready at
     * once.
     */
    @Override
    public void setDataSource(Context context, com.quadeno.zalo.zmediaplayer.source.MediaSource mediaSource, int loopNumber) {
        this.context = context;
        Uri uri = Uri.parse(mediaSource.url);
        uriString = uri.toString();
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // A non-positive loopNumber loops without end; a positive one plays the source that many
        // times.
        if (loopNumber <= 0) {
            videoSource = new LoopingMediaSource(buildMediaSource(context, uri,extractorsFactory, mediaSource.cacheKey));
        } else {
            videoSource = new LoopingMediaSource(buildMediaSource(context, uri,extractorsFactory, mediaSource.cacheKey), loopNumber);
        }

        isSourcePrepared = true;
    }

    /**
     * Returns without doing anything unless the list setDataSource ran first. Uses the resolved
     * URL if the background lookup has finished for this source, otherwise the source's own URL,
     * then prepares at once.
     */
    @Override
    public void playSource(com.quadeno.zalo.zmediaplayer.source.MediaSource source) {
        if (mapRedirectURL == null) {
            return;
        }
        String redirectURL = mapRedirectURL.get(source.url);
        if (redirectURL == null) {
            redirectURL = source.url;
        }
        Uri uri = Uri.parse(redirectURL);
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        uriString = uri.toString();
        videoSource = buildMediaSource(context, uri, extractorsFactory, source.cacheKey);
        isSourcePrepared = true;
        prepare();
    }

    /**
     * With no player nothing happens and nothing is queued; with a player but no ready source the
     * call is queued and replayed by fetchPendingActions.
     */
    @Override
    public void prepare() {
        if (player != null) {
            if (videoSource != null && isSourcePrepared) {
                player.prepare(videoSource);
                // Called only after a real prepare, so queued prepare calls reset it once, when
                // they run.
                GlobalData.resetValue();
            } else {
                actionsQueue.add(Pair.create(Action.PREPARE, null));
            }
        }
    }

    /**
     * Tears down in order: logger detached from the player, player released, logger callbacks and
     * listeners dropped, the last frame painted black, then the Surface released once the player
     * no longer renders into it. initPlayer must run again before the player is used.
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
        if (eventLogger != null) {
            eventLogger.setMediaPlayerCallback(null);
            eventLogger.removeAllMediaListener();
            eventLogger = null;
        }

        // Clear surface
        if (mViewWeakReference != null) {
            AspectRatioTextureView textureView = mViewWeakReference.get();
            if (textureView != null && textureView.getSurfaceTexture() != null) {
                // Painting the texture black stops the view from showing the last video frame
                // after release.
                clearSurface(textureView.getSurfaceTexture());
            }
        }

        if (cacheListeners != null) {
            cacheListeners.clear();
        }
        // The saved texture and view references stay, so a later attach can still reuse them.
        mLastTextureDestroyed = false;
        mRequestNewAttach = false;
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    /**
     * Seeks at once when a source is ready, otherwise queues the position; with no player the call
     * is dropped.
     */
    @Override
    public void seekTo(long time) {
        if (player != null) {
            if (videoSource != null && isSourcePrepared) {
                player.seekTo(time);
            } else {
                // Stored boxed as a Long; fetchPendingActions casts it back.
                actionsQueue.add(Pair.create(Action.SEEK, time));
            }
        }
    }

    @Override
    public void togglePlay() {
        if (player != null) {
            player.setPlayWhenReady(!player.getPlayWhenReady());
        }
    }

    @Override
    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void play() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * A volume within one millionth of zero counts as muted, so values like 0.0000001 also report
     * true.
     */
    @Override
    public boolean isMute() {
        return player != null && Math.abs(player.getVolume() - 0f) < 0.000001;
    }

    @Override
    public void mute() {
        if (player != null) {
            player.setVolume(0f);
        }
    }

    @Override
    public void unMute(){
        if (player != null) {
            player.setVolume(1f);
        }
    }

    @Override
    public void setVolume(float volume){
        if (player != null) {
            player.setVolume(volume);
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * playWhenReady alone is also true while buffering, so the ready state is checked too.
     */
    @Override
    public boolean isPlaying() {
        // 3 is the player's ready state
        return player != null && player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY;
    }

    /**
     * An empty timeline means nothing is loaded yet; a seekable current window counts as normal
     * playback and a non-seekable one as live.
     */
    @Override
    public PlaybackType getPlaybackType() {
        if (player != null && !player.getCurrentTimeline().isEmpty()) {
            return player.isCurrentWindowSeekable() ? PlaybackType.NORMAL : PlaybackType.LIVE;
        }
        return PlaybackType.UNKNOWN;
    }

    /**
     * Has no effect before initPlayer, since loadControl is built there.
     */
    @Override
    public void setBufferConfig(BufferConfig bufferConfig) {
        if (loadControl != null) {
            loadControl.setBufferConfig(bufferConfig);
        }
    }

    /**
     * This getter and those below return 0 or false while there is no player, before initPlayer or
     * after release.
     */
    @Override
    public long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return player != null? player.getCurrentPosition() : 0;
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
    public int getPlaybackState() {
        return player != null ? player.getPlaybackState() : 0;
    }

    /**
     * Removing before adding keeps a listener from being registered twice. When a logger exists,
     * listeners parked in cacheListeners are moved into it and the set is emptied; otherwise the
     * listener is parked.
     */
    @Override
    public void addEventMediaListener(EventMediaListener listener) {
        if (eventLogger != null) {
            eventLogger.removeEventMediaListener(listener);
            eventLogger.addEventMediaListener(listener);
            for (EventMediaListener eventListener : cacheListeners) {
                eventLogger.removeEventMediaListener(eventListener);
                eventLogger.addEventMediaListener(eventListener);
            }
            cacheListeners.clear();
        }
        else if (cacheListeners != null) {
            // The set keeps insertion order, so removing and re-adding moves the listener to the
            // end.
            cacheListeners.remove(listener);
            cacheListeners.add(listener);
        }
    }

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
     * Only the first logger is kept until removeLogger clears it. The player is used directly, so
     * initPlayer must have run. The callback reports "live" for non-seekable content, "vod" when a
     * video renderer has tracks, and "aod" otherwise.
     */
    @Override
    public void addEventLogger(EventLogger logger) {
        if (eventLogger != null) {
            return;
        }
        eventLogger = logger;
        eventLogger.setMediaPlayerCallback(new MediaCallback() {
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
                if (NewPlayerImp.this.getPlaybackType() == PlaybackType.LIVE) return "live";
                if (NewPlayerImp.this.getTrackByType(C.TRACK_TYPE_VIDEO) != null) return "vod";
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
        // The logger reads track information from the same selector the player uses.
        eventLogger.setTrackSelector(trackSelector);
        player.addListener(eventLogger);
        player.setAudioDebugListener(eventLogger);
        player.setVideoDebugListener(eventLogger);
    }

    /**
     * Detaches whichever logger is current, regardless of the argument; listeners registered on it
     * stay with it and are not moved back to cacheListeners.
     */
    @Override
    public void removeLogger(EventLogger logger) {
        if (player == null || eventLogger == null) {
            return;
        }
        eventLogger.setMediaPlayerCallback(null);

        player.removeListener(eventLogger);
        player.setAudioDebugListener(null);
        player.setVideoDebugListener(null);
        eventLogger = null;
    }

    @Override
    public void setSurfaceView(ZSurfaceView surfaceView) {

    }

    @Override
    public void setPlayWhenReady(boolean isReady) {
        if (player != null) {
            player.setPlayWhenReady(isReady);
        }
    }

    /**
     * Scans renderers in index order and returns the first one of the requested type that has any
     * track group. Its child count is the larger of the first group's track count and the group
     * count: a video renderer with one group of 4 bitrates gives 4, an audio renderer with 3
     * groups of one track gives 3. Returns null before tracks are mapped.
     */
    @Override
    public Track getTrackByType(int trackType) {
        MappingTrackSelector.MappedTrackInfo  trackInfos = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfos == null) return null;
        for (int j = 0; j < trackInfos.length; j++) {
            TrackGroupArray rendererTrackGroup = trackInfos.getTrackGroups(j);
            if (rendererTrackGroup.length > 0) {
                if (player.getRendererType(j) == trackType) {
                    Track track = new Track();
                    track.setType(trackType).setTrackIndex(j).setTotalChildTrack(Math.max(rendererTrackGroup.get(0).length, rendererTrackGroup.length));
                    return track;
                }
            }
        }
        return null;
    }

    /**
     * Errors, such as no tracks being mapped yet, are printed instead of thrown.
     */
    @Override
    public void showTrackSelectionDialog(Activity activity, CharSequence title, int rendererIndex) {
        try {
            trackSelectionHelper.showSelectionDialog(activity, title, trackSelector.getCurrentMappedTrackInfo(), rendererIndex);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the SimpleExoPlayer, or null before initPlayer and after release.
     */
    @Override
    public Object getInternalPlayer() {
        return player;
    }

    /**
     * Each new texture becomes the saved one and goes to the player straight away.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurfaceTextureWeakReference = new WeakReference<>(surface);
        attachSurfaceAndInit(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * The return value tells the TextureView whether to release the texture. After resetSurface it
     * is released; while an attach is pending the saved texture is moved to the current view;
     * otherwise it is kept whenever a saved texture still exists, so attach can reuse it.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        mLastTextureDestroyed = true;
        AspectRatioTextureView textureView = mViewWeakReference != null ? mViewWeakReference.get() : null;
        SurfaceTexture mSavedSurfaceTexture = mSurfaceTextureWeakReference != null ? mSurfaceTextureWeakReference.get() : null;
        if (isSurfaceReset.compareAndSet(true, false)) { // Surface was reset, let it be released.
            return true;
        }
        if (mSavedSurfaceTexture != null && mRequestNewAttach) { // Reattach the saved surface to the current view
            if (textureView != null) {
                textureView.setSurfaceTexture(mSavedSurfaceTexture);
                mRequestNewAttach = false;
            }
        }
        // Keep the surface alive while a saved surface texture exists.
        return mSavedSurfaceTexture == null;

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Drains queued actions in call order; it runs only after a source is ready, so prepare and
     * seekTo now act directly instead of re-queuing. poll can still return null if another thread
     * emptied the queue after the isEmpty check.
     */
    private void fetchPendingActions() {
        while (!actionsQueue.isEmpty()) {
            Pair<Action, Object> action = actionsQueue.poll();
            if (action == null) continue;
            switch (action.first) {
                case PREPARE:
                    prepare();
                    break;
                case SEEK:
                    seekTo((Long) action.second);
                    break;
            }
        }
    }

    /**
     * Example: with entries keyed 2, 3 and 6, a fast connection looks up 4 and gets ceiling 6, a
     * slow one looks up 1 and gets 2; with keys 1 to 3 a fast connection finds no ceiling and
     * falls back to floor 3. Nothing changes when offline.
     */
    private void selectQualityByConnectivity(SettingItem item) {
        if (Connectivity.isConnected(context)) {
            TreeMap<Integer, com.quadeno.zalo.zmediaplayer.model.Pair> map = item.getValues();
            int type = Connectivity.isConnectedFast(context) ? 4 : 1;

            Integer ceilingKey = map.ceilingKey(type);
            if (ceilingKey == null) {
                ceilingKey = map.floorKey(type);
            }
            item.setSelectedValue(ceilingKey);
            com.quadeno.zalo.zmediaplayer.model.Pair pair =
                    new com.quadeno.zalo.zmediaplayer.model.Pair("Auto", item.getValueBySelectedId());
            // An Auto entry under key 0 points at the chosen URL and is then selected, so
            // getValueBySelectedId returns that URL.
            map.put(0, pair);
            item.setSelectedValue(0);
        }
    }

    // Content types: 0 = DASH, 1 = SmoothStreaming, 2 = HLS, 3 = other
    private int inferContentType(String fileName) {
        // Suffix checks are case-sensitive and need no dot: "a.mpd" gives 0 but "a.MPD" gives 3,
        // and a null segment also gives 3.
        if (fileName == null) return 3;
        if (fileName.endsWith("mpd")) {
            return 0;
        } else if (fileName.endsWith("ism") || fileName.endsWith("isml")) {
            return 1;
        } else if (fileName.endsWith("m3u8")) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * For DASH and SmoothStreaming the manifest is fetched through a new unmetered, uncached
     * factory while chunks use mediaDataSourceFactory. HLS and progressive files use
     * mediaDataSourceFactory for everything, and only progressive sources get the cache key. The
     * default branch cannot be reached, since inferContentType returns only 0 to 3.
     */
    private MediaSource buildMediaSource(Context context, Uri uri, ExtractorsFactory extractorsFactory, String cacheKey) {
        int type = inferContentType(uri.getLastPathSegment());
        switch (type) {
            case 1:
                return new SsMediaSource(uri, buildDataSourceFactory(context, false),
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory), mainHandler, eventLogger);
            case 0:
                return new DashMediaSource(uri, buildDataSourceFactory(context, false),
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory), mainHandler, eventLogger);
            case 2:
                return new HlsMediaSource(uri, mediaDataSourceFactory, mainHandler, eventLogger);
            case 3:
                return new ExtractorMediaSource(uri, mediaDataSourceFactory, extractorsFactory, mainHandler, eventLogger, cacheKey);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * With allowMeter false no meter is passed, so these requests do not count toward the
     * bandwidth estimate; with true each call gets a new meter.
     */
    private DataSource.Factory buildDataSourceFactory(Context context, boolean allowMeter) {
        return buildDataSourceFactory(context, allowMeter?initBandwidthEstimate():null);
    }

    /** Builds a data source factory; bandwidthMeter may be null to skip bandwidth measuring. */
    private DataSource.Factory buildDataSourceFactory(Context context, DefaultBandwidthMeter bandwidthMeter) {
        // DefaultDataSourceFactory serves file, asset and content URIs itself and sends network
        // URIs to the OkHttp factory.
        return new DefaultDataSourceFactory(context, bandwidthMeter,
                buildHttpDataSourceFactory(context,bandwidthMeter));
    }

    /** Returns a {@link HttpDataSource.Factory} for media streams */
    private HttpDataSource.Factory buildPreloadDataSourceFactory(Context context, DefaultBandwidthMeter bandwidthMeter) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(buildInterceptor()).build();
        PreloadManager preloadMgr = PreloadManager.sharedInstance();
        return new PreloadHttpDataSourceFactory(okHttpClient, com.google.android.exoplayer2.util.Util.getUserAgent(context, "ZMediaPlayer"), bandwidthMeter, preloadMgr);
    }

    private static final boolean USE_PRELOAD_DS = false;

    /** Returns a {@link HttpDataSource.Factory} for media streams */
    private HttpDataSource.Factory buildHttpDataSourceFactory(Context context, DefaultBandwidthMeter bandwidthMeter) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(buildInterceptor()).build();
        return new OkHttpDataSourceFactory(okHttpClient, com.google.android.exoplayer2.util.Util.getUserAgent(context, "ZMediaPlayer"), bandwidthMeter);
    }

    /**
     * A config that disables caching gets a plain HTTP factory without the interceptor. Otherwise
     * an LRU-evicted SimpleCache of the configured size lives in the configured folder, encrypted
     * with an AES-128 key generated on first use and stored in Base64 in the "zmsdk" preferences,
     * so files cached in earlier runs stay readable.
     */
    private DataSource.Factory buildCacheDataSource(Context appContext, DefaultBandwidthMeter bandwidthMeter) {
        CacheConfig cC = config.getCacheConfig();
        if (cC != null && !cC.isCache()) {
            return new DefaultHttpDataSourceFactory(
                    com.google.android.exoplayer2.util.Util.getUserAgent(appContext, "ZMediaPlayer"),
                    bandwidthMeter);
        }

        CacheConfig cacheConfig = cC == null ? buildCacheConfig() : cC;
        File fileCache = buildCacheFile(appContext);
        LeastRecentlyUsedCacheEvictor evicLeastRecent = new LeastRecentlyUsedCacheEvictor(cacheConfig.getSize());
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("zmsdk", Context.MODE_PRIVATE);
        String keyCache = sharedPreferences.getString("keyCache", null);
        byte[] encryptionKey = null;
        // commit writes synchronously, so the key is stored before any cache file uses it; if AES
        // is unavailable the key stays null.
        if (keyCache == null) {
            try {
                KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
                keyGenerator.init(128);
                SecretKey secretKey = keyGenerator.generateKey();
                encryptionKey = secretKey.getEncoded();
                keyCache = Base64.encodeToString(encryptionKey, Base64.NO_WRAP);
                sharedPreferences.edit().putString("keyCache", keyCache).commit();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        } else {
            encryptionKey = Base64.decode(keyCache, Base64.NO_WRAP);
        }
        // A folder takes one SimpleCache per process, so the first one built for it is kept.
        SimpleCache simpleCache;
        // The static map is shared by every instance, so lookup and insert happen under one lock;
        // for a folder that already has a cache, this call's evictor and key are not used.
        synchronized (caches) {
            simpleCache = caches.get(fileCache.getAbsolutePath());
            if (simpleCache == null) {
                simpleCache = new SimpleCache(fileCache, evicLeastRecent, encryptionKey);
                caches.put(fileCache.getAbsolutePath(), simpleCache);
            }
        }

        // FLAG_BLOCK_ON_CACHE makes a read wait while another reader holds the same cached span
        // instead of going around the cache; the last argument caps a single cache file at the
        // configured size.
        return new CacheDataSourceFactory(
                simpleCache,
                buildHttpDataSourceFactory(appContext, bandwidthMeter),
                CacheDataSource.FLAG_BLOCK_ON_CACHE,
                cacheConfig.getSize());
    }

    /**
     * Caches keyed by absolute folder path, shared across instances for the life of the process.
     */
    private static final HashMap<String, SimpleCache> caches = new HashMap<>();

    private CacheConfig buildCacheConfig(){
        return new CacheConfig.Builder().build();
    }

    /**
     * Without a configured path the cache goes to a "fileCached" folder inside the app's cache
     * directory.
     */
    private File buildCacheFile(Context context){
        CacheConfig cacheConfig = config.getCacheConfig();
        if (cacheConfig == null || TextUtils.isEmpty(cacheConfig.getCachePath())) {
            return new File(context.getCacheDir(), "fileCached");
        }
        return new File(cacheConfig.getCachePath());
    }

    private Cache buildCache(File file, int sizeInMb){
        return new Cache(file, sizeInMb);
    }

    /**
     * Each request is first tried with FORCE_CACHE; when OkHttp's cache cannot answer, it replies
     * with an unsuccessful 504 and the request is retried from the network. The retry drops the
     * Range header for a single open-ended range starting between 1 and 1048575 bytes, so the
     * whole file is requested. Responses are then marked stale at once.
     */
    private Interceptor buildInterceptor(){
        return new okhttp3.Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Taken before the first attempt, so the latency sent covers both attempts.
                long start = System.currentTimeMillis();
                Request request = chain.request();
                request = request.newBuilder()
                        .cacheControl(CacheControl.FORCE_CACHE)
                        .build();
                Response response = chain.proceed(request);
                String originalLink = response.request().url().toString();
                if (!response.isSuccessful()) {
                    Request.Builder builder = request.newBuilder();
                    String range = request.header("Range");
                    // Example: "bytes=5000-" drops Range; "bytes=0-" keeps it because the start is
                    // not above 0; "bytes=2000000-" keeps it as the start is not under the limit;
                    // "bytes=100-200" keeps it because it does not end with "-"; a start that does
                    // not parse stays -1 and keeps it.
                    if (!TextUtils.isEmpty(range) && range.startsWith("bytes=")) {
                        range = range.replace("bytes=", "");
                        String[] split = range.split(",");
                        if (split.length == 1) {
                            String singleRange = split[0].trim();
                            if (!singleRange.startsWith("-") && singleRange.endsWith("-")) {
                                String start0Str = singleRange.substring(0, singleRange.indexOf("-"));
                                int start0 = -1;
                                try {
                                    start0 = Integer.valueOf(start0Str);
                                } catch (Throwable tr) {
                                }
                                if (start0 > 0 && start0 < 1024 * 1024) { // 1Mb
                                    builder.removeHeader("Range");
                                }
                            }
                        }
                    }

                    request = builder
                            .cacheControl(CacheControl.FORCE_NETWORK)
                            .build();
                    response = chain.proceed(request);
                }
                long costTime = System.currentTimeMillis() - start;
                String redirectLink = response.request().url().toString();
                // The two indexes come from different URLs, so when they do not form a valid range
                // substring throws and the catch skips the tracking messages.
                int serverStart = originalLink.indexOf("r.cdn.example");
                int serverEnd = redirectLink.indexOf(".cdn.example");
                if (serverStart >= 0 && serverEnd >= 0) {
                    try {
                        String server = redirectLink.substring(serverStart, serverEnd);
                        PlaybackTracking.getInstance().sendMessage(PlaybackTracker.SET_EXTRA_PLAYBACKSOURCE, originalLink);
                        PlaybackTracking.getInstance().sendMessage(PlaybackTracker.SET_EXTRA_PLAYBACKREDIRECTOR, redirectLink);
                        PlaybackTracking.getInstance().sendMessage(PlaybackTracker.SET_EXTRA_ZDNSERVER, server);
                        PlaybackTracking.getInstance().sendMessage(PlaybackTracker.SET_TIMER_GET_SOURCE_LATENCY, costTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Mark responses as immediately stale.
                CacheControl cacheControl = new CacheControl.Builder()
                        .maxStale(0, TimeUnit.SECONDS)
                        .maxAge(0, TimeUnit.SECONDS)
                        .build();
                return response.newBuilder()
                        .header("Cache-Control", cacheControl.toString())
                        .removeHeader("Pragma")
                        .build();
            }
        };
    }

    /**
     * Each call creates a new meter that posts to mainHandler and reports to bandwidthListener.
     */
    private DefaultBandwidthMeter initBandwidthEstimate() {
        return new DefaultBandwidthMeter(mainHandler, bandwidthListener);
    }

    /**
     * Clears the given surface to black using a temporary EGL context.
     *
     * @param surfaceTexture the surface to clear
     */
    private void clearSurface(SurfaceTexture surfaceTexture) {
        if (surfaceTexture == null) return;

        // Uses its own display connection and context, so it does not depend on the player's
        // rendering thread.
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(eglDisplay, null);

        // The first EGL_NONE ends the attribute list, so the pair after it is not read.
        int[] attribList = {EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE, 0, /*placeholder for recordable [@-3]*/
                EGL10.EGL_NONE};

        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Asks for a single RGBA8888 config that supports OpenGL ES 2 and uses the first match.
        egl.eglChooseConfig(eglDisplay, attribList, configs, configs.length, numConfigs);

        EGLConfig config = configs[0];

        EGLContext context = egl.eglCreateContext(eglDisplay, config, EGL10.EGL_NO_CONTEXT, new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});

        // A window surface can be made straight from the SurfaceTexture, so the clear reaches the
        // same texture the view shows.
        EGLSurface eglSurface = egl.eglCreateWindowSurface(eglDisplay, config, surfaceTexture, new int[]{EGL10.EGL_NONE});

        egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, context);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Swapping pushes the black frame to the texture's consumer, the TextureView, before the
        // surface and context are destroyed and the display terminated.
        egl.eglSwapBuffers(eglDisplay, eglSurface);
        egl.eglDestroySurface(eglDisplay, eglSurface);
        egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroyContext(eglDisplay, context);
        egl.eglTerminate(eglDisplay);
    }
}
