/*
 * Preloads media on a worker thread for one MediaTask and reports the outcome through
 * handleDownloadState. run reads the task's PreloadInfo and picks a path. For MP4 it fetches one
 * byte range, capped by the manager's maxPreloadedSize, into preloadFilePath. For HLS it parses
 * the playlist; for a master playlist it follows the first variant by calling itself again, then
 * saves segments one file each until the next one would pass maxPreloadedTotalSize. The runnable
 * registers its thread with the task while working and clears it again in each download method's
 * finally block.
 */
package com.quadeno.zalo.zmediaplayer;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.util.UriUtil;
import com.quadeno.zalo.zmediaplayer.model.PreloadInfo;
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser;
import com.quadeno.zalo.zmediaplayer.util.LogHelper;
import com.quadeno.zalo.zmediaplayer.util.SHA1;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

/**
 * Downloads an MP4 file or the first HLS segments for preloading, as a runnable
 */
class MediaDownloadRunnable implements Runnable {
    /**
     * MediaTask maps this code to DOWNLOAD_FAILED; any value other than HTTP_STATE_COMPLETED gets
     * the same mapping.
     */
    static final int HTTP_STATE_FAILED = -1;
    /**
     * MediaTask maps this code to DOWNLOAD_COMPLETE.
     */
    static final int HTTP_STATE_COMPLETED = 1;
    // An object that implements TaskRunnableDownloadMethods. MediaTask
    // implements this interface.
    final TaskRunnableDownloadMethods mMediaTask;

    /**
     * These two fields carry state across the recursive downloadHLSFile call. The master pass sets
     * them, and the variant pass reads them to restore the master URL, then clears the flag.
     */
    private String masterPlaylistUri;
    private boolean isMasterPlaylist = false;


    /**
     * Returns the current Thread that this Runnable is running on.
     */
    public Thread getCurrentThread() {
        // The task guards this value with the PreloadManager lock.
        if (mMediaTask != null) {
            return mMediaTask.getCurrentThread();
        }
        return null;
    }

    /**
     * Stores the task this runnable works for.
     *
     * @param mediaTask The MediaTask, which implements TaskRunnableDownloadMethods
     */
    MediaDownloadRunnable(TaskRunnableDownloadMethods mediaTask) {
        mMediaTask = mediaTask;
    }

    /**
     * An interface that defines methods that MediaTask implements.
     */
    interface TaskRunnableDownloadMethods {

        void setCurrentThread(Thread thread);

        Thread getCurrentThread();

        void handleDownloadState(int state);

        PreloadInfo getMediaInfo();

        /**
         * Gives access to the shared HTTP client and to the size limits maxPreloadedSize and
         * maxPreloadedTotalSize.
         */
        PreloadManager getPreloadManager();
    }

    /**
     * Prefers redirectedUrl when it is non-empty. An unparsable URL surfaces as
     * IllegalArgumentException, which downloadMP4File reports as failed.
     */
    private Request makeRequest(PreloadInfo info) throws InterruptedException {
        String requestUrl = TextUtils.isEmpty(info.redirectedUrl) ? info.srcUrl : info.redirectedUrl;
        HttpUrl parsedUrl = HttpUrl.parse(requestUrl);

        if (parsedUrl == null) {
            LogHelper.d("makeRequest", "HttpUrl.parse null!!");
            throw new IllegalArgumentException(requestUrl);
        }

        Request.Builder requestBuilder = new Request.Builder().url(parsedUrl);
        long maxPreloadedSize = mMediaTask.getPreloadManager().maxPreloadedSize;

        // The range is inclusive, so at most maxPreloadedSize bytes are asked for; for example,
        // 1048576 gives "bytes=0-1048575".
        String range = "bytes=0-" + (maxPreloadedSize - 1);
        requestBuilder.addHeader("Range", range);
        requestBuilder.addHeader("User-Agent", "Android");

        return requestBuilder.build();
    }

