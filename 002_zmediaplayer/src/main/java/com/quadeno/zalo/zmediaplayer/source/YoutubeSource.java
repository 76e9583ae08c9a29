/*
 * MediaSource for a YouTube link that starts extraction in its constructor and fills in url, title
 * and format when a result arrives. It begins not ready with a null url; a later extractor
 * callback sets ready and calls either onMediaSourceReady or onParseLinkEmpty on the listener.
 * Because setListener fires at once when ready, a listener set after a successful extraction still
 * hears of it. The default quality is 720p and the default format MP4 H.264, switched to HLS when
 * the chosen file says so.
 */
package com.quadeno.zalo.zmediaplayer.source;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.quadeno.zalo.zmediaplayer.VideoFormat;
import com.quadeno.zalo.zmediaplayer.VideoQuality;
import com.quadeno.zalo.zmediaplayer.util.LogHelper;
import com.quadeno.zalo.zmediaplayer.util.youtube.VideoMeta;
import com.quadeno.zalo.zmediaplayer.util.youtube.YouTubeExtractionResult;
import com.quadeno.zalo.zmediaplayer.util.youtube.YouTubeExtractor;
import com.quadeno.zalo.zmediaplayer.util.youtube.YtFile;

public class YoutubeSource extends MediaSource {

    private Uri path;

    public YoutubeSource(Context ctx, Uri path) {
        this(ctx, VideoQuality.QUALITY_720P, path);
    }

    public YoutubeSource(Context ctx, int qualityRequired, Uri path) {
        this(ctx, qualityRequired, path, null);
    }

    public YoutubeSource(Context ctx, int qualityRequired, Uri path, String cacheKey) {
        // url is null and title empty until extraction ends; the empty title lets video metadata
        // fill it in.
        super(VideoFormat.MP4_H264, qualityRequired, null, "", cacheKey);
        this.path = path;
        // Clears the ready flag the superclass constructor set, so setListener does not report
        // ready before a URL exists.
        this.ready = false;
        // Called last so path is already set when extraction reads it.
        getYoutubeDownloadUrl(ctx);
    }

    private void getYoutubeDownloadUrl(Context ctx){
        // The anonymous subclass writes the outer fields directly; within this class these
        // callbacks are the only place ready turns true.
        YouTubeExtractor ytEx = new YouTubeExtractor(ctx){
            @Override
            protected void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta) {
                // Metadata supplies the title only when none is set, as with the empty title from
                // the constructor.
                if (TextUtils.isEmpty(title) && videoMeta != null){
                    title = videoMeta.getTitle();
                }

                YtFile ytFile = ytFiles == null ? null : YouTubeExtractor.getFirstYoutubeSourceByQuality(quality, ytFiles);
                // No file matched the requested quality, or there are no files at all, so this
                // reports an empty link instead of ready.
                if (ytFile == null){
                    ready = false;
                    if (listener != null) {
                        listener.onParseLinkEmpty();
                    }
                    return;
                }
                url = ytFile.getUrl();
                // format stays MP4_H264 unless the file's format reports HLS content; a null
                // format keeps the default.
                if (ytFile.getFormat() != null) {
                    if (ytFile.getFormat().isHlsContent()){
                        // HLS stream
                        format = VideoFormat.HLS;
                    }
                }

                LogHelper.d("YoutubeSource", "----------------SELECTED VIDEO----------------");
                LogHelper.d("YoutubeSource", ytFile.toString());
                ready = true;
                if (listener != null) {
                    listener.onMediaSourceReady();
                }
            }

            @Override
            protected void onExtractionComplete(YouTubeExtractionResult value) {
                // Second result shape: picks a Uri for the requested quality, where null means no
                // match and is reported as an empty link.
                Uri uri = YouTubeExtractor.getFirstYoutubeSourceByQuality(quality, value);
                if (uri != null){
                    url = uri.toString();
                    ready = true;
                    if (listener != null) {
                        listener.onMediaSourceReady();
                    }
                } else {
                    ready = false;
                    if (listener != null) {
                        listener.onParseLinkEmpty();
                    }
                }
            }

            @Override
            protected void onParseLinkEmpty() {
                ready = false;
                if (listener != null) {
                    listener.onParseLinkEmpty();
                }
            }
        };
        // path.toString() throws NullPointerException if path was null.
        ytEx.extract(path.toString(), true, true);
    }


    /**
     * Exceptions thrown while logging are caught here so they do not reach the caller.
     */
    private void logMetaFile(VideoMeta videoMeta) {
        try {
            if (videoMeta == null) {
                return;
            }

            LogHelper.d("YoutubeSource", "----------------VideoMeta----------------");
            LogHelper.d("YoutubeSource", videoMeta.toString());
        } catch (Exception e) {
        }

    }

    private void logAllYoutubeSource(SparseArray<YtFile> ytFiles) {
        try {
            if (ytFiles == null) {
                return;
            }

            int nsize = ytFiles.size();
            for (int i = 0; i < nsize; i++) {
                YtFile ytFile = ytFiles.valueAt(i);
                LogHelper.d("YoutubeSource", ytFile.toString());
            }

        } catch (Exception e) {
        }
    }

    /**
     * True when the extractor's link check returns a non-null result for the string.
     */
    public static boolean isYouTubeUri(String uri) {
        return YouTubeExtractor.isYoutubeLink(uri) != null;
    }

}
