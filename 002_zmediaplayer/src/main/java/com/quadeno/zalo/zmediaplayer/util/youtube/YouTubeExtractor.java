/*
 * extract runs on a fresh thread: it pulls the id out of the link, fetches and parses the video
 * info, files each stream under its quality, then posts to the handler, which calls exactly one
 * callback on the main thread. An empty result, whether from a non-matching link, a failed request
 * or a parse error, always ends in onParseLinkEmpty. The static lookups then pick a stream from
 * the delivered array, stepping down when a quality is missing.
 */
package com.quadeno.zalo.zmediaplayer.util.youtube;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.SparseArray;

import com.quadeno.zalo.zmediaplayer.util.LogHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Finds the streams of a YouTube link. The video info is asked off the main thread from
 * BASE_URL/get_video_info?video_id=ID, which answers plain JSON:
 * {"title": "...", "streams": [{"height": 720, "hls": false, "url": "..."}, ...]}.
 * One of the callbacks then runs on the main thread. Streams are keyed by their VideoQuality.
 */
public abstract class YouTubeExtractor {

    /**
     * Where the video info is asked for.
     */
    public static String BASE_URL = "https://www.youtube.com";

    private static final Pattern LINK = Pattern.compile(
            "^(?:https?://)?(?:www\\.|m\\.)?(?:youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/)|youtu\\.be/)([\\w-]+)");
    // The least height of each VideoQuality, from QUALITY_UNKNOWN to QUALITY_2160P.
    private static final int[] HEIGHTS = {0, 240, 360, 480, 720, 1080, 1440, 2160};
    /**
     * One client for all instances, so calls share its connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Handler handler;

    public YouTubeExtractor(Context context) {
        // The context only supplies the main looper and is not kept.
        handler = new Handler(context.getMainLooper());
    }

    protected abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);

    protected abstract void onExtractionComplete(YouTubeExtractionResult result);

    protected abstract void onParseLinkEmpty();

    /**
     * @param includeHls also take the HLS streams
     * @param withMeta answer with the files and the video's meta, else with a YouTubeExtractionResult
     */
    public void extract(final String youtubeLink, final boolean includeHls, final boolean withMeta) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String videoId = isYoutubeLink(youtubeLink);
                final SparseArray<YtFile> files = new SparseArray<>();
                String title = null;
                if (videoId != null) {
                    Request request = new Request.Builder().url(BASE_URL + "/get_video_info?video_id=" + videoId).build();
                    try (Response response = CLIENT.newCall(request).execute()) {
                        if (response.isSuccessful()) {
                            JSONObject info = new JSONObject(response.body().string());
                            title = info.optString("title");
                            JSONArray streams = info.getJSONArray("streams");
                            for (int i = 0; i < streams.length(); i++) {
                                JSONObject stream = streams.getJSONObject(i);
                                Format format = new Format(stream.getInt("height"), stream.optBoolean("hls"));
                                if (includeHls || !format.isHlsContent()) {
                                    // Streams that fall into the same quality overwrite each
                                    // other, the later one in the array winning.
                                    files.put(qualityOf(format.height), new YtFile(format, stream.getString("url")));
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogHelper.e("YouTubeExtractor", "video info of ", videoId, ": ", e);
                        // Cleared so a list that failed midway yields onParseLinkEmpty rather than
                        // part of the streams.
                        files.clear();
                    }
                }
                // Built even when nothing was found, but only delivered with a non-empty array.
                final VideoMeta meta = new VideoMeta(videoId, title);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (files.size() == 0) {
                            onParseLinkEmpty();
                        } else if (withMeta) {
                            onExtractionComplete(files, meta);
                        } else {
                            onExtractionComplete(new YouTubeExtractionResult(files));
                        }
                    }
                });
            }
        }).start();
    }

    private static int qualityOf(int height) {
        int quality = HEIGHTS.length - 1;
        // Steps down from the top until the height reaches a threshold: 720 gives 4, 700 gives 3,
        // anything from 2160 up gives 7 and anything under 240 gives 0.
        while (quality > 0 && height < HEIGHTS[quality]) {
            quality--;
        }
        return quality;
    }

    /**
     * @return the video id of a youtube.com/watch?v=, youtu.be/ or embed link, else null
     */
    public static String isYoutubeLink(String link) {
        Matcher m = LINK.matcher(link);
        return m.find() ? m.group(1) : null;
    }

    /**
     * @return the stream of the asked VideoQuality, else of the next lower one, else null
     */
    public static YtFile getFirstYoutubeSourceByQuality(int quality, SparseArray<YtFile> ytFiles) {
        // Only lower qualities are tried: asking for 5 when 4 and 6 exist returns 4.
        for (int q = quality; q >= 0; q--) {
            if (ytFiles.get(q) != null) {
                return ytFiles.get(q);
            }
        }
        return null;
    }

    public static Uri getFirstYoutubeSourceByQuality(int quality, YouTubeExtractionResult result) {
        YtFile file = getFirstYoutubeSourceByQuality(quality, result.files);
        return file == null ? null : Uri.parse(file.getUrl());
    }
}
