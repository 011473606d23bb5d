/*
 * Stand-in for the QuickSDK host framework API (not the real framework): only the members the
 * channel adapters call.
 */
package com.quicksdk.ex;

import android.util.Log;

public final class ExCollector {
    public static void reportError(Exception e, ExNode node) {
        Log.e("QuickSDK", node + ": " + e);
    }
}
