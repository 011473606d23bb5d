package com.dorrevik.util;

import android.content.res.Resources;

/**
 * Screen unit conversions.
 */
public final class DisplayUtil {

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
