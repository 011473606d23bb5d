/*
 * An ImageView that spins its image about its center. startRotation starts a thread that advances
 * angle one degree every 13 ms, wrapping at 360, and sends an empty message to handler, which
 * invalidates on the thread that built the view. onDraw rotates the canvas by angle about the
 * center found in onMeasure before ImageView draws. stopRotation or detaching clears rotating, so
 * the loop ends after its current sleep.
 */
package com.dorrevik.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RotateImageView extends ImageView {
	
	int angle = 0;
	int centerX;
	int centerY;
	boolean rotating = false;
	volatile Thread rotationThread;

	private RotateImageView(Context context) {
		super(context);
	}

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	
	public final void startRotation() {
		// Every call starts another thread, and an older one still looping ends at its next tick.
		rotating = true;
		rotationThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				while (rotating && rotationThread == Thread.currentThread()) {
			    	try {
			    		// 13 ms per degree makes a full turn take about 4.7 seconds.
			    		Thread.sleep(13);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					angle++;
					if (angle >= 360) {
						angle = 0;
					}
					handler.obtainMessage().sendToTarget();
			    }
			}
		});
		rotationThread.start();
	}
	
	public final void stopRotation() {
		rotating = false;
	}
	
	public final boolean isRotating() {
		return rotating;
	}
	

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			invalidate();
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onDetachedFromWindow() {
		rotating = false;
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		centerX = this.getMeasuredWidth() / 2;
    	centerY = this.getMeasuredHeight() / 2;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Rotating before super.onDraw makes ImageView paint the image already turned.
		canvas.rotate(angle, centerX, centerY);
		super.onDraw(canvas);
	}

}
