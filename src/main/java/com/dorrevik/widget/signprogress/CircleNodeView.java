/*
 * Draws one progress-bar node as three concentric circles centred at (radius + padding, radius +
 * padding): an outer ring, a lighter inner ring and a filled core. The radius comes from the
 * caller, and the stroke width and padding are fixed at 2dp and 1dp.
 */
package com.dorrevik.widget.signprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.dorrevik.util.DisplayUtil;

/**
 * 签到进度条 自定义圆形节点
 */
final class CircleNodeView extends View {
    private Paint paint = new Paint();
    private int radius;
    private int strokeWidth;
    private int padding;

    public CircleNodeView(Context context, int radius) {
        super(context);
        // 初始化paint
        paint.setAntiAlias(true);
        this.radius = radius;
        // The same 2dp stroke is used by both rings, and twice it is subtracted from the radius of
        // the core.
        strokeWidth = DisplayUtil.dpToPx(2);
        this.padding = DisplayUtil.dpToPx(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 外圆
        paint.setColor(Color.parseColor("#FEA600"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // The stroke is centred on the radius, so half of it (1dp) sticks out, and the 1dp padding
        // offset keeps it inside a view of side 2 × (radius + padding).
        canvas.drawCircle(radius + padding, radius + padding, radius, paint);
        paint.setColor(Color.parseColor("#FFEFAC"));
        // 内圆2
        canvas.drawCircle(radius + padding, radius + padding, radius - strokeWidth, paint);
        // 内圆1
        paint.setColor(Color.parseColor("#FEA600"));
        paint.setStyle(Paint.Style.FILL);
        // The core radius is radius − 2 × stroke + padding, so for an 8dp radius the core is 8 − 4
        // + 1 = 5dp.
        canvas.drawCircle(radius + padding, radius + padding, radius - strokeWidth * 2 + padding, paint);
    }

}
