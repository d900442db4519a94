/*
 * A SurfaceView whose ring is painted by a DrawRunning on a thread that starts in surfaceCreated
 * and stops in surfaceDestroyed. setViewSize gives it the rectangles and ring width, and
 * setSignalLevel hands it a SignalAnimation from the last target angle to the new one.
 */
package com.zalvilio.mobilemanager.view;

import android.content.Context;
import android.graphics.RectF;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zalvilio.mobilemanager.tool.DrawRunning;
import com.zalvilio.mobilemanager.tool.SignalAnimation;

/**
 * 信号强度圆环(ToolSignalActivity): 由 DrawRunning 在自己的线程里画, 每级信号 72 度,
 * 换级时从上一个角度每帧转 10 度到新角度.
 */
public class SurfaceMobileSignalView extends SurfaceView implements SurfaceHolder.Callback {
	private final DrawRunning drawRunning;
	private float angle;

	public SurfaceMobileSignalView(Context context) {
		super(context);
		getHolder().addCallback(this);
		drawRunning = new DrawRunning(getHolder());
	}

	/** 圆环画在 width x height 的正中, 环宽为边长的十分之一 */
	public void setViewSize(int width, int height) {
		// The ring sits in the centred square of the shorter side, inset by the ring width. For
		// 300 x 200 the square is 200 and the ring 20, with left 70 and top 20, so the arc box
		// runs from 70,20 to 230,180.
		int size = Math.min(width, height);
		int ring = size / 10;
		float left = (width - size) / 2f + ring;
		float top = (height - size) / 2f + ring;
		drawRunning.setmCycleWidth(ring);
		drawRunning.bgRect = new RectF(0, 0, width, height);
		drawRunning.animationRect = new RectF(left, top, left + size - 2 * ring, top + size - 2 * ring);
		drawRunning.trackRect = drawRunning.animationRect;
	}

	public void setSignalLevel(int level) {
		SignalAnimation animation = new SignalAnimation();
		animation.startAngle = angle;
		animation.endAngle = level * 72;
		// The frame count is the angle change divided by 10 and rounded: from 72 to 216 degrees
		// the change is 144, which gives 14 frames.
		animation.drawCount = Math.round(Math.abs(animation.endAngle - animation.startAngle) / 10);
		// The target is stored, not the drawn position, so the next level change starts from here
		// even if this animation has not finished.
		angle = animation.endAngle;
		drawRunning.setSignalFlag = true;
		drawRunning.animationDraw = animation;
		drawRunning.setSignalFlag = false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		new Thread(drawRunning, "SurfaceMobileSignalView").start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		drawRunning.stopDrawing();
	}
}
