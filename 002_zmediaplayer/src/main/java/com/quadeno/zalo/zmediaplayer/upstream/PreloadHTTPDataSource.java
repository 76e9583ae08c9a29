/*
 * Plays a single HTTP resource from a preloaded file for its first preloadSize bytes and from the
 * upstream source after that. On an unbounded open, getContentLength looks up the preload record
 * for the requested URI, once per instance, and works out how many preloaded bytes remain.
 * openNextSource then opens the file reader or the upstream, using the redirected URL for the
 * network part. read tracks readPosition and bytesRemaining. When the preloaded part is used up,
 * it reopens upstream at readPosition so that the two parts join. close reports the bytes read
 * from the file to the listener and closes both sources.
 */
package com.quadeno.zalo.zmediaplayer.upstream;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.quadeno.zalo.zmediaplayer.PreloadManager;
import com.quadeno.zalo.zmediaplayer.model.PreloadInfo;
import com.quadeno.zalo.zmediaplayer.util.LogHelper;

import java.io.File;
import java.io.IOException;

/**
 * Reads data from the upstream
 * or from the preloaded file.
 */
public class PreloadHTTPDataSource implements DataSource {
    private String TAG = "Preload HTTP";
    private final DataSource upstreamDataSource;
    private final DataSource cacheReadDataSource;
    /**
     * The source opened by the last openNextSource, either the file reader or upstream; null after
     * closeCurrentSource.
     */
    private DataSource currentDataSource;
    /**
     * Preload record for the requested resource. It stays null, so every read goes to upstream,
     * until an unbounded open finds a record.
     */
    private PreloadInfo preloadInfo;
    private PreloadReadListener listener;
    private PreloadManager preloadMgr;

    private Uri uri;
    private int flags;
    private String key;
    /**
     * Absolute position in the resource; open sets it and each successful read advances it.
     */
    private long readPosition;
    /**
     * Bytes still owed to the caller, or C.LENGTH_UNSET when unknown; read checks it for zero to
     * end or continue the stream.
     */
    private long bytesRemaining;
    /**
     * Length the caller asked for. read and openNextSource use it to tell bounded requests from
     * unbounded ones.
     */
    private long length;

    /**
     * Bytes served from the preloaded file since the last close.
     */
    private long cacheRead;
    private boolean currentRequestUnbounded;
    /**
     * Only decides whether open and getContentLength log the first-open details.
     */
    private boolean hasOpened;

    public PreloadHTTPDataSource(DataSource upstream,
                                 PreloadManager preloadMgr,
                                 PreloadReadListener listener) {
        this.preloadMgr = preloadMgr;
        this.listener = listener;
        this.upstreamDataSource = upstream;
        this.cacheReadDataSource = new FileDataSource();
    }

