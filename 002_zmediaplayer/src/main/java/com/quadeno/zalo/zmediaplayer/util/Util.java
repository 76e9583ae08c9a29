/*
 * Static helpers with no shared state; selectQualityByConnectivity ties the others together, using
 * Connectivity to choose a quality and rewriting the item it is given.
 */
package com.quadeno.zalo.zmediaplayer.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.google.android.exoplayer2.C;
import com.quadeno.zalo.zmediaplayer.model.Pair;
import com.quadeno.zalo.zmediaplayer.model.SettingItem;

import java.text.Normalizer;
import java.util.TreeMap;

/**
 * Helpers shared by the players, the views and the tracker.
 */
public class Util {

    /**
     * The host application's label, or its package name when it has no label.
     */
    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info.loadLabel(context.getPackageManager());
        return label != null ? label.toString() : context.getPackageName();
    }

    /**
     * Reduces an app name to printable ASCII (accents dropped, đ to d), so it can go into HTTP
     * headers and tracking fields.
     */
    public static String unifyAppName(String appName) {
        if (appName == null) {
            return "";
        }
        // NFD splits accented letters into a base letter plus combining marks, which \p{M}
        // removes, so "Trà" becomes "Tra". Đ and đ do not split that way, so they are replaced by
        // hand.
        String name = Normalizer.normalize(appName, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .replace('đ', 'd').replace('Đ', 'D');
        // Whatever is still outside space to tilde is dropped, then the edges are trimmed.
        return name.replaceAll("[^\\x20-\\x7e]", "").trim();
    }

    /**
     * One of ExoPlayer's C.TYPE_ constants, from the file name's extension; a null name is
     * C.TYPE_OTHER.
     */
    public static int inferContentType(String fileName) {
        return fileName == null ? C.TYPE_OTHER : com.google.android.exoplayer2.util.Util.inferContentType(fileName);
    }

    /**
     * Picks the smallest quality key at or above 4 on a fast link, or at or above 1 otherwise,
     * falling back to the largest key below. The chosen link is copied under key 0 as "Auto" and
     * selected. Without a connection the item is returned unchanged.
     */
    public static SettingItem selectQualityByConnectivity(Context context, SettingItem settingItem) {
        if (!Connectivity.isConnected(context)) {
            return settingItem;
        }
        TreeMap<Integer, Pair> listLink = settingItem.getValues();
        int connectivity = Connectivity.isConnectedFast(context) ? 4 : 1;

        Integer key = listLink.ceilingKey(connectivity);
        if (key == null) {
            // Keys 1, 2, 3 and 5 give 5 on a fast link and 1 otherwise; keys 1 and 2 on a fast
            // link have none at or above 4, so the floor 2 is used.
            key = listLink.floorKey(connectivity);
        }
        settingItem.setSelectedValue(key);
        // The item is changed in place: the chosen link is copied under key 0, replacing any Auto
        // entry from an earlier call, and the selection moves to 0.
        listLink.put(0, new Pair("Auto", settingItem.getValueBySelectedId()));
        return settingItem.setSelectedValue(0);
    }

    /**
     * True when the ads module (004) is in the build.
     */
    public static boolean checkAdsAvailable() {
        try {
            Class.forName("com.quadeno.zalo.zmediaplayer.ads.AdViewsImpl");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
