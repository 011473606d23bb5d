/*
 * Returns the device's Wi-Fi MAC address and caches it, encoded by a MacCipher built from the
 * package name, in the private "PREFS_NAME" preferences under MAC_KEY. getMacAddress tries the
 * cache first, then the live WifiManager connection info. If both give nothing, it registers a
 * Wi-Fi state receiver and switches Wi-Fi on. On a broadcast that carries a non-empty address, the
 * receiver stores it, switches Wi-Fi off and unregisters itself. The static receiverRegistered
 * flag is shared by both paths.
 */
package com.dorrevik.util.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

public final class MacAddressStore {

    /**
     * Preference key holding the encoded address written by saveMacAddress.
     */
    public static final String MAC_KEY = "dcn_key_mac_ip";

    /**
     * Set after registering and cleared after unregistering, so repeated calls while waiting for
     * Wi-Fi add no second registration.
     */
    private static boolean receiverRegistered=false;

    /**
     * Can return empty or null when nothing is cached and Wi-Fi reports nothing; that case only
     * starts the receiver path, so a later call is needed to read what the receiver stores.
     */
    public static String getMacAddress(Context context){
        MacCipher cipher=new MacCipher(context.getPackageName());
        String macAddress = "";
        SharedPreferences preferences=context.getSharedPreferences("PREFS_NAME", Context.MODE_PRIVATE);
        String macAddressEncode="";
        if(preferences!=null)
            macAddressEncode=preferences.getString(MAC_KEY,"");
        if(TextUtils.isEmpty(macAddressEncode)){
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();
            // Empty or null results are not stored, so the next call asks Wi-Fi again.
            saveMacAddress(context,macAddress);
        }else{
            // Once anything is cached, Wi-Fi is no longer consulted.
            macAddress=cipher.decode(macAddressEncode);
        }
        // Neither source gave an address; Wi-Fi is switched on so a later state broadcast lets the
        // receiver read it.
        if(TextUtils.isEmpty(macAddress)){
            WifiManager wm=(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            //register receiver
            if(!receiverRegistered){
                IntentFilter intentFilter=new IntentFilter();
                intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                // Registered on the application context, so the registration does not depend on
                // the caller's lifetime.
                context.getApplicationContext().registerReceiver(wifiStateReceiver,intentFilter);
                receiverRegistered=true;
            }
            wm.setWifiEnabled(true);
        }
        return macAddress;
    }

    /**
     * Runs on every Wi-Fi state change; a broadcast with no address yet returns early and leaves
     * the receiver registered for the next one.
     */
    private static BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String macAddress="";
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();
            if(!TextUtils.isEmpty(macAddress)){
                saveMacAddress(context,macAddress);
            }else{
                return;
            }
            // Wi-Fi is switched off and the receiver removed only after a successful save.
            wifiManager.setWifiEnabled(false);
            unregisterWifiReceiver(context);
        }
    };

    private static void registerWifiReceiver(Context context){
        if(!receiverRegistered){
            IntentFilter intentFilter=new IntentFilter();
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            context.getApplicationContext().registerReceiver(wifiStateReceiver,intentFilter);
            receiverRegistered=true;
        }
    }

    private static void unregisterWifiReceiver(Context context){
        if(receiverRegistered){
            context.unregisterReceiver(wifiStateReceiver);
            receiverRegistered=false;
        }
    }

    /**
     * Same read-or-fetch logic as getMacAddress, but never enables Wi-Fi or registers the
     * receiver.
     */
    private static String loadMacAddress(Context context){
        MacCipher cipher=new MacCipher(context.getPackageName());
        //get macAddress
        String macAddressEncode=getPreference(MAC_KEY,context,"");
        String macAddress="";
        if(TextUtils.isEmpty(macAddressEncode)){
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();
            saveMacAddress(context,macAddress);
        }else{
            macAddress=cipher.decode(macAddressEncode);
        }
        return macAddress;
    }

    /**
     * Null or empty addresses are ignored, which leaves any earlier cached value in place.
     */
    public static void saveMacAddress(Context context,String macAddress){
        MacCipher cipher=new MacCipher(context.getPackageName());
        if(!TextUtils.isEmpty(macAddress)){
            //encode macAddress
            String encodeMacAddress=cipher.encode(macAddress);
            savePreference(MAC_KEY,encodeMacAddress,context);
        }
    }

    private static void savePreference(String key,String value, Context context){
        SharedPreferences sharedPreferences=context.getSharedPreferences("PREFS_NAME",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously, and its boolean result is not checked.
        editor.commit();
    }

    private static String getPreference(String key,Context context,String defaultv){
        SharedPreferences store =context.getSharedPreferences("PREFS_NAME",Context.MODE_PRIVATE);
        if(store!=null)
            return store.getString(key,defaultv);
        return defaultv;
    }

}