    @Override
    public void run() {

        // Publishes this worker thread through the task while the download runs.
        mMediaTask.setCurrentThread(Thread.currentThread());

        // Lowest priority, so that preloading competes least with other threads.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);

        final PreloadInfo info = mMediaTask.getMediaInfo();

        // With no info, neither download runs and no state is reported.
        if (info != null) {
            if (info.isHLS) {
                downloadHLSFile(info);
            } else {
                downloadMP4File(info);
            }
        }
    }

    private void downloadMP4File(PreloadInfo info) {

        Response httpResponse = null;
        BufferedSink sink = null;

        try {
            // Checking the flag before and after the blocking call lets a cancelled task stop
            // before any request or any write; Thread.interrupted also clears the flag.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            File f = new File(Uri.parse(info.preloadFilePath).getPath());

            Request request = makeRequest(info);

            // execute blocks this worker thread until the response headers arrive.
            httpResponse = mMediaTask.getPreloadManager().getClient().newCall(request).execute();

            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            // An error answer is no media: it is reported as failed, not saved.
            if (!httpResponse.isSuccessful()) {
                throw new IOException("HTTP " + httpResponse.code());
            }

            // A file that already exists is not appended to: Okio.sink opens it from the start and
            // replaces its contents.
            if (!f.exists()) {
                f.getParentFile().mkdirs();
                f.createNewFile();
            }

            sink = Okio.buffer(Okio.sink(f));
            sink.writeAll(httpResponse.body().source());

            // Closing flushes the buffer, so f.length() below counts every byte written; the later
            // close in finally then does nothing.
            sink.close();

            info.preloadSize = f.length();

            // Report the completed download
            mMediaTask.handleDownloadState(HTTP_STATE_COMPLETED);

        } catch (InterruptedException e1) {
            // A cancelled download reports no state, neither completed nor failed.
            LogHelper.w("MediaDownloadRunnable", "InterruptedException!");
        } catch (Exception e) {
            // In all other cases report the failure
            mMediaTask.handleDownloadState(HTTP_STATE_FAILED);
            e.printStackTrace();
        } finally {
            // Clean up
            if (httpResponse != null) {
                try {
                    // Closing the body gives the connection back to the client.
                    httpResponse.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (sink != null) {
                try {
                    sink.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Unregisters the worker thread, whichever way the download ended.
            mMediaTask.setCurrentThread(null);

            // Clears the thread's interrupt flag
            Thread.interrupted();

        }
    }

    private void downloadHLSFile(PreloadInfo info) {
        // Uses redirectedUrl with no fallback to srcUrl and sends no Range or User-Agent header,
        // unlike makeRequest.
        String url = info.redirectedUrl;

        // A folder, not a file: each segment gets its own file inside it.
        File folder = new File(Uri.parse(info.preloadFilePath).getPath());
        Response httpResponse = null;
        BufferedSink sink = null;
        try {
            Request request = new Request.Builder().url(url).build();
            httpResponse = mMediaTask.getPreloadManager().getClient().newCall(request).execute();

            InputStream stream = httpResponse.body().byteStream();
            // The parser decides from the content whether this is a master or a media playlist;
            // url is the base for relative entries.
            HlsPlaylist playlist = new HlsPlaylistParser().parse(Uri.parse(url), stream);

            long totalSize = 0;
            if (playlist instanceof HlsMediaPlaylist) {
                HlsMediaPlaylist mediaPlaylist = (HlsMediaPlaylist) playlist;
                List<HlsMediaPlaylist.Segment> segments = mediaPlaylist.segments;

                Map<String, PreloadInfo> subHLSInfo = new HashMap<>();

                for (HlsMediaPlaylist.Segment segment : segments) {
                    String subUrl = UriUtil.resolve(url, segment.url);

                    request = new Request.Builder().url(subUrl).build();
                    httpResponse = mMediaTask.getPreloadManager().getClient().newCall(request).execute();
                    if (!httpResponse.isSuccessful()) {
                        throw new IOException("HTTP " + httpResponse.code());
                    }

                    long subSize = httpResponse.body().contentLength();
                    // The check uses the header length before anything is written; for example,
                    // with a limit of 3 MB and 2.5 MB stored, a 0.8 MB segment gives 3.3 MB and
                    // ends the loop.
                    if (totalSize + subSize > mMediaTask.getPreloadManager().maxPreloadedTotalSize) {
                        // The loop stops at the first segment that does not fit; later, smaller
                        // segments are not tried.
                        break;
                    }
                    String preloadUrl = null;
                    try {
                        // The URI text before the first ".ts": ".../seg1.ts?k=1" yields
                        // ".../seg1". preloadUrl stays null only when this throws.
                        preloadUrl = subUrl.split("\\.ts")[0];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (preloadUrl == null) {
                        //nếu link không phải là link chuẩn thì xoá luôn folder đã preload, hiển thị preload hoàn thành rồi thì không preload nữa
                        folder.delete();
                        mMediaTask.handleDownloadState(HTTP_STATE_COMPLETED);
                        return;
                    }

                    // The file name is the SHA1 hash of the trimmed URL, so the same segment URL
                    // always lands in the same file.
                    File f = new File(folder.getAbsolutePath() + "/" + SHA1.getHash(preloadUrl));
                    LogHelper.d("MediaDownloadRunnable", f.getAbsolutePath());
                    if (!f.exists()) {
                        f.getParentFile().mkdirs();
                        f.createNewFile();
                    }

                    sink = Okio.buffer(Okio.sink(f));
                    sink.writeAll(httpResponse.body().source());
                    sink.close();

                    // Counts the bytes actually on disk, not the header length.
                    totalSize += f.length();

                    PreloadInfo subInfo = new PreloadInfo();
                    subInfo.srcUrl = preloadUrl;
                    subInfo.redirectedUrl = preloadUrl;
                    subInfo.preloadSize = f.length();
                    subInfo.preloadFilePath = f.getAbsolutePath();
                    // Both URLs and the map key are the trimmed URL; a second segment with the
                    // same trimmed URL replaces the earlier entry.
                    subHLSInfo.put(preloadUrl, subInfo);

                }
                LogHelper.d("MediaDownloadRunnable", "Total size: " + totalSize);
                // Written only after the loop finishes, so a failure partway through leaves info's
                // old size and map in place.
                info.preloadSize = totalSize;
                info.subHLSInfo = subHLSInfo;

                // Reached only on the variant pass, so info again names the master playlist; for
                // example, srcUrl returns to ".../master.m3u8" after the variant's segments are
                // saved.
                if (isMasterPlaylist) {
                    info.srcUrl = masterPlaylistUri;
                    info.redirectedUrl = masterPlaylistUri;
                    isMasterPlaylist = false;
                }

            } else if (playlist instanceof HlsMasterPlaylist) {
                HlsMasterPlaylist masterPlaylist = (HlsMasterPlaylist) playlist;
                isMasterPlaylist = true;
                masterPlaylistUri = url;
                // Takes the first listed variant; an empty variant list throws here and ends up
                // reported as failed.
                info.srcUrl = UriUtil.resolve(url, masterPlaylist.variants.get(0).url.toString());
                info.redirectedUrl = info.srcUrl;
                // The inner call reports its own state and runs its own finally block, so this
                // pass returns without reporting; its finally block then still closes the master
                // playlist's response.
                downloadHLSFile(info);
                return;

            }

            // Reported once the segments are stored, even when the size limit stopped the loop
            // early or no segment fitted.
            mMediaTask.handleDownloadState(HTTP_STATE_COMPLETED);

        } catch (Exception e) {
            // Any failure, a bad URL included, is reported, so the URL leaves the in-flight list.
            mMediaTask.handleDownloadState(HTTP_STATE_FAILED);
            e.printStackTrace();
        } finally {
            if (httpResponse != null) {
                try {
                    httpResponse.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            if (sink != null) {
                try {
                    sink.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // In the master case this runs twice, first in the inner call.
            mMediaTask.setCurrentThread(null);

            // Clears the thread's interrupt flag
            Thread.interrupted();
        }
    }
}
