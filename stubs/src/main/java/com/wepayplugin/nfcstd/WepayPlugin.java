package com.wepayplugin.nfcstd;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the WeChat pay plugin (billing, not the real service): it starts its pay screen
 * (WepayActivity) for a result with the order's JSON; the result comes back in "result".
 */
public final class WepayPlugin {
    public static int reqCod = 0x3a01;
    private static final WepayPlugin instance = new WepayPlugin();

    public static WepayPlugin getInstance() {
        return instance;
    }

    public void genWepayPayRequestJar(Activity activity, String json, boolean isDebug) {
        activity.startActivityForResult(new Intent(activity, WepayActivity.class).putExtra("data", json), reqCod);
    }
}
