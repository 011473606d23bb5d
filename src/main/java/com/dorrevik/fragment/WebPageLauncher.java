package com.dorrevik.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorrevik.activity.SdkActivity;

/**
 * Opens a web page in the SDK's web page screen (SdkActivity position 10).
 */
public final class WebPageLauncher {

    public static void open(Context context, String url, String title) {
        Intent intent = new Intent(context, SdkActivity.class);
        intent.putExtra(SdkActivity.KEY_POSITION, 10);
        intent.putExtra(SdkActivity.KEY_LINK, url);
        intent.putExtra("_url", url);
        intent.putExtra("_title", title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
