package com.dorrevik.widget.media;

import android.app.Activity;

/**
 * Opens a message's voice or video in the floating player.
 */
public final class MediaLauncher {

    public static void open(Activity activity, String url, String title, long messageId) {
        FloatVideoHelper.open(activity, url, title);
    }
}