    /**
     * Returns the preloaded size, or C.LENGTH_UNSET when there is no usable preload or the
     * position is already past it. open turns this result into bytesRemaining.
     */
    private long getContentLength(DataSpec dataSpec) {
        // Looked up only on the first unbounded open that finds a record; that record is then
        // reused by later opens.
        if (preloadInfo == null) {
            preloadInfo = preloadMgr.preloadInfo(dataSpec.uri);
            if (preloadInfo != null && TextUtils.isEmpty(preloadInfo.redirectedUrl)) {
                preloadInfo.redirectedUrl = preloadInfo.srcUrl;
            }
        }

        long contentLength = dataSpec.length;

        if (preloadInfo != null) {
            File file = new File(Uri.parse(preloadInfo.preloadFilePath).getPath());
            // A record whose file is missing is removed from the manager, and this instance falls
            // back to upstream.
            if (!file.exists()) {
                preloadMgr.removePreloadInfo(dataSpec.uri);
                preloadInfo = null;
                return C.LENGTH_UNSET;
            } else {
                contentLength = preloadInfo.preloadSize;

                if (!hasOpened) {
                    LogHelper.d(TAG, "SOURCE URL  : " + preloadInfo.srcUrl);
                    if (preloadInfo.srcUrl.equals(preloadInfo.redirectedUrl)) {
                        LogHelper.d(TAG, "REDIRECT URL: equal SOURCE URL");
                    } else {
                        LogHelper.d(TAG, "REDIRECT URL: " + preloadInfo.redirectedUrl);
                    }
                    LogHelper.d(TAG, "FILE PATH: " + preloadInfo.preloadFilePath);
                    LogHelper.d(TAG, "FILE SIZE: " + contentLength + " PRELOAD SIZE: " + preloadInfo.preloadSize);
                }

                // Past the preloaded part the request goes wholly to upstream. For example,
                // position 1200 with preloadSize 1000 returns unset.
                if (dataSpec.position >= preloadInfo.preloadSize) {
                    return C.LENGTH_UNSET;
                }
            }
        }

        return contentLength;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        if(!hasOpened){
            LogHelper.d(TAG, "-----------------NEW VIDEO-----------------");
        }
        uri = dataSpec.uri;
        flags = dataSpec.flags;
        key = dataSpec.key;
        readPosition = dataSpec.position;
        length = dataSpec.length;

        // A bounded request owes its length. Otherwise the count is the preloaded size minus the
        // position; for example, preloadSize 1000 at position 300 gives 700.
        if (dataSpec.length != C.LENGTH_UNSET) {
            bytesRemaining = dataSpec.length;
        } else {
            bytesRemaining = getContentLength(dataSpec);
            if (bytesRemaining != C.LENGTH_UNSET) {
                bytesRemaining -= dataSpec.position;
            }
        }

        hasOpened = true;

        LogHelper.d(TAG, "Open position Before: (" + dataSpec.absoluteStreamPosition + "," + dataSpec.position + ") length: " + dataSpec.length);
        openNextSource(true);

        // When the opened spec was unbounded, openNextSource may have replaced this with the
        // length the opened source reported.
        return bytesRemaining;
    }

