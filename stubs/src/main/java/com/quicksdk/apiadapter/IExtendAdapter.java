/*
 * Stand-in for the QuickSDK host framework API (not the real framework): only the members the
 * channel adapters call.
 */
package com.quicksdk.apiadapter;

import android.app.Activity;

public interface IExtendAdapter {
    String callFunction(Activity activity, int functionId);

    boolean isFunctionSupported(int functionId);
}
