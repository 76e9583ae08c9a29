package com.quadeno.zalo.zmediaplayer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.quadeno.zalo.zmediaplayer.control.BufferConfig;
import com.quadeno.zalo.zmediaplayer.control.Config;
import com.quadeno.zalo.zmediaplayer.model.SettingItem;
import com.quadeno.zalo.zmediaplayer.model.Subtitle;
import com.quadeno.zalo.zmediaplayer.model.Track;
import com.quadeno.zalo.zmediaplayer.source.MediaSource;
import com.quadeno.zalo.zmediaplayer.subtitle.SubTitleRenderCallback;
import com.quadeno.zalo.zmediaplayer.tracking.EventLogger;
import com.quadeno.zalo.zmediaplayer.ui.ZSurfaceView;

public interface Player {

    /**
     * Outside the IDLE to ENDED set that getPlaybackState documents; STATE_VIEW_DETACH is outside
     * it as well.
     */
    int STATE_ERROR = -1;

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;
    int STATE_VIEW_DETACH = 5;

    int PORTRAIT = 0;
    int FULL_SCREEN_LANDSCAPE = 1;

    int TYPE_VIDEO = 2;
    int TYPE_AUDIO = 1;
    int TYPE_TEXT = 3;

    /**
     * PlayerFactory calls this right after construction. On the exo path, setAppConfig runs first.
     */
    void initPlayer(Context context);

    /**
     * @param config The app configuration, must not be null
     */
    void setAppConfig(Config config);

    /**
     * BasePlayer stores this value; it starts as an empty string, not null.
     */
    void setUserIdLogin(String userIdLogin);

    Config getAppConfig();

    @Deprecated
    void setDataSource(Context context, Uri uri);

    /**
     * The fullest Uri overload. BasePlayer routes the shorter Uri overloads here with null
     * subtitles and/or a null cacheKey.
     */
    void setDataSource(Context context, Uri uri, Subtitle[] subtitles, String cacheKey);

    void setDataSource(Context context, Uri uri, String cacheKey);

    void setDataSource(Context context, MediaSource mediaSource);

    /**
     * BasePlayer's two-argument MediaSource overload calls this with null subtitles.
     */
    void setDataSource(Context context, MediaSource mediaSource, Subtitle[] subtitles);

    void setDataSource(Context context, SettingItem settingItem);

    /**
     * The fullest SettingItem overload. BasePlayer's shorter SettingItem overloads pass null for
     * the missing arguments.
     */
    void setDataSource(Context context, SettingItem settingItem, Subtitle[] subtitles, String cacheKey);

    void setDataSource(Context context, SettingItem settingItem, Subtitle[] subtitles);

    void setDataSource(Context context, MediaSource mediaSource, final int loopNumber);

    void removeCacheData(Context context, String cacheKey);

    void prepare();

    void release();

    void seekTo(long position);

    void togglePlay();

    void stop();

    void play();

    void retry();

    void retry(boolean forcePlay);

    /**
     * Values for setRepeatMode. BasePlayer's setRepeatMode has an empty body, so an implementation
     * must override it for these to take effect.
     */
    int REPEAT_MODE_OFF = 0;
    int REPEAT_MODE_ONE = 1;
    int REPEAT_MODE_ALL = 2;

    void setRepeatMode(int repeatMode);

    /**
     * Check if current player mute
     */
    boolean isMute();

    /**
     * Turn to MUTE mode, no sound playing
     */
    void mute();

    /**
     * Turn to no MUTE mode, restoring back sound playing
     */
    void unMute();

    /**
     * Sets the audio volume, with 1 being normal volume and 0 being silence.
     *
     * @param volume Between 0 and 1.
     */
    void setVolume(float volume);

    float getVolume();

    void pause();

    boolean isPlaying();

    PlaybackType getPlaybackType();

    void setBufferConfig(BufferConfig bufferConfig);

    /**
     * @return The duration of the current period in milliseconds.
     */
    long getDuration();

    /**
     * @return The playback position in the current window, in milliseconds.
     */
    long getCurrentPosition();

    /**
     * @return An estimate of the percentage in the current content window
     * up to which data is buffered, or 0 if no estimate is available.
     */
    int getBufferedPercentage();

    /**
     * @return An estimate of how much duration in the current content window is buffered from the
     * current playback position in milliseconds,
     * or 0 if no estimate is available.
     */
    long getBufferedPosition();

    /**
     * @return Whether the player will automatically start playing
     * when {@link #getPlaybackState()} == {@link #STATE_READY}
     */
    boolean getPlayWhenReady();

    /**
     * To access current player, return {@link #STATE_IDLE},
     *{@link #STATE_BUFFERING}, {@link #STATE_READY}
     *or {@link #STATE_ENDED}.
     */
    int getPlaybackState();

    /**
     * Add event for Player
     * @param listener
     */
    void addEventMediaListener(EventMediaListener listener);

    /**
     * Remove event in Player
     * @param listener
     */
    void removeEventMediaListener(EventMediaListener listener);

    void addEventLogger(EventLogger eventLogger);

    void removeLogger(EventLogger eventLogger);

    /**
     * Sets whether the player should automatically start playing
     * when {@link #getPlaybackState()} == {@link #STATE_READY}.
     *
     * @param playWhenReady <code>true</code> for the player to automatically start
     *                      playing when {@link #getPlaybackState()} ==
     *                      {@link #STATE_READY}
     *                      <code>false</code> to prevent the player from automatically
     *                      starting playing
     */
    void setPlayWhenReady(boolean playWhenReady);

    /**
     * Sets the view to which video should be rendered.
     *
     * @param surfaceView The surfaceView to render the video into, or null to clear
     *                    any existing surfaceView.
     */
    void setSurfaceView(ZSurfaceView surfaceView);

    Track getTrackByType(int type);

    void changeSubTitle(String languageCode);

    void showTrackSelectionDialog(Activity activity, CharSequence title, int rendererIndex);

    Object getInternalPlayer();

    void attach(Context context, View view, int textureViewLayoutId, int textureViewId);

    void setDebugMode(boolean isDebug);

    boolean getDebugMode();

    void setWakeMode(Context context, int mode);

    void play(final int time);


    void pause(final int time);

    Uri getUri();

    /**
     * Deferred calls held in BasePlayer.actionsQueue as a Pair of action and argument. SEEK's
     * argument must be a Long, which is passed to seekTo. PREPARE's argument is not read.
     */
    enum Action {
        PREPARE, SEEK
    }

    enum PlaybackType {
        NORMAL, LIVE, UNKNOWN
    }

    void setSubTitleRenderCallback(SubTitleRenderCallback subTitleRenderCallback);

    interface MediaCallback {
        /**
         * Use for get more learn/src
         *
         * @return String
         */
        String getPlaybackName();

        /**
         * Use for get more learn/type
         *
         * @return String
         */
        String getPlaybackType();

        /**
         * Use for get more learn/source
         *
         * @return String
         */
        String getPlaybackSource();

        /**
         * Id of the logged-in user
         *
         * @return String
         */
        String getUserIdLogin();

        /**
         * We may catch these exception in case it may crash you app
         *
         * @return boolean
         */
        boolean handleErrorBeforeThrow(ExoPlaybackException e);

        /**
         * Get internal player for send custom command
         *
         * @return Player
         */
        Player getPlayer();
    }

}
