package com.dorrevik.util.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.dorrevik.SdkTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

public class MacAddressStoreTest extends SdkTestCase {

    private static void setMac(WifiManager wifi, String mac) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(mac);
        shadowOf(wifi).setConnectionInfo(info);
    }

    @Test
    public void readsTheMacOnceWifiIsOnAndKeepsItEncoded() {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        setMac(wifi, null);
        assertEquals(null, MacAddressStore.getMacAddress(context));
        assertTrue(wifi.isWifiEnabled());

        setMac(wifi, "8c:85:90:12:34:56");
        context.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(wifi.isWifiEnabled());
        String stored = context.getSharedPreferences("PREFS_NAME", Context.MODE_PRIVATE)
                .getString(MacAddressStore.MAC_KEY, "");
        assertNotEquals("", stored);
        assertFalse(stored.contains("8c:85"));

        setMac(wifi, "02:00:00:00:00:00");
        assertEquals("8c:85:90:12:34:56", MacAddressStore.getMacAddress(context));
    }
}
