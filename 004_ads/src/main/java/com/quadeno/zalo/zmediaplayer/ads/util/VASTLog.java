/*
 * Each method forwards to the android.util.Log call of the same level. The String.valueOf step
 * matters because messages such as VASTProcessor's e.getMessage() can be null, and on a device
 * android.util.Log rejects a null message.
 */
package com.quadeno.zalo.zmediaplayer.ads.util;

import android.util.Log;

/**
 * Log of the VAST player, over android.util.Log. A null message is logged as "null".
 */
public class VASTLog {

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
