/*
 * Shows the terms of service text. onCreate finds the title and content views, then loadContent
 * makes the title act as back and starts TermsOfServiceTask to fill the content view.
 */
package com.zalvilio.mobilemanager.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import base.UITextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.asyncTask.TermsOfServiceTask;

/**
 * 服务条款
 * 
 */
public class TermsOfService extends SuperActivity {

	// 标题
	private TextView titleView;
	// 服务条款文本框
	private UITextView contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitle(R.string.wlan_term_of_service);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms_of_service);
		titleView = (TextView) findViewById(R.id.title_name_tv);
		// The cast requires the terms_of_service_content view in the layout to be a UITextView.
		contentView = (UITextView) findViewById(R.id.terms_of_service_content);
		loadContent();
	}

	/**
	 * 载入并显示服务条款内容
	 */
	private void loadContent() {
		titleView.setOnClickListener(new TermsTitleClickListener(this));
		// Content is loaded by TermsOfServiceTask, which is given the view to fill; the title click
		// handler is attached first.
		new TermsOfServiceTask(contentView, this)
				.execute("");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 点击标题返回
	 */
	static class TermsTitleClickListener implements View.OnClickListener {
		private final TermsOfService activity;

		TermsTitleClickListener(TermsOfService activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
