/*
 * Serves an HLS stream to the player by answering each open either from a preloaded segment file
 * or from the upstream source. On an unbounded open, getContentLength finds the preload record by
 * the base URI, or else by the requested URI. It then picks the segment entry matching the
 * requested URI and keeps it in currentSubInfo. openNextSource opens a file reader over the
 * preloaded bytes or the upstream over the rest. read keeps readPosition and bytesRemaining in
 * step and moves to upstream when a bounded read outlasts the file. close reports the bytes served
 * from files to the listener and closes both sources.
 */
package com.quadeno.zalo.zmediaplayer.upstream;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.quadeno.zalo.zmediaplayer.PreloadManager;
import com.quadeno.zalo.zmediaplayer.model.PreloadInfo;
import com.quadeno.zalo.zmediaplayer.util.LogHelper;

import java.io.File;
import java.io.IOException;

/**
 * Reads data from the upstream
 * or from the preloaded files.
 */
public class PreloadHLSDataSource implements DataSource {
    private String TAG = "Preload HLS";
    private final DataSource upstreamDataSource;
    private final DataSource cacheReadDataSource;
    /**
     * The source opened by the last openNextSource, either the file reader or upstream; null after
     * closeCurrentSource.
     */
    private DataSource currentDataSource;
    /**
     * Preload record for the whole stream; it is looked up once and then reused by every later
     * open of this instance.
     */
    private PreloadInfo preloadInfo;
    private PreloadReadListener listener;
    private PreloadManager preloadMgr;
    /**
     * Segment entry chosen by the last lookup; when it is null, openNextSource reads from
     * upstream.
     */
    private PreloadInfo currentSubInfo;

    private Uri uri;
    /**
     * URI the preload record is keyed by; getContentLength may replace it with the first requested
     * URI.
     */
    private Uri baseUri;

    private int flags;
    private String key;
    /**
     * Absolute position in the requested resource; open sets it and each successful read advances
     * it.
     */
    private long readPosition;
    /**
     * Bytes still owed to the caller, or C.LENGTH_UNSET when unknown; zero makes read report end
     * of input.
     */
    private long bytesRemaining;
    /**
     * Length the caller asked for, kept so that a later switch to upstream knows whether the
     * request was bounded.
     */
    private long length;

    /**
     * Bytes served from preloaded files since the last close.
     */
    private long cacheRead;
    private boolean currentRequestUnbounded;
    /**
     * Only decides whether open logs the new-video banner.
     */
    private boolean hasOpened;

    public PreloadHLSDataSource(Uri baseURI,
                                DataSource upstream,
                                PreloadManager preloadMgr,
                                PreloadReadListener listener) {
        this.preloadMgr = preloadMgr;
        this.listener = listener;
        this.baseUri = baseURI;
        this.upstreamDataSource = upstream;
        this.cacheReadDataSource = new FileDataSource();
    }

