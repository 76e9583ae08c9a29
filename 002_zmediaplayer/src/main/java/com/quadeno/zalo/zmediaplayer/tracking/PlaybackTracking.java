/*
 * Holds one process-wide PlaybackTracker and forwards tracking events to it as Android Messages.
 * The tracker is built lazily by the first initialize call. Until then, setTrackingCallback and
 * both sendMessage overloads silently do nothing.
 */
package com.quadeno.zalo.zmediaplayer.tracking;

import android.content.Context;
import android.os.Message;

public class PlaybackTracking {
    /**
     * Volatile so the unsynchronized null check in initialize sees a fully constructed tracker
     * published by another thread.
     */
    private volatile PlaybackTracker playbackTracker;

    private PlaybackTracking(){

    }

    /**
     * The nested holder class delays creating the instance until getInstance is first called, and
     * class loading makes that creation thread-safe.
     */
    private static class InstanceHolder{
        private final static PlaybackTracking instance = new PlaybackTracking();
    }

    public static PlaybackTracking getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Double-checked locking: only the first call creates the tracker. Later calls, even with a
     * different context, are ignored.
     */
    public void initialize(Context context){
        if (playbackTracker == null){
            synchronized (this){
                if (playbackTracker == null){
                    playbackTracker = new PlaybackTracker(context);
                }
            }
        }
    }

    public void setTrackingCallback(PlaybackTracker.TrackingCallback trackingCallback){
        if (playbackTracker != null)
            playbackTracker.setTrackingCallback(trackingCallback);
    }

    public void sendMessage(int what, Object obj){
        if (playbackTracker == null)
            return;
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        playbackTracker.sendMessage(message);
    }

    public void sendMessage(int what, int arg1){
        if (playbackTracker == null)
            return;
        Message message = new Message();
        message.what = what;
        message.arg1 = arg1;
        playbackTracker.sendMessage(message);
    }
}
