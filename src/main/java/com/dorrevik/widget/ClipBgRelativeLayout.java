package com.dorrevik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The sign-in dialog's panel, whose background is a bitmap sized to it.
 */
public class ClipBgRelativeLayout extends RelativeLayout {

    public ClipBgRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
