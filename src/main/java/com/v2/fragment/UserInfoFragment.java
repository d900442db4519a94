/*
 * Builds the broadband account screen shown inside V2_HomeActivity. It inflates the layout, routes
 * its rows to one click handler, and shows a QR code image whose URL is assembled from stored user
 * info. Each resume re-reads the preferences through refreshAccountInfo to fill the account lines
 * or, when logged out, to send the user to login. Clicks go to home activity helpers, most of them
 * gated on hasBoundAccount or isLoggedIn. Logging out runs from the confirm dialog to the logout
 * request, then to a refresh once the callback leaves the user logged out.
 */
package com.v2.fragment;

import android.annotation.SuppressLint;
import com.zalvilio.mobilemanager.util.Constants;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.UIApplication;
import com.zalvilio.mobilemanager.activity.SuggestionFeedBackActivity;
import com.zalvilio.mobilemanager.activity.SetActivity;
import com.zalvilio.mobilemanager.business.BaseRequestCallBackListener;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.UserInfoLoader;
import com.zalvilio.mobilemanager.model.BrandAccountItem;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.zalvilio.mobilemanager.util.StringUtil;
import com.umeng.analytics.MobclickAgent;
import com.v2.activity.V2_HomeActivity;
import com.v2.activity.V2_MyZing;
import com.v2.activity.V2_MyZing_ZW_Activity;
import com.v2.activity.V2_RemoveBrandActivity;
import com.v2.util.DeviceInfo;
import com.v2.util.ImageLoader;
import com.v2.util.LoginHelper;
import com.v2.util.ToastUtil;
import com.zalvilio.mobilemanager.util.Utils;
import com.zalvilio.mobilemanager.business.RequestData;

/**
 * UserInfoFragment
 * 
 * @description:我的宽带
 */
