/*
 * An abstract frame layout that hosts video playback, a playback control overlay and an optional
 * ad view, and leaves surfaces, thumbnails, subtitles and player binding to subclasses. One
 * ComponentListener receives player callbacks: it resizes the aspect-ratio frame, hides the
 * shutter, and keeps the screen on while playback is wanted. Attaching to a window registers the
 * event logger and that listener with the player. Detaching reports a detach state, unregisters
 * them and stops the ad timer. Ad calls are gated by Util.checkAdsAvailable(); once a linear ad is
 * ready, a one-second timer decides when to stop the content player for a mid-roll or post-roll
 * ad, and a dismissed or failed ad resumes the content.
 */
package com.quadeno.zalo.zmediaplayer.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.quadeno.zalo.zmediaplayer.EventMediaListener;
import com.quadeno.zalo.zmediaplayer.Player;
import com.quadeno.zalo.zmediaplayer.ads.AdViewInterface;
import com.quadeno.zalo.zmediaplayer.ads.player.VASTPlayer;
import com.quadeno.zalo.zmediaplayer.tracking.EventLogger;
import com.quadeno.zalo.zmediaplayer.util.LogHelper;
import com.quadeno.zalo.zmediaplayer.util.Util;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseVideoView extends FrameLayout {
    public static final int SURFACE_TYPE_NONE = 0;
    public static final int SURFACE_TYPE_SURFACE_VIEW = 1;
    public static final int SURFACE_TYPE_TEXTURE_VIEW = 2;
    public static final String AD_TAG = "adsView";
    AspectRatioFrameLayout contentFrame;
    PlaybackControlView playbackControlView;
    View shutterView;
    /**
     * Starts at -1 so the first reported size always passes the 1% similarity test in
     * onVideoSizeChanged: for example, 1.778 / -1 - 1 = -2.778, which is far outside the 0.01
     * band.
     */
    float VIDEO_RATIO = -1.f;

    ViewGroup rootView;
    Player player;
    private AdViewInterface zAdsView;
    private GestureDetectorCompat mDetector;

    private Timer mDurationVideoTimer;
    private TimerTask timerTask;
    private Handler mHandler;

    EventLogger eventLogger;

    /**
     * Passes the mode straight to the frame, with no null check on the frame.
     */
    protected static void setResizeModeRaw(AspectRatioFrameLayout aspectRatioFrame, int resizeMode) {
        aspectRatioFrame.setResizeMode(resizeMode);
    }

    /**
     * Reports STATE_VIEW_DETACH together with the current playWhenReady, then unregisters the
     * listener and logger so the player stops calling into this view. The ad timer is stopped even
     * when no logger exists.
     */
    @Override
    protected void onDetachedFromWindow() {
        Log.i("debuglog", "ondetach from window base video view");
        if (eventLogger != null) {
            // A missing player is reported as auto-play true.
            boolean shouldAutoPlay = player == null || player.getPlayWhenReady();
            eventLogger.onPlayerStateChanged(shouldAutoPlay, Player.STATE_VIEW_DETACH);
            try {
                if (player != null){
                    player.removeEventMediaListener(componentListener);
                    player.removeLogger(eventLogger);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        stopDurationVideoTimer();
        super.onDetachedFromWindow();
    }

    /**
     * Re-registers the logger and component listener with the current player, creating a new
     * logger if none exists. Nothing is registered while player is null. Exceptions are printed
     * and swallowed.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            if (player != null) {
                if (eventLogger == null) {
                    eventLogger = new EventLogger();
                }
                LogHelper.d(this.getClass().getSimpleName(), "onAttachedToWindow ", player);
                player.addEventLogger(eventLogger);
                player.addEventMediaListener(componentListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface GetImageCompleteListener{
        void onGetImageComplete(Bitmap bitmap);
    }

    public abstract void setVideoThumb(Bitmap image);
    public abstract void setVideoThumbFromUrl(String url, GetImageCompleteListener listener);
    public abstract void setResizeMode(int resizeMode);
    public abstract void setSurfaceType(int surfaceType);

    public float getVideoRatio(){
        return this.VIDEO_RATIO;
    }

    /**
     * The ratio is stored even when contentFrame is still null. It also becomes the baseline for
     * the 1% check in onVideoSizeChanged.
     */
    public void setVideoRatio(float aspectRatio){
        if (contentFrame != null){
            contentFrame.setAspectRatio(aspectRatio);
        }
        VIDEO_RATIO = aspectRatio;
    }
    public abstract void setSubtitleSize(int unit, float size);
    public abstract void setSubtitleStyle(CaptionStyleCompat style);
    /**
     * Both getters dereference player directly, so a player must already be set.
     */
    public boolean getShouldAutoPlay(){
      return player.getPlayWhenReady();
    }

    public long getPlayerPosition(){
        return player.getCurrentPosition();
    }

    public abstract void setPlayer(Player player);
    public abstract Bitmap getCurrentFrame();

    /**
     * Binds the control to the current player and uses the logger as its fullscreen and seek
     * listener. It then stretches the control to fill this view and moves it into rootView.
     * Passing null only clears the reference. If rootView is still null, the resulting exception
     * is caught and the control is not added.
     */
    public void setPlaybackControlView(final PlaybackControlView playbackControl) {
        playbackControlView = playbackControl;

        if (playbackControlView == null) {
            return;
        }
        playbackControlView.setPlayer(player);
        playbackControlView.addFullScreenListener(eventLogger);
        playbackControlView.addSeekChangeListener(eventLogger);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        playbackControl.setLayoutParams(layoutParams);

        try {
            // Detaching from any earlier parent is required, because addView throws for a child
            // that already has a parent.
            if (playbackControl.getParent() != null)
                ((ViewGroup) playbackControl.getParent()).removeView(playbackControl);
            rootView.addView(playbackControl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses which tap path toggles the controls: the gesture detector when true, the raw
     * ACTION_DOWN branch in onTouchEvent when false.
     */
    private boolean isGestureSupport = false;

    public void supportGesture(boolean isEnable) {
        isGestureSupport = isEnable;
    }

    /**
     * Without a control view it returns false, so touches fall through to views below. Otherwise
     * it returns true so the rest of each gesture keeps arriving here. The exception is an
     * ACTION_DOWN during startup buffering with gestures off: returning false there drops the
     * whole gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (playbackControlView == null) return false;
        if (isGestureSupport && mDetector != null) {
            mDetector.onTouchEvent(event);
        }
        // With gestures on, the detector's tap toggles the controls instead.
        if (!isGestureSupport && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (player != null) {
                int state = player.getPlaybackState();
                // Position 0 while buffering means the first load is still in progress, so the
                // controls are not toggled yet.
                if (player.getCurrentPosition() == 0 && state == ExoPlayer.STATE_BUFFERING) {
                    LogHelper.d("onTouchEvent", "return false");
                    return false;
                }
            }
            LogHelper.i("onTouchEvent", "playbackControlView.isVisible(): " + playbackControlView.isVisible());
            if (playbackControlView.isVisible()) {
                playbackControlView.hide();
            } else {
                playbackControlView.show();
            }
        }

        return true;
    }


    public BaseVideoView(Context context) {
        this(context, null);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here. The listener and logger are created eagerly so attach, detach and
     * setPlaybackControlView can use them at once. mHandler uses the looper of the thread that
     * builds the view, and the ad timer posts its checks to it.
     */
    public BaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        componentListener = new ComponentListener();

        // Lets child views, such as the playback controls, take focus before this layout does.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

        mHandler = new Handler();

        eventLogger = new EventLogger();

        // A single tap follows the same toggle-and-skip rule as onTouchEvent. A downward swipe in
        // fullscreen asks for portrait through a SimplePlaybackControlView cast; any other control
        // type causes an exception that is caught and printed.
        mDetector = new GestureDetectorCompat(getContext(),
                new SimpleGestureDetector(new OnVideoGestureCallback() {
                    @Override
                    public void onSingleTap() {
                        if (playbackControlView == null) return;
                    if (player != null) {
                        int state = player.getPlaybackState();
                        if (player.getCurrentPosition() == 0 && state == ExoPlayer.STATE_BUFFERING) {
                            return;
                        }
                    }
                    if (playbackControlView.isVisible()) {
                        playbackControlView.hide();
                    } else {
                        playbackControlView.show();
                    }
                }

                @Override
                public void onSwipe(Direction direction) {
                    if (direction == Direction.down) {
                        if (playbackControlView != null && playbackControlView.isFullScreen()) {
                            try {
                                ((SimplePlaybackControlView) playbackControlView).requestFullScreen(Player.PORTRAIT);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }));
    }

    /**
     * Final and created in the constructor, because onAttachedToWindow and onDetachedFromWindow
     * register and remove this same instance.
     */
    final ComponentListener componentListener;
    private class ComponentListener extends EventMediaListener implements SimpleExoPlayer.VideoListener, ExoPlayer.EventListener {
        @Override
        public void onFullScreenChange(boolean isFullScreen) {
            if (contentFrame != null) {
                contentFrame.invalidate();
                contentFrame.requestLayout();
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
            // Display ratio is width times pixel aspect over height. For example, 720x576 at
            // 1.4222 gives 1024/576 ≈ 1.778, the same as 1920x1080 at 1.0. A height of 0 falls
            // back to 1.
            float videoAspectRatio = (height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
            try {
                // Sizes within 1% of the stored ratio are ignored: 1.78 / 1.778 - 1 ≈ 0.0011, so
                // the method returns. A stored ratio of 0 gives an infinite or NaN quotient, which
                // fails the test, so the new ratio is applied.
                float similarPercent= (videoAspectRatio/ VIDEO_RATIO) - 1;
                if (Math.abs(similarPercent)<= 0.01f){
                    return;
                }
            } catch (Exception e) { }
            if (contentFrame != null) {
                contentFrame.setAspectRatio(videoAspectRatio);
            }
            VIDEO_RATIO = videoAspectRatio;
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            float videoAspectRatio = (height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
            if (contentFrame != null) {
                contentFrame.setAspectRatio(videoAspectRatio);
            }
            VIDEO_RATIO = videoAspectRatio;
        }



        @Override
        public void onRenderedFirstFrame() {
            // INVISIBLE hides the shutter but keeps its layout space. Track changes hide it the
            // same way.
            if (shutterView != null) {
                shutterView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onTracksChanged(TrackGroupArray tracks, TrackSelectionArray selections) {
            if (shutterView != null) {
                shutterView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // The screen stays on only while playWhenReady is set and the state is buffering or
            // ready; paused, idle and ended states clear it. The change is posted through rootView
            // so it runs on the UI thread.
            if(rootView == null) return;
            if (playWhenReady && (playbackState == ExoPlayer.STATE_BUFFERING || playbackState == ExoPlayer.STATE_READY)){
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

        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
        }

        @Override
        public void onPositionDiscontinuity() {
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
        }

    }

    /**
     * Only logs and checks ad availability; it builds no view.
     */
    void createAdsView() {
        Log.i("debuglog", "create adsview----BaseVideoView");
        if (!Util.checkAdsAvailable()) {
            return;
        }
    }

    /**
     * Both rootView and adsView must be non-null. The ad view is added after the existing
     * children, so it draws above them.
     */
    public void setAdsView(AdViewInterface adsView) {
        Log.i("debuglog", "setVideoAdsView----BaseVideoView");
        zAdsView = adsView;
        rootView.addView(zAdsView.getView());
    }

    private void stopPlayer() {
        if (player != null) {
            player.stop();
        }
    }

    /**
     * Returns null whenever ads are unavailable, even if a view was set.
     */
    public AdViewInterface getzAdsView() {
        if (!Util.checkAdsAvailable()) {
            return null;
        }
        return zAdsView;
    }

    public boolean canSkipAds() {
        if (!Util.checkAdsAvailable()) {
            return false;
        }
        if (zAdsView == null) return false;
        return zAdsView.canSkipAds();
    }

    /**
     * This setter and the next two forward only when ads are available. In that case zAdsView must
     * already be set.
     */
    public void setTimeSkipVideoAds(int timeSecond) {
        if (!Util.checkAdsAvailable()) {
            return;
        }
        zAdsView.setTimeSkipVideoAds(timeSecond);
    }

    public void setMuteAdSound(boolean isMute) {
        if (!Util.checkAdsAvailable()) {
            return;
        }
        zAdsView.setMute(isMute);
    }

    public void setEnablePlayPauseButton(boolean isEnable) {
        if (!Util.checkAdsAvailable()) {
            return;
        }

        zAdsView.setShowPlayPauseButton(isEnable);
    }

    /**
     * Can be called repeatedly, because each reference is null-checked and cleared. purge drops
     * cancelled tasks from the timer's queue.
     */
    private void stopDurationVideoTimer() {
        Log.i("debuglog", "*********************stopDurationVideoTimer*******000000****");
        if (mDurationVideoTimer != null) {
            mDurationVideoTimer.cancel();
            mDurationVideoTimer.purge();
            mDurationVideoTimer = null;
        }
        if (timerTask != null) {
            Log.i("debuglog", "****11111*****************stopDurationVideoTimer **** release TimerTask *******");
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * The timer is stopped first, so a mid-roll or post-roll trigger fires at most once per timer
     * start. The content surface is then hidden and the player stopped before the ad prepares.
     */
    private void showVideoAds() {
        if (!Util.checkAdsAvailable()) {
            return;
        }
        stopDurationVideoTimer();
        hideSurfaceViewVideo();
        stopPlayer();
        zAdsView.preparePlayVastVideo();
    }

    /**
     * Runs from vastReady for linear ads and needs zAdsView set. A pre-roll is shown immediately.
     * The new timer still runs afterwards, but its checks act only on the mid-roll and post-roll
     * modes.
     */
    private void startDurationVideoTimer() {
        if (!Util.checkAdsAvailable()){
            LogHelper.i(AD_TAG,"no ads package --- return---------");
            return;
        }
        stopDurationVideoTimer();
        if (getzAdsView().getVideoAdsMode() == AdViewInterface.VideoAdsMode.PRE_ROLL) {
            Log.i("debuglog", "run preroll");
            showVideoAds();
        }

        mDurationVideoTimer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so the checks are posted to mHandler
                // before they touch the player or views.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (player == null) return;
                        if (!Util.checkAdsAvailable()) {
                            stopDurationVideoTimer();
                            return;
                        }
                        // Non-linear ads skip the timed checks.
                        if (zAdsView.isVastNonLinear()){
                            return;
                        }
                        // Integer division truncates the seconds. For example, 29999 ms gives 29,
                        // so a mid-roll offset of 30 triggers only at 30000 ms or later.
                        int playTime = (int) (player.getCurrentPosition() / 1000);
                        if (getzAdsView().getVideoAdsMode() == AdViewInterface.VideoAdsMode.MID_ROLL) {
                            if (playTime >= zAdsView.getOffsetMidRoll()) {
                                showVideoAds();
                            }
                        } else if (getzAdsView().getVideoAdsMode() == AdViewInterface.VideoAdsMode.POST_ROLL) {
                            // A post-roll fires once the reported position reaches the reported
                            // duration.
                            if (player.getCurrentPosition() >= player.getDuration()) {
                                showVideoAds();
                            }
                        }
                    }
                });
            }
        };

        // Zero delay and a 1000 ms period: the first check runs at once, then once per second.
        mDurationVideoTimer.scheduleAtFixedRate(timerTask, 0, 1000);
    }

    public abstract void showSurfaceViewVideo();
    public abstract void hideSurfaceViewVideo();

    /**
     * When ads are available, zAdsView must be set or this throws.
     */
    public boolean isShowAds() {
        return Util.checkAdsAvailable() && zAdsView.isShowAds();
    }

    /**
     * Reloads the player's own URI as its data source. It then restores playWhenReady and position
     * by reading them back from the same player before prepare and seek.
     */
    private void resumePlayerAfterAds(){
        LogHelper.i("adsView", "vast vastDismiss PRE-ROLL -- 33333");
        if (player != null) {
            showSurfaceViewVideo();
            player.setDataSource(getContext(),player.getUri(),null);
            player.setPlayWhenReady(getShouldAutoPlay());
            player.prepare();
            player.seekTo(getPlayerPosition());
            LogHelper.i("adsView", "vast vastDismiss PRE-ROLL -- 444444: " + getPlayerPosition());
        }
    }

    public void showPlayBackControl() {
        if (playbackControlView != null) {
            playbackControlView.showPlayBackControl();
        }
    }

    /**
     * Wraps the caller's listener, which may be null, and forwards every callback to it. In
     * addition, vastReady starts the ad timer for linear ads, and vastError and vastDismiss resume
     * the content. vastComplete is only forwarded.
     */
    public void createAdsPlayer(final String urlOrXmlData, final VASTPlayer.VASTPlayerListener playerListener) {

        if (!Util.checkAdsAvailable()) {
            return;
        }
        zAdsView.createPlayer(urlOrXmlData, new VASTPlayer.VASTPlayerListener() {
            @Override
            public void vastReady() {
                if (playerListener != null) {
                    playerListener.vastReady();
                }
                if (!zAdsView.isVastNonLinear()){
                    startDurationVideoTimer();
                }
            }
            @Override
            public void vastError(int code) {
                if (playerListener != null) {
                    playerListener.vastError(code);
                }
                resumeVideo();
            }

            @Override
            public void vastClick() {
                if (playerListener != null) {
                    playerListener.vastClick();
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
     * Forces playWhenReady to true and seeks to the player's current position. It then passes the
     * same player to setPlayer so the subclass can rebind its views.
     */
    private void resumeVideo(){
        if (player != null ){
            showSurfaceViewVideo();
            player.setPlayWhenReady(true);
            player.prepare();
            player.seekTo(getPlayerPosition());
            setPlayer(player);
        }
    }

    /**
     * Same wrapping as the single-string overload, but it hands the list to createPlayer.
     */
    public void createAdsPlayer(final ArrayList<String> urlOrXmlData, final VASTPlayer.VASTPlayerListener playerListener) {

        if (!Util.checkAdsAvailable()) {
            return;
        }

        zAdsView.createPlayer(urlOrXmlData, new VASTPlayer.VASTPlayerListener() {
            @Override
            public void vastReady() {
                if (playerListener != null) {
                    playerListener.vastReady();
                }
                if (!zAdsView.isVastNonLinear()){
                    startDurationVideoTimer();
                }

            }
            @Override
            public void vastError(int code) {
                if (playerListener != null) {
                    playerListener.vastError(code);
                }
                resumeVideo();
            }

            @Override
            public void vastClick() {
                if (playerListener != null) {
                    playerListener.vastClick();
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

}
