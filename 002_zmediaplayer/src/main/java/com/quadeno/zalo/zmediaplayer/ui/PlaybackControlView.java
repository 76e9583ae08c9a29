/*
 * Holds the player and the time and seek-bar conversions that the concrete controls share, and
 * declares the showing, hiding, listener and layout calls each must supply. setPlayer may pass
 * null; the helpers then treat the duration as unset.
 */
package com.quadeno.zalo.zmediaplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.C;
import com.quadeno.zalo.zmediaplayer.Player;

import java.util.Formatter;
import java.util.Locale;

/**
 * The base of the playback control views that {@link BaseVideoView} hosts. The seek bar works on a
 * 0..{@link #PROGRESS_BAR_MAX} scale, independent of the media's length.
 */
public abstract class PlaybackControlView extends FrameLayout {

    public static final int DEFAULT_SHOW_TIMEOUT_MS = 5000;
    static final int PROGRESS_BAR_MAX = 1000;

    protected Player player;
    protected int showTimeoutMs = DEFAULT_SHOW_TIMEOUT_MS;
    protected boolean isEnabledByApp = true;
    protected View debugInfo;
    protected View debugInfoContainer;

    private final StringBuilder formatBuilder = new StringBuilder();
    /**
     * The formatter writes into formatBuilder, so stringForTime clears the builder before each use
     * or results would pile up.
     */
    private final Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

    public PlaybackControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    String stringForTime(long timeMs) {
        // An unset time prints as 00:00.
        if (timeMs == C.TIME_UNSET) {
            timeMs = 0;
        }
        // Adding 500 rounds to the nearest second: 59,600 ms becomes 60 s and prints 01:00, and
        // 3,725,400 ms becomes 3725 s and prints 1:02:05. Hours appear only when non-zero.
        long totalSeconds = (timeMs + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    int progressBarValue(long position) {
        long duration = player == null ? C.TIME_UNSET : player.getDuration();
        // An unset, zero or negative duration gives 0 and avoids dividing by zero; 30,000 ms into
        // 120,000 ms gives 250 of 1000.
        return duration == C.TIME_UNSET || duration <= 0 ? 0
                : (int) ((position * PROGRESS_BAR_MAX) / duration);
    }

    long positionValue(int progress) {
        long duration = player == null ? C.TIME_UNSET : player.getDuration();
        // The reverse of progressBarValue: 250 of 1000 on a 120,000 ms track gives 30,000 ms; an
        // unset duration gives 0.
        return duration == C.TIME_UNSET ? 0 : ((duration * progress) / PROGRESS_BAR_MAX);
    }

    public abstract void show();

    public abstract void hide();

    public abstract void showPlayBackControl();

    public abstract void hideAfterMs(long ms);

    public abstract boolean isFullScreen();

    public abstract void addFullScreenListener(FullScreenListener listener);

    public abstract void addSeekChangeListener(SeekChangeListener listener);

    public abstract void setNavigationListener(NavigationClickListener listener);

    public abstract void setSeekBarEnable(boolean enable);

    public abstract int getPlayerState();

    public abstract long getDuration();

    public abstract long getCurrentPosition();

    public abstract void setEnableAnimation(boolean enableAnimation);

    public abstract void setPlayButtonVisility(int visibility);

    public abstract void setPlaybackControllerPadding(int dpLeft, int dpTop, int dpRight, int dpBottom);
}
