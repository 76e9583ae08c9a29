/*
 * An abstract FrameLayout base for a video view that connects a Player to a playback control
 * overlay, an aspect-ratio content frame and a shutter view, and plays VAST ads around the main
 * video. The inner ComponentListener receives player events: it resizes the content frame when the
 * video size changes, hides the shutter once frames or tracks arrive, and turns keep-screen-on on
 * or off. Attaching to and detaching from the window add and remove that listener and the
 * EventLogger on the player. For ads, createAdsPlayer or createAdsPlayerWithData builds the ad
 * player. Once it is ready, a one-second timer checks the playback position, stops the video and
 * starts the ad; an ad error or dismiss resumes the video. Subclasses supply the surface,
 * subtitle, thumbnail and setPlayer behaviour.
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
import com.quadeno.zalo.zmediaplayer.ads.AbstractAdsView;
import com.quadeno.zalo.zmediaplayer.ads.player.VASTPlayer;
import com.quadeno.zalo.zmediaplayer.tracking.EventLogger;
import com.quadeno.zalo.zmediaplayer.util.LogHelper;
import com.quadeno.zalo.zmediaplayer.util.Util;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseVideoView extends FrameLayout{
    /**
     * Values for setSurfaceType; the subclasses decide what each one builds.
     */
    public static final int SURFACE_TYPE_NONE = 0;
    public static final int SURFACE_TYPE_SURFACE_VIEW = 1;
    public static final int SURFACE_TYPE_TEXTURE_VIEW = 2;

    /**
     * Log tag for the ad flow messages written through LogHelper.
     */
    public static final String AD_TAG = "adsView";

    /**
     * A single instance, created in the constructor, so the listener removed on detach is the same
     * object that was added on attach.
     */
    final ComponentListener componentListener;

    Player player;
    PlaybackControlView playbackControlView;

    ViewGroup rootView;
    View shutterView;
    AspectRatioFrameLayout contentFrame;

    EventLogger eventLogger;

    /**
     * The last aspect ratio (width / height) applied to the content frame. It is -1 until a ratio
     * is set or reported, and onVideoSizeChanged compares new sizes against it.
     */
    float VIDEO_RATIO = -1;

    @Override
    protected void onDetachedFromWindow() {
        // Reports the final state to the logger before detaching the listeners, so that report
        // still reaches it; onAttachedToWindow adds them back. The ad timer is stopped so no tick
        // keeps running after detach.
        if(eventLogger != null){
            // When there is no player, true is reported as the play-when-ready value.
            boolean isPlaying = player == null || player.getPlayWhenReady();
            eventLogger.onPlayerStateChanged(isPlaying, Player.STATE_VIEW_DETACH);
            // Any failure while removing is caught, so stopping the ad timer and the super call
            // still run.
            try {
                if(player != null){
                    player.removeEventMediaListener(componentListener);
                    player.removeLogger(eventLogger);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        stopDurationVideoTimer();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            if(player != null){
                // The constructor always creates a logger, so normally the same logger is added
                // back after a detach; a new one is made only if the field was cleared.
                if(eventLogger == null){
                    eventLogger = new EventLogger();
                }
                player.addEventLogger(eventLogger);
                player.addEventMediaListener(componentListener);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public BaseVideoView(Context context) {
        this(context, null);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVideoView(Context context, AttributeSet attrs, int
            defStyleAttrs){
        super(context, attrs, defStyleAttrs);
        componentListener = new ComponentListener();

        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // Created on the constructing thread, normally the UI thread. Ad timer ticks post through
        // it, so their checks run on that thread and not on the Timer thread.
        mHandler = new Handler();
        eventLogger = new EventLogger();
        // The detector only receives events that onTouchEvent passes on while gestures are
        // enabled. A single tap toggles the controls, and a downward swipe leaves full screen.
        mDetector = new GestureDetectorCompat(getContext(), new SimpleGestureDetector(new OnVideoGestureCallback() {
            @Override
            public void onSingleTap() {
                if (playbackControlView == null) return;

                if (player != null) {
                    int state = player.getPlaybackState();
                    // ignore taps while buffering before playback has started
                    if (player.getCurrentPosition() == 0 && state == Player.STATE_BUFFERING) {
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
                    // The cast assumes the control view is a SimplePlaybackControlView. Any
                    // exception, including a failed cast, is caught and printed.
                    if (playbackControlView != null && playbackControlView.isFullScreen())
                        try {
                            ((SimplePlaybackControlView) playbackControlView).requestFullScreen(Player.PORTRAIT);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                }
            }
        }));

    }

    public float getVideoRatio() {
        return VIDEO_RATIO;
    }

    /**
     * The value is stored even when contentFrame is null, so later size reports are compared
     * against it.
     */
    public void setVideoRatio(float videoRatio) {
        if (contentFrame != null)
            contentFrame.setAspectRatio(videoRatio);
        VIDEO_RATIO = videoRatio;
    }

    /**
     * Static helper so subclasses can set the resize mode on any AspectRatioFrameLayout.
     */
    protected static void setResizeModeRaw(AspectRatioFrameLayout aspectRatioFrame, int resizeMode) {
        aspectRatioFrame.setResizeMode(resizeMode);
    }

    /**
     * Binds the current player and the event logger (for full-screen and seek events) to the
     * control view, sizes it to fill this view and moves it into rootView. Passing null only
     * clears the field. If rootView is not set yet, the addView failure is caught and printed.
     */
    public void setPlaybackControlView(final PlaybackControlView playbackControlView) {
        this.playbackControlView = playbackControlView;
        if (playbackControlView == null) return;

        playbackControlView.setPlayer(player);
        playbackControlView.addFullScreenListener(eventLogger);
        playbackControlView.addSeekChangeListener(eventLogger);

        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        playbackControlView.setLayoutParams(param);

        try{
            // A View can have only one parent, and addView throws IllegalStateException otherwise,
            // so the view is detached from any earlier parent first.
            if(playbackControlView.getParent() != null){
                ((ViewGroup)playbackControlView.getParent()).removeView(playbackControlView);
            }
            rootView.addView(playbackControlView);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    // On by default; supportGesture(false) keeps taps and swipes from the detector.
    private boolean isGestureSupport = true;
    private GestureDetectorCompat mDetector;
    public void supportGesture(boolean state){
        isGestureSupport = state;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a control view, touches are not consumed and can reach the parent.
        if (playbackControlView == null) return false;

        if (isGestureSupport && mDetector != null)
            mDetector.onTouchEvent(event);

        // All touches are consumed once a control view exists, even while gestures are disabled.
        return true;
    }

    public void showPlayBackControl(){
        if(playbackControlView != null){
            playbackControlView.showPlayBackControl();
        }
    }

    /**
     * Callback used by setVideoThumbFromUrl to hand back the loaded thumbnail.
     */
    public interface GetImageCompleteListener{
        void onGetImageComplete(Bitmap bitmap);
    }

    public abstract void setSurfaceType(int surfaceType);

    public abstract void setSubtitleSize(int unit, float size);

    public abstract void setSubtitleStyle(CaptionStyleCompat style);

    public abstract Bitmap getCurrentFrame();

    /**
     * resumeVideo calls this again with the same player after an ad, so the subclass applies its
     * binding again.
     */
    public abstract void setPlayer(Player player);

    public abstract void hideSurfaceViewVideo();

    public abstract void showSurfaceViewVideo();

    public abstract void setVideoThumb(Bitmap bitmap);
    public abstract void setVideoThumbFromUrl(String imgUrl,GetImageCompleteListener imageCompleteListener);

    public abstract void setResizeMode(int resizeMode) ;

    private class ComponentListener extends EventMediaListener implements SimpleExoPlayer.VideoListener, ExoPlayer.EventListener {

        @Override
        public void onFullScreenChange(final boolean isFullScreen) {
            if(contentFrame != null){
                contentFrame.invalidate();
                contentFrame.requestLayout();
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
            // Display ratio = width × pixel aspect / height; for example, 1920 × 1.0 / 1080 gives
            // about 1.778. A height of 0 gives 1.
            float aspectRatio = height == 0 ? 1 : (width * pixelWidthHeightRatio) / height;
            try{
                // Relative change against the stored ratio. Going from 1.7778 to 1.78 gives about
                // 0.0012, which is within 1%, so the frame is not touched. With the initial -1,
                // the result is far outside 1%, so the first size is always applied.
                float deformation = aspectRatio / VIDEO_RATIO - 1;
                if(Math.abs(deformation) <= 0.01f) return;
            } catch (Exception e){}

            if (contentFrame != null)
                contentFrame.setAspectRatio(aspectRatio);
            VIDEO_RATIO = aspectRatio;
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            // Unlike the other overload, this one always applies the ratio with no 1% threshold,
            // and it ignores the rotation value.
            float aspectRatio = height == 0 ? 1 : (width * pixelWidthHeightRatio) / height;
            if (contentFrame != null) {
                contentFrame.setAspectRatio(aspectRatio);
            }
            VIDEO_RATIO = aspectRatio;
        }

        @Override
        public void onRenderedFirstFrame() {
            if (shutterView != null) {
                shutterView.setVisibility(INVISIBLE);
            }
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            if (shutterView != null) {
                shutterView.setVisibility(INVISIBLE);
            }
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            // Do nothing.
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, final int playbackState) {
            if(rootView == null) return;
            // The screen stays on only while playback is wanted and the player is buffering or
            // ready. Every other combination turns it off. Both changes are posted to rootView, so
            // they run on the UI thread.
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
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // Do nothing.
        }

        @Override
        public void onPositionDiscontinuity() {
            // Do nothing.
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            // Do nothing.
        }

        @Override
        public void onTimelineChanged(Timeline timeline,Object manifest) {
            // Do nothing.
        }

    }
       /*-----------------------------------------data----------------------------------*/
    private AbstractAdsView zAdsView;
    /**
     * Non-null only while position polling runs; stopDurationVideoTimer cancels it and sets it
     * back to null.
     */
    private Timer mDurationVideoTimer;
    private Handler mHandler;

    /*-----------------------------------------method----------------------------------*/

    public boolean getShouldAutoPlay() {
        // Reads from the player without a null check, so a player must be set first.
        return player.getPlayWhenReady();
    }

    /**
     * postion hiện tại của movie
     *
     * @return
     */
    public long getPlayerPosition() {
        // Milliseconds, as the timer divides this by 1000 to get seconds.
        return player.getCurrentPosition();
    }
    void createAdsView() {
        Log.i("debuglog","create adsview----BaseVideoView");
        if (!Util.checkAdsAvailable())
            return;
    }

    public void setAdsView(AbstractAdsView adsView) {
        Log.i("debuglog","setVideoAdsView----BaseVideoView");
        // rootView must already exist. An ads view that still has a parent makes addView throw
        // IllegalStateException.
        zAdsView = adsView;
        rootView.addView(zAdsView);
    }

    /**
     * stop player
     */
    private void stopPlayer() {
        if (player != null)
            player.stop();
    }

    public AbstractAdsView getzAdsView() {
        // Returns null whenever ads are unavailable, even if an ads view was set.
        if (!Util.checkAdsAvailable())
            return null;
        return zAdsView;
    }

    /**
     * thời gian mà có thể skip ads 1 video
     *
     * @param skipTimes
     */
    public void setTimeSkipVideoAds(int skipTimes) {
        if (!Util.checkAdsAvailable())
            return;
        // Calls zAdsView without a null check, so setAdsView must run first when ads are
        // available.
        zAdsView.setTimeSkipVideoAds(skipTimes);
    }

    /**
     * Set mute âm thanh quảng cáo
     *
     * @param mute_flag
     */
    public void setMuteAdSound(boolean mute_flag) {
        if (!Util.checkAdsAvailable())
            return;
        zAdsView.setMute(mute_flag);
    }

    /**
     * stop timer chạy quảng cáo
     */
    private void stopDurationVideoTimer() {
        if (mDurationVideoTimer != null) {
            mDurationVideoTimer.cancel();
            mDurationVideoTimer = null;
        }
    }
    /*
    chuẩn bị hiện thị laoding ads
     */

    private void showVideoAds() {
        // The timer is stopped first so a later tick cannot trigger the ad again. Then the video
        // surface is hidden and the player stopped before the ad view prepares its VAST video.
        if (!Util.checkAdsAvailable())
            return;
        stopDurationVideoTimer();
        hideSurfaceViewVideo();
        stopPlayer();
        zAdsView.preparePlayVastVideo();

    }

    private void startDurationVideoTimer() {
        if (!Util.checkAdsAvailable()) {
            LogHelper.i(AD_TAG, "no ads package --- return---------");
            return;
        }
        // Cancels any earlier timer so only one poll runs at a time.
        stopDurationVideoTimer();
        // A pre-roll ad is shown right away and needs no position check, so no timer is started.
        if (getzAdsView().getVideoAdsMode() == AbstractAdsView.VideoAdsMode.PRE_ROLL) {
            Log.i("debuglog","run preroll");

            showVideoAds();
            return;
        }
        // The first tick runs at once, then one per second. Each tick posts its checks to
        // mHandler.
        mDurationVideoTimer = new Timer();
        mDurationVideoTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (player == null)
                            return;

                        if (!Util.checkAdsAvailable()) {
                            stopDurationVideoTimer();
                            return;
                        }
                        //nếu ads được chèn là non linear
                        if (zAdsView.isVastNonLinear())
                            return;

                        // Whole seconds, truncated: 29,999 ms gives 29, so a mid-roll offset of 30
                        // fires on the first tick at or after 30,000 ms.
                        int position = (int) (player.getCurrentPosition() / 1000);
                        if (getzAdsView().getVideoAdsMode() == AbstractAdsView.VideoAdsMode.MID_ROLL) {
                            if (position >= zAdsView.getOffsetMidRoll()) {

                                // showVideoAds stops this timer, so the mid-roll fires once per
                                // timer start.
                                showVideoAds();
                            }
                        } else if (getzAdsView().getVideoAdsMode() == AbstractAdsView.VideoAdsMode.POST_ROLL) {
                            // Post-roll fires on the first tick where the position has reached the
                            // reported duration.
                            if (player.getCurrentPosition() >= player.getDuration()) {
                                showVideoAds();
                            }
                        }
                    }
                });
            }
        }, 0, 1000);
    }


    public boolean isShowAds() {
        if (!Util.checkAdsAvailable())
            return false;
        return zAdsView.isShowAds();
    }

    private void resumePlayerAfterAds() {
        LogHelper.i(AD_TAG, "vast vastDismiss PRE-ROLL -- 33333");

        if (player != null) {
            showSurfaceViewVideo();

            player.setDataSource(getContext(), player.getUri(), null);
            player.setPlayWhenReady(getShouldAutoPlay());
            player.prepare();
            player.seekTo(getPlayerPosition());
            LogHelper.i(AD_TAG, "vast vastDismiss PRE-ROLL -- 444444: " + getPlayerPosition());

        }
    }

    /**
     * Wraps the caller's listener, which may be null. Each event is forwarded first, and then the
     * view reacts: ready starts the ad timer for linear ads, while error and dismiss resume the
     * video. Needs zAdsView set when ads are available.
     */
    public void createAdsPlayer(String adsTagUrl, final VASTPlayer.VASTPlayerListener playerListener) {
        if (!Util.checkAdsAvailable())
            return;
        zAdsView.createPlayer(adsTagUrl, new VASTPlayer.VASTPlayerListener() {
            @Override
            public void vastReady() {
                LogHelper.i(AD_TAG, "vast ready");
                if (playerListener != null) {
                    playerListener.vastReady();
                }
                // A non-linear ad does not interrupt the video, so no position timer is started
                // for it.
                if (!zAdsView.isVastNonLinear()) {
                    startDurationVideoTimer();
                }
            }

            @Override
            public void vastError(int error) {
                LogHelper.i(AD_TAG, "vast vastError");
                if (playerListener != null) {
                    playerListener.vastError(error);
                }
                resumeVideo();
            }

            @Override
            public void vastClick() {
                LogHelper.i(AD_TAG, "vast vastClick");

                if (playerListener != null) {
                    playerListener.vastClick();
                }
            }

            @Override
            public void vastComplete() {
                LogHelper.i(AD_TAG, "vast vastComplete");

                if (playerListener != null) {
                    playerListener.vastComplete();
                }
            }


            @Override
            public void vastDismiss() {
                LogHelper.i(AD_TAG, "vast vastDismiss");
                if (playerListener != null) {
                    playerListener.vastDismiss();
                }
                resumeVideo();

            }
        });
    }

    /**
     * The same flow as createAdsPlayer, but the ad is built from ad data passed as a string
     * instead of a tag URL.
     */
    public void createAdsPlayerWithData(String dataAdsTag, final VASTPlayer.VASTPlayerListener playerListener) {
        if (!Util.checkAdsAvailable())
            return;
        zAdsView.createPlayerWithData(dataAdsTag, new VASTPlayer.VASTPlayerListener() {
            @Override
            public void vastReady() {
                LogHelper.i(AD_TAG, "vast ready");
                if (playerListener != null) {
                    playerListener.vastReady();
                }
                if (!zAdsView.isVastNonLinear()) {
                    startDurationVideoTimer();
                }
            }

            @Override
            public void vastError(int error) {
                LogHelper.i(AD_TAG, "vast vastError");
                if (playerListener != null) {
                    playerListener.vastError(error);
                }
                resumeVideo();
            }

            @Override
            public void vastClick() {
                LogHelper.i(AD_TAG, "vast vastClick");

                if (playerListener != null) {
                    playerListener.vastClick();
                }
            }

            @Override
            public void vastComplete() {
                LogHelper.i(AD_TAG, "vast vastComplete");

                if (playerListener != null) {
                    playerListener.vastComplete();
                }
            }


            @Override
            public void vastDismiss() {
                LogHelper.i(AD_TAG, "vast vastDismiss");
                if (playerListener != null) {
                    playerListener.vastDismiss();
                }
                resumeVideo();

            }
        });
    }

    /**
     * Shows the surface again, sets play-when-ready, prepares the player and seeks to the position
     * it reports. Then setPlayer is called so the subclass binds to the player again.
     */
    private void resumeVideo() {
        LogHelper.i(AD_TAG, "vast vastDismiss PRE-ROLL 9999 -- start play video 222 xmldata  ");

        if (player != null) {
            LogHelper.i(AD_TAG, "vast vastDismiss PRE-ROLL -- 111111" + player.getUri());
            showSurfaceViewVideo();
            player.setPlayWhenReady(true);
            player.prepare();
            player.seekTo(getPlayerPosition());

            setPlayer(player);
            LogHelper.i(AD_TAG, "vast vastDismiss PRE-ROLL -- 22222 position: " + getPlayerPosition());

        }
    }
}
