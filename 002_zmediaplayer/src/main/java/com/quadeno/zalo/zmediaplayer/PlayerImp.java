/*
 * Wraps Android's MediaPlayer behind the player interface inherited from BasePlayer, driving it
 * through a small internal state machine. A data source, a YouTube link or a plain URI, is turned
 * into a MediaSource whose ready callback stores the URL in uriString and calls openVideo.
 * openVideo also runs when a surface holder arrives, and it builds and prepares a MediaPlayer once
 * both the URL and the holder are present. mCurrentState holds what the MediaPlayer has reached
 * and mTargetState what callers asked for, so play and seek requests made before preparation are
 * replayed in onPrepared or surfaceChanged. SRT subtitles are downloaded with OkHttp, parsed off
 * the main thread and shown by a runnable that polls the position every 200 ms, while state
 * changes go to an optional EventLogger.
 */
package com.quadeno.zalo.zmediaplayer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.quadeno.zalo.zmediaplayer.control.BufferConfig;
import com.quadeno.zalo.zmediaplayer.model.SettingItem;
import com.quadeno.zalo.zmediaplayer.model.Subtitle;
import com.quadeno.zalo.zmediaplayer.model.Track;
import com.quadeno.zalo.zmediaplayer.source.MediaSource;
import com.quadeno.zalo.zmediaplayer.source.YoutubeSource;
import com.quadeno.zalo.zmediaplayer.subtitle.Caption;
import com.quadeno.zalo.zmediaplayer.subtitle.FormatSRT;
import com.quadeno.zalo.zmediaplayer.subtitle.SubTitleRenderCallback;
import com.quadeno.zalo.zmediaplayer.subtitle.TimedTextObject;
import com.quadeno.zalo.zmediaplayer.tracking.EventLogger;
import com.quadeno.zalo.zmediaplayer.tracking.PlaybackTracker;
import com.quadeno.zalo.zmediaplayer.tracking.PlaybackTracking;
import com.quadeno.zalo.zmediaplayer.ui.ZSurfaceView;
import com.quadeno.zalo.zmediaplayer.util.LogHelper;
import com.quadeno.zalo.zmediaplayer.util.Util;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * openVideo registers this object as the MediaPlayer's prepared, video size, completion, error,
 * info and buffering listener, so those callbacks below drive mCurrentState.
 */
public class PlayerImp extends BasePlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnInfoListener {

    private static final String TAG = "Player";
    /**
     * Internal states. getPlaybackState translates them for callers, except STATE_ERROR (-1),
     * which is passed through unchanged and which dispatchStateChange treats as the error signal.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * Stage the MediaPlayer has actually reached, set by openVideo and by the MediaPlayer
     * callbacks.
     */
    private int mCurrentState = STATE_IDLE;
    /**
     * Stage callers requested. It can run ahead of mCurrentState, for example STATE_PLAYING before
     * preparation, and surfaceChanged starts playback only when it is STATE_PLAYING.
     */
    private int mTargetState = STATE_IDLE;
    private SurfaceHolder mSurfaceHolder = null;
    private MediaPlayer mMediaPlayer = null;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private int mSeekWhenPrepared; // recording the seek position while preparing
    private ZSurfaceView surfaceView;
    /**
     * Last percentage reported by onBufferingUpdate, reset to 0 each time openVideo builds a new
     * player.
     */
    private int mCurrentBufferPercentage;
    /**
     * Read in onPrepared to decide whether to start playback as soon as preparation finishes.
     */
    private boolean shouldAutoPlay;


