/*
 * Renders a playback controller overlay of time labels, a seek bar and play, volume and
 * full-screen buttons, and keeps it in step with a Player. The single ComponentListener takes
 * seek-bar, click and player events and calls the updateUI pieces. Runnables posted on the view
 * refresh progress about once a second, auto-hide after showTimeoutMs, and refresh a debug text
 * panel every second. isAttachToWindow gates most updates and scheduling, dragging keeps progress
 * writes off the bar while the user holds it, and enableAnimation picks a fade or an instant show
 * and hide. Player listener registration follows setPlayer and window attach and detach.
 */
package com.quadeno.zalo.zmediaplayer.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.quadeno.zalo.zmediaplayer.EventMediaListener;
import com.quadeno.zalo.zmediaplayer.GlobalData;
import com.quadeno.zalo.zmediaplayer.Player;
import com.quadeno.zalo.zmediaplayer.PlayerFactory;
import com.quadeno.zalo.zmediaplayer.R;
import com.quadeno.zalo.zmediaplayer.util.Connectivity;
import com.quadeno.zalo.zmediaplayer.util.LogHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Fields such as player, showTimeoutMs, isEnabledByApp and debugInfo, and the helpers
 * stringForTime, progressBarValue and positionValue, are not declared here and come from
 * PlaybackControlView.
 */
public class SimplePlaybackControlView extends PlaybackControlView {


