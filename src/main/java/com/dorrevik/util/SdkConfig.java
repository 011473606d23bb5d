package com.dorrevik.util;

import android.util.Log;

/**
 * Run-time flags of the SDK.
 */
public final class SdkConfig {
    /** True once SdkLoadActivity has started the SDK. */
    public static boolean fromLoadActivity = false;

    public static void showLog(String msg) {
        Log.i("Dorrevik", msg);
    }
}
