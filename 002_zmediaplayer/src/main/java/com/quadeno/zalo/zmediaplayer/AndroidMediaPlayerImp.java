/*
 * Adapts android.media.MediaPlayer to the BasePlayer interface, so callers get the same play,
 * seek, subtitle and tracking calls as other players. A setDataSource overload wraps the link in a
 * MediaSource or YoutubeSource; once that source reports ready, openMedia drops any old
 * MediaPlayer, takes audio focus and prepares a new one asynchronously, and onPrepared then
 * applies the pending seek and auto-play request. Two fields drive control: mCurrentState tracks
 * what the MediaPlayer is actually in, and mTargetState tracks what the caller last asked for.
 * getPlaybackState maps these to Player states for dispatchStateChange and the event logger. SRT
 * subtitles are fetched with OkHttp off the main thread and shown by a Handler loop that polls the
 * playback position every 200 ms.
 */
package com.quadeno.zalo.zmediaplayer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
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

public class AndroidMediaPlayerImp extends BasePlayer implements
    MediaPlayer.OnPreparedListener,
    MediaPlayer.OnBufferingUpdateListener,
    MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener,
    MediaPlayer.OnSeekCompleteListener,
    MediaPlayer.OnVideoSizeChangedListener,
    MediaPlayer.OnInfoListener {
    private final static String TAG = "Player";

    /**
     * Internal states. Their order matters: the surface callbacks treat any value of
     * STATE_PREPARING or more as having a live MediaPlayer, which excludes only STATE_ERROR and
     * STATE_IDLE.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * mCurrentState follows the MediaPlayer callbacks. mTargetState records the last request even
     * when it cannot yet be carried out, and surfaceChanged reads it to decide whether to start
     * playback.
     */
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;

    private SurfaceHolder mSurfaceHolder = null;
    private MediaPlayer mMediaPlayer = null;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * Zero means no seek is pending; onPrepared and surfaceChanged replay any other value through
     * seekTo.
     */
    private int mSeekWhenPrepared;  // recording the seek position while preparing
    private ZSurfaceView surfaceView;
    /**
     * Last percent reported by onBufferingUpdate; openMedia resets it to 0 for each new player.
     */
    private int mCurrentBufferPercentage;
    /**
     * Read by onPrepared to choose between starting playback and only reporting the ready state.
     */
    private boolean shouldAutoPlay;

    /**
     * URL of the subtitle most recently requested. The download callback compares against it to
     * discard responses for a selection that has since changed; stopSubtitleRender clears it.
     */
    private String currentSubUrl;
    private Subtitle[] subtitleUri;
    /**
     * Index into subtitleUri. -1 turns subtitles off, and play skips both download and rendering
     * in that case; the default 0 selects the first entry.
     */
    private int currentSubIndex;
    private SubTitleRenderCallback subTitleRenderCallback;
    /**
     * stopSubtitleRender sets this to null, and startSubtitleRender then builds a new handler on
     * the main looper.
     */
    private Handler subtitleDisplayHandler = new Handler();
    /**
     * Volatile because the OkHttp callback thread assigns a fully parsed object and the
     * main-thread render loop reads it.
     */
    private volatile TimedTextObject srt;
    /**
     * Scans captions in the map's order. The first caption whose window holds the position is
     * shown and the scan stops, while each caption that has already ended sends null before that.
     * Example: captions at 1000–2000 and 3000–4000 ms and position 2500 give one null and no
     * match, so the text is hidden; position 3500 gives a null, then the second caption.
     */
    private Runnable subtitleProcessor = new Runnable() {
        @Override
        public void run() {
            // Without parsed captions or a callback the loop ends here and does not repost;
            // startSubtitleRender must be called again to restart it.
            if (srt == null || subTitleRenderCallback == null) {
                return;
            }
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                int currentPos = mMediaPlayer.getCurrentPosition();
                for (Caption caption : srt.captions.values()) {
                    if (currentPos >= caption.start.mseconds && currentPos <= caption.end.mseconds) {
                        subTitleRenderCallback.onTimedText(caption);
                        break;
                    } else if(currentPos > caption.end.mseconds) {
                        subTitleRenderCallback.onTimedText(null);
                    }
                }
            }
            // Reposts even while paused, so the loop keeps running until stopSubtitleRender
            // removes it.
            subtitleDisplayHandler.postDelayed(this,200);
        }
    };

    /**
     * Playback resumes here only when the caller wants to play and the surface size equals the
     * video size exactly. Any pending seek is applied before start.
     */
    SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        public void surfaceChanged(SurfaceHolder holder, int format,
                                   int w, int h) {
            LogHelper.d("surfaceChanged", holder);
            mSurfaceWidth = w;
            mSurfaceHeight = h;
            boolean isValidState =  (mTargetState == STATE_PLAYING);
            boolean hasValidSize = (mVideoWidth == w && mVideoHeight == h);
            if (mMediaPlayer != null && isValidState && hasValidSize) {
                if (mSeekWhenPrepared != 0) {
                    seekTo(mSeekWhenPrepared);
                }
                play();
            }
        }

        // The display is attached only if a MediaPlayer exists; otherwise the holder is kept for
        // later use.
        public void surfaceCreated(SurfaceHolder holder) {
            LogHelper.d("surfaceCreated", holder);
            mSurfaceHolder = holder;
            if (mCurrentState >= STATE_PREPARING) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
                mMediaPlayer.setScreenOnWhilePlaying(true);
            }
        }

        // The player is fully released with its target state cleared, so a new surface alone does
        // not resume playback; the media must be opened again.
        public void surfaceDestroyed(SurfaceHolder holder) {
            LogHelper.d("surfaceDestroyed", holder);
            mSurfaceHolder = null;
            if (mCurrentState >= STATE_PREPARING) {
                mMediaPlayer.setDisplay(null);
                mMediaPlayer.setScreenOnWhilePlaying(false);
            }
            releaseInternal(true);
        }
    };

    @Override
    public void initPlayer(Context ctx) {
        // Keeps the application context, which is later used to reach the audio service and to
        // open the data source.
        context = ctx.getApplicationContext();

        PlaybackTracking.getInstance().initialize(context);
        String appName = Util.getAppName(context);
        PlaybackTracking.getInstance().sendMessage(PlaybackTracker.SET_EXTRA_PRODUCT, appName);

        mCurrentState = STATE_IDLE;
        mTargetState = STATE_IDLE;
        mVideoWidth = mVideoHeight = 0;
    }

    @Override
    public void setDataSource(Context ctx, Uri videoUri, Subtitle[] subs, final String cacheKey) {
        // YouTube links go through YoutubeSource. Other links are wrapped directly in a
        // MediaSource, with the cache key passed to its constructor.
        if (YoutubeSource.isYouTubeUri(videoUri.toString())) {
            YoutubeSource source = new YoutubeSource(ctx, videoUri);
            setDataSource(ctx, source, subs);
            source.cacheKey = cacheKey;
        } else {
            MediaSource mediaSource = new MediaSource(0, 0, videoUri.toString(), "", cacheKey);
            setDataSource(ctx, mediaSource, subs);
        }
    }

    @Override
    public void setDataSource(Context ctx, final MediaSource mediaSource, Subtitle[] subs) {
        context = ctx.getApplicationContext();
        subtitleUri = subs;

        if (subTitleRenderCallback != null) {
            subTitleRenderCallback.hideSubTitle();
        }

        mediaSource.setListener(new MediaSource.Listener() {
            @Override
            public void onMediaSourceReady() {
                uriString = mediaSource.url;
                openMedia();
                fetchPendingActions();
            }

            @Override
            public void onParseLinkEmpty() {

            }
        });
    }

    @Override
    public void setDataSource(Context ctx, SettingItem qualities, Subtitle[] subs, String cacheKey) {
        context = ctx.getApplicationContext();
        // Unless the setting id is 8, a selected value of 0 lets Util.selectQualityByConnectivity
        // choose the entry. The chosen value is then parsed as a URI and passed through the Uri
        // overload.
        if (qualities.getId() != 8) {
            if (qualities.getSelectedValue() == 0) {
                qualities = Util.selectQualityByConnectivity(context, qualities);
            }
        }
        Uri uri = Uri.parse(qualities.getValueBySelectedId());
        setDataSource(context, uri, subs, cacheKey);
    }

    @Override
    public void setDataSource(Context context, MediaSource source, int quality) {

    }

    @Override
    public void removeCacheData(Context context, String key) {

    }

    /**
     * Preparation is started by openMedia with prepareAsync once the source is ready.
     */
    @Override
    public void prepare() {
        //nothing to do
    }

    @Override
    public void release() {
        // Frees the player, clears the target state and stops the subtitle loop before hiding the
        // text and dropping cache listeners.
        releaseInternal(true);
        if (subTitleRenderCallback != null) {
            subTitleRenderCallback.hideSubTitle();
        }

        if (cacheListerners != null) {
            cacheListerners.clear();
        }
    }

    @Override
    public void seekTo(long positionMs) {
        if (getPlaybackState() == Player.STATE_ENDED) {
            mSeekWhenPrepared=0; //clean seek request from ended state
            mMediaPlayer.seekTo((int) positionMs);
            play();
        } else if (isInPlaybackState()) {
            mMediaPlayer.seekTo((int)positionMs);
            mSeekWhenPrepared = 0; //clean seek request after done seeking
        } else {
            mSeekWhenPrepared = (int)positionMs;  // save state if not ready to seek
        }
    }

    @Override
    public void togglePlay() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    @Override
    public void stop() {
        stopPlayback();
        if (subTitleRenderCallback != null) {
            subTitleRenderCallback.hideSubTitle();
        }
        dispatchStateChange();
    }

    @Override
    public void play() {
        try {
            if(subtitleUri!=null&&subtitleUri.length>0&&currentSubIndex!=-1){
                downloadSubFile(subtitleUri[currentSubIndex].link.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(currentSubIndex!=-1){
            startSubtitleRender();
        }

        // A completed player counts as ended rather than in playback, so it is checked separately
        // to allow replay.
        if (isInPlaybackState() || getPlaybackState() == Player.STATE_ENDED) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        // Set even before preparation, so surfaceChanged can start playback later.
        mTargetState = STATE_PLAYING;
        dispatchStateChange();
    }

    @Override
    public void pause() {
        // Only a player that is actually playing is paused; the target still becomes paused, and
        // the subtitle loop stops in every case.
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

    @Override
    public void play(int fadeDuration) {
        this.play();
    }

    @Override
    public void pause(int fadeDuration) {
        this.pause();
    }

    @Override
    public boolean isMute() {
        return false;
    }

    @Override
    public void mute() {
        this.setVolume(0.0f);
    }

    @Override
    public void unMute() {
        this.setVolume(1.0f);
    }

    @Override
    public float getVolume() {
        return 0;
    }

    @Override
    public void setVolume(float volume) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public void retry() {

    }


    @Override
    public void retry(boolean needRefreshLink) {

    }
    @Override
    public boolean isPlaying() {
        // The MediaPlayer is only asked when it is prepared, playing or paused; in every other
        // state the answer is false.
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public PlaybackType getPlaybackType() {
        return PlaybackType.NORMAL;
    }

    @Override
    public void setBufferConfig(BufferConfig bufferConfig) {
        //not support buffer config for native player
    }

    @Override
    public long getDuration() {
        if (isInPlaybackState()) {
            return mMediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        if (isInPlaybackState()) {
            return mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getBufferedPercentage() {
        if (mMediaPlayer != null) {
            return mCurrentBufferPercentage;
        }
        return 0;
    }

    @Override
    public long getBufferedPosition() {
        return 0;
    }

    @Override
    public boolean getPlayWhenReady() {
        return shouldAutoPlay;
    }

    @Override
    public void setPlayWhenReady(boolean shouldAutoPlay) {
        this.shouldAutoPlay = shouldAutoPlay;
        if (isInPlaybackState()) {
            if (this.shouldAutoPlay) {
                this.play();
            } else {
                this.pause();
            }
        }
        dispatchStateChange();
    }

    @Override
    public int getPlaybackState() {
        if (mMediaPlayer == null) {
            return STATE_IDLE;
        }

        // map internal states to player states: idle, ready, ended
        switch (mCurrentState) {
            case STATE_ERROR:
                return STATE_ERROR;
            case STATE_PREPARING:
            case STATE_IDLE:
                return Player.STATE_IDLE;
            case STATE_PREPARED:
            case STATE_PLAYING:
            case STATE_PAUSED:
                return Player.STATE_READY;
            case STATE_PLAYBACK_COMPLETED:
                return Player.STATE_ENDED;
            default:
                return mCurrentState;
        }
    }

    @Override
    public void setSurfaceView(ZSurfaceView zSurfaceView) {
        surfaceView = zSurfaceView;
        mSurfaceHolder = zSurfaceView == null ? null : surfaceView.getInternalHolder();

        if (zSurfaceView == null) {
            LogHelper.d("setSurfaceView","SurfaceView null");
        } else {
            LogHelper.d("setSurfaceView","View shown: " + zSurfaceView.isShown() + " " + mSurfaceHolder);
        }

        // SurfaceHolder exist
        if (mSurfaceHolder != null) {
            mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            // there is a media player
            if (mMediaPlayer != null) {
                // attach media player to current display
                mMediaPlayer.setDisplay(mSurfaceHolder);
                mMediaPlayer.setScreenOnWhilePlaying(true);
            }
        } else { // SurfaceHolder NULL, call on layout surface
            mSurfaceHolder = surfaceView == null ? null : surfaceView.getHolder();

            if (mSurfaceHolder != null) {
                // Removing the callback before adding it keeps repeated setSurfaceView calls from
                // registering it twice.
                mSurfaceHolder.removeCallback(mSHCallback);
                mSurfaceHolder.addCallback(mSHCallback);
                mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
        }
    }

    @Override
    public Track getTrackByType(int type) {
        return null;
    }

    @Override
    public void changeSubTitle(String subLangCode) {
        if(subLangCode==null){
            if(subTitleRenderCallback!=null){
                subTitleRenderCallback.hideSubTitle();
            }
            stopSubtitleRender();
            currentSubIndex = -1;
            return;
        }
        if (subtitleUri != null) {
            for (int i = 0; i < subtitleUri.length; i++) {
                Subtitle subtitle = subtitleUri[i];
                if (subtitle.languageCode.equals(subLangCode)) {
                    currentSubIndex = i;
                    try {
                        downloadSubFile(subtitle.link.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void showTrackSelectionDialog(Activity activity, CharSequence title, int rendererIndex) {
        //not supported for native player
    }

    @Override
    public Object getInternalPlayer() {
        return mMediaPlayer;
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        if(mMediaPlayer != null) {
            mMediaPlayer.setWakeMode(context, mode);
        }
    }

    @Override
    public void attach(Context context, View control, int id_layout_control, int id_layout_surface_view) {
        // not support
    }

    @Override
    public void addEventLogger(EventLogger eventLogger) {
        if(this.eventLogger != null) {
            // already have one, do nothing
            return;
        }
        this.eventLogger = eventLogger;
        this.eventLogger.setMediaPlayerCallback(new MediaCallback() {
            @Override
            public Player getPlayer() {
                return AndroidMediaPlayerImp.this;
            }

            @Override
            public String getPlaybackName() {
                return "native_player";
            }

            @Override
            public String getPlaybackType() {
                // not support playback type for native player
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
            public boolean handleErrorBeforeThrow(ExoPlaybackException exoPlaybackException) {
                // native player has no handler
                return false;
            }
        });
    }

    @Override
    public void removeLogger(EventLogger eventLogger) {
        if(this.eventLogger == null) {
            return;
        }
        this.eventLogger.setMediaPlayerCallback(null);
        this.eventLogger.removeAllMediaListener();
        this.eventLogger = null;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        mCurrentBufferPercentage = percent;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mCurrentState = STATE_PLAYBACK_COMPLETED;
        mTargetState = STATE_PLAYBACK_COMPLETED;
        dispatchStateChange();
        stopSubtitleRender();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogHelper.e("onError", what + " " + extra);
        // STATE_ERROR makes getPlaybackState return -1, so dispatchStateChange reports
        // onPlayerError(null).
        mCurrentState = STATE_ERROR;
        mTargetState = STATE_ERROR;
        stopSubtitleRender();
        dispatchStateChange();
        // Returning true tells MediaPlayer the error is handled, so no onCompletion follows and
        // the player stays in the error state.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        LogHelper.d("onPrepared","onPrepared");
        mCurrentState = STATE_PREPARED;
        mVideoWidth = mediaPlayer.getVideoWidth();
        mVideoHeight = mediaPlayer.getVideoHeight();

        int seekToPosition = mSeekWhenPrepared;
        if (seekToPosition != 0) {
            seekTo(seekToPosition);
        }

        if (shouldAutoPlay) {
            play();
        } else {
            dispatchStateChange();
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        if(eventLogger != null) {
            eventLogger.onSeekComplete(this);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        LogHelper.i("@@@@", "video size: " + mVideoWidth + "/" + mVideoHeight);
        if(eventLogger != null) {
            if (width != 0 && height != 0) {
                eventLogger.onVideoSizeChanged(width, height, 0, 1.0f);
            }
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * reset then release frees the player. From openMedia the target state is kept, so the
     * caller's wish outlives the swap of players. Audio focus is abandoned with the same null
     * listener used when it was requested, and the subtitle loop stops even when there is no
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
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
            LogHelper.d(TAG, "releaseInternal : " + cleartargetstate);
        }
        stopSubtitleRender();
    }

    /**
     * Uses stop instead of reset and always clears both states, but leaves the subtitle loop to
     * the caller.
     */
    private void stopPlayback() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            mTargetState = STATE_IDLE;
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        }
    }

    /**
     * Does nothing when the URI is empty. Otherwise it replaces the player, and state becomes
     * preparing only after prepareAsync returns; onPrepared moves it on from there.
     */
    private void openMedia() {
        LogHelper.d(TAG, "uri: " + uriString);
        if (TextUtils.isEmpty(uriString)) {
            return;
        }

        releaseInternal(false);

        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested for music with full gain and no change listener.
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        mMediaPlayer = new MediaPlayer();

        try {
            LogHelper.d(TAG, "init player");
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnInfoListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mCurrentBufferPercentage = 0;
            mMediaPlayer.setDataSource(context, Uri.parse(uriString));
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;
        } catch (IOException | IllegalArgumentException ex) {
            // A bad URI or an IO failure runs the same path as a MediaPlayer error, and the state
            // is then reported again by the dispatch below.
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
        dispatchStateChange();
    }

    /**
     * True only while a player exists and is prepared, playing or paused.
     */
    private boolean isInPlaybackState() {
        return (mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING && mCurrentState != STATE_PLAYBACK_COMPLETED);
    }

    /**
     * Clearing currentSubUrl makes any download still in flight drop its response and skip its
     * restart of the loop.
     */
    private void stopSubtitleRender() {
        if (subtitleDisplayHandler != null) {
            subtitleDisplayHandler.removeCallbacks(subtitleProcessor);
            subtitleDisplayHandler=null;
            currentSubUrl = null;
        }
    }

    private void startSubtitleRender() {
        if(subtitleDisplayHandler==null){
           // the render loop runs on the main looper
           subtitleDisplayHandler = new Handler(Looper.getMainLooper());
        }
        // Removing first keeps a single loop running when this is called more than once.
        subtitleDisplayHandler.removeCallbacks(subtitleProcessor);
        subtitleDisplayHandler.post(subtitleProcessor);
    }

    /**
     * The URL is recorded first so the download callback can tell whether it is still wanted. If
     * the parsed captions already come from this URL, the loop restarts without fetching again.
     */
    private void downloadSubFile(String downloadUrl) throws Exception {
        synchronized (this) {
            currentSubUrl = downloadUrl;
        }
        if(srt!=null&&srt.url.equals(downloadUrl)){
            startSubtitleRender();
            return;
        }
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(downloadUrl)
                .build();

        // Runs asynchronously; a network failure is only logged, and the current captions stay in
        // use.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (currentSubUrl != null && currentSubUrl.equals(downloadUrl)) {
                    // A non-success response is closed and then thrown as IOException on the
                    // OkHttp callback thread.
                    if(!response.isSuccessful()){
                        response.close();
                        throw new IOException("Failed to download file: " + response);
                    }
                    LogHelper.d(TAG,"startSubtitleRender");
                    FormatSRT formatSRT = new FormatSRT();
                    ResponseBody responseBody = response.body();
                    try {
                        // If parsing fails, the previous srt stays in place. The body is closed
                        // either way.
                        // Published whole, with its url, to the main thread that reads it.
                        TimedTextObject parsed = formatSRT.parseFile("sub.srt",responseBody.byteStream());
                        parsed.url = downloadUrl;
                        srt = parsed;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        responseBody.close();
                    }
                    // The render loop and its handler belong to the main thread, where the
                    // selection is checked again.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (downloadUrl.equals(currentSubUrl)) {
                                startSubtitleRender();
                            }
                        }
                    });
                } else {
                    response.close();
                }
            }
        });
    }

    @Override
    public void setSubTitleRenderCallback(SubTitleRenderCallback subTitleRenderCallback) {
        this.subTitleRenderCallback = subTitleRenderCallback;
    }

    /**
     * Does nothing without a logger. A state of -1 is reported as an error with no exception;
     * every other state goes out together with isPlaying.
     */
    private void dispatchStateChange() {
        if(eventLogger == null) {
            return;
        }
        int playerState = getPlaybackState();

        if (playerState != STATE_ERROR) {
            eventLogger.onPlayerStateChanged(isPlaying(), playerState);
        } else {
            eventLogger.onPlayerError(null);
        }
    }
}
