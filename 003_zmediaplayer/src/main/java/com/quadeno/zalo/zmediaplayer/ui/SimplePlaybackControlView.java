/*
 * Provides a playback control overlay that inflates a layout of time labels, a seek bar and play,
 * volume and full-screen buttons, and keeps them in step with a Player. One inner
 * ComponentListener receives seek-bar, click and player events and turns them into player calls
 * and refreshes. Visibility uses optional alpha fades plus a hideAction posted on this view's
 * queue, while updateProgressAction re-posts itself about once a second while the player is
 * neither idle nor ended. The isAttachToWindow flag, set on attach and cleared on detach, gates
 * most refresh and scheduling methods, and detaching removes every posted runnable. An optional
 * debug panel polls static counters in GlobalData each second.
 */
package com.quadeno.zalo.zmediaplayer.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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
import com.quadeno.zalo.zmediaplayer.R;
import com.quadeno.zalo.zmediaplayer.util.Connectivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A view for controlling {@link Player}s.
 */
public class SimplePlaybackControlView extends PlaybackControlView {

    // Actions

    private final Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            // Passing false means that once the view is no longer visible, updateProgress returns
            // early and does not post itself again, which ends the refresh chain.
            updateProgress(false);
        }
    };

    /**
     * Posted by hideDeferred, hideAfterMs and showDebugView, and removed whenever the auto-hide
     * countdown must restart or stop.
     */
    private final Runnable hideAction = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Looks up the debug button and container the first time, or again while either is still null.
     * If the layout has no debug_info view, the method returns without changing anything. The
     * click listener toggles both the button label and the scroll panel.
     */
    public void debugModeEnable(boolean enable) {
        if (debugInfo == null || debugInfoContainer == null) {
            debugInfo = findViewById(R.id.debug_info);
            if (debugInfo == null)
                return;

            debugInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = ((MediaButtonView) v).getText().toString();
                    // The current label decides the direction. If it reads the "show" text, the
                    // panel is closed, so this click opens it and switches the label to the
                    // "close" text.
                    boolean show = text.equals(getResources().getString(R.string.material_button_debug_show));

                    ((MediaButtonView) v).setText(getResources().getString(show ? R.string.material_button_debug_close : R.string.material_button_debug_show));
                    showDebugView(show);
                }
            });
            debugInfoContainer = findViewById(R.id.debug_info_container);
        }
        debugInfoContainer.setVisibility(enable ? VISIBLE : GONE);

        // Disabling also stops the once-per-second text refresh so it does not keep running behind
        // a hidden container.
        if (!enable) {
            removeCallbacks(updateDebugInfoAction);
        }
    }

    /**
     * Opening the panel shows the controls through showPlayBackControl, which clears any pending
     * hide, and starts the text refresh. Closing restarts the auto-hide countdown with
     * showTimeoutMs and stops the refresh.
     */
    private void showDebugView(boolean enable) {
        View debugViewScroll = findViewById(R.id.scrollView);
        debugViewScroll.setVisibility(enable ? VISIBLE : GONE);
        debugViewScroll.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Keeps ancestors from taking over the gesture so the panel can scroll inside a
                // scrolling parent. Every event is consumed here.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                view.onTouchEvent(motionEvent);
                return true;
            }
        });

        if (enable) {
            showPlayBackControl();
            post(updateDebugInfoAction);
        } else {
            postDelayed(hideAction, showTimeoutMs);
            removeCallbacks(updateDebugInfoAction);
        }
    }

    /**
     * Rewrites the debug text and schedules itself again after 1000 ms. It runs until it is
     * removed by debugModeEnable(false), by showDebugView(false) or on detach.
     */
    Runnable updateDebugInfoAction = new Runnable() {
        @Override
        public void run() {
            TextView debug_view = (TextView) findViewById(R.id.debug_view);
            debug_view.setText(getDebugString());
            postDelayed(this, 1000);
        }

    };

    /**
     * Builds a multi-line key/value dump from static GlobalData fields plus the current connection
     * type. If the URL is malformed, the stack trace is printed and host and path stay empty.
     */
    private String getDebugString() {
        StringBuilder sb = new StringBuilder(255);
        String url = GlobalData.fromUrl;
        String host = null;
        String path = null;

        if (!TextUtils.isEmpty(url)) {
            try {
                URL fromUrl = new URL(url);
                host = fromUrl.getHost();
                path = fromUrl.getPath();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        // Both percentages guard against a zero duration. For example, timer_watch 30 and
        // extra_duration 120 give 25.0, while a duration of 0 gives 0.0. The level line is empty
        // when the playback type is null or "aod".
        sb.append("host:                ").append(TextUtils.isEmpty(host) ? "" : host)
                .append("\npath:                ").append(TextUtils.isEmpty(path) ? "" : path)
                .append("\ngetSourceLatency:    ").append(GlobalData.timer_get_source_latency)
                .append("\nplay:                ").append(GlobalData.counter_play)
                .append("\npause:               ").append(GlobalData.counter_pause)
                .append("\nerror:               ").append(GlobalData.counter_error)
                .append("\nbuffering:           ").append(GlobalData.counter_buffering)
                .append("\nchangeLevel:         ").append(GlobalData.counter_changeLevel)
                .append("\nseek:                ").append(GlobalData.counter_seek)
                .append("\nfullscreen:          ").append(GlobalData.counter_fullscreen)
                .append("\nstartup:             ").append(GlobalData.timer_startup)
                .append("\nwatch:               ").append(GlobalData.timer_watch)
                .append("\npause:               ").append(GlobalData.timer_pause)
                .append("\nbuffering:           ").append(GlobalData.timer_buffering)
                .append("\nsession:             ").append(GlobalData.timer_session)
                .append("\nstartLatency:        ").append(GlobalData.timer_startup)
                .append("\nplayLatency:         ").append(GlobalData.timer_play_latency)
                .append("\nseekLatency:         ").append(GlobalData.timer_seek_latency)
                .append("\nplaybackName:        ").append(GlobalData.extra_playbackName)
                .append("\nplaybackType:        ").append(GlobalData.extra_playbackType)
                .append("\nwatchedPercentage:   ").append(GlobalData.extra_duration != 0 ? GlobalData.timer_watch * 100.0 / GlobalData.extra_duration : 0.0)
                .append("\nbufferingPercentage: ").append(GlobalData.extra_duration != 0 ? GlobalData.timer_buffering * 100.0 / GlobalData.extra_duration : 0.0)
                .append("\nrepeatTime:          ").append(GlobalData.repeatTime)
                .append("\nmeta-buffer:         ").append(131072)
                .append("\nv-buffer:            ").append(13107200)
                .append("\na-buffer:            ").append(3538944)
                .append("\nv-codec:             ").append(GlobalData.videoCodec)
                .append("\na-codec:             ").append(GlobalData.audioCodec)
                .append("\nv-size:              ").append(GlobalData.res)
                .append("\nlevel:               ").append(GlobalData.extra_playbackType == null || GlobalData.extra_playbackType.equals("aod") ? "" : GlobalData.extra_videoLevel)
                .append("\nwatchHistory:        ").append(GlobalData.extra_watchHistory.toString())
                .append("\nduration:            ").append(GlobalData.extra_duration)
                .append("\nconn:                ").append(Connectivity.getConnectionType(getContext()))
                .append("\nisOnline:            ").append(GlobalData.extra_ping_test)
                .append("\ncacheRead:           ").append(GlobalData.cacheRead)
                .append("\nnetworkRead:         ").append(GlobalData.networkRead)
                .append("\nmaxTcpSpeed:         ").append(GlobalData.maxTcpSpeed)
        ;
        return sb.toString();
    }

    /**
     * Duration of both fade animators, in milliseconds.
     */
    private final int FADE_ANIMATION = 300;
    /**
     * When false, show and hide change visibility at once and run their follow-up steps
     * synchronously instead of at the end of a fade.
     */
    private boolean enableAnimation = true;
    /**
     * Each animator is created once and reused by every AnimatorSet that show and hide build. Both
     * animate this view's alpha.
     */
    private ObjectAnimator fade_show;
    private ObjectAnimator fade_hide;

    /**
     * A single instance serves as the seek-bar listener, the click listener for three buttons and
     * the player's event listener.
     */
    ComponentListener componentListener = new ComponentListener();

    /**
     * True from the start to the end of a seek-bar drag. During that time updateProgress leaves
     * the thumb and the current-time label alone, so the user's drag is not overwritten.
     */
    private boolean dragging;

    /**
     * Flipped by the full-screen button or set by requestFullScreen. In both cases every listener
     * is told the new value.
     */
    private boolean fullScreen;

    /**
     * The set ignores duplicate listeners, and iterating it tolerates changes made during
     * notification.
     */
    CopyOnWriteArraySet<FullScreenListener> listeners;

    /**
     * Gates the refresh and scheduling methods, because callbacks posted while detached are
     * removed on detach anyway.
     */
    boolean isAttachToWindow;

    //    UI Component
    View rootView;
    TextView timeCurrent;
    TextView time;
    SeekBar progressBar;
    TextView playButton;
    View liveView;
    TextView volumeButton;
    TextView fullScreenButton;
    protected NavigationClickListener navigationClickListener;
    private SeekChangeListener seekChangeListener;
    /**
     * REVERSE shows the remaining time with a "-" prefix, and NORMAL shows the total duration.
     * Nothing in this class changes the value.
     */
    DURATION_MODE mode = DURATION_MODE.REVERSE;

    public SimplePlaybackControlView(Context context) {
        this(context, null);
    }

    public SimplePlaybackControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters here. initViewComponent reads rootView, so inflation must come first, and
     * setSeekBarDisAllow needs progressBar, so it comes after. updateUI(false) changes nothing at
     * this point, because each refresh it calls returns while isAttachToWindow is still false.
     */
    public SimplePlaybackControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        listeners = new CopyOnWriteArraySet<>();
        initAnimation();
        inflateRootView(context);
        initViewComponent(context);
        updateUI(false);
        setSeekBarDisAllow();
    }


    void initAnimation() {
        fade_show = ObjectAnimator.ofFloat(SimplePlaybackControlView.this, "alpha", 0f, 1f);
        fade_show.setDuration(FADE_ANIMATION);
        fade_hide = ObjectAnimator.ofFloat(SimplePlaybackControlView.this, "alpha", 1f, 0f);
        fade_hide.setDuration(FADE_ANIMATION);
    }

    /**
     * Once a touch starts on the seek bar, parents are kept from intercepting the drag, and
     * interception is allowed again on ACTION_UP. Events are then passed to the seek bar itself
     * and reported as consumed.
     */
    private void setSeekBarDisAllow() {
        progressBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow the parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Allow the parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Let the seek bar handle the event.
                v.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * The root view is inflated without a parent and added in initViewComponent. A subclass that
     * overrides this must supply the same view ids, since initViewComponent looks them up.
     */
    protected void inflateRootView(Context context) {
        //Inflate root View
        rootView = LayoutInflater.from(context).inflate(R.layout.simple_playback_control_view, null, false);
    }

    /**
     * Progress values on the seek bar run from 0 to 1000. The view ends GONE, so the controls stay
     * hidden until a show call.
     */
    protected void initViewComponent(Context context) {
        //Init Component
        time = (TextView) rootView.findViewById(R.id.time);
        timeCurrent = (TextView) rootView.findViewById(R.id.time_current);
        progressBar = (SeekBar) rootView.findViewById(R.id.mediacontroller_progress);
        progressBar.setOnSeekBarChangeListener(componentListener);
        progressBar.setMax(1000);
        playButton = (TextView) rootView.findViewById(R.id.play);
        playButton.setOnClickListener(componentListener);
        liveView = rootView.findViewById(R.id.button_live);
        volumeButton = (TextView) rootView.findViewById(R.id.player_volume);
        volumeButton.setOnClickListener(componentListener);
        fullScreenButton = (TextView) rootView.findViewById(R.id.full_screen);
        fullScreenButton.setOnClickListener(componentListener);

        addView(rootView);

        setVisibility(GONE);
    }

    @Override
    public void showPlayBackControl() {

        if (!enableAnimation) {
            updateUI(true);
            setVisibility(VISIBLE);
            SimplePlaybackControlView.this.removeCallbacks(hideAction);

            return;
        }

        updateUI(true);
        setVisibility(VISIBLE);
        // A new set is built on every call, but it always wraps the same fade_show animator.
        AnimatorSet mAnimationSet = new AnimatorSet();
        mAnimationSet.play(fade_show);
        mAnimationSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                SimplePlaybackControlView.this.removeCallbacks(hideAction);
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

    @Override
    public void show() {
        // Once playback has ended, the controls stay up with no timer. Otherwise they hide after
        // showTimeoutMs.
        if (player != null && player.getPlaybackState() == Player.STATE_ENDED) {
            showPlayBackControl();
            return;
        }
        show(showTimeoutMs);
    }

    /**
     * Stores the timeout and starts the auto-hide countdown. With animation this happens only when
     * the fade ends, so the fade time does not count toward the timeout.
     */
    private void show(final int durationMs) {
        if (!enableAnimation) {
            updateUI(true);
            setVisibility(VISIBLE);
            showTimeoutMs = durationMs;
            hideDeferred();

            return;
        }

        updateUI(true);
        setVisibility(VISIBLE);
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

    /**
     * Passing true forces the play button, volume button and progress to refresh even while the
     * view is not yet visible. The show paths rely on this before calling setVisibility(VISIBLE).
     * Navigation and debug still require visibility.
     */
    void updateUI(boolean needRefresh) {
        updatePlayPauseButton(needRefresh);
        updateProgress(needRefresh);
        updateNavigation();
        updateVolumeButton(needRefresh);
        updateDebugView();
    }

    void updateDebugView() {
        // Skipped while the view is hidden or detached, or when no player is set.
        if (!isVisible() || !isAttachToWindow || player == null)
            return;

        debugModeEnable(player.getDebugMode());
    }

    /**
     * With no player set, the button shows the play label.
     */
    void updatePlayPauseButton(boolean needRefresh) {
        if (!isAttachToWindow)
            return;

        if (!isVisible() && !needRefresh) {
            return;
        }
        boolean playing = player != null && player.isPlaying();
        playButton.setText(getResources().getString(playing ? R.string.material_button_pause : R.string.material_button_play));
    }

    private void updateVolumeButton(boolean needRefresh) {
        if (!isAttachToWindow)
            return;

        if (!isVisible() && !needRefresh) {
            return;
        }
        boolean isMute = player != null && player.isMute();
        volumeButton.setText(getResources().getString(!isMute ? R.string.material_volume_on : R.string.material_volume_off));
    }

    /**
     * Pending updates are always removed before a new one is posted, so at most one is queued.
     * While playing and ready, the next tick is aimed at the next whole second. Position 12350
     * gives 650 ms, landing at 13000. Position 12900 gives 100, which is under 200, so it becomes
     * 1100 and lands at 14000 instead of refreshing almost at once.
     */
    void updateProgress(boolean needRefresh) {
        if (!isAttachToWindow)
            return;

        if (!isVisible() && !needRefresh)
            return;

        long duration = player == null ? 0 : player.getDuration();
        long position = player == null ? 0 : player.getCurrentPosition();

        // In REVERSE mode, duration 90000 and position 30000 give "-" followed by
        // stringForTime(60000).
        if (DURATION_MODE.NORMAL == mode) {
            time.setText(stringForTime(duration));
        } else {
            // Duration not known yet.
            if (duration == C.TIME_UNSET) {
                time.setText("00:00");
            } else {
                time.setText("-" + stringForTime(duration - position));
            }
        }

        if (!dragging) {
            timeCurrent.setText(stringForTime(position));
        }

        if (!dragging) {
            progressBar.setProgress(progressBarValue(position));
        }
        // The buffered position is updated even during a drag, because the user only moves the
        // primary thumb.
        long bufferedPosition = player == null ? 0 : player.getBufferedPosition();
        progressBar.setSecondaryProgress(progressBarValue(bufferedPosition));

        // Remove scheduled updates.
        removeCallbacks(updateProgressAction);
        // Schedule an update if necessary.
        int playbackState = player == null ? Player.STATE_IDLE : player.getPlaybackState();
        if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) {
            long delayMs;
            // The player is non-null here, because a null player yields STATE_IDLE and never
            // reaches this branch.
            if (player.isPlaying() && playbackState == Player.STATE_READY) {
                delayMs = 1000 - (position % 1000);
                if (delayMs < 200) {
                    delayMs += 1000;
                }
            } else {
                delayMs = 1000;
            }
            postDelayed(updateProgressAction, delayMs);
        }
    }

    /**
     * The seek bar is disabled for live streams and enabled for every other playback type.
     */
    void updateNavigation() {
        if (!isVisible() || !isAttachToWindow || player == null)
            return;

        boolean isSeekable = player.getPlaybackType() != Player.PlaybackType.LIVE;
        progressBar.setEnabled(isSeekable);
    }

    /**
     * An UNKNOWN playback type leaves both views as they are. Live playback shows the live badge
     * in place of the time label.
     */
    void checkLiveStream() {
        if (!isAttachToWindow)
            return;

        if (player == null || player.getPlaybackType() == Player.PlaybackType.UNKNOWN)
            return;

        boolean isLive = player.getPlaybackType() == Player.PlaybackType.LIVE;
        if (isLive) {
            liveView.setVisibility(VISIBLE);
            time.setVisibility(GONE);
        } else {
            liveView.setVisibility(GONE);
            time.setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean isFullScreen() {
        return fullScreen;
    }

    public void requestFullScreen(int requestOrientation) {
        // Only FULL_SCREEN_LANDSCAPE turns full screen on, and any other value turns it off.
        // Listeners are notified on every call, even when the value did not change. This method is
        // not gated on attachment.
        fullScreen = Player.FULL_SCREEN_LANDSCAPE == requestOrientation;
        fullScreenButton.setText(getResources().getString(fullScreen ? R.string.material_button_collapse : R.string.material_button_expand));
        for (FullScreenListener listener : listeners) {
            listener.onFullScreenChange(fullScreen);
        }
    }

    private void updateFullScreen() {
        // Clicks are ignored while the controls are hidden or detached, so the flag and the
        // listeners cannot drift out of step unseen.
        if (!isVisible() || !isAttachToWindow)
            return;

        fullScreen = !fullScreen;
        fullScreenButton.setText(getResources().getString(fullScreen ? R.string.material_button_collapse : R.string.material_button_expand));
        for (FullScreenListener listener : listeners) {
            listener.onFullScreenChange(fullScreen);
        }
    }

    @Override
    public void hide() {
        // Both runnables are removed once the view is GONE, so no progress refresh or late hide
        // runs while hidden. With animation, the view stays visible and clickable during the fade.
        if (!enableAnimation) {
            setVisibility(GONE);
            SimplePlaybackControlView.this.removeCallbacks(updateProgressAction);
            SimplePlaybackControlView.this.removeCallbacks(hideAction);
            return;
        }

        AnimatorSet mAnimationSet = new AnimatorSet();
        mAnimationSet.play(fade_hide);
        mAnimationSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
                SimplePlaybackControlView.this.removeCallbacks(updateProgressAction);
                SimplePlaybackControlView.this.removeCallbacks(hideAction);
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

    @Override
    public void hideAfterMs(long timeMs) {
        // A positive delay posts another hide without clearing an earlier one, and it is ignored
        // while detached. Zero or a negative value hides at once.
        if (timeMs > 0) {
            if (isAttachToWindow) {
                postDelayed(hideAction, timeMs);
            }
        } else {
            hide();
        }
    }

    void hideDeferred() {
        // A non-positive showTimeoutMs turns auto-hide off. It is also skipped when detached,
        // since posted callbacks would be removed anyway. A pending hide is dropped first, so the
        // countdown starts over.
        if (showTimeoutMs <= 0 || !isAttachToWindow)
            return;

        removeCallbacks(hideAction);
        postDelayed(hideAction, showTimeoutMs);
    }

    /**
     * Called when the view is attached to a window.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag is set before updateUI so the refresh methods pass their attachment check. They
        // still update only what their visibility rules allow.
        isAttachToWindow = true;

        updateUI(false);
        if (player != null && componentListener != null) {
            player.addEventMediaListener(componentListener);
        }
    }

    /**
     * Called when the view is detached from a window.
     */
    @Override
    public void onDetachedFromWindow() {

        // The listener is removed first so that no player callback refreshes widgets after detach.
        // Then every posted runnable is removed.
        if (player != null && componentListener != null) {
            player.removeEventMediaListener(componentListener);
        }

        super.onDetachedFromWindow();
        isAttachToWindow = false;
        removeCallbacks(updateProgressAction);
        removeCallbacks(hideAction);
        removeCallbacks(updateDebugInfoAction);
    }

    @Override
    void addFullScreenListener(FullScreenListener listener) {
        // The set stores an identical listener only once.
        listeners.add(listener);
    }

    @Override
    public void setNavigationListener(final NavigationClickListener listener) {
        navigationClickListener = listener;
    }

    @Override
    void addSeekChangeListener(SeekChangeListener listener) {
        // Only one seek listener is kept, so a new one replaces the previous one.
        seekChangeListener = listener;
    }

    /**
     * Tints layers 0, 1 and 2 of the progress drawable. If the drawable is not a LayerDrawable or
     * lacks a layer, the inner catch tints the whole drawable with colorThumb instead. Below Jelly
     * Bean nothing changes; SeekBar.getThumb exists only from that level.
     */
    public void setSeekbarColor(int colorThumb) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                try {
                    ((LayerDrawable) progressBar.getProgressDrawable()).getDrawable(0).setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                    ((LayerDrawable) progressBar.getProgressDrawable()).getDrawable(1).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                    ((LayerDrawable) progressBar.getProgressDrawable()).getDrawable(2).setColorFilter(colorThumb, PorterDuff.Mode.SRC_ATOP);

                } catch (Exception e) {
                    progressBar.getProgressDrawable().setColorFilter(colorThumb, PorterDuff.Mode.SRC_ATOP);
                }
                progressBar.getThumb().setColorFilter(colorThumb, PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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

    @Override
    public int getPlayerState() {
        // Requires a player to be set, since unlike the refresh methods there is no null check
        // here.
        return player.getPlaybackState();
    }

    @Override
    public long getDuration() {
        // Requires a player to be set, like getPlayerState.
        return player.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        // Requires a player to be set, like getPlayerState.
        return player.getCurrentPosition();
    }

    @Override
    public void setEnableAnimation(boolean enable) {
        // Affects only later show and hide calls. A fade already running carries on.
        enableAnimation = enable;
    }

    @Override
    public void setPlayButtonVisility(int visibility) {
        if (playButton != null) {
            playButton.setVisibility(visibility);
        }
    }

    @Override
    public void setPlaybackControllerPadding(int left, int top, int right, int bottom) {
        // Converts dp to pixels with rounding. For example, 8 dp at density 2.75 is 22.0 plus 0.5,
        // which truncates to 22, and 9 dp gives 24.75 plus 0.5, which becomes 25.
        final float scale = getResources().getDisplayMetrics().density;

        int left_in_px = (int) (left * scale + 0.5f);
        int top_in_px = (int) (top * scale + 0.5f);
        int right_in_px = (int) (right * scale + 0.5f);
        int bottom_in_px = (int) (bottom * scale + 0.5f);
        setPadding(left_in_px, top_in_px, right_in_px, bottom_in_px);
    }

    enum DURATION_MODE {
        NORMAL,
        REVERSE,
    }

    // Internal classes.
    private class ComponentListener extends EventMediaListener implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

        // SeekBar.OnSeekBarChangeListener implementation

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags update the label, so it shows the target time during a drag. The
            // thumb itself is left for onStopTrackingTouch to seek to.
            if (fromUser) {
                timeCurrent.setText(stringForTime(positionValue(progress)));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Cancels auto-hide so the controls do not fade mid-drag, and freezes the progress
            // updates.
            removeCallbacks(hideAction);
            dragging = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The seek listener is notified before the seek is issued. The dragging flag is
            // cleared, the player seeks to the thumb position and the hide countdown restarts.
            if (seekChangeListener != null) {
                seekChangeListener.onSeekComplete(player);
            }
            dragging = false;
            player.seekTo(positionValue(seekBar.getProgress()));
            hideDeferred();
        }

        // View.OnClickListener implementation

        @Override
        public void onClick(View view) {
            // The navigation listener is told the intended action, based on the state before the
            // toggle. An ended stream restarts from position 0 instead of toggling. Every click
            // ends by restarting the hide countdown.
            if (playButton == view) {
                if (player == null)
                    return;

                boolean playing = player.isPlaying();
                if (navigationClickListener != null) {
                    if (playing) {
                        navigationClickListener.onPause();
                    } else {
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
                if (player.isMute()) {
                    player.unMute();
                } else {
                    player.mute();
                }
                updateVolumeButton(false);
            }
            hideDeferred();
        }

        // EventMediaListener implementation

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // The live check runs only when the stream is ready and its position is between 0 and
            // 3000 ms, exclusive.
            if (Player.STATE_READY == playbackState) {

                long position = player == null ?
                        -1L : player.getCurrentPosition();

                if (position > 0 && position < 3000) {
                    checkLiveStream();
                }
            }

            if (playWhenReady && Player.STATE_READY == playbackState) {
                // playing: hide the controls after the timeout
                hideDeferred();
            }
            // At the end of playback the controls stay visible with no auto-hide, so the user can
            // restart.
            if (Player.STATE_ENDED == playbackState) {
                showPlayBackControl();
            }
            updatePlayPauseButton(false);
            updateProgress(false);
        }

        /**
         * Errors are ignored by this view, and the controls are left as they are.
         */
        @Override
        public void onPlayerError(Exception exception, int what) {

        }

        @Override
        public void onRenderedFirstFrame() {
        }

        /**
         * A seek or jump refreshes progress at once instead of waiting for the next scheduled
         * tick.
         */
        @Override
        public void onPositionDiscontinuity() {
            updateProgress(false);
        }

    }

}
