/*
 * Deprecated screen with three tiles. One tile opens the login activity directly, and the other
 * two open web pages in Schedule. Each of those two first checks the application's login flag and
 * sends the user to V2_LoginActivity with a module id when not logged in. It then checks for a
 * current broadband account and shows a toast when there is none; it opens the page only when both
 * checks pass.
 */
package com.zalvilio.peace.mobilemanager.newpic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.UIApplication;
import com.zalvilio.mobilemanager.activity.Schedule;
import com.zalvilio.mobilemanager.business.UserInfoLoader;
import com.zalvilio.mobilemanager.model.BrandAccountItem;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.v2.activity.V2_LoginActivity;

@Deprecated
public class FamilyContorl extends Activity {
	private RelativeLayout firstLayout;
	private RelativeLayout secondLayout;
	private LinearLayout thirdLayout;
	UserInfo userInfo;
	PreferenceStore helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_third);
		helper = new PreferenceStore(this);
		// The field names do not follow the view ids: firstLayout is re_second, secondLayout is
		// re_third and thirdLayout is re_fouth.
		firstLayout = (RelativeLayout) findViewById(R.id.re_second);
		secondLayout = (RelativeLayout) findViewById(R.id.re_third);
		thirdLayout = (LinearLayout) findViewById(R.id.re_fouth);
		thirdLayout.setOnClickListener(new OnLoginClickListener(this));
		firstLayout.setOnClickListener(new OnSecondClickListener(this));
		secondLayout.setOnClickListener(new OnThirdClickListener(this));

	}

	final boolean isLoggedIn() {
		// Reads the login flag held on the UIApplication instance, not the stored preferences.
		return ((UIApplication) getApplicationContext()).isHasLogin();
	}

	/**
	 * Method to start the login activity
	 */
	public void startLogin(int monitortag) {
		Intent intent = new Intent(this, V2_LoginActivity.class);
		// moduleId carries the caller's code: 100 or 124 from the two page tiles, -1 from the
		// plain login tile. LoginTitleType is always 0 here.
		intent.putExtra("moduleId", monitortag);
		intent.putExtra("LoginTitleType", 0);
		startActivity(intent);

	}

	final boolean hasBrandAccount() {
		// Reloads user info from preferences on every call and keeps the result in userInfo.
		userInfo = UserInfoLoader.load(helper);
		if (null != userInfo) {
			BrandAccountItem item = userInfo.getCurrentBrandAccountItem(
					helper, userInfo);
			// Passes only when the current brand account item exists and its band account is
			// non-null and non-empty; an empty band account "" fails and shows the toast.
			if (item != null
					&& (item.getBandAccount() != null && !item.getBandAccount()
							.equals(""))) {
				return true;
			} else {
				Toast.makeText(FamilyContorl.this,
						R.string.str_brandaccount_netinfo_toast, 0).show();
				return false;
			}
		}
		// With no stored user info it returns false without showing a toast.
		return false;
	}

	/**
	 * 在Schedule页面中打开url
	 */
	public void openSchedule(String url, String title) {
		// A null or empty url does nothing.
		if (url != null && !url.equals("")) {
			Intent intent = new Intent();
			intent.putExtra("URL", url);
			intent.putExtra("TITLE", title);
			intent.setClass(this, Schedule.class);
			startActivity(intent);
		}
	}

	/** 家长控制 */
	static class OnSecondClickListener implements View.OnClickListener {
		final FamilyContorl activity;

		OnSecondClickListener(FamilyContorl activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Not logged in goes to login with module 100; logged in but without a broadband
			// account gets only hasBrandAccount's toast.
			if (!activity.isLoggedIn()) {
				activity.startLogin(100);
			} else if (activity.hasBrandAccount()) {
				activity.openSchedule(Constants.URL_JZKZ3, "家长控制");
			}
		}
	}

	/** 家庭终端状态 */
	static class OnThirdClickListener implements View.OnClickListener {
		final FamilyContorl activity;

		OnThirdClickListener(FamilyContorl activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Same flow as the parental-control tile, but with module 124 and the family-terminal
			// page.
			if (!activity.isLoggedIn()) {
				activity.startLogin(124);
			} else if (activity.hasBrandAccount()) {
				activity.openSchedule(Constants.URL_ITV, "家庭终端");
			}
		}
	}

	/** 登录 */
	static class OnLoginClickListener implements View.OnClickListener {
		final FamilyContorl activity;

		OnLoginClickListener(FamilyContorl activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.startLogin(-1);
		}
	}

}
