/*
 * Builds an empty-state panel in code, stacking an image, a hidden progress bar, a title, a
 * message and a retry button vertically in that order. Setters change each part, and one click
 * listener on both the button and the whole panel forwards to the OnRetryListener.
 */
package com.zalvilio.mobilemanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 无数据(或请求失败)时的提示: 图片、进度、标题、说明和重试按钮
 */
public class NoDataView extends LinearLayout {

	/** 点击重试 */
	public interface OnRetryListener {
		void onRetry();
	}

	private final ImageView imageView;
	private final ProgressBar progressBar;
	private final TextView titleView;
	private final TextView messageView;
	private final Button retryButton;
	private OnRetryListener retryListener;

	public NoDataView(Context context) {
		this(context, null);
	}

	public NoDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		imageView = new ImageView(context);
		progressBar = new ProgressBar(context);
		// Hidden until setProgressVisible(true), so by default no spinner is shown.
		progressBar.setVisibility(GONE);
		titleView = new TextView(context);
		messageView = new TextView(context);
		retryButton = new Button(context);
		retryButton.setText("重试");
		addView(imageView);
		addView(progressBar);
		addView(titleView);
		addView(messageView);
		addView(retryButton);
		// Shared by the button and the panel, so a tap anywhere retries. The listener is read at
		// click time, so it can be set or replaced after construction, and a null listener makes
		// taps do nothing.
		View.OnClickListener retry = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (retryListener != null) {
					retryListener.onRetry();
				}
			}
		};
		retryButton.setOnClickListener(retry);
		setOnClickListener(retry);
	}

	public void setImage(int resId) {
		imageView.setImageResource(resId);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public void setProgressVisible(boolean visible) {
		progressBar.setVisibility(visible ? VISIBLE : GONE);
	}

	/**
	 * Hiding the button leaves the panel itself clickable, so retry can still be reached by
	 * tapping the panel.
	 */
	public void setButtonVisible(boolean visible) {
		retryButton.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setOnRetryListener(OnRetryListener listener) {
		this.retryListener = listener;
	}
}