    /**
     * URL of the subtitle most recently requested. Download callbacks compare against it to drop
     * responses for an older selection, and stopSubtitleRender sets it to null.
     */
    private String currentSubUrl;
    private Subtitle[] subtitleUri;
    /**
     * Index into subtitleUri, with -1 meaning subtitles are off. It starts at 0, so the first
     * subtitle entry is used unless changeSubTitle(null) is called.
     */
    private int currentSubIndex;
    private SubTitleRenderCallback subTitleRenderCallback;
    /**
     * Bound to the looper of the thread that constructs this object. stopSubtitleRender sets it to
     * null and startSubtitleRender then recreates it on the main looper.
     */
    private Handler subtitleDisplayHandler = new Handler();
    /**
     * Written by the OkHttp callback thread and read by subtitleProcessor on the handler thread,
     * hence volatile.
     */
    private volatile TimedTextObject srt;
    /**
     * Scans captions in map order and shows the first whose range holds the position, sending null
     * for each caption already passed. With captions 1000–2000 and 3000–4000 ms at position 3500,
     * the first yields null and the second is shown; at 2500, the first yields null and the second
     * is neither hit nor passed, so null is the last call.
     */
    private Runnable subtitleProcessor = new Runnable() {
        @Override
        public void run() {
            // Returns without reposting, so the loop ends here until startSubtitleRender posts it
            // again.
            if (srt == null || subTitleRenderCallback == null) {
                return;
            }
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                int currentPos = mMediaPlayer.getCurrentPosition();
                for (Caption caption : srt.captions.values()) {
                    if (currentPos >= caption.start.mseconds && currentPos <= caption.end.mseconds) {
                        subTitleRenderCallback.onTimedText(caption);
                        break;
                    } else if (currentPos > caption.end.mseconds) {
                        subTitleRenderCallback.onTimedText(null);
                    }
                }
            }
            // Reposts even while paused or buffering, so captions resume as soon as isPlaying
            // turns true.
            subtitleDisplayHandler.postDelayed(this, 200);

        }
    };


    /**
     * Keeps the application context rather than the caller's, so an Activity passed in is not
     * held, then registers the app name with playback tracking and resets both states.
     */
    @Override
    public void initPlayer(Context context) {
        this.context = context.getApplicationContext();
        PlaybackTracking.getInstance().initialize(this.context);
        String appName = Util.getAppName(this.context);
        PlaybackTracking.getInstance().sendMessage(PlaybackTracker.SET_EXTRA_PRODUCT, appName);
        mCurrentState =  STATE_IDLE;
        mTargetState = STATE_IDLE;
        mVideoWidth = 0;
        mVideoHeight = 0;

    }

    /**
     * Neither branch opens the video itself; playback waits for the MediaSource listener installed
     * by the overload below.
     */
    @Override
    public void setDataSource(Context context, Uri source, Subtitle[] subtitleUri, String cacheKey) {
        if(YoutubeSource.isYouTubeUri(source.toString())){
            YoutubeSource youtubeSource = new YoutubeSource(context, source);
            setDataSource(context, youtubeSource, subtitleUri);
        } else{
            // Plain URIs become a MediaSource built with two zeros, an empty string and the given
            // cache key.
            MediaSource mediaSource = new MediaSource(0,0, source.toString(), "", cacheKey);
            setDataSource(context, mediaSource, subtitleUri);
            }

    }

    /**
     * Stores the subtitle list, hides any caption on screen and installs the listener. Playback
     * begins only when the source reports ready: its URL is copied into uriString, openVideo runs,
     * then the inherited fetchPendingActions.
     */
    @Override
    public void setDataSource(Context context, MediaSource mediaSource, Subtitle[] subtitleUri) {
        this.context = context.getApplicationContext();
        this.subtitleUri = subtitleUri;
        if (subTitleRenderCallback != null) {
            subTitleRenderCallback.hideSubTitle();
        }
        mediaSource.setListener(new MediaSource.Listener() {
            @Override
            public void onMediaSourceReady() {
                uriString = mediaSource.url;
                openVideo();
                fetchPendingActions();
            }

            // An empty parsed link leaves the player untouched, with no state change dispatched.
            @Override
            public void onParseLinkEmpty() {

            }
        });
    }

    /**
     * When the selected value is 0, Util.selectQualityByConnectivity picks a quality, except for
     * an item whose id is 8, which keeps its selection. The chosen value is parsed as a URI and
     * sent through the URI overload.
     */
    @Override
    public void setDataSource(Context context, SettingItem settingItem, Subtitle[] subtitleUri, String cacheKey) {
        this.context = context.getApplicationContext();
        if (settingItem.getId() != 8 && settingItem.getSelectedValue() == 0) {
            settingItem = Util.selectQualityByConnectivity(this.context, settingItem);
        }
        Uri uri = Uri.parse(settingItem.getValueBySelectedId());
        setDataSource(this.context, uri, subtitleUri, cacheKey);
    }

    @Override
    public void setDataSource(Context context, MediaSource mediaSource, int loopNumber) {

    }

    @Override
    public void removeCacheData(Context context, String key) {

    }

    @Override
    public void prepare() {
    }

    /**
     * releaseInternal(true) clears the target state as well, so no pending play survives a
     * release; cache listeners are dropped afterwards.
     */
    @Override
    public void release() {
        releaseInternal(true);
        if (subTitleRenderCallback != null) {
            subTitleRenderCallback.hideSubTitle();
        }
        if (cacheListerners != null) {
            cacheListerners.clear();
        }
    }

    /**
     * After playback ended, any pending seek is cleared, the seek is applied directly and play()
     * restarts the player, since isInPlaybackState is false once completed.
     */
    @Override
    public void seekTo(long positionMs) {
        if(getPlaybackState() == Player.STATE_ENDED){
            mSeekWhenPrepared = 0;
            mMediaPlayer.seekTo((int) positionMs);
            play();

        } else if (isInPlaybackState()) {
            mMediaPlayer.seekTo((int) positionMs);
            mSeekWhenPrepared = 0;
        } else {
            // Until the player is prepared, the position is kept for onPrepared and surfaceChanged.
            // A position of 0 is never replayed from mSeekWhenPrepared.
            mSeekWhenPrepared = (int) positionMs;
        }
    }

    @Override
    public void togglePlay() {
        if(isPlaying()) pause();
        else play();
    }

    /**
     * stopPlayback sets mMediaPlayer to null, so the state dispatched afterwards is the idle value
     * getPlaybackState reports for a missing player.
     */
    @Override
    public void stop() {
        stopPlayback();
        if (subTitleRenderCallback != null) {
            subTitleRenderCallback.hideSubTitle();
        }
        dispatchStateChange();
    }


    /**
     * The subtitle download is requested first; when srt already holds that URL, rendering
     * restarts at once. MediaPlayer.start runs only when prepared, playing, paused or ended.
     * Otherwise only mTargetState is set, so surfaceChanged can start playback later, and
     * onPrepared does so when shouldAutoPlay is true.
     */
    @Override
    public void play() {
        try {
            if (subtitleUri != null && subtitleUri.length > 0 && currentSubIndex != -1) {
                downloadSubFile(subtitleUri[currentSubIndex].link.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (currentSubIndex != -1) {
            startSubtitleRender();
        }
        // The STATE_ENDED check lets a completed player start again, since isInPlaybackState
        // excludes completion.
        if (isInPlaybackState() || getPlaybackState()== Player.STATE_ENDED) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        mTargetState = STATE_PLAYING;
        dispatchStateChange();

    }

    /**
     * mTargetState becomes STATE_PAUSED even before preparation, so a later surfaceChanged does
     * not start playback.
     */
    @Override
    public void pause() {
        if (isInPlaybackState()) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                mCurrentState = STATE_PAUSED;
            }
        }
        mTargetState = STATE_PAUSED;
        stopSubtitleRender();
        dispatchStateChange();
    }

    /**
     * The fade duration is ignored; these overloads delegate directly.
     */
    @Override
    public void play(int fadeDuration){
        play();
    }

    @Override
    public void pause(int fadeDuration) {
        pause();
    }

    @Override
    public boolean isMute() {
        return false;
    }

    /**
     * Volume changes reach only an existing MediaPlayer; without one, mute and unMute do nothing.
     */
    @Override
    public void mute() {
        setVolume(0.0F);
    }

    @Override
    public void unMute() {
        setVolume(1.0F);
    }

    @Override
    public float getVolume() {
        return 0;
    }

    @Override
    public void setVolume(float volume) {
        if(mMediaPlayer!=null){
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public void retry() {

    }

    @Override
    public void retry(boolean changeBitrate) {

    }

    /**
     * The state check comes first so that MediaPlayer.isPlaying is never called on a null player
     * or one still preparing.
     */
    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public PlaybackType getPlaybackType() {
        return PlaybackType.NORMAL;
    }

    @Override
    public void setBufferConfig(BufferConfig bufferConfig) {

    }

    /**
     * Reports 0 outside the prepared, playing and paused states, including after completion.
     */
    @Override
    public long getDuration() {
        return isInPlaybackState() ? mMediaPlayer.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        if (isInPlaybackState()) {
            return mMediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    @Override
    public int getBufferedPercentage() {
        return mMediaPlayer != null ? mCurrentBufferPercentage : 0;
    }

    @Override
    public long getBufferedPosition() {
        return 0;
    }

    @Override
    public boolean getPlayWhenReady() {
        return shouldAutoPlay;
    }

    /**
     * With a prepared player the flag is applied at once; otherwise onPrepared reads it when
     * preparation finishes.
     */
    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.shouldAutoPlay = playWhenReady;
        if (isInPlaybackState()) {
            if (shouldAutoPlay) {
                play();
            } else {
                pause();
            }
        }
        dispatchStateChange();

    }

    /**
     * A missing player reports the internal STATE_IDLE (0). Preparing maps to ExoPlayer's idle
     * state; prepared, playing and paused all map to STATE_READY; completion maps to STATE_ENDED.
     */
    @Override
    public int getPlaybackState() {
        if (mMediaPlayer == null) return STATE_IDLE;
        switch (mCurrentState) {
            case STATE_ERROR:
                return STATE_ERROR;
            case STATE_IDLE:
            case STATE_PREPARING:
                return com.google.android.exoplayer2.ExoPlayer.STATE_IDLE;
            case STATE_PREPARED:
            case STATE_PLAYING:
            case STATE_PAUSED:
                return com.google.android.exoplayer2.ExoPlayer.STATE_READY;
            case STATE_PLAYBACK_COMPLETED:
                return com.google.android.exoplayer2.ExoPlayer.STATE_ENDED;
            default:
                return mCurrentState;
        }
    }

    /**
     * The callback is removed before being added so repeated calls with the same view do not
     * register it twice; openVideo then tries to start if a URL is already set.
     */
    @Override
    public void setSurfaceView(ZSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        mSurfaceHolder = surfaceView == null ? null : surfaceView.getHolder();
        if (surfaceView == null) {
            LogHelper.d("setSurfaceView", "SurfaceView null");
        } else {
            LogHelper.d("setSurfaceView", "View shown: " + surfaceView.isShown() + " " + mSurfaceHolder);
        }
        if (mSurfaceHolder != null) {
            mSurfaceHolder.removeCallback(mSHCallback);
            mSurfaceHolder.addCallback(mSHCallback);
            mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            openVideo();
        }
    }

    @Override
    public Track getTrackByType(int trackType) {
        return null;
    }

    @Override
    public void changeSubTitle(String subLangCode) {
        // A null code turns subtitles off. A language code with no matching entry leaves the
        // current selection unchanged.
        if (subLangCode == null) {
            if (subTitleRenderCallback != null) {
                subTitleRenderCallback.hideSubTitle();
            }
            stopSubtitleRender();
            currentSubIndex = -1;
        } else {
            if (subtitleUri != null) {
                // The first entry whose language code matches is selected and its file requested;
                // the download callback starts rendering when its URL is still current.
                for (int i = 0; i < subtitleUri.length; i++) {
                    Subtitle sub = subtitleUri[i];
                    if (sub.languageCode.equals(subLangCode)) {
                        currentSubIndex = i;
                        try {
                            downloadSubFile(sub.link.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void showTrackSelectionDialog(Activity activity, CharSequence title, int trackType) {

    }

    /**
     * Null before openVideo has built a player and after release or stop.
     */
    @Override
    public Object getInternalPlayer() {
        return mMediaPlayer;
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        if(mMediaPlayer!=null) {
            mMediaPlayer.setWakeMode(context, mode);
        }
    }

    @Override
    public void attach(Context context, View container, @LayoutRes int surfaceResId, @IdRes int resizeResId) {

    }

    /**
     * The first logger attached is kept and later ones are ignored until removeLogger runs. Its
     * callback names this player "native_player" and reports uriString as the source.
     */
    @Override
    public void addEventLogger(EventLogger eventLogger) {
        if (this.eventLogger != null) return;

        this.eventLogger = eventLogger;
        this.eventLogger.setMediaPlayerCallback(new Player.MediaCallback() {
            @Override
            public Player getPlayer() {
                return PlayerImp.this;
            }

            @Override
            public String getPlaybackName() {
                return "native_player";
            }

            @Override
            public String getPlaybackType() {
                return "";
            }

            @Override
            public String getPlaybackSource() {
                return uriString;
            }

            @Override
            public String getUserIdLogin() {
                return userIdLogin;
            }

            @Override
            public boolean handleErrorBeforeThrow(ExoPlaybackException error) {
                return false;
            }
        });
    }

    /**
     * The argument is not compared; whichever logger is stored gets detached.
     */
    @Override
    public void removeLogger(EventLogger eventLogger) {
        if (this.eventLogger == null) return;

        this.eventLogger.setMediaPlayerCallback(null);
        this.eventLogger.removeAllMediaListener();
        this.eventLogger = null;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        mCurrentBufferPercentage = percent;
    }

    /**
     * Both states become completed, which play and seekTo detect through STATE_ENDED to restart
     * playback.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mCurrentState = STATE_PLAYBACK_COMPLETED;
        mTargetState = STATE_PLAYBACK_COMPLETED;
        dispatchStateChange();
        stopSubtitleRender();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Both states become STATE_ERROR, so isInPlaybackState turns false and dispatchStateChange
        // reports through onPlayerError.
        LogHelper.e("onError", what + " " + extra);
        mCurrentState = STATE_ERROR;
        mTargetState = STATE_ERROR;
        stopSubtitleRender();
        dispatchStateChange();
        // Returning true tells MediaPlayer the error is handled, so no onCompletion follows to
        // overwrite STATE_ERROR with STATE_PLAYBACK_COMPLETED.
        return true;
    }

    /**
     * The video size is stored for surfaceChanged to compare against. The state is set to
     * STATE_PREPARED before the pending seek so that seekTo takes its direct branch and clears
     * mSeekWhenPrepared.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        LogHelper.d("onPrepared", "onPrepared");
        mCurrentState = STATE_PREPARED;
        mVideoWidth = mp.getVideoWidth();
        mVideoHeight = mp.getVideoHeight();
        int seekToPosition = mSeekWhenPrepared; // mSeekWhenPrepared may
        // change after seekTo()
        // call
        if (seekToPosition != 0) {
            seekTo(seekToPosition);
        }
        if(shouldAutoPlay) {
            play();
        }
        dispatchStateChange();
    }

    /**
     * Forwards seek completion to the event logger when one is attached.
     */
    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        if(eventLogger!=null){
            eventLogger.onSeekComplete(this);
        }
    }

    /**
     * The logged values are the stored ones from onPrepared; the size passed in goes to the logger
     * only when both sides are non-zero, with rotation 0 and pixel ratio 1.0.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        LogHelper.i("@@@@", "video size: " + mVideoWidth + "/"
                + mVideoHeight);
        if (eventLogger != null && width != 0 && height != 0) {
            eventLogger.onVideoSizeChanged(width, height, 0, 1.0f);
        }
    }



    /**
     * Returning false leaves info events unhandled.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }


    @Override
    public void setSubTitleRenderCallback(SubTitleRenderCallback subTitleRenderCallback) {
        this.subTitleRenderCallback = subTitleRenderCallback;
    }

    /**
     * reset runs before release. openVideo passes false so a play request made before the URL or
     * surface was ready survives the rebuild. Subtitle rendering stops even when there is no
     * player.
     */
    private void releaseInternal(boolean cleartargetstate) {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if (cleartargetstate) {
                mTargetState = STATE_IDLE;
            }
            final AudioManager am = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        }
        stopSubtitleRender();
    }

    /**
     * Unlike releaseInternal this calls stop and leaves subtitle rendering alone, which stop()
     * handles by hiding the caption.
     */
    private void stopPlayback() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            mTargetState = STATE_IDLE;
            final AudioManager am = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        }
    }

    private void openVideo() {
        // Either missing input defers opening; the ready callback supplies the URL and
        // setSurfaceView or surfaceCreated supplies the holder, each calling back in here.
        if (TextUtils.isEmpty(uriString) || mSurfaceHolder == null) {
            // not ready for playback just yet, will try again later
            LogHelper.d(TAG, "uri: " + uriString + " mSurfaceHolder: "
                    + mSurfaceHolder);
            return;
        }
        // we shouldn't clear the target state, because somebody might have
        // called start() previously
        releaseInternal(false);
        LogHelper.d("openVideo", mSurfaceHolder);
        final AudioManager am = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        // Audio focus is requested with no listener, so focus loss is not observed; release and
        // stop abandon it.
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        try {
            // Listeners are set before prepareAsync, so onPrepared and onError cannot fire
            // unobserved, and the state becomes STATE_PREPARING only after prepareAsync returns.
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnInfoListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mCurrentBufferPercentage = 0;
            mMediaPlayer.setDataSource(context, Uri.parse(uriString));
            mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;
        } catch (IOException | IllegalArgumentException ex) {
            // A bad URI or unreadable source marks both states as errors and routes through
            // onError, which logs and dispatches the error.
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
        dispatchStateChange();
    }

    /**
     * True only for prepared, playing or paused with a live player; those are the states where
     * start, pause, seek and position queries are issued.
     */
    private boolean isInPlaybackState() {
        return (mMediaPlayer != null && mCurrentState != STATE_ERROR
                && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING && mCurrentState != STATE_PLAYBACK_COMPLETED);
    }

    /**
     * Clearing currentSubUrl makes any download still in flight be discarded on arrival. Once the
     * handler is null, further calls do nothing.
     */
    private void stopSubtitleRender() {
        if (subtitleDisplayHandler != null) {
            subtitleDisplayHandler.removeCallbacks(subtitleProcessor);
            subtitleDisplayHandler = null;
            currentSubUrl = null;
        }
    }

    /**
     * Removing before posting keeps a single render loop running however often this is called.
     */
    private void startSubtitleRender() {
        if (subtitleDisplayHandler == null) {
            subtitleDisplayHandler = new Handler(Looper.getMainLooper());
        }
        subtitleDisplayHandler.removeCallbacks(subtitleProcessor);
        subtitleDisplayHandler.post(subtitleProcessor);
    }

    /**
     * The requested URL is recorded first so the callbacks can tell whether the selection changed
     * meanwhile. A new OkHttpClient is built for each download and the request runs
     * asynchronously.
     */
    private void downloadSubFile(String downloadUrl) throws Exception {
        synchronized (this) {
            currentSubUrl = downloadUrl;
        }
        if (srt != null && srt.url.equals(downloadUrl)) {
            startSubtitleRender();
            return;
        }
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(downloadUrl).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                e.printStackTrace();

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A response for a URL no longer selected, or after rendering stopped, is closed
                // and ignored.
                if (currentSubUrl == null || !currentSubUrl.equals(downloadUrl)) {
                    response.close();
                    return;
                }
                // A response outside OkHttp's 2xx range is closed and reported by throwing,
                // leaving srt unchanged.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Failed to download file: " + response);
                }
                LogHelper.d("Player", "startSubtitleRender");
                FormatSRT formatSRT = new FormatSRT();
                ResponseBody body = response.body();
                try {
                    // Published whole, with its url, to the main thread that reads it.
                    TimedTextObject parsed = formatSRT.parseFile("sub.srt", body.byteStream());
                    parsed.url = downloadUrl;
                    srt = parsed;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    body.close();
                }
                // The render loop and its handler belong to the main thread, where the selection
                // is checked again.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread because the selection can change
                        // between the download thread's check and this post.
                        if (downloadUrl.equals(currentSubUrl)) {
                            startSubtitleRender();
                        }
                    }
                });
            }
        });
    }

    /**
     * surfaceChanged replays a pending seek and plays when the target is STATE_PLAYING and the
     * video size equals the surface size. With a 1280x720 video, a 1280x720 surface starts
     * playback, while a 1920x1080 one does nothing here.
     */
    SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        public void surfaceChanged(SurfaceHolder holder, int format, int w,
                                   int h) {
            LogHelper.d("surfaceChanged", holder);
            mSurfaceWidth = w;
            mSurfaceHeight = h;
            boolean isValidState = (mTargetState == STATE_PLAYING);
            boolean hasValidSize = (mVideoWidth == w && mVideoHeight == h);
            if (mMediaPlayer != null && isValidState && hasValidSize) {
                if (mSeekWhenPrepared != 0) {
                    seekTo(mSeekWhenPrepared);
                }
                play();
            }
        }

        // A new surface rebuilds the player through openVideo, which releases any previous one
        // first.
        public void surfaceCreated(SurfaceHolder holder) {
            LogHelper.d("surfaceCreated", holder);
            mSurfaceHolder = holder;
            openVideo();
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            LogHelper.d("surfaceDestroyed", holder);
            // after we return from this we can't use the surface any more
            mSurfaceHolder = null;
            // The player rendered to this surface, so it is released and the target state cleared.
            releaseInternal(true);
        }
    };

    /**
     * Without a logger nothing is reported. Error states go to onPlayerError with no exception;
     * every other state goes to onPlayerStateChanged with the current playing flag.
     */
    private void dispatchStateChange() {
        if (eventLogger == null) return;
        final int state = getPlaybackState();
        if(state != STATE_ERROR) {
            eventLogger.onPlayerStateChanged(isPlaying(), state);
        } else {
            eventLogger.onPlayerError(null);
        }
    }
}
