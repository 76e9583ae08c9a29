/*
 * Builds the player with a default Config and wires a VideoView to it and to a control view. Every
 * listener callback is logged under TAG, and playback starts at once; onDestroy releases the
 * player.
 */
package com.quadeno.zalo.examples;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.quadeno.zalo.zmediaplayer.EventMediaListener;

import com.quadeno.zalo.zmediaplayer.Player;
import com.quadeno.zalo.zmediaplayer.PlayerFactory;
import com.quadeno.zalo.zmediaplayer.control.Config;
import com.quadeno.zalo.zmediaplayer.ui.SettingPlaybackControlView;
import com.quadeno.zalo.zmediaplayer.ui.VideoView;

/**
 * Plays the URL of its intent (ACTION_VIEW data) in a VideoView with a SettingPlaybackControlView,
 * and logs what the player's listener is told.
 */
public class PlayerActivity extends Activity {
    /**
     * Package-visible, like the fields below, so ExampleRun can filter the log by this tag and
     * reach the player and the control view.
     */
    static final String TAG = "PlayerActivity";
    Player player;
    VideoView videoView;
    SettingPlaybackControlView controlView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        player = PlayerFactory.newPlayerInstance(this, new Config.Builder().build());
        videoView = new VideoView(this);
        controlView = new SettingPlaybackControlView(this);
        // The intent must carry data: without it getData() is null and this line throws. A URI
        // ending in /media/clip.mp4 shows as clip.mp4.
        controlView.setHeaderInfoName(getIntent().getData().getLastPathSegment());
        setContentView(videoView);
        videoView.setPlaybackControlView(controlView);
        videoView.setPlayer(player);
        // Registered before setDataSource and prepare, so callbacks from the first state changes
        // can reach it.
        player.addEventMediaListener(new EventMediaListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.i(TAG, "state " + playbackState + ", playWhenReady " + playWhenReady);
            }

            @Override
            public void onPlayerError(Exception exception, int errorCode) {
                Log.e(TAG, "error " + errorCode + ": " + exception);
            }

            @Override
            public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
                Log.i(TAG, "video size " + width + "x" + height);
            }

            @Override
            public void onFullScreenChange(boolean isFullScreen) {
                Log.i(TAG, "full screen " + isFullScreen);
            }
        });
        player.setDataSource(this, getIntent().getData());
        player.prepare();
        player.play();
        controlView.show();
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy; this is the only place the player is freed.
        player.release();
        super.onDestroy();
    }
}
