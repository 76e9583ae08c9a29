/*
 * Drives Connectivity and Util under Robolectric by replacing the active network info through the
 * ConnectivityManager shadow. It checks the connection labels and which quality URL
 * selectQualityByConnectivity picks on each network. A second test checks content-type inference
 * and app-name folding.
 */
package com.quadeno.zalo.zmediaplayer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.google.android.exoplayer2.C;
import com.quadeno.zalo.zmediaplayer.model.Pair;
import com.quadeno.zalo.zmediaplayer.model.SettingItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Each call replaces the active network, which is always marked available; the connected flag
     * sets both the detailed state and isConnected, so one flag models online or offline.
     */
    private void network(int type, int subType, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, subType, true, connected));
    }

    private static SettingItem qualities(int... keys) {
        TreeMap<Integer, Pair> links = new TreeMap<>();
        for (int key : keys) {
            links.put(key, new Pair(key + "p", "http://host/" + key));
        }
        return new SettingItem(1, "quality", 0, links);
    }

    @Test
    public void autoQualityDependsOnTheLink() {
        // 2G: the lowest quality from 1 up
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true);
        assertFalse(Connectivity.isConnectedFast(ctx));
        assertEquals("2g", Connectivity.getConnectionType(ctx));
        assertEquals("http://host/2", Util.selectQualityByConnectivity(ctx, qualities(2, 5)).getValueBySelectedId());
        // 4G is fast: the lowest quality from 4 up
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true);
        assertEquals("4g", Connectivity.getConnectionType(ctx));
        SettingItem item = Util.selectQualityByConnectivity(ctx, qualities(2, 4, 5));
        // Auto mode: the selected value is 0 and the title is Auto, while the link still resolves
        // to the chosen 4.
        assertEquals(0, item.getSelectedValue());
        assertEquals("Auto", item.getValueTitleBySelectedId());
        assertEquals("http://host/4", item.getValueBySelectedId());
        // offline: nothing is chosen
        network(ConnectivityManager.TYPE_WIFI, 0, false);
        assertFalse(Connectivity.isConnected(ctx));
        assertEquals("none", Connectivity.getConnectionType(ctx));
        assertTrue(Util.selectQualityByConnectivity(ctx, qualities(2, 5)).getValueBySelectedId() == null);
    }

    @Test
    public void contentTypeAndAppName() {
        // The extension match ignores case, so .M3U8 gives HLS, and a null name gives TYPE_OTHER
        // rather than an exception.
        assertEquals(C.TYPE_HLS, Util.inferContentType("index.M3U8"));
        assertEquals(C.TYPE_OTHER, Util.inferContentType(null));
        // Vietnamese diacritics are dropped, including đ, which becomes a plain d.
        assertEquals("Zing MP3 Tieng Viet do", Util.unifyAppName("Zing MP3 Tiếng Việt đỏ"));
    }
}
