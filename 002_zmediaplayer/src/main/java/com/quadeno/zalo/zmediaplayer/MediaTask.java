package com.quadeno.zalo.zmediaplayer;

import com.quadeno.zalo.zmediaplayer.model.PreloadInfo;

import java.util.List;
import java.util.Map;

/**
 * One task per preload job, holding both runnables and the data they share. PreloadManager
 * receives every state change through handleState.
 */
class MediaTask implements MediaDownloadRunnable.TaskRunnableDownloadMethods,
        TranslateURLRunnable.TaskRunnableTranslateURLMethods {

    private Runnable mDownloadRunnable;
    private PreloadInfo mPreloadInfo;

    private Runnable mTranslateRunnable;
    private List<String> links;
    private Map<String, String> result;

    //store a refernce of current thread
    private Thread mCurrentThread;
    Thread mThreadThis;

    /**
     * Static, so the last initializeTask call sets the manager for every task.
     */
    private static PreloadManager preloadManager;

    MediaTask() {
        /*
         * Create the runnable objects that work for this task
         */
        mTranslateRunnable =  new TranslateURLRunnable(this);
        mDownloadRunnable = new MediaDownloadRunnable(this);
    }

    /**
     * Must run before either runnable starts. getCurrentThread and setCurrentThread lock on
     * preloadManager and throw NullPointerException while it is null.
     */
    void initializeTask(PreloadManager preloadManager, PreloadInfo preloadInfo) {
        MediaTask.preloadManager = preloadManager;
        mPreloadInfo = preloadInfo;
    }

    @Override
    public PreloadInfo getMediaInfo() {
        return mPreloadInfo;
    }

    public PreloadManager getPreloadManager(){
        return preloadManager;
    }

    /**
     * Passes the state of this MediaTask to the PreloadManager.
     *
     * @param state the current state of the task
     */
    private void handleState(int state) {
        preloadManager.handleState( this, state);
    }

    /**
     * Gets the download Runnable for this task
     *
     * @return the Runnable as a Runnable
     */
    Runnable getDownloadRunnable() {
        return mDownloadRunnable;
    }

    /**
     * Gets the Translate Runnable for this task
     *
     * @return the Runnable as a Runnable
     */
    Runnable getTranslateRunnable() {
        return mTranslateRunnable;
    }

    /*
     * Returns the Thread that this Task is running on. Access is synchronized
     * on the shared PreloadManager.
     */
    public Thread getCurrentThread() {
        // All tasks lock the same shared manager, so they share one monitor.
        synchronized (preloadManager) {
            return mCurrentThread;
        }
    }

    /**
     * Sets the identifier for the current Thread. This must be a synchronized
     * operation; see the notes for getCurrentThread()
     */
    public void setCurrentThread(Thread thread) {
        synchronized (preloadManager) {
            mCurrentThread = thread;
        }
    }

    @Override
    public void setLinks(List<String> links) {
        this.links = links;
    }

    @Override
    public List<String> getLinks() {
        return links;
    }

    @Override
    public void setResultTranslatedLink(Map<String, String> translatedLinks) {
        this.result = translatedLinks;
    }

    @Override
    public Map<String, String> getResultTranslatedLink() {
        return result;
    }

    /**
     * Converts the translate state to the overall state.
     *
     * @param state The state of the Runnable.
     */
    public void handleTranslateState(int state) {
        int outState;
        // Translate results map to 2 or -2 and download results to 1 or -1, so PreloadManager can
        // tell which runnable reported.
        switch (state) {
            // The task finished translating the links
            case TranslateURLRunnable.TRANSLATE_STATE_COMPLETED:
            	outState = PreloadManager.TRANSLATE_COMPLETE;
                break;

            default:
                // Otherwise, it failed
                outState = PreloadManager.TRANSLATE_ERROR;
        }
        // Calls the generalized state method
        handleState( outState);
    }

    public void handleDownloadState(int state) {
        int outState;
        switch (state) {
            // The task finished downloading
            case MediaDownloadRunnable.HTTP_STATE_COMPLETED:
                outState = PreloadManager.DOWNLOAD_COMPLETE;
                break;

            default:
                // Otherwise, it failed
                outState = PreloadManager.DOWNLOAD_FAILED;
        }
        // Calls the generalized state method
        handleState( outState);
    }
}
