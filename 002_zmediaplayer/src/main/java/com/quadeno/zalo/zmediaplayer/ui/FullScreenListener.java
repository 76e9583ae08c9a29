package com.quadeno.zalo.zmediaplayer.ui;

/**
 * Told by the playback control view each time its full-screen state is set or toggled.
 */
public interface FullScreenListener {

    /**
     * @param isFullScreen true: Screen not NORMAL (Portrait)
     */
    void onFullScreenChange(boolean isFullScreen);
}
