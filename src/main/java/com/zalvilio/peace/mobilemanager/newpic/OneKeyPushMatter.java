/*
 * Hub screen for one-key troubleshooting, built on SuperActivity. Its five tiles lead to the
 * self-service debug tree, to broadband and iTV web pages opened in AutoDebugWebActivity, to a
 * common-problems screen and to a trouble-ticket page. Tiles that need an account call isLogin,
 * which reloads user info into userInfo. openTerminalPage then reads that field, so the check must
 * come first. Monitoring calls are recorded on creation and on leaving.
 */
package com.zalvilio.peace.mobilemanager.newpic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.UIApplication;
import com.zalvilio.mobilemanager.business.UserInfoLoader;
import com.zalvilio.mobilemanager.model.BrandAccountItem;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.zalvilio.peace.mobilemanager.ui.AutoDebugActivity;
import com.zalvilio.peace.mobilemanager.ui.AutoDebugWebActivity;
import com.zalvilio.peace.mobilemanager.ui.CommonproblemActivity;

public class OneKeyPushMatter extends SuperActivity {
	private RelativeLayout firstLayout;
	private RelativeLayout secondLayout;
	private RelativeLayout thirdLayout;
	private RelativeLayout fourthLayout;
	private LinearLayout listLayout;
	UserInfo userInfo;
	PreferenceStore helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitle("一键排障");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//查看已修复的故障列表
		Bundle b = getIntent() != null ? getIntent().getExtras() : null;
		// When the screen is started with hasRepairedMenu set to true, the trouble-ticket page
		// opens at once with the same call the list tile makes, and this screen still builds its
		// layout underneath.
		if (b != null && b.getBoolean("hasRepairedMenu")) {
			towebActivity(116, "故障单处理" , 19, 610);
		}
		
		setContentView(R.layout.main_fouth);
		helper = new PreferenceStore(this);
		// The field names do not follow the view ids: secondLayout is re_four, thirdLayout is
		// re_five, fourthLayout is re_six, and listLayout is re_seven.
		firstLayout = (RelativeLayout) findViewById(R.id.re_one);
		secondLayout = (RelativeLayout) findViewById(R.id.re_four);
		thirdLayout = (RelativeLayout) findViewById(R.id.re_five);
		fourthLayout = (RelativeLayout) findViewById(R.id.re_six);
		listLayout = (LinearLayout) findViewById(R.id.re_seven);
		listLayout.setOnClickListener(new OnListClickListener(this));
		
		firstLayout.setOnClickListener(new OnFirstClickListener(this));
		secondLayout.setOnClickListener(new OnFourthClickListener(this));
		thirdLayout.setOnClickListener(new OnFifthClickListener(this));
		fourthLayout.setOnClickListener(new OnSixthClickListener(this));
		
		// Records monitoring entry (2, 204) after all tiles are bound.
		addMoni(2, 204);

	}

	/**
	 * 是否已经登陆
	 */
	final boolean isLoggedIn() {
		return ((UIApplication) getApplicationContext()).isHasLogin();
	}

	/**
	 * Method to start the login activity
	 */
	public void goToLogin(final int monitortag) {
		toLoginActivity();

	}

	@Override
	public boolean isLogin() {

		boolean result = false;
		userInfo = UserInfoLoader.load(helper);
		if (userInfo != null) {
			BrandAccountItem item = userInfo.getCurrentBrandAccountItem(
					helper, userInfo);
			if (item == null || (item.getBandAccount() == null || item
					.getBandAccount().equals(""))) {
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	};

	@Override
	public void onBackPressed() {
		// Back and finish both record the same monitoring entry (6, 605).
		addMoni(6, 605);
		super.onBackPressed();
	}

	@Override
	public void finish() {
		addMoni(6, 605);
		super.finish();
	}

	/** 自助排障: 已登录且有宽带账号时打开 */
	static class OnFirstClickListener implements View.OnClickListener {
		final OneKeyPushMatter activity;

		OnFirstClickListener(OneKeyPushMatter activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Without a usable broadband account the user is sent to login with tag 601 instead.
			if (activity.isLogin()) {
				activity.startActivity(new Intent(activity, AutoDebugActivity.class));
			} else {
				activity.goToLogin(601);
			}
		}
	}

	/** 宽带终端配置(自助排障网页) */
	static class OnFourthClickListener implements View.OnClickListener {
		final OneKeyPushMatter activity;

		OnFourthClickListener(OneKeyPushMatter activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.openTerminalPage("zzpz");
		}
	}

	/** iTV 终端配置(自助排障网页) */
	static class OnFifthClickListener implements View.OnClickListener {
		final OneKeyPushMatter activity;

		OnFifthClickListener(OneKeyPushMatter activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.openTerminalPage("iTV");
		}
	}

	/** 常见问题 */
	static class OnSixthClickListener implements View.OnClickListener {
		final OneKeyPushMatter activity;

		OnSixthClickListener(OneKeyPushMatter activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Common problems opens with no login or account check.
			activity.startActivity(new Intent(activity, CommonproblemActivity.class));
		}
	}

	/** 故障单处理 */
	static class OnListClickListener implements View.OnClickListener {
		final OneKeyPushMatter activity;

		OnListClickListener(OneKeyPushMatter activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Same call that onCreate makes when hasRepairedMenu is set.
			activity.towebActivity(116, "故障单处理", 19, 610);
		}
	}

	/** 以当前宽带账号打开自助排障网页, 未登录或无宽带账号时先登录 */
	final void openTerminalPage(String kind) {
		// isLogin refreshes userInfo and guarantees a non-empty band account, which the line below
		// relies on when it reads the item again.
		if (!isLogin()) {
			goToLogin(605);
			return;
		}
		Intent intent = new Intent(this, AutoDebugWebActivity.class);
		// Passes the band account and the page kind ("zzpz" or "iTV"), and AutoDebugWebActivity
		// picks its URL builder from the kind. No monitorTag or functionTag is sent, so that
		// activity reads both as 0.
		intent.putExtra("netAccount", userInfo.getCurrentBrandAccountItem(helper, userInfo).getBandAccount());
		intent.putExtra("zzpz", kind);
		startActivity(intent);
	}
}
