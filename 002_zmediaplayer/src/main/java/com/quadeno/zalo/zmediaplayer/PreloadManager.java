/*
 * Keeps a disk cache of media fetched ahead of playback, shared as one lazily built instance. A
 * call to preload(List) measures the cache folder and trims it if it is near the limit. It then
 * queues a task on a one-thread translate pool. When that task reports TRANSLATE_COMPLETE,
 * handleState checks for Wi-Fi and passes the source-to-target map to the private preload(Map).
 * That method picks an HLS folder or an .mp4 file per URL, then either reports ALREADY_CACHE or
 * queues the task on a one-thread download pool. A main-looper Handler records results, clears the
 * in-flight URL and recycles the task; cancelAll alone writes the records to disk.
 */
package com.quadeno.zalo.zmediaplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.exoplayer2.C;
import com.quadeno.zalo.zmediaplayer.model.PreloadInfo;
import com.quadeno.zalo.zmediaplayer.util.Connectivity;
import com.quadeno.zalo.zmediaplayer.util.LogHelper;
import com.quadeno.zalo.zmediaplayer.util.SHA1;
import com.quadeno.zalo.zmediaplayer.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class PreloadManager {
    private final String TAG = "PreloadManager";

    /**
     * Result codes passed to handleState and used as Message.what; TRANSLATE_COMPLETE is consumed
     * in handleState, and handleMessage branches on the other five.
     */
    static final int DOWNLOAD_FAILED = -1;
    static final int DOWNLOAD_COMPLETE = 1;
    static final int ALREADY_CACHE = 0;
    static final int TRANSLATE_COMPLETE = 2;
    static final int TRANSLATE_ERROR = -2;
    static final int STOP_DOWNLOAD = 3;
    /**
     * Core and maximum size are both one, so translations run one at a time and downloads run one
     * at a time, in queue order; the keep-alive applies only to threads beyond the core, which
     * never exist here.
     */
    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    private static final int CORE_POOL_SIZE = 1;
    private static final int MAXIMUM_POOL_SIZE = 1;
    /**
     * Bound to the main looper, so every change made in handleMessage runs on the UI thread, one
     * message at a time.
     */
    private Handler mHandler;

    /**
     * Checked at the start of each task launch; when false, startTranslateUrl and startDownload
     * return without queuing anything.
     */
    public static boolean ENABLE = true;
    public long maxPreloadedSize = 200 * 1024; //Default 200kb
    /**
     * Together with thresholdMaxCacheFolder this sets the trim point: with the defaults, trimming
     * is entered once the folder holds 90 MB or more (90 + 10 >= 100) and deletes until it is at
     * most 90 MB.
     */
    public long maxPreloadedTotalSize = 100 * 1024 * 1024; //Default 100mb
    public long thresholdMaxCacheFolder = 10 * 1024 * 1024; //Default 10mb
    /**
     * Recomputed from disk on each preload(List), raised by preloadSize on each DOWNLOAD_COMPLETE,
     * lowered by deleteFile and reset to zero by clearPreloadFolder.
     */
    private long currentSize; //Used to make sure that exceeding size not happen
    /**
     * A cached file or HLS folder counts as fresh while lastModified plus this many milliseconds
     * is later than now; older ones are deleted and fetched again in startDownload.
     */
    public long expireTime = 7200000;  //Default two hours

    private final String CACHE_FOLDER_PATH;
    private final String cacheFolder = "preLoadCache";
    /**
     * Source URLs in flight; preload(Map) also locks on this list so its contains-then-add check
     * is atomic. The handler removes a URL on failure, on completion and when it is already
     * cached.
     */
    private List<String> preloadingUris;
    /**
     * Source URL to cached-entry record, loaded at construction as a synchronized map;
     * preloadInfo(Uri) reads it to tell callers whether a local copy exists.
     */
    private Map<String, PreloadInfo> preloadInfo;
    private WeakReference<Context> mContextWeakReference;

    private OkHttpClient client;

    OkHttpClient getClient() {
        return client;
    }

    /**
     * The private launch helpers reach the pools and the task queue through this field.
     */
    private static PreloadManager instance = null;

    /**
     * The first two queues back the two pools; the third holds finished MediaTask objects for
     * reuse, so a new task is built only when it is empty.
     */
    private final BlockingQueue<Runnable> mTranslateWorkQueue;
    private final BlockingQueue<Runnable> mDownloadWorkQueue;
    private final Queue<MediaTask> mMediaTaskWorkQueue;
    private final ThreadPoolExecutor mTranslateThreadPool;
    private final ThreadPoolExecutor mDownloadThreadPool;

    /**
     * The first call builds the instance from the given Context; later calls ignore their argument
     * and return the same object.
     */
    public static PreloadManager sharedInstance(Context context) {
        if (instance == null) {
            synchronized (PreloadManager.class) {
                if (instance == null) {
                    instance = new PreloadManager(context);
                }
            }
        }

        return instance;
    }

    private PreloadManager(Context context) {
        // Every cache path in this class, including the saved map file, is built from this folder.
        CACHE_FOLDER_PATH = context.getCacheDir().getAbsolutePath() + "/" + cacheFolder;

        // Only the application context is kept, and only weakly, so the singleton does not keep an
        // Activity alive.
        Context appContext = context.getApplicationContext();

        if (mContextWeakReference == null) {
            mContextWeakReference = new WeakReference<Context>(appContext);
        }


        preloadingUris = Collections.synchronizedList(new ArrayList<String>());
        // Must run after CACHE_FOLDER_PATH is set, since readSettings builds its file path from
        // it.
        preloadInfo = readSettings();
        client = new OkHttpClient.Builder().build();

        // All Threads will process from this queue
        mTranslateWorkQueue = new LinkedBlockingQueue<Runnable>();
        mDownloadWorkQueue = new LinkedBlockingQueue<>();
        mMediaTaskWorkQueue = new LinkedBlockingQueue<>();

        //Initialize thread pool
        mTranslateThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mTranslateWorkQueue);
        mDownloadThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mDownloadWorkQueue);

        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    MediaTask task = (MediaTask) msg.obj;
                    PreloadInfo info = task.getMediaInfo();
                    // Cached and completed entries fall through to the shared tail, which records
                    // the info, clears the URL and recycles the task; a failed download clears and
                    // recycles but records nothing.
                    switch (msg.what) {
                        case DOWNLOAD_FAILED:
                            LogHelper.d(TAG, "DOWNLOAD FAILED");
                            preloadingUris.remove(info.srcUrl);
                            recycleTask(task);
                            return;
                        case ALREADY_CACHE:
                            LogHelper.d(TAG, "ALREADY CACHE");
                            break;
                        case DOWNLOAD_COMPLETE:
                            LogHelper.d(TAG, "WRITE COMPLETE");
                            // Only fresh downloads add to currentSize; files already on disk were
                            // counted when preload(List) measured the folder.
                            currentSize += info.preloadSize;
                            break;
                        // STOP_DOWNLOAD and TRANSLATE_ERROR are posted for the translation task,
                        // which was initialized with null info, so they return before info is used.
                        case TRANSLATE_ERROR:
                        case STOP_DOWNLOAD:
                            LogHelper.d(TAG, "DOWNLOAD STOP");
                            recycleTask(task);
                            return;
                    }
                    LogHelper.d(TAG, "Preload info ready to use!. Size: " + info.preloadSize);
                    preloadInfo.put(info.srcUrl, info);
                    preloadingUris.remove(info.srcUrl);
                    recycleTask(task);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

    }

    /**
     * TRANSLATE_COMPLETE is handled on the calling thread. With Wi-Fi it starts downloads for the
     * translated links; without Wi-Fi it sends STOP_DOWNLOAD so the task is recycled. If the
     * context has been collected, that state is dropped. Every other state is forwarded to the
     * main-thread handler.
     */
    void handleState(MediaTask task, int state) {
        Context context = mContextWeakReference.get();
        switch (state) {
            case TRANSLATE_COMPLETE:
                LogHelper.d(TAG, "TRANSLATE COMPLETE -> CHECK WIFI");
                if (context != null) {
                    if (Connectivity.isConnectedWifi(context)) {
                        LogHelper.d(TAG, "WIFI CONNECTED!");
                        preload(task.getResultTranslatedLink());
                    } else {
                        LogHelper.d(TAG, "PRELOAD STOP WHEN USE MOBILE DATA");
                        mHandler.obtainMessage(STOP_DOWNLOAD, task).sendToTarget();
                    }
                }
                break;
            default:
                mHandler.obtainMessage(state, task)
                        .sendToTarget();
                break;
        }
    }

    /**
     * Saves the info map first, then takes the downloads still waiting out of the queue, so none
     * of them starts, and reports each as failed, so its URL can be preloaded again. The download
     * already running finishes and reports as usual.
     */
    public void cancelAll() {
        writeSettings();
        // Moves the waiting downloads out of the queue, in one step, into an array of their size
        List<Runnable> waiting = new ArrayList<>();
        mDownloadWorkQueue.drainTo(waiting);
        // toArray stores each element as a MediaDownloadRunnable, so the download queue must hold
        // only those runnables.
        MediaDownloadRunnable[] runnableArray = waiting.toArray(new MediaDownloadRunnable[0]);
        synchronized (this) {
            // Iterates over the array of tasks
            for (MediaDownloadRunnable runnable : runnableArray) {
                runnable.mMediaTask.handleDownloadState(MediaDownloadRunnable.HTTP_STATE_FAILED);
                // Gets the task's current thread
                Thread thread = runnable.getCurrentThread();
                // If the thread is OK to interrupt
                if (null != thread) {
                    // Interrupts the task's current thread
                    thread.interrupt();
                }
            }
        }

    }

    /**
     * Deletes the whole cache folder, saved map file included, and empties the in-memory records;
     * writeSettings recreates the file when next called.
     */
    public void clearPreloadFolder() {
        File f = new File(CACHE_FOLDER_PATH);
        if (f.exists()) {
            deleteRecursive(f);
        }
        currentSize = 0;
        preloadInfo.clear();
    }

    /**
     * Reuses a recycled task when one waits, resets it with no media info and hands its translate
     * runnable to the translate pool; the result returns through handleState.
     */
    private void startTranslateUrl(List<String> srcUris) {
        if (!ENABLE) return;
        MediaTask task = instance.mMediaTaskWorkQueue.poll();
        if (task == null) {
            task = new MediaTask();
        }
        task.initializeTask(instance, null);
        task.setLinks(srcUris);
        instance.mTranslateThreadPool.execute(task.getTranslateRunnable());
    }

    private void startDownload(final PreloadInfo info) {
        if (!ENABLE) return;
        MediaTask task = instance.mMediaTaskWorkQueue.poll();
        if (task == null) {
            task = new MediaTask();
        }
        task.initializeTask(instance, info);

        File f = new File(Uri.parse(info.preloadFilePath).getPath());
        if (f.exists()) {
            boolean isCached = false;
            // A plain file is reused while younger than expireTime; for example, one modified an
            // hour ago passes under the two-hour default.
            if (!f.isDirectory() && f.lastModified() + expireTime > System.currentTimeMillis()) {
                isCached = true;
            }

            // An HLS folder is fresh only when it holds exactly as many files as subHLSInfo has
            // entries and the first file listFiles returns is recent.
            if (info.isHLS) {
                File[] files = f.listFiles();
                if (info.subHLSInfo != null && files != null && files.length > 0 && files.length == info.subHLSInfo.size()) {
                    if (files[0].lastModified() + expireTime > System.currentTimeMillis()) {
                        isCached = true;
                    }
                }
            }

            if (isCached) {
                LogHelper.d(TAG, "File: " + f.getName() + " exists");
                task.initializeTask(instance, info);
                instance.handleState(task, PreloadManager.ALREADY_CACHE);
                return;
            }
            // Stale or incomplete entries leave the disk and the map before the download is
            // queued, so the download starts with nothing at the path.
            LogHelper.d(TAG, "File: " + f.getName() + " expired. Will be DELETED!");
            deleteRecursive(f);
            removePreloadInfo(Uri.parse(info.srcUrl));
        }
        instance.mDownloadThreadPool.execute(task.getDownloadRunnable());
    }

    /**
     * Keyed by the Uri's string form, so it must print exactly as the source URL given to preload;
     * returns null when there is no record.
     */
    public PreloadInfo preloadInfo(Uri srcUri) {
        if (preloadInfo != null && preloadInfo.containsKey(srcUri.toString())) {
            return preloadInfo.get(srcUri.toString());
        }
        return null;
    }

    public void removePreloadInfo(Uri uri) {
        if (preloadInfo != null) {
            preloadInfo.remove(uri.toString());
        }
    }

    /**
     * Keys are source URLs and values are their translated URLs. A key already in flight is
     * skipped. Types other than HLS and OTHER are dropped from the in-flight list immediately.
     */
    private void preload(Map<String, String> uris) {
        if (preloadingUris == null) {
            return;
        }
        try {
            synchronized (preloadingUris) {
                for (String key : uris.keySet()) {
                    if (preloadingUris.contains(key)) {
                        continue;
                    }
                    preloadingUris.add(key);
                    // The kind comes from Util.inferContentType on the last path segment and is
                    // compared with ExoPlayer's C.TYPE_* constants.
                    int type = Util.inferContentType(Uri.parse(key).getLastPathSegment());
                    PreloadInfo savedInfo = null;
                    if (preloadInfo != null) {
                        savedInfo = preloadInfo.get(key);
                    }
                    PreloadInfo info;
                    // A saved record is reused so its stored fields, such as subHLSInfo, reach the
                    // freshness check in startDownload; redirectedUrl is always refreshed from the
                    // map value.
                    if (savedInfo != null) {
                        info = savedInfo;
                    } else {
                        info = new PreloadInfo();
                        info.srcUrl = key;
                    }
                    info.redirectedUrl = uris.get(key);
                    switch (type) {
                        case C.TYPE_HLS: // HLS
                            preloadHls(info);
                            break;
                        case C.TYPE_OTHER: // other (progressive media file)
                            preloadMediaFile(info);
                            break;
                        default:
                            preloadingUris.remove(key);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Measures the whole cache folder recursively, HLS folders included, and trims top-level files
     * oldest first if it is near the limit. currentSize is overwritten here, so drift from earlier
     * messages is corrected on each call.
     */
    public void preload(List<String> uris) {
        LogHelper.d(TAG, "----------Start Preload----------");
        LogHelper.d(TAG, "Size: " + uris.size());
        File f = new File(CACHE_FOLDER_PATH);
        currentSize = getFolderSize(f);
        LogHelper.d(TAG, "Current folder size: " + currentSize);
        if (currentSize + thresholdMaxCacheFolder >= maxPreloadedTotalSize) {
            trimFolderSizeByModifiedTime(f);
        }
        startTranslateUrl(uris);
    }

    /**
     * Each HLS source gets its own folder under hls/, named by the SHA-1 hash of its URL, so the
     * same URL always maps to the same folder.
     */
    private void preloadHls(PreloadInfo info) {
        String folder = SHA1.getHash(info.srcUrl);
        File f = new File(CACHE_FOLDER_PATH + "/hls/" + folder);
        info.preloadFilePath = Uri.fromFile(f).toString();
        info.preloadSize = f.length();
        info.isHLS = true;
        startDownload(info);
    }

    /**
     * Progressive files sit directly in the cache folder as the URL's SHA-1 hash plus .mp4;
     * preloadSize starts as the existing file's length, which is 0 when the file is absent.
     */
    private void preloadMediaFile(PreloadInfo info) {
        String fileName = SHA1.getHash(info.srcUrl) + ".mp4";
        File f = new File(CACHE_FOLDER_PATH + "/" + fileName);
        info.preloadFilePath = Uri.fromFile(f).toString();
        info.preloadSize = f.length();
        info.isHLS = false;
        startDownload(info);
    }

    /**
     * Tasks offered here are taken again by the next startTranslateUrl or startDownload.
     */
    private void recycleTask(MediaTask task) {
        mMediaTaskWorkQueue.offer(task);
    }

    /**
     * Sums file lengths depth-first; a non-directory contributes its own length, which is 0 when
     * it does not exist.
     */
    private long getFolderSize(File f) {
        long size = 0;
        if (f.isDirectory()) {
            for (File file : f.listFiles()) {
                size += getFolderSize(file);
            }
        } else {
            size = f.length();
        }
        return size;
    }

    /**
     * Uses Java object serialization of the whole map, so PreloadInfo must be Serializable; any
     * IOException is printed and the method returns.
     */
    private void writeSettings() {
        try {
            File f = new File(CACHE_FOLDER_PATH + "/test.map");
            if (!f.exists()) {
                f.getParentFile().mkdirs();
                f.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(f);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(preloadInfo);
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any read, cast or class error falls back to an empty synchronized map, so a corrupt file
     * just resets the records; when no file exists, an empty one is created.
     */
    private Map<String, PreloadInfo> readSettings() {
        try {
            File f = new File(CACHE_FOLDER_PATH + "/test.map");
            if (f.exists()) {
                try (FileInputStream fileInputStream = new FileInputStream(f);
                     ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream)) {
                    return Collections.synchronizedMap((Map<String, PreloadInfo>) objectInputStream.readObject());
                }
            } else {
                f.getParentFile().mkdirs();
                f.createNewFile();
            }
        } catch (ClassNotFoundException | IOException | ClassCastException e) {
        }
        return Collections.synchronizedMap(new HashMap<String, PreloadInfo>());
    }

    private void trimFolderSizeDefault(File folder) {
        File[] files = folder.listFiles();
        deleteFile(files);
    }

    /**
     * After sorting, files with an earlier lastModified come first, so the oldest go first.
     */
    private void trimFolderSizeByModifiedTime(File folder) {
        File[] files = folder.listFiles();
        // Each comparison reads lastModified again; files with equal times keep their listed
        // order, since Arrays.sort on objects is stable.
        Arrays.sort(files, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                if (((File) o1).lastModified() < ((File) o2).lastModified()) {
                    return -1;
                } else if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                    return +1;
                } else {
                    return 0;
                }
            }
        });
        deleteFile(files);
    }

    private void deleteFile(File[] files) {
        // Only top-level plain files are removed, in the given order, until the size is under the
        // limit; directories such as hls are skipped. currentSize drops by each deleted file's
        // length.
        while (currentSize + thresholdMaxCacheFolder > maxPreloadedTotalSize) {
            boolean anyDeleted = false;
            for (File file : files) {
                if (currentSize + thresholdMaxCacheFolder <= maxPreloadedTotalSize) {
                    break;
                }
                if (file.exists() && !file.isDirectory()) {
                    long length = file.length();
                    if (file.delete()) {
                        currentSize -= length;
                        anyDeleted = true;
                    }
                }
            }
            // Nothing left to delete at this level; stop instead of looping forever
            if (!anyDeleted) {
                break;
            }
        }
    }

    /**
     * Children go first because File.delete does not remove a non-empty directory; failed deletes
     * are ignored.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }
}
