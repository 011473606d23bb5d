package com.dorrevik.util.device;

import android.os.Build;

/**
 * Static checks of the running platform's API level; each returns true on that level and every
 * later one.
 */
public final class SdkVersion {

    /**
     * Only static helpers, so no instances.
     */
    private SdkVersion() {
    }

    /**
     * Determines whether the SDK build version is Froyo or later.
     *
     * @return true if the build version is Froyo or later, else false
     */
    private static boolean isSdk8OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    /**
     * API level 9 or later.
     */
    public static boolean isSdk9OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * Determines whether the SDK build version is Honeycomb or later.
     *
     * @return true if the build version is Honeycomb or later, else false
     */
    private static boolean isSdk11OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Determines whether the SDK build version is Honeycomb MR1 or later.
     *
     * @return true if the build version is Honeycomb MR1 or later, else false
     */
    private static boolean isSdk12OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    /**
     * API level 13 or later.
     */
    private static boolean isSdk13OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
    }

    /**
     * API level 14 or later.
     */
    private static boolean isSdk14OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * API level 16 or later.
     */
    private static boolean isSdk16OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Determines whether the SDK build version is Jelly Bean MR1 or later.
     *
     * @return true if the build version is Jelly Bean MR1 or later, else false
     */
    public static boolean isSdk17OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * Determines whether the SDK build version is Jelly Bean MR2
     *
     * @return true if the SDK build version is Jelly Bean MR2 or later
     */
    private static boolean isSdk18OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Determines whether the SDK build version is KitKat
     *
     * @return true if the SDK build version is KitKat or later
     */
    public static boolean isSdk19OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
    
    /**
     * API level 21 or later.
     */
    public static boolean isSdk21OrLater() {
    	return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
