package com.dorrevik.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Fits an SDK screen's window to the device's screen.
 */
public final class ScreenUtil {

    /** The screen's window fills the display. */
    public static void adjust(Activity activity) {
        activity.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }
}