    private boolean openNextSource(boolean initial) throws IOException {
        DataSpec dataSpec;

        // Without a record, the caller's spec goes to upstream unchanged, including its original
        // URI.
        if (preloadInfo == null) {
            dataSpec = new DataSpec(uri, readPosition, length, key, flags);
            currentDataSource = upstreamDataSource;

            LogHelper.d(TAG, "CACHE NOT FOUND !");
            LogHelper.d(TAG, "USE UPSTREAM --------------");
        } else {
            // The file spec starts at readPosition and is capped by what is still owed. For
            // example, preloadSize 1000, readPosition 400 and bytesRemaining 300 give a 300-byte
            // file read.
            if (readPosition < preloadInfo.preloadSize) {
                Uri preloadUri = Uri.parse(preloadInfo.preloadFilePath);
                long size = preloadInfo.preloadSize - readPosition;
                if (bytesRemaining > 0) {
                    size = Math.min(size, bytesRemaining);
                }

                LogHelper.d(TAG, "USE CACHE --------------");

                dataSpec = new DataSpec(preloadUri, readPosition, readPosition, size, key, flags);
                currentDataSource = cacheReadDataSource;
            } else {
                // This is the redirected URL, which getContentLength fills with srcUrl when it is
                // empty.
                Uri redirectedUri = Uri.parse(preloadInfo.redirectedUrl);
                // Upstream is asked from readPosition so the file part and network part join
                // without a gap or overlap; a bounded request asks only for the bytes it still owes.
                dataSpec = new DataSpec(redirectedUri, readPosition, length == C.LENGTH_UNSET ? C.LENGTH_UNSET : bytesRemaining, key, flags);
                currentDataSource = upstreamDataSource;

                LogHelper.d(TAG, "Read position: " + readPosition + " over size: " + preloadInfo.preloadSize);
                LogHelper.d(TAG, "USE UPSTREAM --------------");
            }
        }

        LogHelper.d(TAG, "Open position After: (" + dataSpec.absoluteStreamPosition + "," + dataSpec.position + ") length: " + dataSpec.length);
        // This is taken from the spec actually opened, so a file read of known size counts as
        // bounded.
        currentRequestUnbounded = dataSpec.length == C.LENGTH_UNSET;
        boolean isSuccess = false;
        long open = 0;

        try {
            open = currentDataSource.open(dataSpec);
            isSuccess = true;
        } catch (IOException e) {
            // handleBeforeThrow returns true, so every open failure is rethrown, and isSuccess is
            // true whenever this method returns.
            if (handleBeforeThrow(e)) {
                throw e;
            }
        }
        // On the first open of a bounded spec, the caller's count stays; otherwise the opened
        // source's reported length replaces it.
        if ((currentRequestUnbounded || !initial) && open != C.LENGTH_UNSET) {
            bytesRemaining = open;
        }

        return isSuccess;
    }


    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0) {
            return 0;
        } else if (bytesRemaining == 0) {
            // A bounded request, or one already past the preloaded file, ends here. An unbounded
            // one goes on upstream after the preloaded file; a failed open ends the stream.
            if (length != C.LENGTH_UNSET || currentDataSource != cacheReadDataSource) {
                return C.RESULT_END_OF_INPUT;
            }
            // Take an unbounded open at 0 with 1000 bytes preloaded. The file serves 1000 bytes
            // and bytesRemaining reaches 0. Reopening at readPosition 1000 is then past
            // preloadSize, so openNextSource picks upstream.
            closeCurrentSource();
            if (openNextSource(false)) {
                if (bytesRemaining > 0) {
                    // The first upstream read happens here, so the caller gets data in this same
                    // call instead of end of input.
                    int bytesRead = currentDataSource.read(buffer, offset, readLength);
                    LogHelper.d(TAG, "Still readable bytesRead: " + bytesRead);
                    if (bytesRead >= 0) {
                        if (currentDataSource == cacheReadDataSource) {
                            cacheRead += bytesRead;
                        }
                        readPosition += bytesRead;
                        if (bytesRemaining != C.LENGTH_UNSET) {
                            bytesRemaining -= bytesRead;
                        }
                        return bytesRead;
                    }
                }
            } else {
                bytesRemaining = 0;
                LogHelper.d(TAG, "END OF STREAM");

                return C.RESULT_END_OF_INPUT;
            }
        }

        // The normal path reads from whichever source is active and keeps the counters in step.
        int bytesRead = currentDataSource.read(buffer, offset, readLength);
        if (bytesRead >= 0) {
            if (currentDataSource == cacheReadDataSource) {
                cacheRead += bytesRead;
            }
            readPosition += bytesRead;
            if (bytesRemaining != C.LENGTH_UNSET) {
                bytesRemaining -= bytesRead;
            }
        } else {
            LogHelper.d(TAG, "bytesRead: " + bytesRead);
            // Captured before the reset and close below. A bounded request whose file ended early
            // still owes bytes, which upstream then supplies from readPosition.
            boolean preloadedPartEnded = currentDataSource == cacheReadDataSource && bytesRemaining > 0;
            if (currentRequestUnbounded) {
                bytesRemaining = 0;
            }
            closeCurrentSource();
            // A bounded request that runs past the preloaded file reads the rest from upstream.
            if (preloadedPartEnded && openNextSource(false)) {
                // The retry reads from the newly opened upstream into the same buffer.
                return read(buffer, offset, readLength);
            }
        }

        return bytesRead;
    }


    /**
     * Unlike the HLS reader, this version logs and swallows any error from closing the active
     * source.
     */
    private void closeCurrentSource() throws IOException {
        if (currentDataSource == null) {
            return;
        }

        try {
            currentDataSource.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        currentDataSource = null;
        currentRequestUnbounded = false;
    }


    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        // Only upstream transfers reach the listener; file reads are not reported to it.
        upstreamDataSource.addTransferListener(transferListener);
    }

    @Override
    public void close() {
        // closeCurrentSource below closes the active source, so upstream is closed here only when
        // it is not the active one.
        if (upstreamDataSource != currentDataSource) {
            try {
                upstreamDataSource.close();
            } catch (Exception e) {
                // Ignore.
            }
        }

        if (listener != null) {
            // Reports the file-served bytes counted since the last close, before the counter is
            // reset.
            listener.onCachedBytesRead(cacheRead);
        }

        cacheRead = 0;

        try {
            closeCurrentSource();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true for every exception, an invalid response code included, so openNextSource
     * rethrows every open failure.
     */
    private boolean handleBeforeThrow(Exception e) {
        if (e instanceof HttpDataSource.InvalidResponseCodeException) {
            return true;
        }

        return true;
    }
}
