/*
 * Stand-in for the QuickSDK host framework API (not the real framework): only the members the
 * channel adapters call.
 */
package com.quicksdk.ex;

public final class ExUtils {
    public static void printThrowableInfo(Throwable t) {
        t.printStackTrace();
    }
}
