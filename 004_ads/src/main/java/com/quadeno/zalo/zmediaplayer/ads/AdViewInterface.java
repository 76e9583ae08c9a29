/*
 * Declares what an ad view offers its host. It exposes a View to attach and builds a VAST player
 * from one or several ad data strings with a VASTPlayer listener. Playback is prepared with a
 * separate call. The rest are getters and setters for roll mode, mid-roll offset, skip delay,
 * mute, the play/pause button, the buffering timeout and click behaviour.
 */
package com.quadeno.zalo.zmediaplayer.ads;

import android.view.View;

import com.quadeno.zalo.zmediaplayer.ads.player.VASTPlayer;

import java.util.ArrayList;

public interface AdViewInterface {

    public enum VideoAdsMode {
        PRE_ROLL, MID_ROLL, POST_ROLL
    }

    /**
     * Default buffering timeout: the largest long, so adding anything to it overflows.
     */
    public static final long DEFAULT_TIME_OUT_BUFFER = Long.MAX_VALUE;

    View getView();

    void createPlayer(String adsData, VASTPlayer.VASTPlayerListener listener);

    void createPlayer(ArrayList<String> adsDatas, VASTPlayer.VASTPlayerListener listener);

    void preparePlayVastVideo();

    VideoAdsMode getVideoAdsMode();

    void setTimeSkipVideoAds(int timeSkip);

    void setMute(boolean isMute);

    boolean isVastNonLinear();

    int getOffsetMidRoll();

    boolean isShowAds();

    void setVideoAdsMode(VideoAdsMode videoAdsMode);

    void setOffsetMidRoll(int offsetMidRoll);

    void setShowPlayPauseButton(boolean show);

    boolean getEnablePlayPauseButton();

    boolean canSkipAds();

    void setTimeOutBuffer(long maxTimeOut);

    long getTimeOutBuffer();

    boolean isClickThroughOpenBrowser();

    void setClickThroughOpenBrowser(boolean clickThroughOpenBrowser);

    void setCloseAdsWhenClick(boolean isCloseAdsWhenClick);

    boolean isCloseAdsWhenClick();
}
