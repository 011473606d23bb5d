package com.dorrevik.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * A span that draws a drawable resource in place of its text.
 */
public class IconSpan extends DynamicDrawableSpan {
    private final Context context;
    private final int drawableId;
    private Drawable drawable;

    public IconSpan(Context context, int drawableId) {
        super(ALIGN_BASELINE);
        this.context = context;
        this.drawableId = drawableId;
    }

    /** Loads the drawable at its own size; call before the span is drawn. */
    public void prepare() {
        drawable = context.getResources().getDrawable(drawableId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }
}
