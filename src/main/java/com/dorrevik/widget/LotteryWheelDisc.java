/*
 * Draws a filled disc with a ring of small dots just inside its edge, and can make the dots swap
 * between two colors on a timer. onDraw recomputes the radius and center from the current size
 * each pass, stores the canvas, then calls drawDots, which reads those fields. startBlinking posts
 * a Runnable that reposts itself, flipping highlighted and invalidating each time, so every redraw
 * swaps which dots get the yellow paint.
 */
package com.dorrevik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dorrevik.util.Util;

public class LotteryWheelDisc extends View {
	
	private Paint redPaint;
	private Paint whitePaint;
	private Paint yellowPaint;
	private Canvas canvas;
	private Context context;
	private int radius;
	private int centerX;
	private int centerY;
	private boolean highlighted = false;
	/**
	 * Delay in milliseconds between blink flips; it is read again on every repost.
	 */
	private int interval = 500;
	/**
	 * Dots are spaced 360 / dotCount degrees apart, e.g. 30 degrees for 12.
	 */
	private int dotCount = 12;

	private LotteryWheelDisc(Context context) {
        this(context, null);
    }

    public LotteryWheelDisc(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LotteryWheelDisc(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }
    
    private void initPaints() {
    	redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        yellowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        
    	redPaint.setColor(Color.rgb(241, 74, 67));
    	whitePaint.setColor(Color.rgb(255, 255, 255));
    	yellowPaint.setColor(Color.rgb(248, 210, 12));
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMod = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMod = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // When both dimensions are AT_MOST (as with wrap_content), falls back to 300 by 300 raw
        // pixels. When neither is AT_MOST, the size set by super.onMeasure stands.
        if (widthMod == MeasureSpec.AT_MOST && heightMod == MeasureSpec.AT_MOST) {
        	setMeasuredDimension(300, 300);
        } else if (widthMod == MeasureSpec.AT_MOST) {
        	setMeasuredDimension(300, heightSize);
        } else if (heightMod == MeasureSpec.AT_MOST) {
        	setMeasuredDimension(widthSize, 300);
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
		this.canvas = canvas;
    	int paddingLeft = getPaddingLeft();
    	int paddingRight = getPaddingRight();
    	int paddingTop = getPaddingTop();
    	int paddingBottom = getPaddingBottom();
        // The radius fits the padded content box, e.g. a 400 by 300 view with no padding gives
        // 150. The center comes from the full width and height, not the padded box.
        radius = (Math.min(getWidth() - paddingLeft - paddingRight, getHeight() - paddingTop - paddingBottom)) / 2;
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        canvas.drawCircle(centerX, centerY, radius, redPaint);
        // Passes the field's value; drawDots flips only its local copy, so neighbouring dots
        // alternate and the field keeps its value.
        drawDots(highlighted);
	}
    
    private void drawDots(boolean highlighted) {
    	// The dot ring sits 10dp inside the disc's edge.
    	int dotsRadius = radius - Util.dip2px(context, 10);
    	int angle = 360 / dotCount; 
		// The loop includes both 0 and 360, so with 12 dots it draws 13 circles. After 12 flips,
		// an even number, the last circle has the first one's color and lands on top of it.
		for (int i = 0; i <= 360; i += angle) {
	    	// Using sin for x and cos for y puts angle 0 straight below the center, since screen y
	    	// grows downward. At 90 degrees the dot is to the right, so dots run counter-clockwise
	    	// on screen.
	    	int dotCenterX = (int) (dotsRadius * Math.sin(i * Math.PI / 180)) + centerX;
	    	int dotCenterY = (int) (dotsRadius * Math.cos(i * Math.PI / 180)) + centerY;
	        if (highlighted) {
	        	canvas.drawCircle(dotCenterX, dotCenterY, Util.dip2px(context, 4), yellowPaint);
	        } else {
	        	canvas.drawCircle(dotCenterX, dotCenterY, Util.dip2px(context, 4), whitePaint);
	        }
	        highlighted = !highlighted;
		}
    }
    
    /**
     * Every call starts another self-reposting chain; a second call adds a chain that also flips
     * the flag.
     */
    public final void startBlinking() {
    	postDelayed(new Runnable() {
			
			@Override
			public void run() {
				highlighted = !highlighted;
				invalidate();
				// Reposting keeps the cycle going. Because interval is read here, setInterval
				// takes effect from the next flip.
				postDelayed(this, interval);
			}
		}, interval);
    }
    
    public final void setInterval(int interval) {
    	this.interval = interval;
    }
    
    
}
