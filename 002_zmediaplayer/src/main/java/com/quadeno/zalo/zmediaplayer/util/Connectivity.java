/*
 * Every network check starts from getNetworkInfo, so a missing service or no active network reads
 * as offline. isConnectedFast and getConnectionType both sort mobile links through mobileClass, so
 * they agree on what counts as 2G. pingCommand stands apart and tests reachability by running the
 * system ping.
 */
package com.quadeno.zalo.zmediaplayer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The device's network state, from ConnectivityManager.
 */
public class Connectivity {

    /**
     * The host pingCommand pings; a setting, so the host app (or a test) points it where it wants.
     */
    public static String pingHost = "127.0.0.1";

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Wi-Fi, Ethernet, or a mobile link of 3G or better.
     */
    public static boolean isConnectedFast(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return false;
        }
        // Any connected link that is not mobile counts as fast; a mobile one does unless its class
        // is 2g, so EDGE gives false and LTE gives true.
        return info.getType() != ConnectivityManager.TYPE_MOBILE || !mobileClass(info.getSubtype()).equals("2g");
    }

    /**
     * "none", "wifi", "2g", "3g", "4g", "5g", or the lower-case type name of another link.
     */
    public static String getConnectionType(Context context) {
        // Only this method accepts a null context, answering "none" for it.
        NetworkInfo info = context == null ? null : getNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return mobileClass(info.getSubtype());
        }
        return info.getTypeName().toLowerCase();
    }

    private static String mobileClass(int subType) {
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            // Subtypes not listed, unknown included, fall to "3g" and so also count as fast.
            default:
                return "3g";
        }
    }

    /**
     * Sends one ping to pingHost; true when it is answered within a second.
     */
    public static boolean pingCommand() {
        try {
            // Passing an argument array runs ping without a shell; -c 1 sends one request and -w 1
            // limits the whole run to a second, while waitFor blocks the calling thread until it
            // ends.
            Process process = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", "-w", "1", pingHost});
            return process.waitFor() == 0;
        } catch (Exception e) {
            return false;
        }
    }
}
