package com.dorrevik.widget.media;

import android.app.Activity;

/**
 * Plays a banner's video in the floating player.
 */
public final class MediaPlayerLauncher {

    public static void play(Activity activity, String url, String title, long fileSize) {
        FloatVideoHelper.open(activity, url, title);
    }
}
