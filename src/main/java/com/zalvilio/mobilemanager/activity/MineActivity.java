/*
 * Shows the logged-in phone number and the current broadband account, both read from saved user
 * info when the page opens, and a back button that closes the page.
 */
package com.zalvilio.mobilemanager.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.business.UserInfoLoader;
import com.zalvilio.mobilemanager.model.BrandAccountItem;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.zalvilio.mobilemanager.util.StringUtil;

/**
 * 我的账户: 登录的手机号码与当前宽带账号
 */
public class MineActivity extends SuperActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitle("我的账户");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		PreferenceStore store = new PreferenceStore(this);
		// Read once in onCreate, so changes made elsewhere appear only when the page is opened
		// again.
		UserInfo userInfo = UserInfoLoader.load(store);
		// brand is null when no account is current; the label then shows with nothing after it.
		// Otherwise the account is masked by StringUtil.hiddenNumber before it is shown.
		BrandAccountItem brand = userInfo.getCurrentBrandAccountItem(store, userInfo);
		((TextView) findViewById(R.id.mine_account)).setText("手机号码：" + userInfo.getAccount());
		((TextView) findViewById(R.id.mine_brand)).setText(getString(R.string.notice_brand)
				+ (brand == null ? "" : StringUtil.hiddenNumber(brand.getBandAccount())));
		findViewById(R.id.mine_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
