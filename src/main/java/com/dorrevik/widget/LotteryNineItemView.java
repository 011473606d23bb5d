/*
 * One cell of the nine-square lottery grid: it inflates its own layout, shows a bitmap through
 * setImage and implements Highlightable by toggling a mask view.
 */
package com.dorrevik.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import android.widget.ImageView;
import com.dorrevik.util.ResourceIds;

public class LotteryNineItemView extends FrameLayout implements Highlightable {

    private View highlightMask;

    private ImageView itemImage;

    private LotteryNineItemView(Context context) {
        this(context, null);
    }

    public LotteryNineItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LotteryNineItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, ResourceIds.Layout.lotteryNineItem, this);
        highlightMask = findViewById(ResourceIds.Id.lotteryItemMask);
        itemImage = ((ImageView) findViewById(ResourceIds.Id.lotteryItemImage));
    }

    public final void setImage(Bitmap bitmap) {
        itemImage.setImageBitmap(bitmap);
    }

    @Override
    public final void setHighlighted(boolean highlighted) {
        if (highlightMask != null) {
            // Highlighting hides the mask and un-highlighting shows it, so unhighlighted cells
            // stay covered; without the mask view this does nothing.
            highlightMask.setVisibility(highlighted ? View.INVISIBLE : View.VISIBLE);
        }
    }

}
