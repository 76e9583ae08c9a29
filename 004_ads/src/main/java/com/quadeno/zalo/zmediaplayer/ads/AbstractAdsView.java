package com.quadeno.zalo.zmediaplayer.ads;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadeno.zalo.zmediaplayer.ads.model.TRACKING_EVENTS_TYPE;
import com.quadeno.zalo.zmediaplayer.ads.model.VASTModel;
import com.quadeno.zalo.zmediaplayer.ads.player.VASTPlayer;
import com.quadeno.zalo.zmediaplayer.ads.util.HttpTools;
import com.quadeno.zalo.zmediaplayer.ads.util.VASTLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public abstract class AbstractAdsView extends RelativeLayout implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, TextureView.SurfaceTextureListener, AdViewInterface, MediaPlayer.OnInfoListener {
    /**
     * When true, a click-through ends the current ad through onExitAds once the click is reported.
     * An unresolvable browser link returns early and skips that exit.
     */
    private boolean closeAdsWhenClick = true;
    /**
     * When true, processClickThroughEvent also opens the click-through URL with an ACTION_VIEW
     * intent. When false, the URL only goes to the listener and the click-tracking URLs fire.
     */
    private boolean clickThroughOpenBrowser = false;

    /**
     * Sentinel stored in durationSkipAds when the model has no skip offset. canSkipAds then
     * returns false, and the countdown hides the skip views because the value is not above 0.
     */
    public static final int NO_SKIP_ADS = -999;
    /**
     * With the default PRE_ROLL, preparePlayVastVideo does not start the first ad itself; the
     * wrapped vastReady callback does. Any other mode starts the first ad as soon as its model is
     * picked.
     */
    private AdViewInterface.VideoAdsMode videoAdsMode = AdViewInterface.VideoAdsMode.PRE_ROLL;
    private int mOffsetMidRoll = 3;
    static final String TAG = "ads";
    /**
     * Created by each createPlayer call. It supplies the model list and the wrapped listener that
     * finishVAST, the click-through and the buffer timeout report to.
     */
    VASTPlayer newPlayer;
    /**
     * Set when the TextureView's surface is destroyed. The next onSurfaceTextureAvailable then
     * attaches the new surface and resumes the existing player instead of only attaching it.
     */
    public boolean isInterupt = false;
    private static final double SKIP_INFO_PADDING_SCALE = 0.1;
    private static final double SKIP_INFO_SCALE = 0.15;
    private static final long TOOLBAR_HIDE_DELAY    = 3000;  //to show for 3 seconds after last button was clicked
    private static final long QUARTILE_TIMER_INTERVAL = 250; //every one fourth of a second
    /**
     * Sampling period of the stall check. With 19 samples kept, the first and last are 18 × 250 =
     * 4500 ms apart.
     */
    private static final long VIDEO_PROGRESS_TIMER_INTERVAL = 250;
    /**
     * The timers are reachable only through weak references. get() may return null, so each use
     * checks it first. A running timer's thread goes on after a collection clears its reference,
     * so the stops of the repeating countdown and stall check cancel their tasks too, which the
     * running timers hold.
     */
    private WeakReference<Timer> mToolBarTimer;
    private WeakReference<Timer> mTrackingEventTimer;
    private WeakReference<Timer> mStartVideoProgressTimer;
    private WeakReference<Timer> mDurationVideoTimer;

    private WeakReference<Timer> bufferTimer;

    int oldVolume = 0;
    /**
     * Recent playback positions in ms, oldest first, filled by the stall-check task. Each start of
     * that timer replaces it with a new list.
     */
    private LinkedList<Integer> mVideoProgressTracker = null;
    /**
     * The stall check starts comparing once the list holds one fewer than this, 19 positions.
     */
    private final int mMaxProgressTrackingPoints = 20;

    /**
     * Created when the first model of a request is prepared, or in vastError. The countdown, the
     * toolbar task and the dismiss callbacks post to it, so their work runs on the thread that
     * created it.
     */
    private Handler mHandler;

    /**
     * The ad now playing, picked from newPlayer's list by currentIndexVastModel. createPlayer
     * clears it so a new request starts from nothing.
     */
    private VASTModel mVastModel = null;

    /**
     * Tracking URLs of the current model, keyed by event. processEvent fires the list for an event
     * and ignores events with no entry.
     */
    private HashMap<TRACKING_EVENTS_TYPE, List<String>> mTrackingEventMap;

    /**
     * Created on the first prepare or when the surface arrives. cleanUpMediaPlayer releases it and
     * sets it to null when an ad ends, so the next ad gets a new one.
     */
    private MediaPlayer mMediaPlayer;
    private RelativeLayout mOverlay;
    private RelativeLayout mRootLayout;
    private RelativeLayout mButtonPanel;
    RelativeLayout mLayoutCountSec;


    private RelativeLayout soundPanel;

    private WebView webView;

    //buttons
    private ImageButton mInfoButton;
    private ImageButton mPlayButton;
    private ImageButton mPauseButton;
    View btndismissads;
    private ImageButton mCloseButton;

    /**
     * Buffering limit in ms, compared with a count that grows by 1000 each second. The default,
     * Long.MAX_VALUE, is never exceeded, so there is no timeout unless setTimeOutBuffer lowers it.
     */
    private long timeOutBuffer = Long.MAX_VALUE;

    //video's dimensions
    private int mVideoHeight;
    /**
     * Video size from onVideoSizeChanged. It is 0 until then, and both fitting methods return
     * early while either value is 0.
     */
    private int mVideoWidth;
    /**
     * Size the video is fitted into. It is taken from the root layout on the first prepare and
     * updated by onSizeChanged.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Set by processPauseSteps and cleared by processPlaySteps and by a surface resume.
     * playPauseButtonClicked uses it to tell a resume from a fresh start, and readyToPlay uses it
     * to keep a paused ad paused.
     */
    private boolean mIsVideoPaused = false;
    /**
     * Set on a player error or a stall. It suppresses the complete and close events for the
     * current ad and is cleared when the next model is prepared.
     */
    private boolean mIsPlayBackError = false;
    private boolean mIsProcessedImpressions = false;
    /**
     * Guards onCompletion so complete fires once per ad. While it is set, pause, resume and
     * quartile tracking stay silent.
     */
    private boolean mIsCompleted = false;
    private int mCurrentVideoPosition;

    private int mQuartile = 0;  //to keep track of where in stages like first, second, third, etc

    /**
     * Skip time in seconds from the start of the ad. It is -1 until a model is read, NO_SKIP_ADS
     * when the model has no offset, or the value from setTimeSkipVideoAds. The countdown treats
     * anything not above 0 as no skip.
     */
    private int durationSkipAds = -1;
    private boolean isMuted = false;

    TextView textViewBtnSkipAds;
    TextView mTextViewBottom;
    TextView mTxtToggleSound;

    boolean isSoundOn = true;

    private ProgressBar mProgressBar;

    /**
     * Set by setTimeSkipVideoAds and never cleared here. The fixed skip time then applies to every
     * later ad instead of each model's own offset.
     */
    private boolean isSetSkipValue = false;
    /**
     * Returned by isShowAds. It is set when a request starts and when a countdown starts, and
     * cleared on vastError and vastDismiss.
     */
    public boolean isShowAds = false;


    /**
     * Position in newPlayer's model list. It is reset to 0 for each request and advanced by
     * closeClicked, onExitAds and the list wrapper's callbacks.
     */
    int currentIndexVastModel = 0;


    private TextureView mPreview;
    /**
     * Surface made from the TextureView's SurfaceTexture. It is null before the texture is
     * available and after it is destroyed; while it is null, startMediaPlayerPlayer leaves
     * attaching to onSurfaceTextureAvailable.
     */
    Surface mSurface;

    /**
     * The running tasks are held weakly, like the timers, so release and the stop methods can
     * cancel them.
     */
    private WeakReference<TimerTask> timerTaskTrackingEvent;
    private WeakReference<TimerTask> videoProgressTimer;
    private WeakReference<TimerTask> countSkipAdsVideoTimer;
    private WeakReference<TimerTask> toolBarTimerHide;

    private WeakReference<TimerTask> bufferTimerTask;
    /**
     * When false, enableBtnPlay and enableBtnPause hide both buttons.
     */
    boolean isEnablePlayPause = true;


    /**
     * Buffering time counted so far in ms by the buffer-timeout task. It is reset to 0 each time
     * that task starts.
     */
    private long durationWaitBuffer = 0;

    public static final boolean TEST_NON_LINEAR = false;


    /**
     * init runs inside the constructor, so getAdView is called before a subclass's own field
     * initializers have run.
     */
    public AbstractAdsView(Context context) {
        super(context);
        init();
    }

    public AbstractAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Check whether the ads can be skipped
     *
     * @return true if a skip offset is available
     */
    public boolean canSkipAds() {
        // The model's offset is read only when setTimeSkipVideoAds has not fixed the value. With
        // no model and no fixed value the field keeps its earlier value, -1 at first, which counts
        // as skippable here.
        if (!isSetSkipValue && mVastModel != null) {
            String strSkipOffset = mVastModel.getSkipOffset();
            if (strSkipOffset != null && strSkipOffset.length() > 0) {
                durationSkipAds = calculateSkipAds(strSkipOffset);
            } else {
                durationSkipAds = NO_SKIP_ADS;
            }
        }
        return durationSkipAds != NO_SKIP_ADS;
    }

    public abstract RelativeLayout getAdView();

    /**
     * getIdentifier returns 0 for an unknown name, so each lookup in init first checks for a value
     * above 0.
     */
    private int getResourceId(String resourceName) {
        return getResources().getIdentifier(resourceName, "id", getContext().getPackageName());
    }

    /**
     * Load adView view and cache its widgets for later access.
     */
    private void init() {
        // Every widget below is optional. A name missing from the resources, or an id missing from
        // this layout, leaves its field null.
        mRootLayout = getAdView();

        if (getResourceId("overLay") > 0) {
            mOverlay = (RelativeLayout) mRootLayout.findViewById(getResourceId("overLay"));
        }


        if (getResourceId("textureView") > 0) {
            mPreview = (TextureView) mRootLayout.findViewById(getResourceId("textureView"));
        }
        // Without a TextureView in the layout, one filling the root and centred in it is added.
        // Because it is added last it would cover the overlay, so bringToFrontOverlay raises the
        // overlay again.
        if (mPreview == null) {
            mPreview = new TextureView(getContext());

            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mPreview.setLayoutParams(params);

            mRootLayout.addView(mPreview);
            bringToFrontOverlay();
        }

        //set this instant of AdsView as OnSurfaceTextureListener
        mPreview.setSurfaceTextureListener(this);


        if (getResourceId("playBtn") > 0) {
            mPlayButton = (ImageButton) mRootLayout.findViewById(getResourceId("playBtn"));
        }
        if (getResourceId("pauseBtn") > 0) {
            mPauseButton = (ImageButton) mRootLayout.findViewById(getResourceId("pauseBtn"));
        }

        if (getResourceId("bottomPanel") > 0) {
            mButtonPanel = (RelativeLayout) mRootLayout.findViewById(getResourceId("bottomPanel"));
        }


        if (getResourceId("rightPanel") > 0) {
            mLayoutCountSec = (RelativeLayout) mRootLayout.findViewById(getResourceId("rightPanel"));
        }
        if (getResourceId("countDown") > 0) {
            textViewBtnSkipAds = (TextView) mRootLayout.findViewById(getResourceId("countDown"));
        }
        if (getResourceId("dismissAds") > 0) {
            btndismissads = mRootLayout.findViewById(getResourceId("dismissAds"));
        }

        if (getResourceId("timeLeft") > 0) {
            mTextViewBottom = (TextView) mRootLayout.findViewById(getResourceId("timeLeft"));
        }
        if (getResourceId("topPanel") > 0) {
            soundPanel = (RelativeLayout) mRootLayout.findViewById(getResourceId("topPanel"));
        }
        if (getResourceId("soundBtn") > 0) {
            mTxtToggleSound = (TextView) mRootLayout.findViewById(getResourceId("soundBtn"));
        }
        if (getResourceId("progressBar") > 0) {
            mProgressBar = (ProgressBar) mRootLayout.findViewById(getResourceId("progressBar"));
        }


        if (mProgressBar != null) {
            mProgressBar.setVisibility(GONE);
        }
        // durationSkipAds is still -1 here, since no model is loaded, so the skip countdown views
        // always start hidden. startDurationVideoTimer shows them later.
        if (durationSkipAds < 1) {
            if (textViewBtnSkipAds != null) {
                textViewBtnSkipAds.setVisibility(GONE);
            }
            if (mLayoutCountSec != null) {
                mLayoutCountSec.setVisibility(GONE);
            }
        }
        enableBtnPause();
        if (btndismissads != null) {
            btndismissads.setVisibility(GONE);
        }
        // isMuted is still false during construction, so the label shows the sound-off text and
        // onSoundOn runs. No player exists yet, so the volume call does nothing; readyToPlay
        // repeats this step once a player exists.
        isSoundOn = !isMuted;
        updateSound();

    }

    /**
     * The label shows the opposite action: while sound is on it shows the text for turning sound
     * off, and the reverse. The volume change reaches only a player that already exists.
     */
    private void updateSound() {
        if (isSoundOn) {
            if (mTxtToggleSound != null) {
                mTxtToggleSound.setText(getStringSoundOff());
            }
            turnOnAdsSound();
            onSoundOn();
        } else {
            if (mTxtToggleSound != null) {
                mTxtToggleSound.setText(getStringSoundOn());
            }
            turnOffAdsSound();
            onSoundOff();
        }
    }

    /**
     * start MediaPlayer to play vast Video
     */
    private void startMediaPlayerPlayer() {
        // Loads the current model's media file asynchronously; onPrepared then calls readyToPlay.
        // Between ads the previous player has been released and nulled, so each ad gets a fresh
        // MediaPlayer, as setDataSource needs. mSurface stays null until the TextureView is
        // available, and onSurfaceTextureAvailable attaches it then. An exception is handled as a
        // player error.
        if (mVastModel != null) {
            try {
                if (mMediaPlayer == null) {
                    createMediaPlayer();
                }
                showProgressBar();
                if (mSurface != null) {
                    mMediaPlayer.setSurface(mSurface);
                }
                mMediaPlayer.setDataSource(mVastModel.getPickedMediaFileURL());
                mMediaPlayer.prepareAsync();
            } catch (Exception e) {
                onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public abstract String getStringSoundOn();

    public abstract String getStringSoundOff();

    public abstract void onSoundOn();

    public abstract void onSoundOff();

    /**
     * Called when the first model of a request is prepared, replacing the listeners each time. The
     * right panel and the dismiss button both skip the ad through closeClicked, and a tap on the
     * video itself counts as a click-through.
     */
    private void initEventClick() {
        if (soundPanel != null) {
            soundPanel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state flips and updateSound changes both the label and the player
                    // volume.
                    isSoundOn = !isSoundOn;
                    updateSound();
                }
            });
        }
        if (btndismissads != null) {
            btndismissads.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeClicked();
                }
            });
        }
        // This panel is disabled while the skip countdown runs, so a click on it closes the ad
        // only once the skip time is reached.
        if (mLayoutCountSec != null) {
            mLayoutCountSec.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeClicked();
                }
            });
        }


        if (mPlayButton != null) {
            mPlayButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    playPauseButtonClicked();
                }
            });
        }
        if (mPauseButton != null) {
            mPauseButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    playPauseButtonClicked();
                }
            });
        }

        if (mPreview != null) {
            mPreview.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    infoClicked();
                }
            });
        }


    }


    @Override
    public void preparePlayVastVideo() {

        // Does nothing when there is no player or list, or no model left at the index. A null
        // entry in the list ends the whole sequence through finishVAST.
        if (newPlayer != null) {
            if (newPlayer.getArrVastModel() != null) {
                if (currentIndexVastModel < newPlayer.getArrVastModel().size()) {
                    mVastModel = newPlayer.getArrVastModel().get(currentIndexVastModel);
                    if (mVastModel != null) {
                        // Index 0 does the one-time setup. Handler() binds to the calling thread's
                        // Looper, so this must run on a thread that has one. A pre-roll's first ad
                        // is started by vastReady; a mid- or post-roll's here. Later ads load the
                        // next media file. Each ad, the first of a later request too, has its own
                        // tracking and clears the per-ad flags.
                        mTrackingEventMap = mVastModel.getTrackingUrls();
                        mIsCompleted = false;
                        mIsProcessedImpressions = false;
                        mIsPlayBackError = false;
                        mQuartile = 0;
                        if (currentIndexVastModel == 0) {
                            //initialize class attributes
                            mHandler = new Handler();
                            // The fitting size is read from the root layout here. If the layout
                            // has not been measured yet, both values stay 0 until onSizeChanged
                            // updates them.
                            mScreenWidth = mRootLayout.getWidth();
                            mScreenHeight = mRootLayout.getHeight();
                            createMediaPlayer();
                            initEventClick();
                            if (videoAdsMode != AdViewInterface.VideoAdsMode.PRE_ROLL) startMediaPlayerPlayer();
                        } else {
                            startMediaPlayerPlayer();
                        }
                    } else {
                        finishVAST();
                    }
                }
            }
        }

    }


    /**
     * Reads HH:MM:SS or HH:MM:SS.mmm, dropping the milliseconds: "00:01:30.500" gives 90. Fewer
     * than three parts make this throw.
     */
    private int convertToSecond(String time) {

        String[] timeToken = time.split(":");
        return Integer.parseInt(timeToken[0])*60*60 + Integer.parseInt(timeToken[1])*60 + (int) Double.parseDouble(timeToken[2]);
    }

    /**
     * Calculate time has passed to dismiss ads
     *
     * @param strSkipDuration
     *
     * @return value an duration has passed (second)
     */
    private int calculateSkipAds(String strSkipDuration) {
        // For a percentage such as "25%", the skip time is that share of the duration, rounded
        // down: 30 s × 25 / 100 = 7. When the prepared player's duration is known, it wins over
        // the model's duration text. Returns -1 when the model has no duration. The percent may
        // have decimals: "12.5%" of 30 s gives 3.
        if (strSkipDuration.contains("%") && mVastModel != null) {
            String duration = mVastModel.getDuration();
            if (duration != null && duration.length() > 0) {
                int sec = convertToSecond(duration);
                if (mMediaPlayer != null && mMediaPlayer.getDuration() > 0) {
                    sec = mMediaPlayer.getDuration() / 1000;
                }
                double percent = Double.parseDouble(strSkipDuration.replace("%", ""));

                return (int) (sec * percent / 100);
            }
            return -1;
        }
        // Any offset without % is read as HH:MM:SS[.mmm].
        return convertToSecond(strSkipDuration);
    }


    /**
     * A tap on the video reports a click-through only while a player exists, so it does nothing
     * between ads once the player has been released.
     */
    private void infoClicked() {
        VASTLog.d(TAG, "entered infoClicked:");

        if (mMediaPlayer == null) {
            return;
        }

        mMediaPlayer.isPlaying();
        processClickThroughEvent();
    }


    /**
     * Process click through event
     */
    private void processClickThroughEvent() {
        // Returns without doing anything when the model has no click-through URL. In that case no
        // click-tracking URLs fire either.
        if (mVastModel == null) {
            return;
        }
        if (mVastModel.getVideoClicks() == null) {
            return;
        }

        if (mVastModel.getVideoClicks().getClickThrough() == null) {
            return;
        }

        String clickThroughUrl = mVastModel.getVideoClicks().getClickThrough();
        // The listener is the wrapper built in createPlayer, which forwards the URL to the app's
        // listener.
        if (newPlayer != null) {
            if (newPlayer.listener != null) {
                newPlayer.listener.vastClick(clickThroughUrl);
            }
        }

        if (mVastModel != null) {
            if (mVastModel.getVideoClicks() != null) {
                fireUrls(mVastModel.getVideoClicks().getClickTracking());
            }
        }
        Log.i("debuglog", "clickThroughOpenBrowser: " + clickThroughOpenBrowser );

        // The package manager check comes first so that startActivity is not called with an intent
        // that no activity handles.
        if (clickThroughOpenBrowser) {
            try {

                Uri uri = Uri.parse(clickThroughUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                ResolveInfo resolvable = getContext().getPackageManager().resolveActivity(intent, PackageManager.GET_INTENT_FILTERS);
                if (resolvable == null) {
                    //uri cannot be resolved, resume playback instead
                    VASTLog.e(TAG, "Clickthrough error occured, uri unresolvable");
                    // Playback restarts only when mCurrentVideoPosition is at least 99% of the
                    // player's position. At 10000 ms that means 9900 or more.
                    if (mCurrentVideoPosition >= mMediaPlayer.getCurrentPosition() * 0.99) {
                        mMediaPlayer.start();
                    }

                    activateButtons(true);
                    // Returning here skips the onExitAds below, so the ad keeps going even when
                    // closeAdsWhenClick is set.
                    return;
                }
                getContext().startActivity(intent);
            } catch (NullPointerException e) {
                VASTLog.e(TAG, e.getMessage(), e);
            }
        }
        // Exiting this way skips the close tracking event that closeClicked would fire.
        if (closeAdsWhenClick) {
            onExitAds();
        }
    }

    private void playPauseButtonClicked() {
        if (mMediaPlayer == null) {                                                             //should never happen, but if it did...
            VASTLog.e(TAG, "mMediaPlayer is null when playPauseButton was clicked");
            return;
        }

        // There are three cases. A playing ad pauses; a paused ad resumes and reports resume;
        // otherwise playback starts again with quartile tracking from the beginning.
        boolean isPlaying = mMediaPlayer.isPlaying();
        VASTLog.d(TAG, "isPlaying:" + isPlaying);


        if (isPlaying) {
            processPauseSteps();

        } else if (mIsVideoPaused) {
            processPlaySteps();
            if (!mIsCompleted)
                processEvent(TRACKING_EVENTS_TYPE.resume);

        } else {
            processPlaySteps();
            // Tracking restarts from quartile 0, but startQuartileTimer returns without making a
            // timer when the ad has completed.
            mQuartile = 0;
            startQuartileTimer();
        }
    }


    private void stopQuartileTimer() {
        // The reference is cleared only when the Timer is still reachable. A weak reference that
        // is already cleared is left as it is.
        if (mTrackingEventTimer != null) {

            if (mTrackingEventTimer.get() != null) {
                mTrackingEventTimer.get().cancel();
                mTrackingEventTimer = null;
            }
        }
    }

    private void startQuartileTimer() {
        VASTLog.d(TAG, "entered startQuartileTimer");

        // Only one quartile timer runs at a time, so the previous one is cancelled before a new
        // one is made.
        stopQuartileTimer();

        if (mIsCompleted) {
            VASTLog.d(TAG, "ending quartileTimer becuase the video has been replayed");
            return;
        }


        if (mMediaPlayer != null) {
            // The duration is read once. If it is 0 at this point, each tick's division throws and
            // the catch cancels the task.
            final int videoDuration = mMediaPlayer.getDuration();
            mTrackingEventTimer = new WeakReference<Timer>(new Timer());

            timerTaskTrackingEvent = new WeakReference<>(new TimerTask() {
                @Override
                public void run() {
                    int percentage = 0;
                    try {

                        if (mMediaPlayer == null) {
                            this.cancel();
                            return;
                        }

                        int curPos = mMediaPlayer.getCurrentPosition();

                        // Position 0 means playback has not begun, so no event fires yet, not even
                        // start.
                        if (curPos == 0)
                            return;

                        // Integer percent, rounded down: 7600 ms of 30000 gives 25, the
                        // first-quartile threshold.
                        percentage = 100 * curPos / videoDuration;


                    } catch (Exception e) {
                        VASTLog.w(TAG, "mediaPlayer.getCurrentPosition exception: " + e.getMessage());
                        this.cancel();
                        return;
                    }

                    // One event fires per tick. mQuartile moves up by one each time its threshold
                    // of 0, 25, 50 or 75 is reached, so a seek past several thresholds fires them
                    // on successive 250 ms ticks. After the third quartile mQuartile is 4 and the
                    // timer stops; complete comes from onCompletion instead.
                    if (percentage >= 25 * mQuartile) {
                        if (mQuartile == 0) {
                            VASTLog.i(TAG, "Video at start: (" + percentage + "%)");
                            processEvent(TRACKING_EVENTS_TYPE.start);
                        } else if (mQuartile == 1) {
                            VASTLog.i(TAG, "Video at first quartile: (" + percentage + "%)");
                            processEvent(TRACKING_EVENTS_TYPE.firstQuartile);
                        } else if (mQuartile == 2) {
                            VASTLog.i(TAG, "Video at midpoint: (" + percentage + "%)");
                            processEvent(TRACKING_EVENTS_TYPE.midpoint);
                        } else if (mQuartile == 3) {
                            VASTLog.i(TAG, "Video at third quartile: (" + percentage + "%)");
                            processEvent(TRACKING_EVENTS_TYPE.thirdQuartile);
                            //reached end?
                            stopQuartileTimer();
                        }
                        mQuartile++;
                    }
                }
            });
            if (mTrackingEventTimer != null && mTrackingEventTimer.get() != null && timerTaskTrackingEvent != null && timerTaskTrackingEvent.get() != null) {
                mTrackingEventTimer.get().scheduleAtFixedRate(timerTaskTrackingEvent.get(), 0, QUARTILE_TIMER_INTERVAL);
            }
        }
    }


    /**
     * Update size of the overlay and the TextureView when the view size changes
     */

    private void updateUIComponentSizeChanged(int screenWidth, int screenHeight) {
        // The overlay is stretched to the full view. The TextureView is resized only once the
        // video size is known.
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        if (mOverlay != null) {
            mOverlay.getLayoutParams().width = mScreenWidth;
            mOverlay.getLayoutParams().height = mScreenHeight;
        }
        if (mPreview != null) {
            if (mVideoWidth == 0 || mVideoHeight == 0) {
                return;
            }

            // Fits the video inside the view while keeping its shape. A 1080×1920 view and a
            // 1280×720 video give ratios of 0.84375 and about 2.67, so the scale is 0.84375 and
            // the surface is 1080×607.
            final double widthRatio = 1.0 * mScreenWidth / mVideoWidth;
            final double heightRatio = 1.0 * mScreenHeight / mVideoHeight;

            final double scale = Math.min(widthRatio, heightRatio);

            int surfaceWidth = (int) (scale * mVideoWidth);
            int surfaceHeight = (int) (scale * mVideoHeight);

            mPreview.getLayoutParams().width = surfaceWidth;
            mPreview.getLayoutParams().height = surfaceHeight;
        }
    }

    /**
     *  start timer to count current measure points of the video progress
     */
    private void startVideoProgressTimer() {
        mStartVideoProgressTimer = new WeakReference<Timer>(new Timer());
        // A fresh list each start, so samples from an earlier run never count toward the stall
        // check.
        mVideoProgressTracker = new LinkedList();

        videoProgressTimer = new WeakReference<>(new TimerTask() {
            int maxAmountInList = mMaxProgressTrackingPoints - 1;
            @Override
            public void run() {
                // The task keeps running but does nothing while no player exists, for example
                // after cleanUpMediaPlayer.
                if (mMediaPlayer == null) {
                    return;
                }
                // The window is checked before the new sample is added. If playback moved forward,
                // the oldest sample is dropped and 19 remain. If the newest position is not past
                // the oldest, meaning about 4.5 s with no progress, the ad ends as a stall: the
                // error URLs fire and closeClicked moves on without a close event.
                if (mVideoProgressTracker.size() == maxAmountInList) {
                    int firstPosition = mVideoProgressTracker.getFirst();
                    int lastPosition = mVideoProgressTracker.getLast();

                    if (lastPosition > firstPosition) {
                        mVideoProgressTracker.removeFirst();
                    } else {
                        mIsPlayBackError = true;
                        stopVideoProgressTimer();
                        processErrorEvent();
                        closeClicked();
                    }

                }
                // A failed position read adds no sample, so the list does not grow on that tick.
                try {
                    int curPos = mMediaPlayer.getCurrentPosition();
                    mVideoProgressTracker.addLast(curPos);
                } catch (Exception e) {
                }
            }
        });

        if (mStartVideoProgressTimer != null && mStartVideoProgressTimer.get() != null && videoProgressTimer != null && videoProgressTimer.get() != null) {
            mStartVideoProgressTimer.get().schedule(videoProgressTimer.get(), 0, VIDEO_PROGRESS_TIMER_INTERVAL);
        }
    }


    /**
     * Stops the player only if it is playing, detaches the listeners so no late callback reaches
     * this view, then releases it. The timer tasks and button handlers check for the null set
     * afterwards.
     */
    private void cleanUpMediaPlayer() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying())
                mMediaPlayer.stop();

            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.setOnErrorListener(null);
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnVideoSizeChangedListener(null);
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Tears down one ad's playback and every timer except the buffer timeout, which release stops.
     */
    private void cleanActivityUp() {
        cleanUpMediaPlayer();
        stopQuartileTimer();
        stopVideoProgressTimer();
        stopToolBarTimer();
        stopDurationVideoTimer();
    }

    /**
     * The order matters. The player and timers go first, then close is reported (unless a stall
     * or a player error was recorded), the index moves on, and finally the next ad starts or the
     * sequence ends. release() at the end cancels any timers still referenced.
     */
    private void closeClicked() {
        cleanActivityUp();


        if (!mIsPlayBackError)
            processEvent(TRACKING_EVENTS_TYPE.close);

        currentIndexVastModel++;

        // Without a VASTPlayer the sequence simply ends.
        if (newPlayer != null && newPlayer.getArrVastModel() != null
                && currentIndexVastModel < newPlayer.getArrVastModel().size()) {
            preparePlayVastVideo();
        } else {
            finishVAST();
        }
        // At this point the next ad is only being prepared; its timers are started later from
        // readyToPlay. This release therefore cancels what remains of the finished ad and the
        // buffer timeout.
        release();
    }

    /**
     * The model's error URLs fire for both player errors and stalls.
     */
    private void processErrorEvent() {
        if (mVastModel != null) {
            if (mVastModel.getErrorUrl() != null) {
                fireUrls(mVastModel.getErrorUrl());
            }
        }
    }

    /**
     * Registers this view for every player callback it handles. STREAM_MUSIC routes the ad audio
     * as media.
     */
    private void createMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnInfoListener(this);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Buffering start restarts the timeout count from 0 and shows the spinner, and buffering
        // end stops the count. Returning false leaves the info unhandled.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                startBufferTimer();
                showProgressBar();
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                stopBufferTimer();
                hideProgressBar();
                break;
        }

        return false;
    }


    /**
     * Restores full volume, then posts vastDismiss to mHandler. If mHandler has not been created
     * yet, nothing is reported.
     */
    private void finishVAST() {
        turnOnAdsSound();
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    newPlayer.listener.vastDismiss();
                }
            });
        }
    }

    /**
     * Volume changes affect only the current player, so the mute setting must be applied again to
     * each new player, as readyToPlay does.
     */
    private void turnOffAdsSound() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(0, 0);
        }
    }

    private void turnOnAdsSound() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(1, 1);
        }
    }


    /**
     * Makes the subclass's root layout fill its parent before returning it.
     */
    public View getView() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mRootLayout.setLayoutParams(params);
        return mRootLayout;
    }

    /**
     * Prepare play vpaid video - play new video will be interupted current play if there any video is currently ads
     *
     * @param urlOrXmlData    URL or XML of the vast data
     * @param vastPlayerListener the callback to notify the event to app.
     */
    public void createPlayer(String urlOrXmlData, final VASTPlayer.VASTPlayerListener vastPlayerListener) {
        // The buffer timeout starts counting from the request itself, so a slow VAST load also
        // counts toward timeOutBuffer. onPrepared stops the count.
        startBufferTimer();
        isShowAds = true;
        currentIndexVastModel = 0;
        // An earlier request's model is dropped, so vastReady starts only the ad that
        // preparePlayVastVideo has picked for a pre-roll.
        mVastModel = null;

        enableBtnPause();
        // Each request replaces newPlayer. The wrapper forwards every event to the caller's
        // listener and adds the view's own handling.
        newPlayer = new VASTPlayer(getContext(), new VASTPlayer.VASTPlayerListener() {
            @Override
            public void vastReady() {
                if (vastPlayerListener != null) {
                    vastPlayerListener.vastReady();
                }
                // Does nothing unless preparePlayVastVideo has already set mVastModel for this
                // request.
                startMediaPlayerPlayer();
            }

            @Override
            public void vastError(int errorCode) {
                isShowAds = false;

                // A Handler created here binds to the thread running this callback, so that thread
                // must have a Looper.
                if (mHandler == null) {
                    mHandler = new Handler();
                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mRootLayout.setVisibility(GONE);
                    }
                });
                if (vastPlayerListener != null) {
                    vastPlayerListener.vastError(errorCode);
                }
            }

            @Override
            public void vastClick(String urlClickThrough) {
                if (vastPlayerListener != null) {
                    vastPlayerListener.vastClick(urlClickThrough);
                }
            }

            @Override
            public void vastComplete() {
                if (vastPlayerListener != null) {
                    vastPlayerListener.vastComplete();
                }
            }

            @Override
            public void vastDismiss() {

                isShowAds = false;

                // With no handler yet, the layout stays visible, but the caller's listener is
                // still told.
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mRootLayout != null) {
                                mRootLayout.setVisibility(GONE);
                            }
                        }
                    });
                }

                if (vastPlayerListener != null) {
                    vastPlayerListener.vastDismiss();
                }
            }
        });

        if (newPlayer != null) {
            newPlayer.loadVideoWithUrl(urlOrXmlData);
        }
    }

    /**
     * Prepare play vpaid video - play new video will be interupted current play if there any video is currently ads
     *
     * @param urlOrXmlData    URL or XML of the vast data
     * @param vastPlayerListener the callback to notify the event to app.
     */
    public void createPlayer(final ArrayList<String> urlOrXmlData,  final VASTPlayer.VASTPlayerListener vastPlayerListener) {

        // Same setup as the single-source version, but its callbacks work through the list. An
        // error or dismissal moves to the next model while any remain, and only the one after the
        // last model reaches the caller's listener.
        startBufferTimer();
        currentIndexVastModel = 0;
        mVastModel = null;
        isShowAds = true;
        enableBtnPause();

        if (urlOrXmlData != null) {
            newPlayer = new VASTPlayer(getContext(), new VASTPlayer.VASTPlayerListener() {
                @Override
                public void vastReady() {
                    if (vastPlayerListener != null) {
                        vastPlayerListener.vastReady();
                    }
                    startMediaPlayerPlayer();
                }

                @Override
                public void vastError(int errorCode) {
                    isShowAds = false;
                    // isShowAds is cleared even when a later model is then prepared.
                    // startDurationVideoTimer sets it again once that ad plays.
                    currentIndexVastModel++;
                    if (currentIndexVastModel < newPlayer.getArrVastModel().size()) {
                        Log.i("debuglog", "vast error AbstractAbview.java---000---");
                        preparePlayVastVideo();
                    } else {
                        Log.i("debuglog", "vast error AbstractAbview.java---1111---");
                        if (mHandler == null) {
                            mHandler = new Handler();
                        }
                        if (mHandler!=null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mRootLayout.setVisibility(GONE);
                                    Log.i("debuglog", "vast error AbstractAbview.java--33333----");
                                }
                            });
                        }

                        if (vastPlayerListener != null) {
                            vastPlayerListener.vastError(errorCode);
                        }
                    }
                }

                @Override
                public void vastClick(String urlClickThrough) {
                    if (vastPlayerListener != null) {
                        vastPlayerListener.vastClick(urlClickThrough);
                    }
                }

                @Override
                public void vastComplete() {
                    if (vastPlayerListener != null) {
                        vastPlayerListener.vastComplete();
                    }
                }

                @Override
                public void vastDismiss() {
                    isShowAds = false;
                    // Each dismissal advances the index. Once it passes the last model, the view
                    // is hidden and the caller's listener is told.
                    currentIndexVastModel++;
                    if (currentIndexVastModel < newPlayer.getArrVastModel().size()) {
                        preparePlayVastVideo();
                    } else {
                        if (mHandler != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mRootLayout.setVisibility(GONE);
                                }
                            });
                        }
                        if (vastPlayerListener != null) {
                            vastPlayerListener.vastDismiss();
                        }
                    }
                }
            });
        }
        newPlayer.loadVideoWithMultiVast(urlOrXmlData);
    }

    @SuppressWarnings("unused")
    private void overlayClicked() {
        startToolBarTimer();
    }

    /**
     * Same pattern as stopQuartileTimer; the pending hide task is cancelled along with its Timer.
     */
    private void stopToolBarTimer() {
        if (mToolBarTimer != null) {
            if (mToolBarTimer.get() != null) {
                mToolBarTimer.get().cancel();
                mToolBarTimer = null;
            }
        }
    }

    /**
     * Cancels both the Timer and its task. Cancelling the task matters when the Timer's weak
     * reference is already cleared but its thread still runs the countdown.
     */
    private void stopDurationVideoTimer() {
        if (mDurationVideoTimer != null) {
            if (mDurationVideoTimer.get() != null) {
                mDurationVideoTimer.get().cancel();
                mDurationVideoTimer = null;
            }
        }
        if (countSkipAdsVideoTimer != null) {
            cancelTimerTask(countSkipAdsVideoTimer.get());
        }
    }

    private void startDurationVideoTimer() {
        // isShowAds is set even when the player is not playing and no countdown starts.
        isShowAds = true;
        // Needs a playing player, so callers must start playback first; a paused ad gets no
        // countdown.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            if (mTextViewBottom != null) {
                mTextViewBottom.setVisibility(VISIBLE);
            }

            if (textViewBtnSkipAds != null) {
                textViewBtnSkipAds.setVisibility(VISIBLE);
            }
            stopDurationVideoTimer();

            mDurationVideoTimer = new WeakReference<Timer>(new Timer());

            countSkipAdsVideoTimer = new WeakReference<>(new TimerTask() {
                @Override
                public void run() {
                    // Each second the work is posted to mHandler, so the views are changed on its
                    // thread. mHandler must already exist, which the first prepare of a request
                    // ensures.
                    mHandler.post(new Runnable() {
                        public void run() {
                            if (mMediaPlayer == null) {
                                stopDurationVideoTimer();
                                return;
                            }
                            int sec;
                            if (durationSkipAds > 0 && mMediaPlayer != null) {
                                // Seconds left before skipping, based on whole seconds played. A
                                // skip time of 5 at 3200 ms gives 5 − 3 = 2, shown through
                                // countdownSkipAds; from 5000 ms on the result is 0 and the skip
                                // button is enabled.
                                sec = durationSkipAds - mMediaPlayer.getCurrentPosition() / 1000;
                                if (sec > 0) {
                                    countdownSkipAds(btndismissads, textViewBtnSkipAds, sec);
                                    if (mLayoutCountSec != null) {
                                        mLayoutCountSec.setEnabled(false);
                                    }
                                } else {
                                    onEnableSkipAdsButton(btndismissads, textViewBtnSkipAds);
                                    if (mLayoutCountSec != null) {
                                        mLayoutCountSec.setEnabled(true);
                                    }
                                }
                                if (mLayoutCountSec != null) {
                                    mLayoutCountSec.setVisibility(VISIBLE);
                                }
                            } else {
                                // With no skip time above 0, which includes NO_SKIP_ADS and -1,
                                // the skip views are hidden.
                                if (textViewBtnSkipAds != null) {
                                    textViewBtnSkipAds.setVisibility(GONE);
                                }
                                if (mLayoutCountSec != null) {
                                    mLayoutCountSec.setVisibility(GONE);
                                }
                            }

                            if (mMediaPlayer != null) {
                                // Remaining whole seconds, rounded down: a 30000 ms ad at 12400 ms
                                // gives 17.
                                sec = (mMediaPlayer.getDuration() - mMediaPlayer.getCurrentPosition()) / 1000;
                                countRemainAdsTime(mTextViewBottom, sec);
                            }
                        }
                    });
                }
            });

            if (mDurationVideoTimer != null && mDurationVideoTimer.get() != null && countSkipAdsVideoTimer != null && countSkipAdsVideoTimer.get() != null) {
                // The first tick runs at once, then one runs every second.
                mDurationVideoTimer.get().scheduleAtFixedRate(countSkipAdsVideoTimer.get(), 0, 1000);
            }
        }
    }

    public abstract void countdownSkipAds(View btnDismiss, TextView textViewSkip, int sec);


    public abstract void onEnableSkipAdsButton(View btnDismiss, TextView textViewSkip);


    public abstract void countRemainAdsTime(TextView textViewBottom, int sec);

    /**
     * to show for 3 seconds
     */
    private void startToolBarTimer() {
        // mQuartile is 4 once the third quartile has fired, and after that this method no longer
        // shows the panel.
        if (mQuartile == 4) {
            return;
        }
        // While the ad plays, the panel is shown and a 3 s task is scheduled. That task only posts
        // a log line, so nothing is hidden when it runs.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            stopToolBarTimer();
            mToolBarTimer = new WeakReference<Timer>(new Timer());

            toolBarTimerHide = new WeakReference<>(new TimerTask() {
                @Override
                public void run() {
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                VASTLog.d(TAG, "hiding buttons");
                            }
                        });
                    }
                }
            });

            if (mToolBarTimer != null && mToolBarTimer.get() != null && toolBarTimerHide != null && toolBarTimerHide.get() != null) {
                mToolBarTimer.get().schedule(toolBarTimerHide.get(), TOOLBAR_HIDE_DELAY);
            }

            if (mButtonPanel != null) {
                mButtonPanel.setVisibility(VISIBLE);
            }
        }

        // A paused ad also shows the panel so the play button can be reached.
        if (mIsVideoPaused)
            activateButtons(true);
    }

    private void activateButtons(boolean active) {
        if (mButtonPanel != null) {
            if (active) {
                mButtonPanel.setVisibility(VISIBLE);
            } else {
                mButtonPanel.setVisibility(GONE);
            }
        }
    }


    private void calculateAspectRatio() {

        // Skipped until onVideoSizeChanged reports a size, which avoids dividing by 0.
        if (mVideoWidth == 0 || mVideoHeight == 0) {
            return;
        }

        final double widthRatio = 1.0 * mScreenWidth / mVideoWidth;
        final double heightRatio = 1.0 * mScreenHeight / mVideoHeight;

        final double scale = Math.min(widthRatio, heightRatio);

        int surfaceWidth = (int) (scale * mVideoWidth);
        int surfaceHeight = (int) (scale * mVideoHeight);

        // Unlike updateUIComponentSizeChanged, this gives the TextureView new layout params
        // centred in the parent.
        LayoutParams params = new RelativeLayout.LayoutParams(surfaceWidth, surfaceHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        if (mPreview != null) {
            mPreview.setLayoutParams(params);
        }

    }

        /**
     * Hide progress bar
     */
    private void hideProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(GONE);
        }
    }

    /**
     * show progress bar
     */
    private void showProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(VISIBLE);
        }
    }



    private void processImpressions() {
        if (mVastModel != null) {
            // The flag is cleared when the next ad of the list is prepared, so impressions go out
            // once per ad.
            mIsProcessedImpressions = true;
            fireUrls(mVastModel.getImpressions());
        }
    }

    /**
     * Process event url for each event type
     *
     * @param eventName
     */
    private void processEvent(TRACKING_EVENTS_TYPE eventName) {
        try {
            // Events without URLs are ignored, and any exception while firing is caught, so a
            // tracking failure does not reach the caller.
            if (mTrackingEventMap != null) {
                if (mTrackingEventMap.containsKey(eventName)) {
                    fireUrls(mTrackingEventMap.get(eventName));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Send URL taken from vast Model
     *
     * @param urls
     */
    private void fireUrls(List<String> urls) {
        // Null entries are skipped; each URL is sent as an HTTP GET through HttpTools.
        if (urls != null) {
            for (String url : urls) {
                if (url != null) {
                    VASTLog.v(TAG, "\tfiring url:" + url);
                    HttpTools.httpGetURL(url);
                }
            }
        } else {
            VASTLog.d(TAG, "\turl list is null");
        }
    }

    /**
     * The references are kept; cancelling a Timer or a task again has no effect.
     */
    private void stopVideoProgressTimer() {
        if (mStartVideoProgressTimer != null && mStartVideoProgressTimer.get() != null)
            mStartVideoProgressTimer.get().cancel();
        if (videoProgressTimer != null)
            cancelTimerTask(videoProgressTimer.get());
    }


    private void processPlaySteps() {
        // The player must start before the timers, because startToolBarTimer and
        // startDurationVideoTimer only act while it is playing.
        mIsVideoPaused = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.start();                
        }
        enableBtnPause();
        startToolBarTimer();
        startDurationVideoTimer();
        startVideoProgressTimer();
    }

    private void processPauseSteps() {
        mIsVideoPaused = true;
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
        // Stops the stall check so a paused position is not taken for a stall, and stops the
        // toolbar and countdown timers. The quartile timer keeps running.
        stopVideoProgressTimer();
        stopToolBarTimer();
        stopDurationVideoTimer();
        enableBtnPlay();

        // No pause event is sent after the ad has completed.
        if (!mIsCompleted) {
            processEvent(TRACKING_EVENTS_TYPE.pause);
        }
    }


    /**
     * Returns false until a request has created a VASTPlayer.
     */
    public boolean isVastNonLinear() {

        if (newPlayer == null) {
            return false;
        }
        return newPlayer.isNonLinear;
    }

    /**
     * Works like closeClicked but fires no close event; the click-through exit and the buffer
     * timeout use it. The model list is read without a null check, so it must exist whenever a
     * VASTPlayer does.
     */
    private void onExitAds() {
        cleanActivityUp();

        currentIndexVastModel++;

        if (newPlayer != null && currentIndexVastModel < newPlayer.getArrVastModel().size()) {
            preparePlayVastVideo();
        } else {
            finishVAST();
        }

        release();
    }

    private void startBufferTimer() {
        stopBufferTimer();
        durationWaitBuffer = 0;
        // Runs on the timer thread. The first tick comes at once and adds 1000, so with
        // timeOutBuffer 5000 the sixth tick, about 5 s after start, reaches 6000 and ends the ad.
        bufferTimerTask = new WeakReference<TimerTask>(new TimerTask() {
            @Override
            public void run() {
                durationWaitBuffer = durationWaitBuffer + 1000;
                if (durationWaitBuffer > timeOutBuffer) {
                    if (newPlayer != null && newPlayer.listener != null) {
                        // The ad is reported complete before it is torn down. Without a VASTPlayer
                        // and its listener, the count simply stops.
                        newPlayer.listener.vastComplete();
                        onExitAds();
                    }

                    stopBufferTimer();
                }
            }
        });
        bufferTimer = new WeakReference<Timer>(new Timer());

        // The weak references are checked before scheduling because either one could already be
        // cleared.
        if (bufferTimer != null && bufferTimer.get() != null && bufferTimerTask != null && bufferTimerTask.get() != null) {
            bufferTimer.get().scheduleAtFixedRate(bufferTimerTask.get(), 0, 1000);
        }
    }

    /**
     * Cancelling and purging the Timer ends its thread. durationWaitBuffer keeps its value until
     * the next start resets it.
     */
    private void stopBufferTimer() {

        if (bufferTimer != null && bufferTimer.get() != null) {
            cancelTimer(bufferTimer.get());
        }
        if (bufferTimerTask != null && bufferTimerTask.get() != null) {
            cancelTimerTask(bufferTimerTask.get());
        }
    }

    //################################################################
    //MEDIA PLAYER LISTENERS
    //################################################################


    public void onCompletion(MediaPlayer mediaPlayer) {
        // The stall check stops first, since a finished player's position no longer moves and
        // would otherwise look like a stall.
        stopVideoProgressTimer();
        stopToolBarTimer();
        stopDurationVideoTimer();
        if (mButtonPanel != null) {
            mButtonPanel.setVisibility(VISIBLE);
        }
        enableBtnPause();
        // After a player error, a stall or an earlier completion, nothing more happens here.
        // Otherwise complete fires, the listener hears vastComplete, and closeClicked moves to the
        // next ad.
        if (!mIsPlayBackError && !mIsCompleted) {
            mIsCompleted = true;
            processEvent(TRACKING_EVENTS_TYPE.complete);

            if (newPlayer != null && newPlayer.listener != null) {
                newPlayer.listener.vastComplete();
            }
            closeClicked();
        }

    }

    /**
     * Handled as a stall: the error URLs fire and the ad closes with no complete or close event.
     */
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        mIsPlayBackError = true;
        processErrorEvent();
        closeClicked();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }


    /**
     * Raises the overlay and each of its children above the TextureView, then raises the play
     * button.
     */
    private void bringToFrontOverlay() {
        if (mOverlay != null) {
            mOverlay.bringToFront();

            for (int i = 0; i < mOverlay.getChildCount(); i++) {
                mOverlay.getChildAt(i).bringToFront();
            }
        }
        if (mPlayButton != null) {
            mPlayButton.bringToFront();
        }
    }

    private void readyToPlay() {


        // A player now exists, so the mute setting reaches its volume here. A setMute call made
        // after this point takes effect only with the next ad.
        isSoundOn = !isMuted;
        updateSound();
        setVisibility(VISIBLE);
        calculateAspectRatio();

        if (mMediaPlayer != null) {
            // Started before the timers, because startToolBarTimer and startDurationVideoTimer
            // only act on a playing player.
            mMediaPlayer.start();
        }
        hideProgressBar();

        // An ad marked as paused is paused again right after starting.
        if (mIsVideoPaused && mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
        if (mCurrentVideoPosition > 0 && mMediaPlayer != null) {
            mMediaPlayer.seekTo(mCurrentVideoPosition);
        }
        if (!mIsProcessedImpressions) {
            processImpressions();
        }
        startQuartileTimer();
        // There is no stall check while paused, since the position would not move.
        if (!mIsVideoPaused) startVideoProgressTimer();
        startToolBarTimer();

        //Show countSkipAdsVideoTimer when enough for showing
        startDurationVideoTimer();

        if (mMediaPlayer != null) {
            // Starts the player a second time if it is not playing, unless the ad is meant to stay
            // paused.
            if (!mMediaPlayer.isPlaying() && !mIsVideoPaused) {
                mMediaPlayer.start();
            }
        }

        //Check value skip ads when ads was initialized
        if (!isSetSkipValue) {
            // Read only now, after preparation, so a percentage offset can use the player's real
            // duration. The countdown above posts its first tick to mHandler, so when that handler
            // belongs to this thread the tick runs after this method returns and already sees the
            // value.
            String strSkipOffset = mVastModel.getSkipOffset();
            if (strSkipOffset != null && strSkipOffset.length() > 0) {
                durationSkipAds = calculateSkipAds(strSkipOffset);
            } else {
                durationSkipAds = NO_SKIP_ADS;
            }
        }

        enableBtnPause();
        bringToFrontOverlay();
    }

    /**
     * Called when the media file is ready for playback.
     *
     * @param mediaPlayer
     */
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Buffering is over once the player is prepared, so the timeout stops before playback
        // starts.
        stopBufferTimer();
        readyToPlay();
    }

    /**
     * Stores the size for both fitting methods and refits the TextureView.
     */
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        calculateAspectRatio();
    }


    //##########################################################
    //SETTINGS
    //##########################################################

    /**
     * Set ads mode
     *
     * @param videoAdsMode enum AdsMode is PRE_ROLL, MID_ROLL, POST_ROLL
     */
    public void setVideoAdsMode(AdViewInterface.VideoAdsMode videoAdsMode) {
        this.videoAdsMode = videoAdsMode;
    }

    /**
     * Get current mode of ads
     *
     * @return
     */
    public AdViewInterface.VideoAdsMode getVideoAdsMode() {
        return videoAdsMode;
    }

    /**
     * Offset of mid ads, used if ads mode is mid roll
     */
    public int getOffsetMidRoll(){
        return mOffsetMidRoll;
    }
    public void setOffsetMidRoll(int mOffset) {
        this.mOffsetMidRoll = mOffset;
    }

    /**
     * Fixes the skip time in seconds for every later ad, overriding the models' offsets. A value
     * of 0 or less hides the skip views, and NO_SKIP_ADS also makes canSkipAds return false.
     */
    public void setTimeSkipVideoAds(int durationSkipAds) {
        this.isSetSkipValue = true;
        this.durationSkipAds = durationSkipAds;
    }

    /**
     * readyToPlay reads this when each ad starts, so it does not change the volume of an ad that
     * is already playing.
     */
    public void setMute(boolean mute) {
        this.isMuted = mute;
    }


    //##########################################################
    //OVERRIDES
    //##########################################################


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Keeps the fitting size in step with the view. The TextureView is refitted only once the
        // video size is known.
        super.onSizeChanged(w, h, oldw, oldh);
        if (mPreview != null) {
            updateUIComponentSizeChanged(w, h);
        }
    }

    @Override
    public boolean isShowAds() {
        return isShowAds;
    }


    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A new Surface is made for each SurfaceTexture the view delivers;
        // onSurfaceTextureDestroyed releases the previous one.
        mSurface = new Surface(surface);
        try {
            // After a surface loss, the existing player is attached to the new surface and
            // resumed. The countdown and stall check that the loss stopped are started again.
            if (isInterupt && mMediaPlayer != null) {
                mMediaPlayer.setSurface(mSurface);
                mIsVideoPaused = false;
                mMediaPlayer.start();
                enableBtnPause();
                if (mButtonPanel != null) {
                    mButtonPanel.setVisibility(VISIBLE);
                }

                if (mIsVideoPaused)
                    activateButtons(true);

                startDurationVideoTimer();
                startVideoProgressTimer();
            } else {
                // On the first surface, the player is created if none exists yet and only receives
                // the surface; startMediaPlayerPlayer sets the data source.
                isInterupt = false;
                if (mMediaPlayer == null) {
                    createMediaPlayer();
                }
                showProgressBar();
                mMediaPlayer.setSurface(mSurface);
            }
        } catch (Exception e) {
            Log.i("debuglog", "onSurfaceTextureAvailable error: " + e.getMessage());
            e.printStackTrace();
            Log.i(TAG, e.getMessage(), e);
        }
    }

    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    /**
     * Marks the next onSurfaceTextureAvailable as a resume. It also pauses playback and stops the
     * countdown and the stall check, which would otherwise keep reading the player. The Surface is
     * released and the TextureView releases the SurfaceTexture; onSurfaceTextureAvailable makes a
     * new Surface from the next one.
     */
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        isInterupt = true;
        if(mMediaPlayer!=null && mMediaPlayer.isPlaying()){
            mMediaPlayer.pause();
        }
        stopDurationVideoTimer();
        stopVideoProgressTimer();
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        return true;
    }

    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // cleanActivityUp releases the player again, which does nothing once it is null, and stops
        // the timers. release then cancels any still referenced, including the buffer timeout. No
        // dismissal is reported when the view is detached.
        cleanUpMediaPlayer();
        cleanActivityUp();
        release();
    }

    /**
     * Cancels every Timer and task still reachable through its weak reference, then stops the
     * buffer timeout. Calling it again has no further effect, since cancelling twice changes
     * nothing.
     */
    public void release() {

        if (mToolBarTimer != null && mToolBarTimer.get() != null) {
            cancelTimer(mToolBarTimer.get());
        }
        if (mTrackingEventTimer != null && mTrackingEventTimer.get() != null) {
            cancelTimer(mTrackingEventTimer.get());
        }
        if (mStartVideoProgressTimer != null && mStartVideoProgressTimer.get() != null) {
            cancelTimer(mStartVideoProgressTimer.get());
        }
        if (mDurationVideoTimer != null && mDurationVideoTimer.get() != null) {
            cancelTimer(mDurationVideoTimer.get());
        }

        if (timerTaskTrackingEvent != null && timerTaskTrackingEvent.get() != null) {
            cancelTimerTask(timerTaskTrackingEvent.get());
        }
        if (videoProgressTimer != null && videoProgressTimer.get() != null) {
            cancelTimerTask(videoProgressTimer.get());
        }
        if (countSkipAdsVideoTimer != null && countSkipAdsVideoTimer.get() != null) {
            cancelTimerTask(countSkipAdsVideoTimer.get());
        }

        if (toolBarTimerHide != null && toolBarTimerHide.get() != null) {
            cancelTimerTask(toolBarTimerHide.get());
        }
        stopBufferTimer();
    }

    private void cancelTimerTask(TimerTask _timerTask) {
        if (_timerTask != null) {
            _timerTask.cancel();
            _timerTask = null;
        }
    }

    /**
     * cancel stops the Timer's thread once any task in progress finishes; purge then drops
     * cancelled tasks from its queue.
     */
    private void cancelTimer(Timer _timer) {
        if (_timer != null) {
            _timer.cancel();
            _timer.purge();
            _timer = null;
        }

    }


    /**
     * Shows play in place of pause; with play/pause disabled, both stay hidden.
     */
    private void enableBtnPlay() {
        if (mPauseButton != null) {
            mPauseButton.setVisibility(GONE);
        }
        if (mPlayButton != null) {
            mPlayButton.setVisibility(VISIBLE);
        }


        if (!isEnablePlayPause) {
            if (mPlayButton != null) {
                mPlayButton.setVisibility(GONE);
            }
        }
    }

    /**
     * Shows pause in place of play whenever playback is running or about to run; with play/pause
     * disabled, neither shows.
     */
    private void enableBtnPause() {
        if (mPauseButton != null) {
            mPauseButton.setVisibility(VISIBLE);
        }
        if (mPlayButton != null) {
            mPlayButton.setVisibility(GONE);
        }

        if (!isEnablePlayPause) {
            if (mPauseButton != null) {
                mPauseButton.setVisibility(GONE);
            }
        }
    }

    /**
     * Enable or disable the play,pause button on the screen
     *
     * @param isShow
     */
    public void setShowPlayPauseButton(boolean isShow) {
        // Takes effect at the next button swap, not on buttons already shown.
        this.isEnablePlayPause = isShow;
    }

    /**
     * Get current mode enable play/pause button on the screen
     *
     * @return
     */
    public boolean getEnablePlayPauseButton() {
        return isEnablePlayPause;
    }

    /**
     * Milliseconds of buffering allowed before the ad is ended. Because the first tick adds 1000
     * at once, a limit of 2500 ends the ad on the tick that reaches 3000, about 2 s after counting
     * starts.
     */
    public void setTimeOutBuffer(long timeOut) {
        this.timeOutBuffer = timeOut;
    }

    public long getTimeOutBuffer() {
        return timeOutBuffer;
    }


    /**
     * Check that will open the browser when user click links ads?
     */
    public boolean isClickThroughOpenBrowser() {
        return clickThroughOpenBrowser;
    }

    /**
     * Set that will open the browser when user click links ads?
     *
     * @param clickThroughOpenBrowser
     */
    public void setClickThroughOpenBrowser(boolean clickThroughOpenBrowser) {

        this.clickThroughOpenBrowser = clickThroughOpenBrowser;
    }

    /**
     * Set whether the ads are closed when the user clicks on the ad.
     *
     * @param isCloseAdsWhenClick
     */
    public void setCloseAdsWhenClick(boolean isCloseAdsWhenClick) {
        // Read on each click-through. When false, the ad keeps playing after the click is
        // reported.
        this.closeAdsWhenClick = isCloseAdsWhenClick;


    }

    public boolean isCloseAdsWhenClick() {
        return closeAdsWhenClick;
    }
}
