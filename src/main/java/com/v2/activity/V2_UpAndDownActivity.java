/*
 * Presents the upload and download speed-up entry page. onCreate wires the buttons, sizes the
 * header after the first layout pass, and opens the notice page automatically the first time for
 * the stored account. Taps on the speed buttons pass two login checks, first the application-wide
 * flag and then isLogin, before calling towebActivity with per-direction arguments. The notice
 * button always opens the notice page.
 */
package com.v2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.UIApplication;
import com.umeng.analytics.MobclickAgent;
import com.v2.util.LoginHelper;

/**
 * 上行下行提速介绍页
 */
public class V2_UpAndDownActivity extends BaseActivity implements View.OnClickListener {
	View headerView;
	View uploadButton;
	View downloadButton;
	View noticeButton;
	View tipView;
	boolean noticeShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 友盟统计
		MobclickAgent.onPageStart("上下行提速");
		setContentView(R.layout.v2_tos);
		headerView = findViewById(R.id.speedup_header_view);
		uploadButton = findViewById(R.id.upload_button);
		downloadButton = findViewById(R.id.download_button);
		noticeButton = findViewById(R.id.notice_btn);
		tipView = findViewById(R.id.speedup_tip_view);
		uploadButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		noticeButton.setOnClickListener(this);
		findViewById(R.id.title_back).setOnClickListener(this);
		// Registered in onCreate, before the first layout pass, so the listener sees the content
		// view's measured height.
		setupLayoutListener();

		// Show the notice page once per account
		String key = "tyxz_" + getSPU().getString("account", new String[] { "" });
		boolean noticeShown = getSPU().getBoolean(key, new Boolean[] { false });
		if (!noticeShown) {
			// The flag is written before the notice page starts, so leaving that page at once
			// still counts as shown for this account.
			getSPU().putBoolean(key, Boolean.valueOf(true));
			Intent intent = new Intent(this, V2_TYXZActivity.class);
			startActivity(intent);
		}
		addMoni(17, 1702);
		addMoni(2, 205);

	}

	private void setupLayoutListener() {
		View contentView = findViewById(R.id.content_view);
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener2(this,contentView));
	}
	@Override
	public void onClick(View v) {
		// Login state is read on every click, so a login finished elsewhere is seen on the next
		// tap.
		UIApplication application = (UIApplication) this.getApplication();
		boolean hasLogin = application.isHasLogin();
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.notice_btn:
			Intent intent = new Intent(this, V2_TYXZActivity.class);
			startActivity(intent);
			break;

		case R.id.upload_button:
			// Checks run in order: a false application flag leads to onLoginRequired(-1); a true
			// flag with isLogin() false starts LoginHelper; only when both pass does the speed-up
			// page open.
			if (!hasLogin) {
				onLoginRequired(-1);
			} else {
				if (!isLogin()) {
					LoginHelper.startLogin(this);
				} else {
					towebActivity(104, "上传提速", 12, 1203, 12, 1205);
				}
			}
			break;
		case R.id.download_button:
			if (!hasLogin) {
				onLoginRequired(-1);
			} else {
				if (!isLogin()) {
					LoginHelper.startLogin(this);
				} else {
					towebActivity(103, "下载提速", 12,
							1201, 12, 1206);
				}
			}
			break;
		default:
			break;
		}

	}


	/** 布局完成后: 头图占内容区高度的三分之一 */
	static class OnGlobalLayoutListener2 implements ViewTreeObserver.OnGlobalLayoutListener {
		final V2_UpAndDownActivity activity;
		final View contentView;

		OnGlobalLayoutListener2(V2_UpAndDownActivity activity, View contentView) {
			this.activity = activity;
			this.contentView = contentView;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onGlobalLayout() {
			// Removed before resizing so the code runs once, since requestLayout below triggers
			// another layout pass that would otherwise call back again.
			contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			// A zero height leaves the header at its layout height, because the listener is
			// already gone. Example: a content view 900 px tall sets the header to 300 px.
			if (contentView.getHeight() > 0) {
				activity.headerView.getLayoutParams().height = contentView.getHeight() / 3;
				activity.headerView.requestLayout();
			}
		}
	}
}
