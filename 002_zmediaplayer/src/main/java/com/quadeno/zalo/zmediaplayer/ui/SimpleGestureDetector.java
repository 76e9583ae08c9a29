/*
 * Passes single taps and flings to the callback and ignores every other gesture; only the fling's
 * start and end points matter, not its speed.
 */
package com.quadeno.zalo.zmediaplayer.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns taps and flings on the video into {@link OnVideoGestureCallback} calls; a fling's angle
 * (degrees, counter-clockwise from the right, screen y pointing up) picks its {@link Direction}.
 */
public class SimpleGestureDetector implements GestureDetector.OnGestureListener {
    private final OnVideoGestureCallback callback;

    public SimpleGestureDetector(OnVideoGestureCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true on every down keeps the gesture's later events coming, so taps and flings
        // can be seen.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        callback.onSingleTap();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null) return false;
        // Screen y grows downward, hence the reversed y difference: straight up gives 90, straight
        // down gives -90, which adding 360 and taking the remainder makes 270.
        double angle = Math.toDegrees(Math.atan2(e1.getY() - e2.getY(), e2.getX() - e1.getX()));
        callback.onSwipe(Direction.get((angle + 360) % 360));
        return true;
    }
}
