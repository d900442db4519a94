/*
 * Draws a speedometer needle bitmap rotated to currentRotate and scaled to the view's width.
 * rotateTo sets a new target and starts RotateHandler, which steps currentRotate by deltaRotate
 * and redraws every 50 ms until the target is reached. reset parks the needle at -120 degrees, and
 * stopAnimation drops pending steps.
 */
package com.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.zalvilio.mobilemanager.R;

import com.v2.util.ToastUtil;

import java.lang.ref.WeakReference;

public class SpeedView extends View {
	Paint paint;
	float currentRotate;// 当前角度
	float targetRotate;// 目标角度
	float deltaRotate;

	Bitmap needle;// 指针

	public SpeedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();

	}

	public SpeedView(Context context) {
		super(context);
		init();

	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		needle = BitmapFactory.decodeResource(getResources(),
				R.drawable.v2_speed_needle);
		reset();
	}

	public void reset() {
		currentRotate = -120.0f;
		targetRotate = -120.0f;
		postInvalidate();
	}

	RotateHandler rotateHandler = new RotateHandler(this);

	public void rotateTo(float rotate) {
		// Cancels any running animation and moves the start to the previous target, so each new
		// animation begins where the last one was headed.
		rotateHandler.removeCallbacksAndMessages(null);
		currentRotate = targetRotate;
		targetRotate = rotate;
		// Swings of 150 degrees or more move 8 degrees per step and shorter ones move 4; the step
		// is negated when turning backwards.
		if (Math.abs(targetRotate - currentRotate) >= 150) {
			deltaRotate = 8;
		} else {
			deltaRotate = 4;
		}
		if (targetRotate < currentRotate) {
			deltaRotate = -deltaRotate;
		}
		ToastUtil.log("setRotate" + " rotate:" + currentRotate
				+ ",targetRotate:" + targetRotate + ",deltaRotate:"
				+ deltaRotate);
		// The first step comes after 20 ms; the handler does not check the message code.
		rotateHandler.sendEmptyMessageDelayed(10, 20);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (isInEditMode()) {
			canvas.drawColor(Color.BLUE);
		} else { // 旋转表盘,支持动画
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			float smallPaperWidth = getWidth() * 1.0f / needle.getWidth();
			float needleX = (float) (needle.getWidth() / 2.0);
			float needleY = needle.getHeight() * 0.6777f;
			Matrix matrix = new Matrix();
			// Rotation is applied before scaling, so the pivot is in bitmap pixels: the horizontal
			// centre, 67.77% of the way down.
			matrix.postRotate(currentRotate, needleX, needleY);// 按照指定中心点旋转
			matrix.postScale(smallPaperWidth, smallPaperWidth);

			canvas.drawBitmap(needle, matrix, paint);
		}
	}

	static class RotateHandler extends Handler {
		/**
		 * A weak reference keeps queued messages from holding the view alive; steps stop once it
		 * is collected.
		 */
		WeakReference<SpeedView> viewRef;

		RotateHandler(SpeedView speedView) {
			viewRef = new WeakReference<SpeedView>(speedView);
		}

		@Override
		public void handleMessage(Message msg) {
			SpeedView speedView = viewRef.get();
			if (speedView == null) {
				return;
			}
			if (speedView.currentRotate != speedView.targetRotate) {
				speedView.currentRotate += speedView.deltaRotate;
				boolean toEnd = false;
				// Snaps to the target once within one step. Example: -120 to 60 at 8 per step
				// reaches 56 after 22 steps, 4 short, so it is set to 60 and the next message ends
				// the loop.
				if (speedView.currentRotate > speedView.targetRotate
						&& speedView.currentRotate - speedView.targetRotate < Math
								.abs(speedView.deltaRotate)) {
					toEnd = true;
				} else if (speedView.currentRotate < speedView.targetRotate
						&& speedView.targetRotate - speedView.currentRotate < Math
								.abs(speedView.deltaRotate)) {
					toEnd = true;
				}
				if (toEnd) {
					speedView.currentRotate = speedView.targetRotate;
				}
				speedView.postInvalidate();
				sendEmptyMessageDelayed(10, 50);
				super.handleMessage(msg);
			}
		}
	}

	public void stopAnimation() {
		rotateHandler.removeCallbacksAndMessages(null);
	}
}
