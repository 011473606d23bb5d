/*
 * Draws a wheel of alternating-color pie sectors with one icon per sector, spins it so a chosen
 * sector lands at the top, then blinks a highlight over the top sector and notifies a listener.
 * setSectorCount must be given a positive value before the first draw, since onDraw divides by
 * sectorCount. The angle field is shared: startSpin resets it, animator updates store it
 * normalized through setAngle, and onDraw both reads it and advances it while placing icons. After
 * the spin, a background thread toggles highlighted and posts invalidates, then posts the listener
 * call to the UI thread.
 */
package com.dorrevik.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;

import java.util.ArrayList;
import java.util.List;

public class LotteryWheelLeaf extends View {
	
	private Paint greenPaint;
	private Paint lightYellowPaint;
	private Paint goldPaint;
	private Paint brightYellowPaint;
	private int radius = 0;
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private int angle = 0;
	private Context context;
	private int sectorCount;
	/**
	 * Measured in dp and converted with Util.dip2px in onMeasure.
	 */
	private final int defaultSize = 300;
	private OnSpinEndListener listener;
	/**
	 * Milliseconds of animation per full turn in startSpin.
	 */
	private static final long turnDuration = 600;
	/**
	 * Set by startSpin and cleared only by stopSpinning; the end of the animation does not clear
	 * it.
	 */
	private boolean spinning = false;
	private boolean highlighted = false;
	

	private LotteryWheelLeaf(Context context) {
        this(context, null);
    }

    public LotteryWheelLeaf(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LotteryWheelLeaf(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
        setClickable(true);
    }
    
    private void initPaints() {
    	greenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lightYellowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        greenPaint.setColor(Color.rgb(135, 204, 142));
        lightYellowPaint.setColor(Color.rgb(253, 240, 178));
        
        goldPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        goldPaint.setColor(Color.rgb(255, 199, 28));
        brightYellowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        brightYellowPaint.setColor(Color.rgb(255, 231, 60));
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = Util.dip2px(context, defaultSize);
        int width = Util.dip2px(context, defaultSize);
        int widthMod = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMod = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Same fallback rules as a wrap_content measure, but the default is 300dp converted to
        // pixels.
        if (widthMod == MeasureSpec.AT_MOST && heightMod == MeasureSpec.AT_MOST) {
        	setMeasuredDimension(width, height);
        } else if (widthMod == MeasureSpec.AT_MOST) {
        	setMeasuredDimension(width, heightSize);
        } else if (heightMod == MeasureSpec.AT_MOST) {
        	setMeasuredDimension(widthSize, height);	
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
    	int paddingLeft = getPaddingLeft();
    	int paddingRight = getPaddingRight();
    	int paddingTop = getPaddingTop();
    	int paddingBottom = getPaddingBottom();
    	int totalWidth = getWidth() - paddingLeft - paddingRight;
    	int totalHeight = getHeight() - paddingTop - paddingBottom;
        radius = (Math.min(totalWidth, totalHeight)) / 2;
        
        // Integer division, e.g. 8 sectors give 45 degrees.
        int sectorAngle = 360 / sectorCount; 
        RectF oval = new RectF(getPaddingLeft(), getPaddingTop(), paddingLeft + totalWidth, paddingTop + totalHeight);
        // drawArc measures degrees clockwise from three o'clock, and the first sector starts one
        // sector before angle.
        int startAngle = angle - sectorAngle;
        for (int i = 0; i < sectorCount; i++) {
        	// Even indices are green and odd ones light yellow. An even sectorCount keeps the
        	// colors alternating all the way round.
        	if (i % 2 == 0) {
	        	canvas.drawArc(oval, startAngle, sectorAngle, true, greenPaint);
        	} else {
        		canvas.drawArc(oval, startAngle, sectorAngle, true, lightYellowPaint);
        	}
        	startAngle += 360 / sectorCount;
        }
        
        // 270 degrees in drawArc's frame points straight up. With 8 sectors, the gold wedge spans
        // 248 to 293 (45 / 2 truncates to 22), and the two 0.5 degree bright slivers edge it on
        // both sides.
        if (highlighted) {
        	canvas.drawArc(oval, 270 - sectorAngle / 2, sectorAngle, true, goldPaint);
        	canvas.drawArc(oval, 270 - sectorAngle / 2, 0.5f, true, brightYellowPaint);
        	canvas.drawArc(oval, 270 - sectorAngle / 2 + sectorAngle - 0.5f, 0.5f, true, brightYellowPaint);
        }
        
        // Icon i is centered at angle + i steps + half a step, so it falls inside fill sector i +
        // 1, because fills start one step before angle.
        for (int i = 0; i < sectorCount; i++) {
        	drawIcon(paddingLeft + totalWidth / 2, paddingTop + totalHeight / 2, radius, angle, i, canvas);
        	// This changes the field itself. After the loop it has risen by sectorCount * (360 /
        	// sectorCount), a full 360 for 8 sectors, so the position mod 360 is unchanged but the
        	// raw value grows until setAngle or getCurrentIndex normalizes it.
        	angle += 360 / sectorCount;
        }
        canvas.save();
	}
    
    
    private void drawIcon(int centerX, int centerY, int radius, float currentAngle, int currentIndex, Canvas canvas) {
    	// The icon box is 1.5 times iconSize wide, e.g. radius 200 gives iconSize 50, a half-width
    	// of 37 and a box 74 px across.
    	int iconSize = radius / 4;
    	// Aims at mid-sector; for 8 sectors, 360 / 8 / 2 truncates to 22 degrees.
    	float iconAngle = currentAngle + 360 / sectorCount / 2;
    	float iconAngleInRad = (float)Math.toRadians(iconAngle);
		// The icon center is 0.7 of the radius out (radius / 2 * 1.4, with radius / 2 truncated),
		// e.g. 140 px for radius 200. Using cos for x and sin for y matches drawArc's frame.
		float iconCenterX = (float)(centerX + radius/2 * 1.4 * Math.cos(iconAngleInRad));
		float iconCenterY = (float)(centerY + radius/2 * 1.4 * Math.sin(iconAngleInRad));
		
		RectF rect = new RectF(iconCenterX - iconSize * 3 / 4, iconCenterY - iconSize * 3 / 4, 
				iconCenterX + iconSize * 3 / 4, iconCenterY + iconSize * 3 / 4);
		
		
		// Icons are drawn only when the list has exactly sectorCount entries; otherwise no icon
		// appears.
		if (bitmaps != null && bitmaps.size() == sectorCount) {
			Bitmap bitmap = bitmaps.get(currentIndex);
			if (bitmap != null && !bitmap.isRecycled()) {
				canvas.drawBitmap(bitmap, null, rect, null);
			} else {
				// A null or recycled bitmap is replaced by the default drawable, decoded again on
				// each draw of that icon.
				Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), ResourceIds.Drawable2.defaultIcon);
				canvas.drawBitmap(defaultBitmap, null, rect, null);
			}
		}
	}
    
