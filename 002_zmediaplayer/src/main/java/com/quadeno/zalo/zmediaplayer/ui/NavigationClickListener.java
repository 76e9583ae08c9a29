/*
 * Four callbacks with no arguments or results, one per navigation button.
 */
package com.quadeno.zalo.zmediaplayer.ui;

/**
 * Told by the playback control views when the user presses play, pause, next or previous.
 */
public interface NavigationClickListener {
    void onPlay();

    void onPause();

    void onNext();

    void onPrevious();
}