    /**
     * Opening the panel keeps the controls up with no auto-hide and starts the one-second refresh
     * loop. Closing it restarts the hide countdown and stops the loop.
     */
    private void showDebugView(boolean isDebugMode) {
        View debugViewScroll = findViewById(R.id.scrollView);
        debugViewScroll.setVisibility((isDebugMode ? View.VISIBLE : View.GONE));
        debugViewScroll.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops an ancestor from taking the gesture, so the debug text scrolls in its own
                // scroll view. The event is passed on by hand and then consumed.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                v.onTouchEvent(event);
                return true;
            }
        });
        if (isDebugMode) {
            showPlayBackControl();
            post(updateDebugInfoAction);
        } else {
            postDelayed(hideAction, showTimeoutMs);
            removeCallbacks(updateDebugInfoAction);
        }
    }

    /**
     * Chooses what the time label shows. The constructor sets it to REVERSE.
     */
    DURATION_MODE mode;
    /**
     * Reposts itself every 1000 ms. It stops only when removeCallbacks is called from
     * showDebugView(false), debugModeEnable(false) or onDetachedFromWindow.
     */
    Runnable updateDebugInfoAction = new Runnable() {
        public void run() {
            TextView debug_view = (TextView) findViewById(R.id.debug_view);
            debug_view.setText(getDebugString());
            postDelayed(this, 1000);
        }
    };

    /**
     * Builds one label and value line per GlobalData field. Host and path stay blank when fromUrl
     * is empty or cannot be parsed, because the exception is only printed.
     */
    private String getDebugString() {
        StringBuilder sb = new StringBuilder(255);
        String fromUrl = GlobalData.fromUrl;
        URL url = null;
        String host = null;
        String path = null;
        if (!TextUtils.isEmpty(fromUrl)) {
            try {
                url = new URL(fromUrl);
                host = url.getHost();
                path = url.getPath();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

        }
        sb.append("host:                ").append((TextUtils.isEmpty(host) ? "" : host));
        sb.append("\npath:                ").append((TextUtils.isEmpty(path) ? "" : path));
        sb.append("\ngetSourceLatency:    ").append(GlobalData.timer_get_source_latency);
        sb.append("\nplay:                ").append(GlobalData.counter_play);
        sb.append("\npause:               ").append(GlobalData.counter_pause);
        sb.append("\nerror:               ").append(GlobalData.counter_error);
        sb.append("\nbuffering:           ").append(GlobalData.counter_buffering);
        sb.append("\nchangeLevel:         ").append(GlobalData.counter_changeLevel);
        sb.append("\nseek:                ").append(GlobalData.counter_seek);
        sb.append("\nfullscreen:          ").append(GlobalData.counter_fullscreen);
        sb.append("\nstartup:             ").append(GlobalData.timer_startup);
        sb.append("\nwatch:               ").append(GlobalData.timer_watch);
        sb.append("\npause:               ").append(GlobalData.timer_pause);
        sb.append("\nbuffering:           ").append(GlobalData.timer_buffering);
        sb.append("\nsession:             ").append(GlobalData.timer_session);
        sb.append("\nstartLatency:        ").append(GlobalData.timer_startup);
        sb.append("\nplayLatency:         ").append(GlobalData.timer_play_latency);
        sb.append("\nseekLatency:         ").append(GlobalData.timer_seek_latency);
        sb.append("\nplaybackName:        ").append(GlobalData.extra_playbackName);
        sb.append("\nplaybackType:        ").append(GlobalData.extra_playbackType);
        // Share of the duration that was watched. For example, timer_watch 30 with extra_duration
        // 120 gives 25.0. A zero duration yields 0.0 instead of dividing by zero.
        sb.append("\nwatchedPercentage:   ").append((GlobalData.extra_duration != 0 ? (GlobalData.timer_watch * 100.0) / GlobalData.extra_duration : 0.0));
        sb.append("\nbufferingPercentage: ").append((GlobalData.extra_duration != 0 ? (GlobalData.timer_buffering * 100.0) / GlobalData.extra_duration : 0.0));
        sb.append("\nrepeatTime:          ").append(GlobalData.repeatTime);
        sb.append("\nmeta-buffer:         ").append(131072);
        sb.append("\nv-buffer:            ").append(13107200);
        sb.append("\na-buffer:            ").append(3538944);
        sb.append("\nv-codec:             ").append(GlobalData.videoCodec);
        sb.append("\na-codec:             ").append(GlobalData.audioCodec);
        sb.append("\nv-size:              ").append(GlobalData.res);
        // The level is left blank when playbackType is null or equals "aod".
        sb.append("\nlevel:               ").append(GlobalData.extra_playbackType != null && !GlobalData.extra_playbackType.equals("aod") ? GlobalData.extra_videoLevel : "");
        sb.append("\nwatchHistory:        ").append(GlobalData.extra_watchHistory.toString());
        sb.append("\nduration:            ").append(GlobalData.extra_duration);
        sb.append("\nconn:                ").append(Connectivity.getConnectionType(getContext()));
        sb.append("\nisOnline:            ").append(GlobalData.extra_ping_test);
        sb.append("\ncacheRead:           ").append(GlobalData.cacheRead);
        sb.append("\nnetworkRead:         ").append(GlobalData.networkRead);
        sb.append("\nmaxTcpSpeed:         ").append(GlobalData.maxTcpSpeed);

        return sb.toString();
    }

    /**
     * NORMAL shows the total duration. REVERSE shows the time remaining, with a leading minus
     * sign.
     */
    enum DURATION_MODE {
        NORMAL,
        REVERSE
    }

    /**
     * Calls updateProgress, which posts this runnable again while playback is neither idle nor
     * ended.
     */
    private final Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            updateProgress(false);
        }
    };

    private final Runnable hideAction = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    /**
     * Length in milliseconds of both the fade-in and the fade-out.
     */
    private final int FADE_ANIMATION = 300;
    private ObjectAnimator fade_show;
    private ObjectAnimator fade_hide;
    /**
     * Off by default, so show and hide apply at once. setEnableAnimation switches it on.
     */
    private boolean enableAnimation = false;
    /*
     *  UI components
     */
    View rootView;
    TextView time;
    TextView timeCurrent;
    SeekBar progressBar;
    TextView playButton;
    TextView fullScreenButton;
    TextView volumeButton;
    View liveView;
    ComponentListener componentListener = new ComponentListener();

    /**
     * Set in onAttachedToWindow and cleared in onDetachedFromWindow. Most update methods return
     * early while it is false.
     */
    boolean isAttachToWindow;
    private boolean fullScreen;
    protected NavigationClickListener navigationClickListener;
    /**
     * Iterating a copy-on-write set lets listeners be added while a notification loop runs. A
     * listener added twice is kept once.
     */
    CopyOnWriteArraySet<FullScreenListener> listeners;
    private SeekChangeListener seekChangeListener;
    /**
     * True from onStartTrackingTouch until onStopTrackingTouch. updateProgress leaves the position
     * label and the bar alone while it is set.
     */
    private boolean dragging;

    public SimplePlaybackControlView(Context context) {
        this(context, null);
    }

    public SimplePlaybackControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * The order matters. initViewComponent reads rootView from inflateRootView, and
     * setSeekBarDisAllow needs progressBar. updateUI(false) here changes nothing visible, because
     * the view is not yet attached.
     */
    public SimplePlaybackControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.listeners = new CopyOnWriteArraySet<>();
        this.mode = DURATION_MODE.REVERSE;
        initAnimation();
        inflateRootView(context);
        initViewComponent(context);
        updateUI(false);
        setSeekBarDisAllow();
    }

    @Override
    public void setSeekBarEnable(boolean enable) {
        // updateNavigation also reads this flag, so a live stream still disables the bar even when
        // the app enables it.
        this.isEnabledByApp = enable;
        if (null != progressBar) {
            progressBar.setEnabled(enable);
        }
    }

    /**
     * Both animators drive this view's alpha. The same instances are reused by every AnimatorSet
     * created in show and hide.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void initAnimation(){
        fade_show = ObjectAnimator.ofFloat(this, "alpha", 0, 1);
        fade_show.setDuration(FADE_ANIMATION);
        fade_hide = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
        fade_hide.setDuration(FADE_ANIMATION);
    }

    /**
     * While the thumb is pressed, the parent may not intercept the touch, so a horizontal drag is
     * not taken over by a scrolling ancestor. Interception is allowed again on ACTION_UP.
     */
    private void setSeekBarDisAllow() {
        progressBar.setOnTouchListener(new OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                v.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * Inflated without a parent. initViewComponent adds it as a child.
     */
    protected void inflateRootView(Context context) {
        this.rootView = LayoutInflater.from(context).inflate(R.layout.simple_playback_control_view, null, false);
    }

    /**
     * The bar's max is PROGRESS_BAR_MAX, so bar values and millisecond positions are converted
     * with progressBarValue and positionValue. The control starts hidden.
     */
    protected void initViewComponent(Context context) {
        time = (TextView) rootView.findViewById(R.id.time);
        timeCurrent = (TextView) rootView.findViewById(R.id.time_current);
        progressBar = (SeekBar) rootView.findViewById(R.id.mediacontroller_progress);
        progressBar.setOnSeekBarChangeListener(componentListener);
        progressBar.setMax(PROGRESS_BAR_MAX);
        playButton = (TextView) rootView.findViewById(R.id.play);
        playButton.setOnClickListener(componentListener);
        liveView = rootView.findViewById(R.id.button_live);
        volumeButton = (TextView) rootView.findViewById(R.id.player_volume);
        volumeButton.setOnClickListener(componentListener);
        fullScreenButton = (TextView) rootView.findViewById(R.id.full_screen);
        fullScreenButton.setOnClickListener(componentListener);
        addView(this.rootView);
        setVisibility(View.GONE);
    }

    /**
     * Shows the controls without scheduling an auto-hide and cancels any pending hide. With
     * animation, the cancel happens only when the fade-in ends.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showPlayBackControl() {
        if(!enableAnimation) {
            setVisibility(View.VISIBLE);
            updateUI(true);
            removeCallbacks(hideAction);
        }else {
            setVisibility(View.VISIBLE);
            updateUI(true);
            AnimatorSet mAnimationSet = new AnimatorSet();
            mAnimationSet.play(fade_show);
            mAnimationSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    removeCallbacks(hideAction);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            mAnimationSet.start();
        }
    }

    /**
     * When playback has ended, the controls stay up with no timeout. Otherwise they hide after
     * showTimeoutMs.
     */
    @Override
    public void show() {
        if(null != player && player.getPlaybackState() == Player.STATE_ENDED){
            LogHelper.i("SimplePlaybackControlView", "showPlayBackControl");
            showPlayBackControl();
        }else{
            LogHelper.i("SimplePlaybackControlView", "show(showTimeoutMs)");
            show(showTimeoutMs);
        }
    }

    /**
     * Stores durationMs as the new showTimeoutMs and starts the hide countdown. With animation,
     * both happen only after the fade-in ends.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void show(final int durationMs) {
        if(!enableAnimation) {
            setVisibility(View.VISIBLE);
            updateUI(true);
            showTimeoutMs = durationMs;
            hideDeferred();
        }else {
            setVisibility(View.VISIBLE);
            updateUI(true);
            AnimatorSet mAnimationSet = new AnimatorSet();
            mAnimationSet.play(fade_show);
            mAnimationSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    showTimeoutMs = durationMs;
                    hideDeferred();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            mAnimationSet.start();
        }
    }

    /**
     * force lets the play and pause, progress and volume updates run while the view is hidden.
     * updateNavigation and updateDebugView ignore force.
     */
    void updateUI(boolean force) {
        updatePlayPauseButton(force);
        updateProgress(force);
        updateNavigation();
        updateVolumeButton(force);
        updateDebugView();
    }

    /**
     * Applies the player's debug flag to show or hide the debug button container.
     */
    void updateDebugView(){
        if (!isAttachToWindow) {
            return;
        }
        if(player == null) return;
        debugModeEnable(player.getDebugMode());
    }

    void updatePlayPauseButton(boolean force) {
        if (!isAttachToWindow) {
            return;
        }
        if (!isVisible() && !force) {
            return;
        }
        // With no player, the button shows the play label.
        boolean isPlaying = player == null ? false : player.isPlaying();
        playButton.setText(getResources().getString(isPlaying ? R.string.material_button_pause : R.string.material_button_play));
    }

    private void updateVolumeButton(boolean force) {
        if (!isAttachToWindow) {
            return;
        }
        if (!isVisible() && !force) {
            return;
        }
        boolean isMute = player == null ? false : player.isMute();
        volumeButton.setText(getResources().getString(!isMute ? R.string.material_volume_on : R.string.material_volume_off));
    }

    /**
     * Writes the duration or remaining-time label, the position label, and the bar's primary and
     * secondary progress. It then posts itself again while playback is neither idle nor ended.
     */
    void updateProgress(boolean force) {
        if (!isAttachToWindow) {
            return;
        }

        if (!isVisible() && !force) {
            return;
        }
        long duration = player == null ? 0 : player.getDuration();
        long position = player == null ? 0 : player.getCurrentPosition();
        if (DURATION_MODE.NORMAL == mode) {
            time.setText(stringForTime(duration));
        } else {
            // In REVERSE mode an unknown duration shows "00:00" instead of a negative remaining
            // time.
            if (duration == C.TIME_UNSET) {
                time.setText("00:00");
            } else {
                long remaining = duration - position;
                time.setText("-" + stringForTime(remaining));
            }
        }
        if (!dragging) {
            timeCurrent.setText(stringForTime(position));
        }
        if (!dragging) {
            progressBar.setProgress(progressBarValue(position));
        }
        // The buffered position fills the secondary progress and is updated even while dragging.
        long bufferedPosition = player == null ? 0 : player.getBufferedPosition();
        progressBar.setSecondaryProgress(progressBarValue(bufferedPosition));
        // Remove scheduled progress updates and re-schedule relative to current state.
        removeCallbacks(updateProgressAction);
        // A null player maps to STATE_IDLE, so the player is non-null inside the branch below.
        int playbackState = player == null ? Player.STATE_IDLE : player.getPlaybackState();
        if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) {
            long delayMs;
            if (player.isPlaying() && playbackState == Player.STATE_READY) {
                // Waits until the next whole second of position, so the labels change just after
                // the second turns. For example, position 12350 gives 650 ms, and position 12900
                // gives 100 ms, which is under 200 and becomes 1100.
                delayMs = 1000 - (position % 1000);
                if (delayMs < 200) {
                    delayMs += 1000;
                }
            } else {
                // When paused or buffering, the position is not advancing, so a plain 1000 ms poll
                // is used.
                delayMs = 1000;
            }
            postDelayed(updateProgressAction, delayMs);
        }
    }



    /**
     * The seek bar is disabled for live playback or when the app has turned seeking off.
     */
    void updateNavigation() {
        if (!isVisible() || !isAttachToWindow || null == player) {
            return;
        }
        boolean enableSeekBar = player.getPlaybackType() != Player.PlaybackType.LIVE && isEnabledByApp;
        progressBar.setEnabled(enableSeekBar);
    }

    // this method check and show/hide liveView basing on status of player
    void checkLiveStream(){
        // An UNKNOWN playback type leaves both views as they are. For a live stream, the live
        // badge replaces the time label.
        if (!isAttachToWindow) {
            return;
        }

        if(null == player || player.getPlaybackType() == Player.PlaybackType.UNKNOWN) return;

        boolean isLive = (player.getPlaybackType() == Player.PlaybackType.LIVE);
        liveView.setVisibility((isLive ? View.VISIBLE : View.GONE));
        time.setVisibility((isLive ? View.GONE : View.VISIBLE));
    }

    @Override
    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * Sets the state from the requested orientation instead of toggling it. Listeners are notified
     * even when the value does not change, and no visibility or attach check applies.
     */
    public void requestFullScreen(int expectOrientation) {
        this.fullScreen = expectOrientation == Player.FULL_SCREEN_LANDSCAPE;
        fullScreenButton.setText(getResources().getString(fullScreen ? R.string.material_button_collapse : R.string.material_button_expand));
        for (FullScreenListener listener : listeners) {
            listener.onFullScreenChange(fullScreen);
        }
    }

    /**
     * Toggles the full-screen state from a button click, but only while the view is visible and
     * attached.
     */
    private void updateFullScreen() {
        if (!isVisible() || !isAttachToWindow) {
            return;
        }
        this.fullScreen = !fullScreen;
        fullScreenButton.setText(getResources().getString(fullScreen ? R.string.material_button_collapse : R.string.material_button_expand));
        for (FullScreenListener listener : listeners) {
            listener.onFullScreenChange(fullScreen);
        }
    }

    /**
     * With animation, the view stays visible and scheduled tasks stay pending until the fade-out
     * ends.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void hide() {
        if(!enableAnimation) {
            setVisibility(View.GONE);
            removeCallbacks(updateProgressAction);
            removeCallbacks(hideAction);
        }else {
            AnimatorSet mAnimationSet = new AnimatorSet();
            mAnimationSet.play(fade_hide);
            mAnimationSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(View.GONE);
                    removeCallbacks(updateProgressAction);
                    removeCallbacks(hideAction);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            mAnimationSet.start();
        }
    }

    /**
     * Hides the controller after milliseconds.
     **/
    @Override
    public void hideAfterMs(long ms) {
        // A positive delay schedules a hide only while attached and does not cancel an earlier
        // pending hide. Zero or a negative delay hides at once.
        if (ms > 0) {
            if (isAttachToWindow)
                postDelayed(hideAction, ms);
        } else {
            hide();
        }
    }


    void hideDeferred() {
        // A timeout of zero or less, or a detached view, schedules no auto-hide. A pending hide is
        // dropped first, so the countdown starts over.
        removeCallbacks(hideAction);
        if (showTimeoutMs > 0 && isAttachToWindow)
            postDelayed(hideAction, showTimeoutMs);
    }

    /**
     * The flag is set before updateUI so that its attach checks pass.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttachToWindow = true;
        updateUI(false);
        if(player != null && componentListener != null)
            player.addEventMediaListener(componentListener);
    }

    @Override
    public void onDetachedFromWindow() {
        // Listener removal happens before the flag is cleared. All three pending runnables are
        // then dropped, so none of them runs on a detached view.
        if(player != null && componentListener != null)
            player.removeEventMediaListener(componentListener);
        super.onDetachedFromWindow();
        isAttachToWindow = false;
        removeCallbacks(updateProgressAction);
        removeCallbacks(hideAction);
        removeCallbacks(updateDebugInfoAction);
    }

    @Override
    public void addFullScreenListener(FullScreenListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setNavigationListener(NavigationClickListener listener) {
        navigationClickListener = listener;
    }

    /**
     * Holds a single listener, so each call replaces the previous one.
     */
    @Override
    public void addSeekChangeListener(SeekChangeListener listener) {
        seekChangeListener = listener;
    }


    /**
     * The first call looks up the debug button and its container and wires the click handler. If
     * the button is missing from the layout, the call returns without touching the container.
     */
    public void debugModeEnable(boolean debugEnable){
        if(debugInfo == null || debugInfoContainer == null){
            // just lazy loading
            debugInfo = findViewById(R.id.debug_info);
            if(debugInfo == null) return;

            debugInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's current label is the only record of the panel state. The "show"
                    // label means the panel is closed, so a click opens it and swaps the label to
                    // "close".
                    String txt = ((MediaButtonView)v).getText().toString();
                    boolean status = txt.equals(getResources().getString(R.string.material_button_debug_show));
                    ((MediaButtonView)v).setText(getResources().getString((status?  R.string.material_button_debug_close: R.string.material_button_debug_show)));
                    showDebugView(status);
                }
            });
            debugInfoContainer = findViewById(R.id.debug_info_container);
        }
        debugInfoContainer.setVisibility((debugEnable ? View.VISIBLE : View.GONE));
        if(!debugEnable){
            removeCallbacks(updateDebugInfoAction);
        }
    }

    /**
     * Does anything only when PlayerFactory.isJellyBeanLater is set. Layers 0, 1 and 2 of the
     * progress drawable get black multiply, white and the given color. If the drawable is not a
     * LayerDrawable or has too few layers, the whole drawable is tinted instead. Any other
     * exception is printed and not rethrown.
     */
    public void setSeekbarColor(int thumbSeekBarColor) {
        try{
            if(PlayerFactory.isJellyBeanLater){
                try{
                    ((LayerDrawable) progressBar.getProgressDrawable()).getDrawable(0).setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                    ((LayerDrawable) progressBar.getProgressDrawable()).getDrawable(1).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                    ((LayerDrawable) progressBar.getProgressDrawable()).getDrawable(2).setColorFilter(thumbSeekBarColor, PorterDuff.Mode.SRC_ATOP);
                }catch (Exception ie) {
                    progressBar.getProgressDrawable().setColorFilter(thumbSeekBarColor, PorterDuff.Mode.SRC_ATOP);
                }
                progressBar.getThumb().setColorFilter(thumbSeekBarColor, PorterDuff.Mode.SRC_ATOP);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * One instance serves as the seek-bar listener, the click listener for all three buttons, and
     * the player event listener.
     */
    private class ComponentListener extends EventMediaListener implements SeekBar.OnSeekBarChangeListener,
            View.OnClickListener {

        // SeekBar.OnSeekBarChangeListener implementation

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags update the position label, converting bar units back to milliseconds
            // with positionValue.
            if (fromUser) {
                timeCurrent.setText(stringForTime(positionValue(progress)));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The controls must not hide during a drag. onStopTrackingTouch restarts the countdown
            // through hideDeferred.
            removeCallbacks(hideAction);
            dragging = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The seek listener receives the player before seekTo runs.
            if(seekChangeListener != null)
                seekChangeListener.onSeekComplete(player);
            dragging = false;
            long position = positionValue(seekBar.getProgress());
            LogHelper.d(getClass().getSimpleName(), "position:" + position);
            player.seekTo(position);
            hideDeferred();
        }

        // View.OnClickListener implementation

        @Override
        public void onClick(View view) {
            // The navigation listener hears the action the click will cause, decided from the
            // state before toggling. When playback has ended, the button seeks to 0 instead of
            // toggling.
            if (playButton == view) {
                if(player == null) return;
                boolean isPlaying = player.isPlaying();
                if (navigationClickListener != null) {
                    if(isPlaying){
                        navigationClickListener.onPause();
                    }else{
                        navigationClickListener.onPlay();
                    }
                }
                if (Player.STATE_ENDED == player.getPlaybackState()) {
                    player.seekTo(0);
                } else {
                    player.togglePlay();
                }
                updatePlayPauseButton(false);
            } else if (fullScreenButton == view) {
                updateFullScreen();
            } else if (volumeButton == view) {
                if(player == null) return;
                // Flips the mute state and refreshes the speaker icon.
                if(player.isMute()){
                    player.unMute();
                }else {
                    player.mute();
                }
                updateVolumeButton(false);
            }
            // Every click starts the hide countdown over with the current showTimeoutMs.
            hideDeferred();
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // The live check runs only when the player is ready at a position between 1 and 2999
            // ms. A null player gives -1, so it is skipped.
            if(Player.STATE_READY == playbackState){
                long position = SimplePlaybackControlView.this.player == null ? -1 : SimplePlaybackControlView.this.player.getCurrentPosition();
                if(position > 0 && position < 3000) {
                    checkLiveStream();
                }
            }

            // Once playback is running, the controls start their auto-hide countdown.
            if (playWhenReady && playbackState == Player.STATE_READY) {
                hideDeferred();
            }
            // At the end of playback, the controls stay up with no timeout.
            if (Player.STATE_ENDED == playbackState) {
                showPlayBackControl();
            }
            updatePlayPauseButton(false);
            updateProgress(false);
        }

        @Override
        public void onPlayerError(Exception exception, int errorCode) {
        }

        @Override
        public void onRenderedFirstFrame() {
        }

        /**
         * A jump in position redraws the bar and labels right away instead of waiting for the next
         * poll.
         */
        @Override
        public void onPositionDiscontinuity() {
            updateProgress(false);
        }
    }



    /*
     * override methods
     */
    @Override
    public void setPlayer(Player player) {
        // The listener leaves the player being replaced, so only the new one updates this view.
        if (this.player != null) {
            this.player.removeEventMediaListener(componentListener);
        }
        super.setPlayer(player);
        if (player != null) {
            player.addEventMediaListener(componentListener);
        }
    }

    /**
     * These getters call the player directly, so a player must have been set first.
     */
    @Override
    public int getPlayerState() {
        return player.getPlaybackState();
    }

    @Override
    public long getDuration(){
        return player.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public void setEnableAnimation(boolean enableAnimation) {
        this.enableAnimation = enableAnimation;
    }

    @Override
    public void setPlayButtonVisility(int visibility) {
        if(null != playButton){
            playButton.setVisibility(visibility);
        }
    }

    /**
     * Converts dp to pixels and rounds to the nearest pixel. For example, 5 dp at density 1.5
     * gives 7.5 + 0.5 = 8.0, which is 8 px.
     */
    @Override
    public void setPlaybackControllerPadding(int dp_Left, int dp_Top, int dp_Right, int dp_Bottom){
        final float scale = getResources().getDisplayMetrics().density;
        int left_in_px = (int) (dp_Left * scale + 0.5f);
        int top_in_px = (int) (dp_Top * scale + 0.5f);
        int right_in_px = (int) (dp_Right * scale + 0.5f);
        int bottom_in_px = (int) (dp_Bottom * scale + 0.5f);
        setPadding(left_in_px, top_in_px, right_in_px, bottom_in_px);
    }

}