    /**
     * Returns the preloaded size of the segment being opened, or C.LENGTH_UNSET so that the caller
     * reads from upstream. It also sets currentSubInfo, which openNextSource uses to choose the
     * source.
     */
    private long getContentLength(DataSpec dataSpec) {
        if (preloadInfo == null) {
            preloadInfo = preloadMgr.preloadInfo(baseUri);
            if(preloadInfo == null){
                // A match on the requested URI makes it the base, so a later open of that same
                // URI goes upstream with an unset length.
                preloadInfo = preloadMgr.preloadInfo(dataSpec.uri);
                baseUri = dataSpec.uri;
            }

            if (preloadInfo != null) {
                if (TextUtils.isEmpty(preloadInfo.redirectedUrl)) {
                    preloadInfo.redirectedUrl = preloadInfo.srcUrl;
                }
            }
        }

        long contentLength = dataSpec.length;

        if (preloadInfo != null) {
            // A request for the base URI itself is never served from a segment file.
            if (dataSpec.uri.equals(baseUri)) {
                return C.LENGTH_UNSET;
            }

            String url = dataSpec.uri.toString();
            // The lookup key is the URI text before its first ".ts", as the preload stored it.
            url = url.split("\\.ts")[0];
            PreloadInfo subInfo = preloadInfo.subHLSInfo.get(url);
            if (subInfo == null) {
                currentSubInfo = null;
                return C.LENGTH_UNSET;
            }

            File file = new File(Uri.parse(subInfo.preloadFilePath).getPath());
            // An entry whose file is gone is removed from the map, so later lookups of that
            // segment go straight to upstream.
            if (!file.exists()) {
                preloadInfo.subHLSInfo.remove(url);
                currentSubInfo = null;
                return C.LENGTH_UNSET;
            }

            // This is the whole preloaded size; open subtracts the request position from it.
            contentLength = subInfo.preloadSize;
            currentSubInfo = subInfo;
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

        // A bounded request owes exactly its length. An unbounded one owes whatever is left of the
        // preloaded segment, or stays unset. For example, preloadSize 1000 at position 200 gives
        // 800.
        if (dataSpec.length != C.LENGTH_UNSET) {
            bytesRemaining = dataSpec.length;
        } else {
            bytesRemaining = getContentLength(dataSpec);
            if (bytesRemaining != C.LENGTH_UNSET) {
                bytesRemaining -= dataSpec.position;
            }
        }

        hasOpened = true;

        LogHelper.d(TAG, "url: " + dataSpec.uri.toString());
        LogHelper.d(TAG, "Open position Before: (" + dataSpec.absoluteStreamPosition + "," + dataSpec.position + ") length: " + dataSpec.length);
        // An open failure in openNextSource is thrown to the caller.
        openNextSource(true);

        // When the opened spec was unbounded, openNextSource may have replaced this with the
        // length the opened source reported.
        return bytesRemaining;
    }

    private boolean openNextSource(boolean initial) throws IOException {
        DataSpec dataSpec;

        if (currentSubInfo == null) {
            dataSpec = new DataSpec(uri, readPosition, length, key, flags);
            currentDataSource = upstreamDataSource;

            LogHelper.d(TAG, "CACHE NOT FOUND !");
            LogHelper.d(TAG, "USE UPSTREAM --------------");
        } else {
            // Bytes before preloadSize come from the file, and the file spec is capped by what the
            // caller still owes. For example, preloadSize 1000, readPosition 0 and bytesRemaining
            // 1500 give a 1000-byte file read.
            if (readPosition < currentSubInfo.preloadSize) {
                Uri preloadUri = Uri.parse(currentSubInfo.preloadFilePath);
                long size = currentSubInfo.preloadSize - readPosition;
                if (bytesRemaining > 0) {
                    size = Math.min(size, bytesRemaining);
                }

                LogHelper.d(TAG, "USE CACHE --------------");

                dataSpec = new DataSpec(preloadUri, readPosition, readPosition, size, key, flags);
                currentDataSource = cacheReadDataSource;
            } else {
                // A bounded request asks upstream only for the bytes it still owes.
                dataSpec = new DataSpec(uri, readPosition, length == C.LENGTH_UNSET ? C.LENGTH_UNSET : bytesRemaining, key, flags);
                currentDataSource = upstreamDataSource;

                LogHelper.d(TAG, "Read position: " + readPosition + " over size: " + preloadInfo.preloadSize);
                LogHelper.d(TAG, "USE UPSTREAM --------------");
            }
        }

        LogHelper.d(TAG, "Open position After: (" + dataSpec.absoluteStreamPosition + "," + dataSpec.position + ") length: " + dataSpec.length);
        // This is taken from the spec actually opened, so a file read of known size counts as
        // bounded even when the caller's request was not.
        currentRequestUnbounded = dataSpec.length == C.LENGTH_UNSET;
        boolean isSuccess = false;
        long open = 0;

        try {
            open = currentDataSource.open(dataSpec);
            isSuccess = true;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        // On the first open of a bounded spec, the caller's count stays. Otherwise the opened
        // source's reported length replaces it; for example, reopening upstream for the last 500
        // bytes sets 500.
        if ((currentRequestUnbounded || !initial) && open != C.LENGTH_UNSET) {
            bytesRemaining = open;
        }

        // Always true when reached, since every open failure is rethrown above.
        return isSuccess;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0) {
            return 0;
        } else if (bytesRemaining == 0) {
            LogHelper.d(TAG, "END OF STREAM");
            return C.RESULT_END_OF_INPUT;
        }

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
            // Captured before the reset and close below. Take a 1500-byte bounded request over a
            // 1000-byte file: the file ends with 500 still owed. Upstream is then opened at
            // readPosition 1000 for 500 bytes, and the read is retried.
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
     * Closes only the active source; an IOException from its close propagates to the caller.
     */
    private void closeCurrentSource() throws IOException {
        if (currentDataSource == null) {
            return;
        }

        currentDataSource.close();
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
}