    /**
     * Stores the caller's list reference and redraws.
     */
    public final void setBitmaps(List<Bitmap> bitmaps) {
    	this.bitmaps = bitmaps;
    	invalidate();
    }
    
    /**
     * A negative giftId lands at a random angle. Example with 8 sectors (offset 5) and giftId 7:
     * fullTurns, say 10, drops to 9 and endAngle = 360 - 2 * 45 = 270. Duration is 9 * 600 = 5400
     * ms, and finalAngle goes 3510, stays 3510 after snapping, becomes 3555 after adding a sector,
     * then 3533 after subtracting half a sector, which is 293 mod 360.
     */
    public final void startSpin(int giftId) {
    	spinning = true;
		this.angle = 0;
    	// Between 4 and 15 full turns.
    	int fullTurns = (int) (Math.random() * 12) + 4;
    	int endAngle;
    	if (giftId < 0) {
    		endAngle = (int) (Math.random() * 360);
    	} else {
    		int offset = getTargetOffset();
    		if (giftId > offset) {
    			fullTurns--;
    			endAngle = 360 - (giftId - offset) * (360 / sectorCount);
    		} else if (giftId < offset) {
    			endAngle = (offset - giftId) * (360 / sectorCount);
    		} else {
    			endAngle = 0;
    		}
    	}
    	// endAngle / 360 is integer division and is 0 for every endAngle below 360, so the
    	// duration is fullTurns * 600 ms.
    	long duration = (fullTurns  + (endAngle/360)) * turnDuration;
    	int finalAngle = this.angle + fullTurns * 360 + endAngle;
    	// Drops the remainder within a sector so the target sits on a sector boundary. A second %
    	// 360 first reduces the value, which matters when 360 is not a multiple of the sector
    	// angle.
    	finalAngle -= finalAngle%360%(360/sectorCount);
    	finalAngle += 360/sectorCount;
    	if (sectorCount % 4 == 0) {
    		finalAngle -=360 / sectorCount / 2;
    	}
		// The animation always starts from 0, because angle was reset above.
		ValueAnimator valueAnimator = ValueAnimator.ofInt(this.angle, finalAngle);
		valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		valueAnimator.setDuration(duration);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// setAngle normalizes every frame, so the field stays in [0, 360) while the
				// animated value climbs to finalAngle.
				setAngle((Integer) animation.getAnimatedValue());
			}
		});
		valueAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// Blinking runs off the UI thread with postInvalidate. The flag goes true, false,
				// true, false, true over five 200 ms sleeps and ends true.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						for (int i = 0; i < 5; i++) {
							highlighted = i % 2 == 0 ? true : false;
							postInvalidate();
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// Clears the highlight after a further second but does not invalidate, so
						// the cleared state shows only on the next redraw.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								highlighted = false;
							}
						}).start();
						// Runs the listener on the UI thread once the blink loop has finished. It
						// reads the field at run time, so a listener set during the spin is the
						// one called.
						post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									// also normalizes the angle to [0, 360)
									getCurrentIndex();
									listener.onSpinEnd();
								}
							}
						});
					}
				}).start();
			}
		});
		valueAnimator.start();
    }
    
    
    /**
     * Maps the normalized angle to a sector index. With 8 sectors, angle 293 gives index 6, and 6
     * > 4, so the result is 8 - 6 + 4 = 6; angle 90 gives index 2 and the result 4 - 2 = 2.
     * Indices 0 to 4 map to 4 down to 0, and 5 to 7 map to 7 down to 5.
     */
    private int getCurrentIndex() {
    	angle = (angle % 360 + 360) % 360;
    	int index = angle / (360 / sectorCount);
    	return index >= 0 && index <= sectorCount / 2 ? sectorCount / 2 - index : sectorCount - index + sectorCount / 2;
    }
    
    public final void setListener(OnSpinEndListener listener) {
    	this.listener = listener;
    }
    
    /**
     * Applies the same mapping as getCurrentIndex to a given index, without touching angle.
     */
    private int getSectorIndex(int currentIndex) {
    	return currentIndex >= 0 && currentIndex <= sectorCount / 2 ? sectorCount / 2 - currentIndex : sectorCount - currentIndex + sectorCount / 2;
    }
    
    
    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	clearAnimation();
    }
    
    /**
     * Normalizes into [0, 360), e.g. -30 becomes 330, and schedules a redraw on the next animation
     * frame.
     */
    private void setAngle(int angle) {
		this.angle = (angle % 360 + 360) % 360;
		ViewCompat.postInvalidateOnAnimation(this);
    }
    
    /**
     * Must be positive before the first draw. Even values keep the sector colors alternating.
     */
    public final void setSectorCount(int sectorCount) {
    	this.sectorCount = sectorCount;
    }
    
    /**
     * Does not invalidate, so the reset shows on the next draw.
     */
    public final void resetAngle() {
    	angle = 0;
    }
    
    public final boolean isSpinning() {
    	return spinning;
    }
    
    public final void stopSpinning() {
    	spinning = false;
    }
    
    /**
     * Maps 4, 6, 8 and 10 sectors to 2, 3, 5 and 6; any other count gets 0, so the initial 6 is
     * always overwritten. startSpin compares giftId with this offset.
     */
    private int getTargetOffset() {
    	int offset = 6;
    	if (sectorCount == 4) {
    		offset = 2;
    	} else if (sectorCount == 6) {
    		offset = 3;
    	} else if (sectorCount == 8) {
    		offset = 5;
    	} else if (sectorCount == 10) {
    		offset = 6;
    	} else {
    		offset = 0;
    	}
    	return offset;
    }

	public interface OnSpinEndListener {
    	public void onSpinEnd();
    }
	
	
	
	
}
