/*
 * Fire-and-forget tracking GETs that all share one OkHttpClient and its thread pool.
 */
package com.quadeno.zalo.zmediaplayer.ads.util;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpTools {

    private static final String TAG = "HttpTools";
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Sends a GET to a tracking URL on okhttp's threads and drops the answer; failures are only
     * logged.
     */
    public static void httpGetURL(final String url) {
        try {
            client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    VASTLog.w(TAG, "tracking failed: " + url + " " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Closing the body hands the connection back to the client; an unclosed
                    // response would keep holding it.
                    response.close();
                }
            });
        } catch (IllegalArgumentException e) {
            VASTLog.w(TAG, "bad tracking url: " + url);
        }
    }
}
