/*
 * Stand-in for an outside swipe-menu ListView library (see SwipeMenu.java): one menu item, a button of a
 * given width with a background and a title or an icon.
 */
package com.dorrevik.widget.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

public class SwipeMenuItem {
    final Context context;
    Drawable background;
    int width;
    String title;
    int titleColor = Color.BLACK;
    int titleSize = 14;
    int icon;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    /** The background, from a colour or drawable resource. */
    public void setBackground(int resId) {
        background = context.getResources().getDrawable(resId);
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /** The width in pixels. */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The title in white. */
    public void setTitleColorWhite() {
        titleColor = Color.WHITE;
    }

    /** The title in the larger size (16sp). */
    public void setTitleSizeLarge() {
        titleSize = 16;
    }

    /** The icon, from a drawable resource. */
    public void setIcon(int iconResId) {
        icon = iconResId;
    }

    TextView createView() {
        TextView v = new TextView(context);
        v.setGravity(Gravity.CENTER);
        v.setBackground(background);
        v.setText(title);
        v.setTextColor(titleColor);
        v.setTextSize(titleSize);
        if (icon != 0) {
            v.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        }
        return v;
    }
}
