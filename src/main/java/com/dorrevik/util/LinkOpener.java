package com.dorrevik.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dorrevik.fragment.WebPageLauncher;

/**
 * Opens a link: an app link in the app that handles it, a web link in the SDK's link page.
 */
public final class LinkOpener {

    /** Opens an app link; false when the link is empty, a web page, or no app takes it. */
    public static boolean open(Context context, String link) {
        if (TextUtils.isEmpty(link) || link.startsWith("http://") || link.startsWith("https://")) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Opens the link, a web link in the SDK's link page under the title. */
    public static boolean open(Context context, String link, String title) {
        if (open(context, link)) {
            return true;
        }
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        WebPageLauncher.open(context, link, title);
        return true;
    }
}
