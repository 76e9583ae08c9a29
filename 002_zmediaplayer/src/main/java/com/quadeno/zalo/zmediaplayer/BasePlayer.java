package com.quadeno.zalo.zmediaplayer;

import android.content.Context;
import android.net.Uri;
import android.support.v4.util.Pair;

import com.quadeno.zalo.zmediaplayer.control.Config;
import com.quadeno.zalo.zmediaplayer.model.SettingItem;
import com.quadeno.zalo.zmediaplayer.model.Subtitle;
import com.quadeno.zalo.zmediaplayer.source.MediaSource;
import com.quadeno.zalo.zmediaplayer.tracking.EventLogger;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Shared state for Player implementations. Listeners added before an EventLogger exists wait in
 * cacheListerners. Actions queued in actionsQueue are replayed by fetchPendingActions.
 */
public abstract class BasePlayer implements Player {

    protected Context context;

    protected String uriString;

    protected Config config;

    protected String userIdLogin = "";

    protected EventLogger eventLogger;

    /**
     * Copy-on-write, so moveListenerFromCache can iterate while other threads add or remove
     * listeners.
     */
    protected CopyOnWriteArraySet<EventMediaListener> cacheListerners = new CopyOnWriteArraySet<>();

    protected LinkedBlockingQueue<Pair> actionsQueue = new LinkedBlockingQueue<>();

    private boolean debugMode;

//    misc methods

    @Override
    public void setAppConfig(Config config) {
        // Null is rejected, so once this setter has run, config is non-null. Until then it stays
        // null.
        if (config == null) {
            throw new IllegalArgumentException("Config must be set first!!");
        }
        this.config = config;
    }

    @Override
    public void setUserIdLogin(String userIdLogin) {
        this.userIdLogin = userIdLogin;
    }

    @Override
    public Config getAppConfig() {
        return config;
    }

    @Override
    @Deprecated
    public void setDataSource(Context context, Uri uri) {
        // Delegates with no subtitles and no cache key.
        this.setDataSource(context, uri, null, null);
    }

    @Override
    public void setDataSource(Context context, Uri uri, String cacheKey) {
        this.setDataSource(context, uri, null, cacheKey);
    }

    @Override
    public void setDataSource(Context context, MediaSource mediaSource) {
        this.setDataSource(context, mediaSource, null);
    }

    @Override
    public void setDataSource(Context context, SettingItem settingItem) {
        this.setDataSource(context, settingItem, null, null);
    }

    @Override
    public void setDataSource(Context context, SettingItem settingItem, Subtitle[] subtitles) {
        this.setDataSource(context, settingItem, subtitles, null);
    }

    @Override
    public void addEventMediaListener(EventMediaListener listener) {

        // Removing first keeps a listener registered once, even if it is added repeatedly.
        if (eventLogger != null) {
            eventLogger.removeEventMediaListener(listener);

            //add listener to job
            eventLogger.addEventMediaListener(listener);

            // only move listeners to eventLogger if eventLogger not null
            moveListenerFromCache();
        } else {
            // or we should backup, to moving these listeners to eventLogger later when event logger initialize
            addListenerToCache(listener);
        }
    }

    @Override
    public void removeEventMediaListener(EventMediaListener listener) {
        // Removes from both places, because the listener may still be waiting in the cache.
        if (eventLogger != null) {
            eventLogger.removeEventMediaListener(listener);
        }

        if (cacheListerners != null) {
            cacheListerners.remove(listener);
        }
    }

    @Override
    public void setDebugMode(boolean mode) {
        debugMode = mode;
    }

    @Override
    public boolean getDebugMode() {
        return debugMode;
    }

    @Override
    public Uri getUri() {
        return Uri.parse(uriString);
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        //impl in subclass
    }

//    helper methods

    synchronized void moveListenerFromCache() {
        // Precondition: eventLogger is non-null. The loop runs over a snapshot of the set, and the
        // cache is emptied afterwards; addListenerToCache takes the same lock, so no listener is
        // cached in between and dropped.
        for (EventMediaListener listener : cacheListerners) {
            if (listener != null) {
                eventLogger.removeEventMediaListener(listener);
                //add listener to job
                eventLogger.addEventMediaListener(listener);
            }
        }

        //remove all listeners from cache when all done
        cacheListerners.clear();
    }

    /**
     * Remove-then-add leaves exactly one entry per listener.
     */
    synchronized void addListenerToCache(EventMediaListener listener) {
        if (cacheListerners != null) {
            cacheListerners.remove(listener);
            cacheListerners.add(listener);
        }
    }

    protected void fetchPendingActions() {
        // Drains in FIFO order. poll can still return null if another thread empties the queue
        // after the isEmpty check.
        while (!actionsQueue.isEmpty()) {
            Pair<Player.Action, Object> pair = actionsQueue.poll();
            if (pair == null) {
                continue;
            }

            switch (pair.first) {
                case PREPARE:
                    prepare();
                    break;

                case SEEK:
                    // A SEEK entry must carry a Long; any other type throws ClassCastException
                    // here.
                    seekTo((Long) pair.second);
                    break;

            }
        }
    }
}
