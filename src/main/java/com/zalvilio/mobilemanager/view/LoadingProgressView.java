/*
 * A vertical, centred progress bar above a status text, switched between the loading and failed
 * states by setLoadProgressStatus. Clicks anywhere on the view reach the registered
 * LoadProgressCallback only in the failed state.
 */
package com.zalvilio.mobilemanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中的进度; 加载失败时显示“加载失败，点击重试”, 点击后重新加载
 */
public class LoadingProgressView extends LinearLayout {

	/** 重新加载 */
	public interface LoadProgressCallback {
		void reLoad();
	}

	private final ProgressBar progressBar;
	private final TextView textView;
	private LoadProgressCallback callback;
	/**
	 * Starts true and is set again by the constructor, so a fresh view shows loading and ignores
	 * taps.
	 */
	private boolean loading = true;

	public LoadingProgressView(Context context) {
		this(context, null);
	}

	public LoadingProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context);
		textView = new TextView(context);
		addView(progressBar);
		addView(textView);
		setLoadProgressStatus(true);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps while loading are ignored, so a reload is not started again while one is
				// running; with no callback set, taps do nothing.
				if (!loading && callback != null) {
					callback.reLoad();
				}
			}
		});
	}

	public void setLoadProgressCallback(LoadProgressCallback callback) {
		this.callback = callback;
	}

	/**
	 * @param loading true 为加载中, false 为加载失败
	 */
	public void setLoadProgressStatus(boolean loading) {
		this.loading = loading;
		progressBar.setVisibility(loading ? VISIBLE : GONE);
		textView.setText(loading ? "正在加载..." : "加载失败，点击重试");
	}
}
