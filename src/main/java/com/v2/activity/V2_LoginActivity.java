/*
 * Runs login as either account login or product login, each a fragment in one container with a
 * matching title. On a fresh start the stored default login type picks the fragment. After
 * recreation the saved curFragmentTab comes back and onPrepare shows it again. Public fields and
 * methods hold shared state: the city list, LoginHelper, stored login entries keyed by an index
 * suffix, and Navigator. onActivityResult closes login after a successful registration and keeps
 * the chosen city.
 */
package com.v2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.zalvilio.peace.mobilemanager.business.CityInfo;
import com.v2.fragment.LoginAccountFragment;
import com.v2.fragment.LoginProductFragment;
import com.v2.util.LoginHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录界面
 */
public class V2_LoginActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * 当前选中的Fragment标签
	 */
	public int curFragmentTab;

	/**
	 * Created and attached in loadCityList before any fragment is added; onActivityResult passes
	 * it every result.
	 */
	public LoginHelper loginHelper;

	final String productTag = "product";
	final String accountTag = "account";
	TextView titleView;

	public int accountTabIndex = 3;

	public int loginTypeIndex;

	/**
	 * Marks results from V2_RegisterActivity, which both the forgotten password button and
	 * Navigator.openRegister start; an OK result closes login.
	 */
	public int registerRequestCode = 4;
	/**
	 * 默认的城市
	 */
	public String cityCode;
	public String cityName;
	/**
	 * 选取城市的index
	 */
	public int cityIndex;
	/**
	 * An OK result with this code carries the CityName and CityCode extras, which replace cityName
	 * and cityCode.
	 */
	public int cityRequestCode = 1000;

	/**
	 * 产品登录的账号类型 1：手机号，2：宽带，3：固话
	 */
	public int loginType = 1;
	/**
	 * 登录的用户类型 0：手机、固话，2：宽带
	 */
	public int userType;
	/**
	 * 离开登录时首页要显示的页签
	 */
	public int targetTab;
	/**
	 * 关闭方式
	 */
	public int exitMode;

	public final Navigator navigator = new Navigator();

	/**
	 * 城市列表
	 */
	public List<CityInfo.CityItem> cityList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitle("登录");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_loginactivity);
		titleView = (TextView) findViewById(R.id.login_title_view);
		findViewById(R.id.titleback).setOnClickListener(this);
		findViewById(R.id.forgetPassword).setOnClickListener(this);
		loadCityList();

		// After recreation, onPrepare with a null bundle looks up the fragment by tag and creates
		// one only if none is found.
		if (savedInstanceState != null) {
			curFragmentTab = savedInstanceState.getInt("curFragmentTab", 0);
			onPrepare(null);
		} else {
			// If nothing is stored the default is 4, so a first launch shows account login as tab
			// 0; any other stored value gives product login as tab 1.
			int index = getPrefsHelper().getInt("v2_defaultlogintype", 4);
			if (index == 4) {
				titleView.setText("账号登录");
				curFragmentTab = 0;
				getSupportFragmentManager().beginTransaction()
						.add(R.id.container, LoginAccountFragment.newInstance(), accountTag)
						.commit();
			} else {
				titleView.setText("产品登录");
				curFragmentTab = 1;
				getSupportFragmentManager().beginTransaction()
						.add(R.id.container, LoginProductFragment.newInstance(), productTag)
						.commit();
			}
		}
	}

	/**
	 * 加载城市列表
	 */
	private void loadCityList() {
		cityList = new ArrayList<CityInfo.CityItem>();
		CityInfo cityInfo = new CityInfo(V2_LoginActivity.this);
		cityList.addAll(cityInfo.getCityList());
		loginHelper = new LoginHelper();
		loginHelper.attach(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("curFragmentTab", curFragmentTab);
	}

	@Override
	public void onPrepare(Bundle bundle) {
		Fragment fragment = null;
		FragmentManager manager = getSupportFragmentManager();
		switch (curFragmentTab) {
		case -1:
			finish();
			return;
		case 0:
			titleView.setText("账号登录");
			fragment = manager.findFragmentByTag(accountTag);
			if (fragment == null) {
				fragment = LoginAccountFragment.newInstance();
			}
			break;
		case 1:
			titleView.setText("产品登录");
			fragment = manager.findFragmentByTag(productTag);
			if (fragment == null) {
				fragment = LoginProductFragment.newInstance();
			}
			break;
		default:
			break;
		}
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.container, fragment);
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleback:
			finish();
			break;
		case R.id.forgetPassword:
			startMoni(2301);
			this.startActivityForResult(new Intent(this, V2_RegisterActivity.class),
					registerRequestCode);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to loginHelper first, whatever its code, before the register and city
		// checks.
		loginHelper.onActivityResult(requestCode, resultCode, data);
		// 注册成功
		if (requestCode == registerRequestCode && resultCode == RESULT_OK) {
			finish();
		} else if (data != null && data.getExtras() != null && requestCode == cityRequestCode
				&& RESULT_OK == resultCode) {
			// Read only when data and its extras are non-null; a missing key leaves null in the
			// field.
			cityName = data.getExtras().getString("CityName");
			cityCode = data.getExtras().getString("CityCode");
		}
	}

	/**
	 * 加载账号登录的账号
	 * 
	 * @param index
	 * @return
	 */
	public String loadLoginName(int index) {
		// The index is a key suffix, so index 2 reads LoginName2; a missing entry gives an empty
		// string.
		return getPrefsHelper().getString("LoginName" + index, "");
	}

	/**
	 * 加载账号登录的密码
	 * 
	 * @param index
	 * @return
	 */
	public String loadLoginPwd(int index) {
		return getPrefsHelper().getString("LoginPWD" + index, "");
	}

	/**
	 * 加载账号登录的城市代码
	 * 
	 * @param index
	 * @return
	 */
	public String loadLoginCityCode(int index) {
		return getPrefsHelper().getString("LoginCityCode" + index, "025");
	}

	/**
	 * 根据城市代码查找城市
	 * 
	 * @param cityCode
	 * @return
	 */
	public String findCityName(String cityCode) {
		int size = cityList.size();
		for (int i = 0; i < size; i++) {
			// equals is called on cityCode, so it must be non-null. A code not in the list, or an
			// empty list, gives the fixed default name.
			if (cityCode.equals(cityList.get(i).getCode())) {
				return cityList.get(i).getName();
			}
		}
		return "南京";
	}

	public void saveLoginInfo(String loginName, String loginPassword, String cityCode,
			String cityName, int index, String brandAccounts) {
		PreferenceStore ps = getPrefsHelper();
		// Writes under the same index suffixes the load methods read; brandAccounts has no suffix,
		// so each save replaces it.
		ps.putString("LoginName" + index, loginName);
		ps.putString("LoginPWD" + index, loginPassword);
		ps.putString("LoginCityCode" + index, cityCode);
		ps.putString("LoginCityName" + index, cityName);
		ps.putString("brandAccounts", brandAccounts);
	}

	/**
	 * 回到首页: 关闭登录, 把要显示的页签交回首页
	 */
	public void enterHome(Bundle bundle) {
		// The bundle is copied first and targetTab after it, so a targetTab key inside the bundle
		// is replaced by the field. The result code is RESULT_CANCELED on this path as well.
		Intent intent = new Intent();
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		intent.putExtra("targetTab", targetTab);
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	/**
	 * 登录页的跳转
	 */
	public class Navigator {
		/** 换用产品登录 */
		public void openWebLogin() {
			curFragmentTab = 1;
			onPrepare(null);
		}

		public void openRegister() {
			startActivityForResult(new Intent(V2_LoginActivity.this, V2_RegisterActivity.class), registerRequestCode);
		}
	}
}
