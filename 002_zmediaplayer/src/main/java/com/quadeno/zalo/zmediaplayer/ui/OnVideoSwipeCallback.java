/*
 * Single-method listener that is passed the Direction of a swipe.
 */
package com.quadeno.zalo.zmediaplayer.ui;

public interface OnVideoSwipeCallback {
    void onSwipe(Direction direction);
}
