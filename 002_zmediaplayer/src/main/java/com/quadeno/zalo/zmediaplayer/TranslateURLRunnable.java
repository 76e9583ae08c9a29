/*
 * Runs on the translate pool as the first stage of a preload: it records its thread on the owning
 * task, lowers its priority and maps every link to itself. The translated link therefore equals
 * the source. It then reports TRANSLATE_STATE_COMPLETED through the task and clears the thread
 * reference.
 */
package com.quadeno.zalo.zmediaplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TranslateURLRunnable implements Runnable {
    private final TaskRunnableTranslateURLMethods mMediaTask;
    private List<String> urls;

    // The status of translating
    static final int TRANSLATE_STATE_COMPLETED = 1;

    /**
     * Methods the owning task implements so this runnable can read its links
     * and report state changes.
     */
    interface TaskRunnableTranslateURLMethods {

        void setLinks(List<String> links);

        List<String> getLinks();

        void setResultTranslatedLink(Map<String, String> links);

        Map<String, String> getResultTranslatedLink();

        void setCurrentThread(Thread thread);

        void handleTranslateState(int state);
    }

    TranslateURLRunnable(TaskRunnableTranslateURLMethods task) {
        mMediaTask = task;
    }

    @Override
    public void run() {
        mMediaTask.setCurrentThread(Thread.currentThread());
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        //Get Data source
        urls = mMediaTask.getLinks();

        //Save results to task
        Map<String, String> results = new HashMap<>();
        // Duplicate links collapse into one key, and an empty list gives an empty map.
        for(String key: urls){
            results.put(key, key);
        }
        mMediaTask.setResultTranslatedLink(results);

        //Finish job
        finishJob(TRANSLATE_STATE_COMPLETED);
    }

    private void finishJob(int translateState) {

        mMediaTask.handleTranslateState(translateState);

        mMediaTask.setCurrentThread(null);
        // Clears any interrupt flag so the pooled thread does not carry it into its next job.
        Thread.interrupted();
    }
}
