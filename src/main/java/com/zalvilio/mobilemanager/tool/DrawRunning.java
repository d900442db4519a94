/*
 * Render loop for a circular signal gauge on a SurfaceHolder, meant to run on its own thread.
 * Callers set animationDraw and the three rectangles before drawing begins. On each pass,
 * validateData decides whether a frame is due. doDraw then paints the background, a grey track
 * ring and a green arc whose sweep follows animationDraw.index, and sleeps to pace frames at
 * SignalAnimation.duration. stopDrawing ends the loop.
 */
package com.zalvilio.mobilemanager.tool;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.SurfaceHolder;

public class DrawRunning implements Runnable {

	public SignalAnimation animationDraw;
	private int mCycleWidth = 50;
	public RectF animationRect;
	public RectF bgRect;

	public RectF trackRect;

	public boolean setSignalFlag;

	private SurfaceHolder surfaceHolder;
	private boolean running;

	Paint paint;

	public DrawRunning(SurfaceHolder surfaceHolder) {
		this.surfaceHolder = surfaceHolder;
		running = true;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
	}
	
    
	public int getmCycleWidth() {
		return mCycleWidth;
	}


	public void setmCycleWidth(int mCycleWidth) {
		this.mCycleWidth = mCycleWidth;
	}


	public void run() {
		while (running) {
			// The holder lock is held through validation, drawing and the pacing sleep, so each
			// frame is posted only after its sleep.
			synchronized (surfaceHolder) {
				Canvas c = null;
				boolean flg = validateData();
				// When no frame is due, the loop polls every 50 ms instead of spinning.
				if (!flg) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				try {
					c = surfaceHolder.lockCanvas(null);
					doDraw(c);
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					if (c != null) {
						surfaceHolder.unlockCanvasAndPost(c);
					}
				}
			}
		}

	}

	private boolean validateData() {
		// Frames are produced only while setSignalFlag is false and an animation is attached.
		if (!setSignalFlag && animationDraw != null) {
			if (animationDraw.finishFlag) {
				animationDraw.index = animationDraw.drawCount - 1;

				if (animationDraw.background != null) {
					animationDraw.background.recycle();
				}
			} else {

				// Once index reaches drawCount, it steps back one and marks the animation finished
				// but still returns true, giving a final frame. The next pass pins index to
				// drawCount - 1, recycles the background and stops drawing. With drawCount 5, the
				// arc is drawn at index 1 through 5, with 5 drawn twice.
				if (animationDraw.index >= animationDraw.drawCount) {
					animationDraw.index = animationDraw.index - 1;
					animationDraw.finishFlag = true;
				}
				return true;

			}
		}
		return false;
	}

	private void doDraw(Canvas canvas) {

		if (canvas != null) {
			long startTime = System.currentTimeMillis();
			canvas.drawARGB(255, 255, 255, 255);
			if (animationDraw.background != null) {
				canvas.drawBitmap(animationDraw.background, null, bgRect, null);
			}

			animationDraw.index++;

			if (paint == null) {
				paint = new Paint();
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.STROKE);
			}
			//扫描轨道
			paint.setARGB(51, 51, 51, 0);
			paint.setStrokeWidth(mCycleWidth + 1);
			// The full translucent track ring is drawn first, under the arc, and is one pixel
			// wider than it.
			canvas.drawArc(trackRect, 0, 360, false, paint);
			

			// Arcs start at 270, the top of the circle, because Android measures angles clockwise
			// from three o'clock. The sign of endAngle minus startAngle sets the direction:
			// negative shrinks the sweep by 10 degrees per frame, zero keeps it at startAngle, and
			// positive grows it. For example, startAngle 90 at index 3 sweeps 120 degrees.
			float c = animationDraw.endAngle - animationDraw.startAngle;
			if (c < 0) {
				// 自动

				paint.setARGB(255, 86, 183, 46);
				paint.setStrokeWidth(mCycleWidth);
				canvas.drawArc(animationRect, 270, animationDraw.startAngle - animationDraw.index * 10, false, paint);
			} else if (c == 0) {
				// 当前或者历史的 没有信号
				paint.setARGB(255, 86, 183, 46);
				paint.setStrokeWidth(mCycleWidth);
				canvas.drawArc(animationRect, 270, animationDraw.startAngle, false, paint);
			} else {
				// 当前或者历史的 有信号
				paint.setARGB(255, 86, 183, 46);
				paint.setStrokeWidth(mCycleWidth);
				canvas.drawArc(animationRect, 270, animationDraw.startAngle + animationDraw.index * 10, false, paint);
			}

			long endTime = System.currentTimeMillis();
			long time = endTime - startTime;
			// Sleeps for the rest of the 50 ms frame budget: a 12 ms draw sleeps 38 ms, and a draw
			// over budget sleeps 0.
			time = SignalAnimation.duration - time;
			if (time < 0) {
				time = 0;
			}
			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void stopDrawing() {
		running = false;
	}

	public boolean isRunning() {
		return running;
	}

}
