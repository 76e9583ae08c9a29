/*
 * Each level method joins its parts and hands the result to the Android Log call of the same
 * level.
 */
package com.quadeno.zalo.zmediaplayer.util;

import android.util.Log;

/**
 * Logs its parts joined into one message under the given tag.
 */
public class LogHelper {

    public static void d(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }

    public static void i(String tag, Object... parts) {
        Log.i(tag, join(parts));
    }

    public static void w(String tag, Object... parts) {
        Log.w(tag, join(parts));
    }

    public static void e(String tag, Object... parts) {
        Log.e(tag, join(parts));
    }

    private static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            // No separator is added, and a null part prints as "null"; callers put spaces into the
            // parts themselves.
            sb.append(part);
        }
        return sb.toString();
    }
}
