package com.dorrevik.util;

import android.content.Context;
import android.util.Log;

/**
 * Records the SDK's statistics events (an id, and a value for some of them).
 */
public final class StatisticsUtil {

    public static void onEvent(Context context, String id) {
        onEvent(context, id, null);
    }

    public static void onEvent(Context context, String id, String value) {
        Log.i("DorrevikStat", value == null ? id : id + "=" + value);
    }
}