@SuppressLint("InflateParams")
public class UserInfoFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set in onAttach by casting the host, so this fragment can only attach to a V2_HomeActivity
	 * (any other host throws ClassCastException); the other methods all read it.
	 */
	V2_HomeActivity homeActivity;// 所在Activity

	TextView brandAccountText;// 品牌账号，显示在我的宽带中
	TextView accountText;// 宽带账号，显示在我的宽带中

	public static Fragment newInstance() {
		UserInfoFragment fragment = new UserInfoFragment();
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		homeActivity = (V2_HomeActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v2_fragment_user_info, container,
				false);

		accountText = (TextView) view.findViewById(R.id.accountText);
		brandAccountText = (TextView) view.findViewById(R.id.brandAccountText);

		view.findViewById(R.id.remoteRechargeLy).setOnClickListener(this);//远程充值
		view.findViewById(R.id.longSeralNumRechargeLy).setOnClickListener(this);//长串号充值
		view.findViewById(R.id.feedWater).setOnClickListener(this);
		view.findViewById(R.id.complainLy).setOnClickListener(this);//意见反馈
		// The feedback and password rows keep their click listeners but start hidden.
		view.findViewById(R.id.complainLy).setVisibility(View.GONE);
		view.findViewById(R.id.myZt).setOnClickListener(this);
		view.findViewById(R.id.myZt).setVisibility(View.GONE);
		view.findViewById(R.id.removeBrandLy).setOnClickListener(this);//品牌账号注销
		view.findViewById(R.id.exitLoginLy).setOnClickListener(this);// 退出登录

		// The cancel row is hidden for the three login types tested below and shown for any other
		// type.
		UserInfo userInfo = UserInfoLoader.load(homeActivity.getPrefsHelper());
		if (userInfo.getLoginTypeTel() == 2000004||
				userInfo.getLoginTypeTel() == 2000002||
				userInfo.getLoginTypeTel() == 2000001) {//移动和电信和固网都不需要这个
			view.findViewById(R.id.removeBrandLy).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.removeBrandLy).setVisibility(View.VISIBLE);
		}

		// 二维码
		ImageView ewm = (ImageView) view.findViewById(R.id.ewm);
		ewm.setOnClickListener(this);
		// The side is 70 density-independent pixels converted to pixels and capped at 150: density
		// 2.0 gives 140, while density 3.0 gives 210, which becomes 150.
		int justIcon2width = (int) (70 * DeviceInfo
				.getDensity(getActivity()));
		int max = 150;
		if (justIcon2width > 150) {
			justIcon2width =max;
		}
		// The displayed URL carries this call's timestamp, and a tap builds a fresh URL, so the
		// opened screen gets a newer timestamp than the image shown here.
		ImageLoader.display(
				buildQrCodeUrl(), ewm,justIcon2width,justIcon2width);

		homeActivity.addMoni(2, 210);
		return view;
	}

	@Override
	public void onResume() {
		// The refresh runs on every resume, so the account lines follow logins or account switches
		// made in other screens.
		refreshAccountInfo();
		MobclickAgent.onPageStart("我的宽带");
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("我的宽带");
		super.onPause();
	}

	/**
	 * 根据精简帐号，品牌账号是否绑定，登录类型来显示头像的登录启信息
	 */
	private void refreshAccountInfo() {

		PreferenceStore prefs = homeActivity.getPrefsHelper();
		ToastUtil.log("phoneString", prefs.getString("account", new String[]{""}));
		// 已登录状态
		if (homeActivity.isLoggedIn()) {
			// Accounts of five characters or fewer are shown in full, e.g. "12345". Longer ones go
			// through the brand account lookup and are masked by StringUtil.hiddenNumber.
			String phone = prefs.getString("account", new String[]{""});
			if (phone.length() <= 5) {
				accountText.setText("登录账号：" + phone);
			} else {

				UserInfo userInfo = UserInfoLoader.load(prefs);// 获取切换到的用户信息（包括群码，登录类型，用户编码，品牌账号等）
				BrandAccountItem item = userInfo
						.getCurrentBrandAccountItem(prefs, userInfo);// 现在选择到的是哪个品牌账号
				int loginTypeTel = userInfo.getLoginTypeTel();// 登录过程号码类型区分

				// Defaults to the "none" text. It is replaced only when the login type is not
				// 4110001, an item is selected and its masked account is non-empty.
				brandAccountText.setText("当前选中账号：无");
				if (loginTypeTel != 4110001 && item != null) {
					String currentBrandAccount = StringUtil.hiddenNumber(item
							.getBandAccount());// 获取当前品牌账号
					// 使用品牌账号登录，显示当前选择的品牌账号

					if (!Utils.isEmpty(currentBrandAccount)) {
						brandAccountText.setText("当前选中账号："
								+ currentBrandAccount);
					}
				}

				// With a selected item, the login line shows the masked account. Without one, the
				// brand line is reset to the bare label and accountText keeps whatever text it
				// already had.
				if (!(item == null)) {
					accountText.setText("登录账号："
							+ StringUtil.hiddenNumber(prefs.getString(
									"account", new String[]{""})));
				} else {
					brandAccountText.setText("当前选中账号：");
				}
			}
		} else {
			// The logged-out branch clears the account line, marks the application as logged out
			// and opens login; logout() reaches this path through its refresh.
			accountText.setText("");
			((UIApplication) homeActivity.getApplication())
					.setHasLogin(false);
			homeActivity.startLoginForResult(-1);
		}
	}

	@Override
	public void onClick(View v) {
		// Read once per click; the myZt case asks the activity again instead of using this value.
		boolean isLoggedIn = homeActivity.isLoggedIn();
		switch (v.getId()) {
		case R.id.ewm:
			homeActivity.startMoni(1606);
			// The userType preference (default 0) chooses the personal or the government QR
			// activity, and both receive a newly built URL.
			if(homeActivity.getPrefsHelper().getInt("userType", 0)==0){//个人二维码
				Intent intent = new Intent(getActivity(),V2_MyZing.class);
				intent.putExtra("zing", buildQrCodeUrl());
				getActivity().startActivity(intent);
			}else{//政务二维码
				Intent intent = new Intent(getActivity(),V2_MyZing_ZW_Activity.class);
				intent.putExtra("zing", buildQrCodeUrl());
				getActivity().startActivity(intent);
			}
			break;
		case R.id.loginText:// 点击去登录，随后按远程充值处理
			homeActivity.startLoginActivity();
		// 远程充值
		case R.id.remoteRechargeLy:
			// The three recharge and query rows share one shape: with a bound account they open a
			// schedule page with fixed arguments, and without one LoginHelper.login starts
			// binding.
			if (homeActivity.hasBoundAccount()) {
				homeActivity.openSchedule(101,
						"产品列表",
						16, 1601, true);
			}else{//没有绑定过账号就先去绑定账号
				LoginHelper.login(homeActivity);
			}
			break;
		// 长串号充值
		case R.id.longSeralNumRechargeLy:
			if (homeActivity.hasBoundAccount()) {
				homeActivity.openSchedule(
						105,
						"订购服务列表",
						16, 1602, true);
			}else{//没有绑定过账号就先去绑定账号
				LoginHelper.login(homeActivity);
			}
			break;
		case R.id.feedWater:
			if (homeActivity.hasBoundAccount()) {
				homeActivity.openSchedule(
						106,
						"历史订购记录查询",
						16, 1603, true);
			}else{//没有绑定过账号就先去绑定账号
				LoginHelper.login(homeActivity);
			}
			break;
		case R.id.complainLy:// 意见反馈
			if (isLoggedIn) {
				startActivity(new Intent(homeActivity,
						SuggestionFeedBackActivity.class));
			} else {
				homeActivity.startLoginForResult(-1);
			}
			break;
		// 密码服务
		case R.id.myZt:
			// Checks run in order. With no bound account it goes to binding. When bound but logged
			// out it opens the password page directly. When logged in it opens the page only if a
			// brand account item is selected, and otherwise does nothing.
			if (!homeActivity.hasBoundAccount()) {//没有绑定过账号就先去绑定账号
				LoginHelper.login(homeActivity);
				break;
			}
			if (!homeActivity.isLoggedIn()) {
				homeActivity.openSchedule(113, "密码服务", 16, 1604, true);
				break;
			}
			PreferenceStore prefs = homeActivity.getPrefsHelper();
			UserInfo userInfo = UserInfoLoader.load(prefs);
			if (userInfo.getCurrentBrandAccountItem(prefs, userInfo) != null) {
				homeActivity.openSchedule(113, "密码服务", 16, 1604, true);
			}
			break;
		case R.id.removeBrandLy:
			homeActivity.startMoni(1607);
			Intent serverListIntent = new Intent(getActivity(),
					V2_RemoveBrandActivity.class);// 品牌账号注销
			getActivity().startActivity(serverListIntent);
			break;
		case R.id.exitLoginLy:
			// When logged out, the exit row opens login instead, so the confirm dialog only
			// appears for a logged-in user.
			if (!isLoggedIn) {
				homeActivity.startLoginForResult(-1);
			} else {
				showConfirmDialog(getString(R.string.exit_current_account));// 退出登录
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 退出登录对话框
	 * @param tip
	 */
	public void showConfirmDialog(String tip) {
		// Confirm dismisses the dialog before calling logout(), while cancel only dismisses. The
		// tip argument fills the body text.
		final AlertDialog dlg = new AlertDialog.Builder(homeActivity).create();
		LayoutInflater inflater = LayoutInflater.from(homeActivity);
		View view = inflater.inflate(R.layout.sns_exit_confirm_dlg, null);

		TextView title = (TextView) view
				.findViewById(R.id.sns_exit_confirm_dlg_title_text);
		title.setText(getString(R.string.exit_account));

		TextView content = (TextView) view
				.findViewById(R.id.sns_exit_confirm_dlg_content_text);
		content.setText(tip);

		TextView confirmButton = (TextView) view
				.findViewById(R.id.sns_exit_confirm_dlg_confirm_btn);
		confirmButton.setText(R.string.sns_confirm);
		TextView cancelButton = (TextView) view
				.findViewById(R.id.sns_exit_confirm_dlg_cancel_btn);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				logout();
			}
		});
		cancelButton.setText(R.string.sns_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		// The custom layout is set after show(), once the dialog window exists; AlertDialog
		// installs its own content when first shown, which would replace a view set earlier.
		dlg.show();
		dlg.getWindow().setContentView(view);
	}

	/**
	 * 退出登录请求
	 */
	final void logout() {
		homeActivity.startMoni(1605);	
		// In the callback, data[0] goes to SetActivity.LogoutCallback first. Only if isLoggedIn()
		// is false afterwards do LoginHelper.onLoggedOut and refreshAccountInfo run, and that
		// refresh then takes its logged-out branch and opens login.
		RequestDao logoutRequestDao = new RequestDao(homeActivity,
				new BaseRequestCallBackListener() {
					@Override
					public void onReponseData(Object[] data) {
						new SetActivity.LogoutCallback(homeActivity).onSuccess(0, data[0]);
						if (!homeActivity.isLoggedIn()) {
							LoginHelper.onLoggedOut(homeActivity);
							refreshAccountInfo();
						}
					}
				});
		PreferenceStore prefsHelper = homeActivity.getPrefsHelper();
		// The request body is built by RequestData.logout from the stored account and the
		// preference store.
		logoutRequestDao.requestUrl(Constants.server("http://203.0.113.54") + "/agent/1/authention/logout.json", RequestData
				.logout(prefsHelper.getString("account", new String[]{""}),
						prefsHelper), false, false);
	}
	
	/**
	 * 二维码生成需要的东西
	 * @return
	 */
	private String buildQrCodeUrl() {
		// timestamp 手机当前的时间 毫秒数 clientType 手机的类型 appId 应用ID channel 应用的渠道ID passportCode 登陆凭证 uuid 手机标识 accountType 帐号类型 account 帐号 userType 用户类型：个人 0 政务 1
		UserInfo userInfo = UserInfoLoader.load(homeActivity.getPrefsHelper());
		
		// accountType is the numeric login type turned into text, and userType is fixed at "0" in
		// this URL.
		String account = userInfo.getAccount();
		//FIXED[2000004]-固网//CHINATEL[2000002]-电信//CHINAMOBILE[2000001]-移动
		String accountType = String.valueOf(userInfo.getLoginTypeTel());
		String userType = "0";
		String clientType = "android";
		
		StringBuilder sb = new StringBuilder();
		sb.append(Constants.server("http://203.0.113.54") + "/agent/3/uc/ewm.html?");
		sb.append("timestamp=");
		// The timestamp is taken at build time, so each call yields a different URL.
		long timeStamp = System.currentTimeMillis();
		sb.append(String.valueOf(timeStamp));
		sb.append("&clientType=");
		sb.append(clientType);
		sb.append("&appId=");
		sb.append("YOUR_APP_ID");
		sb.append("&channel=");
		sb.append(Utils.getChannelValue(getActivity()));
		sb.append("&passportCode=");
		sb.append(MethodUtil.getPassportCode(homeActivity.getPrefsHelper()));
		sb.append("&uuid=");
		sb.append(DeviceInfo.getDeviceId(getActivity()));
		sb.append("&accountType=");
		sb.append(accountType);
		sb.append("&account=");
		sb.append(account);
		sb.append("&userType=");
		sb.append(userType);
		return sb.toString();
		
	}

}
