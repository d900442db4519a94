/*
 * Plays an animated GIF raw resource named by a styled attribute, scaled to fit the measured
 * bounds with its aspect ratio kept, and centered. onMeasure sets the scale, onLayout turns the
 * scaled size into centering offsets, and each unpaused onDraw advances the frame time from the
 * uptime clock, draws the frame and schedules the next draw. The visible flag, set by the layout,
 * screen and visibility callbacks, gates that scheduling, so the loop stops while the view is
 * hidden and restarts on a visible callback.
 */
package com.zalvilio.mobilemanager.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.zalvilio.mobilemanager.R;

public class GifMovieView extends View {
	private Movie movie;
	private int movieResId;
	private long movieStart;
	private float scale;
	private int scaledWidth;
	private int scaledHeight;
	private float offsetX;
	private float offsetY;
	private int currentTime = 0;
	private volatile boolean paused = false;
	private boolean visible = true;

	public GifMovieView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs, defStyle);
	}

	public GifMovieView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("NewApi")
	private void initView(Context context, AttributeSet attrs, int defStyle) {
		if (Build.VERSION.SDK_INT >= 11)
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		TypedArray typeArray = context.obtainStyledAttributes(attrs,
				R.styleable.GifMovieView, defStyle, R.style.GifMovieView);
		// index 0: GIF resource id, index 1: paused flag
		movieResId = typeArray.getResourceId(0, -1);
		paused = typeArray.getBoolean(1,
				false);
		typeArray.recycle();

		// -1 is the default passed above, so when the attribute is absent no movie is decoded and
		// the view draws nothing.
		if (movieResId != -1) {
			movie = Movie.decodeStream(getResources().openRawResource(
					movieResId));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie != null) {
			int movieWidth = movie.width();
			int movieHeight = movie.height();

			int maxWidth = 0;
			float scaleW = 1;
			int widthMode = MeasureSpec.getMode(widthMeasureSpec);
			if (widthMode != MeasureSpec.UNSPECIFIED) {
				maxWidth = MeasureSpec.getSize(widthMeasureSpec);
				scaleW = movieWidth / (float) maxWidth;
			}

			int maxHeight = 0;
			float scaleH = 1;
			int heightMode = MeasureSpec.getMode(heightMeasureSpec);
			if (heightMode != MeasureSpec.UNSPECIFIED) {
				maxHeight = MeasureSpec.getSize(heightMeasureSpec);
				scaleH = movieHeight / (float) maxHeight;
			}

			// The larger ratio is used so that both dimensions fit. For example, a 200x100 movie
			// in exact 400x400 specs gives scaleW 0.5, scaleH 0.25, scale 2 and a 400x200 scaled
			// size; an UNSPECIFIED axis keeps ratio 1 and measures as 0.
			scale = 1f / Math.max(scaleW, scaleH);
			scaledWidth = (int) (movieWidth * scale);
			scaledHeight = (int) (movieHeight * scale);
			setMeasuredDimension(maxWidth, maxHeight);
		} else {
			setMeasuredDimension(getSuggestedMinimumWidth(),
					getSuggestedMinimumHeight());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Continuing the example, offsetX = 0 and offsetY = (400 - 200) / 2 = 100, which centers
		// the frame.
		offsetX = (getWidth() - scaledWidth) / 2f;
		offsetY = (getHeight() - scaledHeight) / 2f;
		visible = (getVisibility() == View.VISIBLE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie != null) {
			if (!paused) {
				updateTime();
				drawMovie(canvas);
				invalidateMovie();
			} else
				drawMovie(canvas);
		}
	}

	@SuppressLint("NewApi")
	private void invalidateMovie() {
		// postInvalidateOnAnimation (API 16+) schedules the redraw for the next animation frame;
		// nothing is scheduled while the view is not visible, which ends the draw loop.
		if (visible)
			if (Build.VERSION.SDK_INT >= 16)
				postInvalidateOnAnimation();
			else
				invalidate();
	}

	private void updateTime() {
		long now = SystemClock.uptimeMillis();
		// The first drawn frame fixes the start time, and nothing here resets it, so the animation
		// stays on that one timeline.
		if (movieStart == 0)
			movieStart = now;
		int duration = movie.duration();
		if (duration == 0)
			duration = 1000;
		// Loops the animation, with a zero duration counted as 1000 ms; for example, 2500 ms
		// elapsed with a 1000 ms duration shows time 500.
		currentTime = (int) ((now - movieStart) % duration);
	}

	private void drawMovie(Canvas canvas) {
		movie.setTime(currentTime);
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.scale(scale, scale);
		// The offsets are divided by scale because the canvas is already scaled: 100 / 2 = 50
		// lands at 100 pixels on screen, and restore below removes the scale before any later
		// drawing.
		movie.draw(canvas, offsetX / scale, offsetY / scale);
		canvas.restore();
	}

	@SuppressLint("NewApi")
	@Override
	public void onScreenStateChanged(int screenState) {
		super.onScreenStateChanged(screenState);
		visible = (screenState == SCREEN_STATE_ON);
		invalidateMovie();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		visible = (visibility == View.VISIBLE);
		invalidateMovie();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		visible = (visibility == View.VISIBLE);
		invalidateMovie();
	}
}
