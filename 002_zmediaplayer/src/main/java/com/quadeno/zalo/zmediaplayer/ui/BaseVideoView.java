/*
 * Abstract FrameLayout base for a video view that connects a Player to a playback control overlay,
 * an aspect-ratio frame and touch handling, and that shows ads through one of two paths chosen by
 * the static USE_IMA_LIBS flag. Subclasses supply the surface, rootView, contentFrame and
 * shutterView. The inner ComponentListener reacts to player events by resizing the frame, hiding
 * the shutter and switching keep-screen-on. In IMA mode, requestAds builds an AdsRequest, the
 * loader's callback installs an AdsManager, and onAdEvent stops content before an ad and calls
 * resumeVideo after it. In the other mode an AdViewInterface plays VAST ads, and a one-second
 * timer polls the position to trigger mid-roll and post-roll breaks.
 */
package com.quadeno.zalo.zmediaplayer.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.video.VideoListener;
import com.quadeno.zalo.zmediaplayer.EventMediaListener;
import com.quadeno.zalo.zmediaplayer.Player;
import com.quadeno.zalo.zmediaplayer.R;
import com.quadeno.zalo.zmediaplayer.ads.AdViewInterface;
import com.quadeno.zalo.zmediaplayer.ads.player.VASTPlayer;
import com.quadeno.zalo.zmediaplayer.tracking.EventLogger;
import com.quadeno.zalo.zmediaplayer.util.LogHelper;
import com.quadeno.zalo.zmediaplayer.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseVideoView extends FrameLayout implements AdEvent.AdEventListener, AdErrorEvent.AdErrorListener {

    /**
     * Static, so one value is shared by every instance. The constructor reads it to decide whether
     * to create IMA objects, and isShowAds, setAdsView, createAdsPlayer, setAdsIMA and the
     * activity pause/resume hooks branch on it at call time.
     */
    public static  boolean USE_IMA_LIBS = true;

    /**
     * A view that has no surface
     */
    public static final int SURFACE_TYPE_NONE = 0;
    /**
     * A view that uses {@link SurfaceView}.
     */
    public static final int SURFACE_TYPE_SURFACE_VIEW = 1;
    /**
     * A view that uses {@link TextureView}.
     */
    public static final int SURFACE_TYPE_TEXTURE_VIEW = 2;

    public static final String AD_TAG = "adsView";

    // get the preview image view
    public interface GetImageCompleteListener{
         /**
          * Callback type passed to setVideoThumbFromUrl.
          */
         void onGetImageComplete(Bitmap bitmap);
    }


    /**
     * One instance made in the constructor, so the same object is added to the player on attach
     * and removed on detach.
     */
    final ComponentListener componentListener;
    /**
     * Set by subclasses and resized by setVideoRatio and handleVideoSizeChange; it may be null, so
     * every use checks it first.
     */
    AspectRatioFrameLayout contentFrame;
    View shutterView;


    Player player;
    PlaybackControlView playbackControlView;
    EventLogger eventLogger;
    /**
     * True from IMA's CONTENT_PAUSE_REQUESTED until CONTENT_RESUME_REQUESTED or an ad error. It
     * decides isShowAds in IMA mode, the progress reported to IMA and what the activity
     * pause/resume hooks act on.
     */
    private boolean mIsAdDisplayed;
    /**
     * Inflated once by initIMA; added to rootView when ads are requested and removed again by
     * resumeVideo.
     */
    private ViewGroup mAdUiContainer;
    private ImaSdkFactory mSdkFactory;

    /**
     * Creates the IMA factory and a single AdsLoader for this view, registers this view for loader
     * errors, and inflates the ad container without attaching it. Each successful load arrives in
     * the callback below, which makes the new AdsManager report errors and events to this view;
     * onAdEvent then starts it on LOADED.
     */
    private void initIMA() {
        Log.i("debuglog", "init IMA step 0");
        mSdkFactory = ImaSdkFactory.getInstance();
        mAdsLoader = mSdkFactory.createAdsLoader(getContext());
        mAdsLoader.addAdErrorListener(this);
        mAdsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
            @Override
            public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
                Log.i("debuglog", "init -----mAdsLoader-------onAdsManagerLoaded");
                // The manager of an earlier load is released before the new one takes its place.
                if (mAdsManager != null) {
                    mAdsManager.destroy();
                }
                mAdsManager = adsManagerLoadedEvent.getAdsManager();
                mAdsManager.addAdErrorListener( BaseVideoView.this );
                mAdsManager.addAdEventListener( BaseVideoView.this );
                // init begins loading the ads; playback starts only when onAdEvent receives LOADED
                // and calls start.
                mAdsManager.init();
            }
        });
        LayoutInflater mInflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null parent leaves the container detached until setAdsIMA or the fetched-tag path adds
        // it to rootView.
        mAdUiContainer = (ViewGroup) mInflater.inflate(R.layout.ads_container_ima_layout, null);
        Log.i("debuglog", "init IMA step 11111");
    }

    /**
     * Reports a detach state to the logger with the current play-when-ready (true when no player
     * is set), then unregisters both listeners so a detached view gets no player callbacks. The ad
     * polling timer is cancelled as well. onAttachedToWindow adds the listeners back.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (eventLogger != null) {
            boolean shouldAutoPlay = player == null || player.getPlayWhenReady();
            eventLogger.onPlayerStateChanged(shouldAutoPlay, Player.STATE_VIEW_DETACH);
            try {
                if (player != null) {
                    player.removeEventMediaListener(componentListener);
                    player.removeLogger(eventLogger);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        stopDurationVideoTimer();
        super.onDetachedFromWindow();
    }

    /**
     * Counterpart of onDetachedFromWindow: when a player is already set it registers the logger,
     * creating one if none exists, and the component listener.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            if (player != null) {
                if (eventLogger == null) {
                    eventLogger = new EventLogger();
                }
                LogHelper.d(getClass().getSimpleName(), "onAttachedToWindow ", player);
                player.addEventLogger(eventLogger);
                player.addEventMediaListener(componentListener);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Returns the current video ratio
     */
    public float getVideoRatio() {
        // Returns -1 until a ratio is set here or the first video size is reported.
        return VIDEO_RATIO;
    }

    /**
     * Sets video ratio
     */
    public void setVideoRatio(float ratio) {
        // The ratio is stored even without a frame, so handleVideoSizeChange compares later sizes
        // against it.
        if (contentFrame != null) {
            contentFrame.setAspectRatio(ratio);
        }
        VIDEO_RATIO = ratio;
    }

    /**
     * Last applied width-to-height ratio; -1 means none has been applied yet.
     */
    float VIDEO_RATIO = -1f;
    /**
     * Set by subclasses. The control view, the ad view and the IMA container are added to it, and
     * keep-screen-on is set on it.
     */
    ViewGroup rootView;

    public BaseVideoView(Context context) {
        this(context, null);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here. The handler is bound to the calling thread's looper; timer
     * ticks and fetched ad tags are posted to it so they run on that thread.
     */
    public BaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        componentListener = new ComponentListener();
        // Child views get focus first; this view takes focus only when none of them wants it.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        mHandler = new Handler();
        // The logger exists from construction, so setPlaybackControlView can register it before
        // the view is attached.
        eventLogger = new EventLogger();

        // The detector only receives events after supportGesture(true), as onTouchEvent feeds it
        // only then.
        mDetector = new GestureDetectorCompat(getContext(), new SimpleGestureDetector(new OnVideoGestureCallback() {
            @Override
            public void onSingleTap() {
                // Applies the same rules as the plain path in onTouchEvent: no toggle without a
                // control view, during initial buffering or while an ad shows; otherwise the
                // controls are shown or hidden.
                if (playbackControlView == null) return;
                if (BaseVideoView.this.player != null) {
                    int state = player.getPlaybackState();
                    // 2: buffering
                    if (player.getCurrentPosition() == 0 && (state == Player.STATE_BUFFERING)) {
                        return;
                    }
                }
                if (isShowAds()) return;
                if (playbackControlView.isVisible()) {
                    playbackControlView.hide();
                } else {
                    playbackControlView.show();
                }
            }
            @Override
            public void onSwipe(Direction direction) {
                if (isShowAds()) return;
                // A downward swipe in full screen asks the control view to return to portrait. The
                // cast only works for SimplePlaybackControlView; with another type the exception
                // is caught and printed.
                if (direction == Direction.down && playbackControlView != null && playbackControlView.isFullScreen()) {
                    try {
                        ((SimplePlaybackControlView)playbackControlView).requestFullScreen(Player.PORTRAIT);
                    }catch (Exception ex){ex.printStackTrace();}
                }
            }
        }));

        // Reads the static mode; setUseIMALibs(true) creates the IMA objects of a view built
        // without them.
        if (USE_IMA_LIBS) {
            initIMA();
        }
    }

    private GestureDetectorCompat mDetector;
    private boolean isGestureSupport = false;

    /**
     * Static helper that passes a resize mode straight to the given frame.
     */
    protected static void setResizeModeRaw(AspectRatioFrameLayout aspectRatioFrame, int mode) {
        aspectRatioFrame.setResizeMode(mode);
    }

    public abstract void setSurfaceType(int surfaceType);

    public abstract void setSubtitleSize(int type, float size);

    public abstract void setSubtitleStyle(CaptionStyleCompat captionStyle);


    public abstract Bitmap getCurrentFrame();
    public abstract  Bitmap getCurrentFrame(int maxWidth, int maxHeight, Bitmap.Config config);
    public abstract void setPlayer(Player player);

    public abstract void hideSurfaceViewVideo();

    public abstract void showSurfaceViewVideo();

    public abstract void setVideoThumb(Bitmap videoThumb);
    public abstract void setVideoThumbFromUrl(String url, GetImageCompleteListener listener);

    /**
     * Sets the resize mode
     *
     * @see AspectRatioFrameLayout
     */
    public abstract void setResizeMode(int resizeMode);

    public Player getPlayer(){
        return this.player;
    }

    public PlaybackControlView getPlaybackControlView() {
        return playbackControlView;
    }

    /**
     * Binds the control view to the current player and to the logger's full-screen and seek
     * listeners, gives it match-parent layout, removes it from any previous parent and adds it to
     * rootView. Passing null only clears the reference. rootView must already be set; otherwise
     * the add fails and the exception is only printed.
     */
    public void setPlaybackControlView(PlaybackControlView playbackControlView) {
        this.playbackControlView = playbackControlView;
        if(playbackControlView == null) return;
        playbackControlView.setPlayer(player);
        playbackControlView.addFullScreenListener(eventLogger);
        playbackControlView.addSeekChangeListener(eventLogger);
        // FILL_PARENT is the older name for MATCH_PARENT.
        ViewGroup.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        playbackControlView.setLayoutParams(params);
        try {

            // A view can have only one parent, and addView throws if it already has one, so the
            // view is detached first.
            if (playbackControlView.getParent() != null) {
                ((ViewGroup) playbackControlView.getParent()).removeView(playbackControlView);
            }
             rootView.addView(playbackControlView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Switches touch handling between the gesture detector and the plain ACTION_DOWN toggle in
     * onTouchEvent.
     */
    public void supportGesture(boolean support){
       isGestureSupport  = support;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a control view the event is not consumed, so touches go to views below.
        if (playbackControlView == null) return false;

        if(isGestureSupport && mDetector != null){
            mDetector.onTouchEvent(ev);
        }
        // Returning false on ACTION_DOWN during initial buffering (position 0, state 2) means no
        // further events of that gesture reach this view. With gestures on, the detector's tap
        // toggles the controls instead.
        if (!isGestureSupport && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (player != null) {
                int state = player.getPlaybackState();
                // 2: buffering
                if (player.getCurrentPosition() == 0 && (state == Player.STATE_BUFFERING)) {
                    LogHelper.d("onTouchEvent", "return false");
                    return false;
                }
            }
            // While an ad shows, the touch is consumed but the controls are left as they are.
            if (isShowAds()) return true;
            if (playbackControlView.isVisible()) {
                playbackControlView.hide();
            } else {
                playbackControlView.show();
            }
        }
        // Every other event is consumed, so the rest of the gesture keeps arriving here.
        return  true;
    }


    public void showPlayBackControl() {
        if (playbackControlView != null) {
            playbackControlView.showPlayBackControl();
        }
    }

    /**
     * Receives player and video callbacks while the view is attached. Several callbacks are empty
     * and exist only to satisfy the interfaces.
     */
    private class ComponentListener extends EventMediaListener implements VideoListener, com.google.android.exoplayer2.Player.EventListener {

        /**
         * The ratio is width times pixel aspect over height, or 1 when height is 0. Example:
         * 1440x1080 with pixel ratio 4/3 gives 1920/1080 ≈ 1.78. If that lies within 1% of
         * VIDEO_RATIO nothing changes, which avoids a relayout for tiny differences. While
         * VIDEO_RATIO is still -1, a first positive ratio gives a percent below -1, so it is
         * always applied.
         */
        private void handleVideoSizeChange(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            // Set the content aspect ratio

            float videoAspectRatio = (height == 0) ? 1 : (width * pixelWidthHeightRatio) / height;

            LogHelper.d("onVideoSizeChanged", width + "x" + height + " ratio: " + String.format("%.2f", videoAspectRatio)
                    + " pixelWidthHeightRatio: " + pixelWidthHeightRatio);
            try {
                float percent = (videoAspectRatio / VIDEO_RATIO) - 1;
                if (Math.abs(percent) <= 0.01f) {
                    return;
                }
            } catch (Exception ex) {

            }
            if (BaseVideoView.this.contentFrame != null) {
                BaseVideoView.this.contentFrame.setAspectRatio(videoAspectRatio);
            }
            BaseVideoView.this.VIDEO_RATIO = videoAspectRatio;
        }

        /**
         * Makes the frame draw and measure again in its new bounds after a full-screen switch.
         */
        @Override
        public void onFullScreenChange(boolean isFullScreen) {
            if (BaseVideoView.this.contentFrame != null) {
                BaseVideoView.this.contentFrame.invalidate();
                BaseVideoView.this.contentFrame.requestLayout();
            }
        }

        /**
         * Both overloads go to one handler; this form passes a rotation of 0.
         */
        @Override
        public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
            handleVideoSizeChange(width, height, 0, pixelWidthHeightRatio);
        }

        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            handleVideoSizeChange(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }

        /**
         * Hides the shutter once a frame is on screen.
         */
        @Override
        public void onRenderedFirstFrame() {
            if (shutterView != null)
                shutterView.setVisibility(View.INVISIBLE);
        }

        /**
         * Also hides the shutter when tracks change, so it can go away before the first frame is
         * rendered.
         */
        public void onTracksChanged(TrackGroupArray tracks, TrackSelectionArray selections) {
            if (shutterView != null)
                shutterView.setVisibility(View.INVISIBLE);

        }

        public void onLoadingChanged(boolean isLoading) {}

        /**
         * Keeps the screen on only while play is wanted and the player is buffering or ready. Each
         * change is posted to rootView, so it runs on the UI thread after pending view work. At
         * the end of content in IMA mode, the loader is told the content is complete.
         */
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Keep-screen-on is only managed once a subclass has set rootView.
            if (rootView == null) return;
            // 2: buffering, 3: ready
            if (playWhenReady && (playbackState == Player.STATE_BUFFERING || playbackState == Player.STATE_READY)) {
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        rootView.setKeepScreenOn(true);
                    }
                });

            } else {
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        rootView.setKeepScreenOn(false);
                    }
                });
            }
            // 4: ended
            if (USE_IMA_LIBS && Player.STATE_ENDED == playbackState) {
                Log.i("debuglog", "END VIDEO---- notify for mAdLoader to preprare post roll (if have)");
                if(mAdsLoader != null){
                    // Tells IMA the content has finished, so a post-roll scheduled in the loaded
                    // ads can play.
                    mAdsLoader.contentComplete();
                }
            }
        }

        public void onRepeatModeChanged(int repeatMode) {

        }

        public void onPlayerError(ExoPlaybackException error) {}


        @Override
        public void onPositionDiscontinuity() {

        }

        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        public void onTimelineChanged(Timeline timeline, Object manifest) {

        }
    }

    /**
     * This and getPlayerPosition require a player; the resume methods call them only inside their
     * null checks.
     */
    public boolean getShouldAutoPlay(){
        return player.getPlayWhenReady();
    }

    public long getPlayerPosition(){
        return player.getCurrentPosition();
    }

    void createAdsView() {
        if (!Util.checkAdsAvailable()) return;
    }

    //********ads view
    private AdViewInterface zAdsView;

    /**
     * Non-IMA mode only: keeps the ad view and adds its view to rootView, which must already be
     * set. In IMA mode the call does nothing.
     */
    public void setAdsView(AdViewInterface adsView) {
        if(!USE_IMA_LIBS){
            zAdsView = adsView;
            rootView.addView(zAdsView.getView());
        }
    }

    /**
     * The player is stopped, not paused; the resume methods prepare it again and seek back.
     */
    private void stopPlayer() {
        if (player != null) {
            player.stop();
        }
    }

    /**
     * Returns null while ads are unavailable, even if an ad view was set.
     */
    public AdViewInterface getzAdsView() {
        if (!Util.checkAdsAvailable()) return null;
        return zAdsView;
    }

    /**
     * Check if current ads video can skip
     * @return true if ads can skip, false is default
     */
    public boolean canSkipAds() {
        if (!Util.checkAdsAvailable()) return false;
        if (zAdsView == null) return false;
        return zAdsView.canSkipAds();
    }

    /**
     * This and the next two setters forward to the ad view when ads are available, and expect
     * setAdsView to have been called first.
     */
    public void setTimeSkipVideoAds(int time){
        if (!Util.checkAdsAvailable()) return;
        zAdsView.setTimeSkipVideoAds(time);
    }

    public void setMuteAdSound(boolean isMute){
        if (!Util.checkAdsAvailable()) return ;
        zAdsView.setMute(isMute);
    }

    public void setEnablePlayPauseButton(boolean isEnable){
        if (!Util.checkAdsAvailable()) return ;
        zAdsView.setShowPlayPauseButton(isEnable);
    }

    private Handler mHandler;
    private Timer mDurationVideoTimer;
    private TimerTask timerTask;

    /**
     * Cancels and nulls both the timer and its task, so a later startDurationVideoTimer starts
     * fresh. Does nothing when no timer runs.
     */
    private void stopDurationVideoTimer() {
        if (mDurationVideoTimer != null) {
            mDurationVideoTimer.cancel();
            mDurationVideoTimer.purge();
            mDurationVideoTimer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Hands playback over to the ad: polling stops, the content surface is hidden and the player
     * stopped, then the ad view plays the VAST video. Content comes back through resumeVideo on
     * vastError or vastDismiss.
     */
    private void showVideoAds() {
        if (!Util.checkAdsAvailable()) return;
        stopDurationVideoTimer();
        hideSurfaceViewVideo();
        stopPlayer();
        zAdsView.preparePlayVastVideo();
    }

    /**
     * Started from vastReady for linear ads. A pre-roll plays at once; for mid-roll and post-roll
     * a timer ticks every second, and each tick is posted to mHandler so the player and views are
     * touched on that thread.
     */
    private void startDurationVideoTimer() {
        if (!Util.checkAdsAvailable()) return;
        stopDurationVideoTimer();
        // A pre-roll is shown at once and needs no position check, so no timer is started for it.
        if (BaseVideoView.this.getzAdsView().getVideoAdsMode() == AdViewInterface.VideoAdsMode.PRE_ROLL) {
            showVideoAds();
            return;
        }
        mDurationVideoTimer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (player == null) return;
                        // Ads becoming unavailable while content plays ends the polling.
                        if (!Util.checkAdsAvailable()) {
                            BaseVideoView.this.stopDurationVideoTimer();
                            return;
                        }
                        // Non-linear ads never trigger a content break from this timer.
                        if (zAdsView.isVastNonLinear()) return;

                        // Whole seconds played: 45999 ms gives 45. The mid-roll offset is compared
                        // as seconds, so an offset of 30 fires on the first tick at or after 30000
                        // ms.
                        int playTime = (int) (player.getCurrentPosition() / 1000);
                        if (BaseVideoView.this.getzAdsView().getVideoAdsMode() == AdViewInterface.VideoAdsMode.MID_ROLL) {
                            if (playTime >= zAdsView.getOffsetMidRoll()) {
                                // showVideoAds cancels the timer, which ends further ticks.
                                showVideoAds();
                            }
                        } else if (BaseVideoView.this.getzAdsView().getVideoAdsMode() == AdViewInterface.VideoAdsMode.POST_ROLL) {
                            // Post-roll fires only once the position reaches the reported
                            // duration, never while the duration is unknown.
                            if (player.getDuration() > 0 && player.getCurrentPosition() >= player.getDuration()) {
                                showVideoAds();
                            }
                        }
                    }
                });
            }
        };
        // A delay of 0 makes the first check run at once, then one every 1000 ms.
        mDurationVideoTimer.scheduleAtFixedRate(timerTask, 0, 1000);

    }
    /**
     * In IMA mode the flag set by ad events decides. Otherwise the ad view reports, and a missing
     * view or unavailable ads count as no ad shown.
     */
    public boolean isShowAds() {
        if(USE_IMA_LIBS) return mIsAdDisplayed;
        return (zAdsView!= null && Util.checkAdsAvailable() && zAdsView.isShowAds());
    }

    /**
     * Sets the player's own URI again, carries play-when-ready over, reads the position before
     * prepare and applies it with seekTo afterwards.
     */
    private void resumePlayerAfterAds() {
        // start play video again after offset
        if (player != null) {
            showSurfaceViewVideo();
            player.setDataSource(getContext(), player.getUri(), null);
            player.setPlayWhenReady(getShouldAutoPlay());
            long position = getPlayerPosition();
            player.prepare();
            player.seekTo(position);
        }
    }

    /**
     * Non-IMA mode only. Wraps the caller's listener so that each callback is forwarded first.
     * Readiness of a linear ad then starts the position timer, while errors and dismissals resume
     * content. A non-linear ad starts no timer, and completion alone does not resume content.
     */
    public void createAdsPlayer(String urlOrXmlData, final VASTPlayer.VASTPlayerListener playerListener) {
        if(USE_IMA_LIBS) return;
        if (!Util.checkAdsAvailable()) return;
        zAdsView.createPlayer(urlOrXmlData, new VASTPlayer.VASTPlayerListener() {
            @Override
            public void vastReady() {
                if (playerListener != null) {
                    playerListener.vastReady();
                }
                if (!zAdsView.isVastNonLinear()) {
                    startDurationVideoTimer();
                }
            }

            @Override
            public void vastError(int error) {
                if (playerListener != null) {
                    playerListener.vastError(error);
                }
                // Content resumes when the ad fails, so playback is not left stopped.
                resumeVideo();
            }

            @Override
            public void vastClick(String clickThrough) {
                if (playerListener != null) {
                    playerListener.vastClick(clickThrough);
                }
            }

            @Override
            public void vastComplete() {
                if (playerListener != null) {
                    playerListener.vastComplete();
                }

            }

            @Override
            public void vastDismiss() {
                if (playerListener != null) {
                    playerListener.vastDismiss();
                }
                resumeVideo();
            }
        });
    }

    /**
     * Takes down the IMA container if present, then resumes content where it stopped with
     * play-when-ready set. This runs after VAST errors or dismissals, IMA resume requests, IMA
     * errors and activity resume.
     */
    private void resumeVideo() {

        if (mAdUiContainer != null) {
            BaseVideoView.this.rootView.removeView(mAdUiContainer);
        }

        if (player != null) {
            showSurfaceViewVideo();
            // Unlike resumePlayerAfterAds, play is always requested here and the data source is
            // not set again.
            player.setPlayWhenReady(true);
            // The position read just before prepare is applied with seekTo right after it.
            long position = getPlayerPosition();
            player.prepare();
            player.seekTo(position);
        }
    }

    /**
     * Same wiring as the single-source overload, for a list of URLs or XML documents, with debug
     * logging added.
     */
    public void createAdsPlayer(ArrayList<String> urlOrXmlData, final VASTPlayer.VASTPlayerListener playerListener) {
        if(USE_IMA_LIBS) return;
        if (!Util.checkAdsAvailable()) return;
        zAdsView.createPlayer(urlOrXmlData, new VASTPlayer.VASTPlayerListener() {
            @Override
            public void vastReady() {
                Log.i("debuglog", "vastReady*****");
                if (playerListener != null) {
                    playerListener.vastReady();
                }
                if (!zAdsView.isVastNonLinear()) {
                    startDurationVideoTimer();
                }
            }

            @Override
            public void vastError(int error) {
                Log.i("debuglog", "vastError---");
                if (playerListener != null) {
                    playerListener.vastError(error);
                }
                resumeVideo();
            }

            @Override
            public void vastClick(String clickThrough) {
                Log.i("debuglog", "vastClick");
                if (playerListener != null) {
                    playerListener.vastClick(clickThrough);
                }
            }

            @Override
            public void vastComplete() {
                Log.i("debuglog", "vastComplete*------");
                if (playerListener != null) {
                    playerListener.vastComplete();
                }

            }

            @Override
            public void vastDismiss() {
                if (playerListener != null) {
                    playerListener.vastDismiss();
                }
                resumeVideo();
            }
        });
    }


    /**
     * set time out loading for player
     */
    public void setTimeOutLoading(long time) {
        // Forwarded only when ads are available and an ad view is set; otherwise the value is
        // ignored.
        if (!Util.checkAdsAvailable()) return ;
        if (zAdsView != null)
            zAdsView.setTimeOutBuffer(time);
    }

    /**
     * get time out loading for player
     */
    public long getTimeOutBuffer() {
        // Returns Long.MAX_VALUE when ads are unavailable or no ad view is set.
        if (!Util.checkAdsAvailable()) return Long.MAX_VALUE;
        if (zAdsView != null)
            return zAdsView.getTimeOutBuffer();
        return Long.MAX_VALUE;
    }

    ///////////////////////////////***************************IMA***********************************///////////////////////////////
    private AdsLoader mAdsLoader;
    private AdsManager mAdsManager;

    /**
     * IMA mode only: puts the ad container into rootView if it is not attached yet, then requests
     * ads for a tag URL or inline VAST XML. Without rootView the container stays detached, but the
     * request is still sent.
     */
    public void setAdsIMA(String vastUrlOrXML){
        if(USE_IMA_LIBS){
            // A container still shown by an earlier request stays where it is.
            if(mAdUiContainer != null && rootView != null && mAdUiContainer.getParent() == null){
                rootView.addView(mAdUiContainer);
            }
            requestAds(vastUrlOrXML);
        }
    }

    /**
     * Decides by a plain substring match anywhere in the URL, query included.
     */
    private boolean isAdtimaUrl(String url){
        Log.i("debuglog", "URL ads: "+url);
        if(url.contains("adtimaserver")){
            return  true;
        }else{
            return  false;
        }
    }

    /**
     * The current tag-fetch thread; a new call interrupts it if it is still alive.
     */
    Thread thread = null;

    /**
     * IMA mode only. URLs without the marker go straight to setAdsIMA. Others are fetched on a
     * background thread and parsed as JSON, and the tag at ads.schedule[0].server.tag is requested
     * on mHandler's thread once the container is added. Fetch and parse failures are printed and
     * end the attempt without any request.
     */
    public void setAdsAdtimaUrl(final String adtimaURL){
        if(USE_IMA_LIBS){

            if(!isAdtimaUrl(adtimaURL)){
                setAdsIMA(adtimaURL);
                return;
            }
            if(thread != null){
                if(thread.isAlive()){
                    // interrupt does not stop a blocking stream read; the old thread only checks
                    // the flag just before posting its request.
                    thread.interrupt();
                    thread = null;
                }
            }
            thread = new Thread(new Runnable(){
                @Override
                public void run() {
                    Log.i("debuglog", "URL string AAAAAAAAAA: "+adtimaURL);
                    BufferedReader in = null;
                    try {
                        URL url = new URL(adtimaURL);
                        in = new BufferedReader( new InputStreamReader(url.openStream()));
                        String inputLine;
                        StringBuffer sb = new StringBuffer();
                        while ((inputLine = in.readLine()) != null)
                            sb.append(inputLine).append(System.getProperty("line.separator"));
                        Log.i("debuglog", "URL string data: "+sb.toString());
                        // Bodies of 10 characters or fewer are not parsed.
                        if(sb != null && sb.length() > 10){
                            try{
                                JSONObject response = new JSONObject(sb.toString());
                                if(response.has("ads")){
                                    JSONObject ads = response.getJSONObject("ads");
                                    if(ads.has("schedule")){
                                        JSONArray arrSchedule = ads.getJSONArray("schedule");
                                        if(arrSchedule != null && arrSchedule.length() > 0){
                                            JSONObject schedule = arrSchedule.getJSONObject(0);
                                            if(schedule != null && schedule.has("server")){
                                                JSONObject server = schedule.getJSONObject("server");
                                                // A missing tag makes getString throw a
                                                // JSONException, which is caught below, so no
                                                // request is made.
                                                final String vastTag = server.getString("tag");
                                                Log.i("debuglog", "vast from Adtima: "+vastTag);
                                                // A fetch replaced by a later URL requests nothing.
                                                if(Thread.currentThread().isInterrupted()){
                                                    return;
                                                }
                                                if(mHandler == null){
                                                    mHandler = new Handler();
                                                }
                                                // The post moves the container change and the IMA
                                                // request onto mHandler's thread.
                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        if(mAdUiContainer != null && rootView != null && mAdUiContainer.getParent() == null){
                                                            rootView.addView(mAdUiContainer);
                                                        }
                                                        requestAds(vastTag);
                                                    }
                                                });

                                            }
                                        }

                                    }
                                }
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }finally {
                        try {
                            if(in != null) in.close();
                        } catch (IOException e) { }
                    }

                }

            });
            thread.start();

        }
    }

    /**
     * Treats the text as inline VAST when, after trimming and lowercasing, it contains both an XML
     * declaration and a closing vast tag: "<?xml ...?><VAST>...</VAST>" qualifies, a bare URL does
     * not. null gives false.
     */
    private boolean isDataXml(String data){
        boolean isXML = false;
        if(data != null){
            data = data.trim();
            data = data.toLowerCase();
            if(data.contains("?xml") && data.contains("</vast>")){
                isXML = true;
            }
        }
        return isXML;
    }
    /**
     * Builds one IMA request per call: a display container bound to mAdUiContainer, a progress
     * provider that polls the content player, and either an inline response or a tag URL. The
     * loader answers through the callback set in initIMA or through onAdError. initIMA must have
     * run first.
     */
    private void requestAds(final String adTagUrl) {

        Log.i("debuglog", "adTagUrl: " + adTagUrl);
        final AdDisplayContainer adDisplayContainer = mSdkFactory.createAdDisplayContainer();
        adDisplayContainer.setAdContainer(mAdUiContainer);
        final ContentProgressProvider contentProgressProvider = new ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {

                Log.i("debuglog", "BaseVideoView.java --requestAds- VideoProgressUpdate getContentProgress");
                // Reports the content position and duration in milliseconds; while an ad plays,
                // with no player or with no known duration, IMA gets the not-ready value instead.
                if (mIsAdDisplayed || BaseVideoView.this.player == null || BaseVideoView.this.player.getDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
                return new VideoProgressUpdate(BaseVideoView.this.player.getCurrentPosition(),
                        BaseVideoView.this.player.getDuration());
            }
        };

        Log.i("debuglog", "requestAds: 000");

        final AdsRequest request = mSdkFactory.createAdsRequest();
        if(isDataXml(adTagUrl)){
            // setAdsResponse takes the VAST document itself, while setAdTagUrl takes a URL that
            // the SDK fetches.
            request.setAdsResponse(adTagUrl);
        }else{
            // Set the ad tag URL data.
            request.setAdTagUrl(adTagUrl);
        }
        // Specify the container for ad rendering.
        request.setAdDisplayContainer(adDisplayContainer);

        request.setContentProgressProvider(contentProgressProvider);

        Log.i("debuglog", "requestAds: 222222");

        // The response arrives later through the loaded listener or onAdError.
        mAdsLoader.requestAds(request);
    }

    /**
     * Drives the IMA ad lifecycle: start after a load, stop content before an ad, resume it
     * afterwards, and drop the manager once all ads are done. Other event types are only logged.
     */
    @Override
    public void onAdEvent(AdEvent adEvent) {
        Log.i("debuglog", "BaseVideoView.java --- Event: " + adEvent.getType());
        switch (adEvent.getType()) {
            case LOADED:
                // mAdsManager was set in the loaded callback before this event could fire.
                mAdsManager.start();
                break;
            case CONTENT_PAUSE_REQUESTED:
                // AdEventType.CONTENT_PAUSE_REQUESTED is fired immediately before a video
                // ad is played. if content has been loaded, pause it.
                mIsAdDisplayed = true;
                // Content is stopped rather than paused; resumeVideo prepares it again and seeks
                // back.
                hideSurfaceViewVideo();
                stopPlayer();
                break;
            case CONTENT_RESUME_REQUESTED:
                // AdEventType.CONTENT_RESUME_REQUESTED is fired when the ad is completed
                // and you should start playing your content.
                mIsAdDisplayed = false;
                resumeVideo();
                break;
            // The manager is destroyed and cleared; the next load installs a new one through
            // initIMA's callback.
            case ALL_ADS_COMPLETED:
                if (mAdsManager != null) {
                    mAdsManager.destroy();
                    mAdsManager = null;
                }
            default:
                break;
        }
    }

    /**
     * Called for loader and manager errors alike; the SDK's message is shown in a long toast.
     */
    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        Log.i("debuglog", "BaseVideoView.java Ad Error: " + adErrorEvent.getError().getMessage());
        Toast.makeText(this.getContext()
                , "[****FROM GOOGLE SDK***] VAST data error: "+adErrorEvent.getError().getMessage()
                , Toast.LENGTH_LONG).show();
        // Content resumes on any ad error so playback is not left stopped behind the ad container,
        // and no ad counts as shown any more.
        mIsAdDisplayed = false;
        resumeVideo();
    }

    /**
     * Set use IMA lib or open source
     */
    public void setUseIMALibs(boolean isUseIMA){
        // Changes the mode for all instances. This view gets its IMA objects if it was built
        // without them; no view's objects are torn down.
        USE_IMA_LIBS = isUseIMA;
        // mSdkFactory is set only by initIMA, so it shows whether this view already has its IMA
        // objects.
        if (isUseIMA && mSdkFactory == null) {
            initIMA();
        }
    }

    /**
     *
     * @return true if use IMA lib else use the built-in ads lib
     */
    public boolean isUseIMALibs(){
        return USE_IMA_LIBS;
    }


    /**
     * IMA mode only: pauses the ad when one is shown and a manager exists, otherwise stops the
     * content player.
     */
    public void onActivityPauseForAds(){
        if(USE_IMA_LIBS){
            if(mAdsManager != null && mIsAdDisplayed){
                mAdsManager.pause();
            }else{
                stopPlayer();
            }
        }
    }

    /**
     * Counterpart of the pause method: it resumes the ad or the content.
     */
    public void onActivityResumeForAds(){
        // IMA mode only. A shown ad resumes; otherwise content is prepared again and plays from
        // its position, even if it was paused before, because resumeVideo sets play-when-ready.
        if(USE_IMA_LIBS){
            if(mAdsManager != null && mIsAdDisplayed){
                mAdsManager.resume();
            }else{
                resumeVideo();
            }
        }
    }
}
