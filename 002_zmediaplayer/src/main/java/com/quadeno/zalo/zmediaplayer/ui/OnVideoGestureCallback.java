/*
 * Callback for swipes, given as a Direction, and single taps on video.
 */
package com.quadeno.zalo.zmediaplayer.ui;

public interface OnVideoGestureCallback {
  void onSwipe(Direction direction);
  void onSingleTap();
}
