package com.dorrevik.widget.media;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorrevik.util.ResourceIds;

/**
 * Puts the floating video player over an activity's content, one at a time, and takes it away.
 */
public final class FloatVideoHelper {
    private static FloatVideoLayout current;

    /** Opens the player in the middle of the activity, two thirds of its narrow side wide, and plays the url. */
    public static void open(Activity activity, String url, String title) {
        close(activity);
        ResourceIds.init(activity.getApplicationContext());
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        int width = Math.min(content.getWidth(), content.getHeight()) * 2 / 3;
        if (width <= 0) {
            width = activity.getResources().getDisplayMetrics().widthPixels * 2 / 3;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width * 9 / 16, Gravity.TOP | Gravity.LEFT);
        params.leftMargin = (content.getWidth() - width) / 2;
        params.topMargin = (content.getHeight() - params.height) / 2;
        current = new FloatVideoLayout(activity);
        content.addView(current, params);
        current.play(url, title, 0);
    }

    public static void close(Activity activity) {
        if (current != null && current.getParent() != null) {
            ((ViewGroup) current.getParent()).removeView(current);
        }
        current = null;
    }
}
