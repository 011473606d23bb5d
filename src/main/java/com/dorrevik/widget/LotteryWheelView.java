/*
 * Draws a wheel of alternating-color sectors on its own render thread. surfaceCreated builds the
 * paint, colors and bounds, then starts the thread. Each pass of run locks the surface canvas,
 * draws sectors from angle, advances angle by speed, lowers speed by one per frame while
 * decelerating, and finds the sector under the pointer. surfaceDestroyed clears running to end the
 * loop and waits for it. startSpin and beginDeceleration set the speed and deceleration state that the loop reads.
 */
package com.dorrevik.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class LotteryWheelView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	
	private int sectorCount = 6;
	private List<Integer> colors;
	private RectF bounds = new RectF();
	/**
	 * Written by the render thread every frame and also by beginDeceleration, so it is volatile.
	 */
	private volatile float angle = 0;
	/**
	 * ARGB values; sectors alternate between colorA and colorB.
	 */
	private int colorA = 0xff87cc8e;
	private int colorB = 0xfffcefb1;
	private SurfaceHolder holder;
	private boolean decelerating;
	private Canvas canvas;
	private List<Bitmap> iconBitmaps = new ArrayList<Bitmap>();
	private Paint paint;
	private double speed;
	private List<Bitmap> bitmaps;

	private volatile boolean running;
	private Thread thread;
	private int radius;

	OnSpinStopListener listener;

	private int diameter;
	
	private LotteryWheelView(Context context) {
        this(context, null);
    }

    public LotteryWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        holder = getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.TRANSPARENT);
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.setKeepScreenOn(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	int wheelMeasuredSize = Math.min(getMeasuredWidth(), getMeasuredHeight());
    	// Keeps 45 px of padding on each side. radius is half the full square, i.e. the wheel's
    	// center coordinate: 500 gives diameter 410, radius 250 and bounds 45 to 455.
    	int padding = 45;
		diameter = wheelMeasuredSize - padding - padding;
		radius = wheelMeasuredSize / 2;
    	setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		paint  = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
		initColors();
		int padding = 45;
        // Uses the diameter from onMeasure, so measurement must have run before the surface is
        // created.
        bounds = new RectF(padding, padding, padding + diameter, padding + diameter);
        running = true;
		thread = new Thread(this);
		thread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		running = false;
		// The render thread must be done with the surface before it goes.
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		long start = 0, end = 0;
		while (running) {
			start = System.currentTimeMillis();
			try {
				// lockCanvas can return null while the surface is not ready; that frame is skipped
				// but the loop still sleeps.
				canvas = holder.lockCanvas();
				if (canvas != null) {
					float tmpAngle = angle;
					// Integer division, e.g. 6 sectors give 60 degrees.
					float sweepAngle = 360 / sectorCount;
					for (int i = 0; i < sectorCount; i++) {
						// colors holds two entries per pair of sectors, so sectorCount must be
						// even for every index to exist.
						paint.setColor(colors.get(i));
						canvas.drawArc(bounds, tmpAngle, sweepAngle, true, paint);
						tmpAngle += sweepAngle;
					}
					angle += speed;
					if (decelerating) {
						// Linear slowdown. From speed v the wheel travels about v + (v - 1) + ...
						// = v(v + 1) / 2 more degrees, which startSpin's bounds rely on.
						speed -= 1;
					}
					if (speed <= 0) { 
						speed = 0;
						decelerating = false;
					}
					// Lower i are tested first, so the match is the first i with compensatedAngle
					// > 360 - (i + 1) * step. With 6 sectors, 250 gives i = 1 and 50 gives i = 5,
					// while exactly 0 matches none. The index is only logged.
					float compensatedAngle = (float) ((90+angle) % 360.0);
					for (int i = 0; i < sectorCount; i++) {
						int lower = 0;
						int upper = 0;
						lower = 360 - ((i+1) * (360 / sectorCount));
						upper = lower + 360 - (360 / sectorCount * i);
						if (compensatedAngle > lower && compensatedAngle < upper) {
							Log.d("TAG", String.valueOf(i));
							break;
						}
							
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
			end = System.currentTimeMillis();
            try {
                // Pads each frame out to 50 ms, i.e. at most 20 frames per second.
                if (end - start < 50) {
                    Thread.sleep(50 - (end - start));
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
		}

	}
	
	/**
	 * Renders one frame with the same steps as one pass of run, including advancing angle and
	 * speed, but without the sleep.
	 */
	private void drawFrame() {
		try {
			canvas = holder.lockCanvas();
			if (canvas != null) {
				float tmpAngle = angle;
				float sweepAngle = 360 / sectorCount;
				for (int i = 0; i < sectorCount; i++) {
					paint.setColor(colors.get(i));
					canvas.drawArc(bounds, tmpAngle, sweepAngle, true, paint);
					tmpAngle += sweepAngle;
				}
				angle += speed;
				if (decelerating) {
					speed -= 1;
				}
				if (speed <= 0) { 
					speed = 0;
					decelerating = false;
				}
				float compensatedAngle = (float) ((90+angle) % 360.0);
				for (int i = 0; i < sectorCount; i++) {
					int lower = 0;
					int upper = 0;
					lower = 360 - ((i+1) * (360 / sectorCount));
					upper = lower + 360 - (360 / sectorCount * i);
					if (compensatedAngle > lower && compensatedAngle < upper) {
						Log.d("TAG", String.valueOf(i));
						break;
					}
						
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}
    
	/**
	 * Performs the same pointer lookup for a given angle and only logs the result.
	 */
	private void updatePointerSector(float angle) {
		float compensatedAngle = (float) ((90+angle) % 360.0);
		for (int i = 0; i < sectorCount; i++) {
			int lower = 0;
			int upper = 0;
			lower = 360 - ((i+1) * (360 / sectorCount));
			upper = lower + 360 - (360 / sectorCount * i);
			if (compensatedAngle > lower && compensatedAngle < upper) {
				Log.d("TAG", String.valueOf(i));
				break;
			}
				
		}
	}

	private void drawIconAt(float currentAngle, int currentIndex) {
    	// Icons sit three quarters of the wheel radius out from the view center. The method draws
    	// on the canvas field, so it works only while run holds a locked canvas, and iconBitmaps
    	// needs an entry at currentIndex.
    	int iconSize = diameter / 6;
    	float iconAngle = currentAngle + 360 / sectorCount / 2;
    	float iconAngleInRad = (float)(iconAngle * (Math.PI / 180));
		int iconCenterX = (int) (radius + diameter / 2 * 0.75 * Math.cos(iconAngleInRad));
		int iconCenterY = (int) (radius + diameter / 2 * 0.75 * Math.sin(iconAngleInRad));
		
		Rect rect = new Rect(iconCenterX - iconSize / 2, iconCenterY - iconSize / 2, 
				iconCenterX + iconSize / 2, iconCenterY + iconSize / 2);
		
		canvas.drawBitmap(iconBitmaps.get(currentIndex), null, rect, paint);
	}
    
    private void startSpin(int order) {
    	float angleStep = 360 / sectorCount;
    	float startAngle = 270 - angleStep * (order + 1);
    	float endAngle = startAngle + 360 * 4;
    	// Solving v(v + 1) / 2 = D gives v = (sqrt(8D + 1) - 1) / 2. With 6 sectors and order 0,
    	// the step is 60, startAngle is 210 and endAngle is 1650, so the lower bound is about
    	// 56.95 and the upper bound, for 1710, is about 57.98.
    	float lowerBound = (float) (Math.sqrt(endAngle * 8 + 1) - 1) / 2;
    	float higherBound = (float) (Math.sqrt((angleStep + startAngle + 360 * 4) * 8 + 1) - 1) / 2;
    	speed = (float) (lowerBound + (higherBound - lowerBound) * Math.random());
    	// The wheel keeps a constant speed until beginDeceleration is called.
    	decelerating = false;
    }
    
    private void beginDeceleration() {
    	// Restarting the count at 0 makes the distance covered while slowing match the distance
    	// startSpin aimed for.
    	angle = 0;
    	decelerating = true;
    }
    
    private boolean isMoving() {
    	return speed != 0;
    }
    
    private boolean isDecelerating() {
    	return decelerating;
    }
    
    private void setBitmaps(List<Bitmap> bitmaps) {
    	this.bitmaps = bitmaps;
    }
    
    /**
     * Two entries per pass, so 6 sectors give A, B, A, B, A, B.
     */
    private void initColors() {
    	colors = new ArrayList<Integer>();
        for (int i = 0; i < sectorCount / 2; i++) {
        	colors.add(colorA);
        	colors.add(colorB);
        }
    }
    
    private void initPaint() {
    	paint  = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
    }
    
    private void setListener(OnSpinStopListener listener) {
    	this.listener = listener;
    }

    public interface OnSpinStopListener {
    	public void onSpinStop();
    }
    
	
}
