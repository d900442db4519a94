/*
 * Shows the gateway WiFi's name, power, connected-device count and on/off state, and lets the user
 * rename the network. onCreate requests the information, and SwitchStateCallback posts the parsed
 * GateWayInfo to the handler as message 1, which hides the loading view and fills the fields.
 * Tapping the name opens a rename dialog; its confirm button sends the name with a ChinaNet-
 * prefix and, on success, dismisses the dialog and shows the new name. Tapping a positive device
 * count opens WifiDevmacs, and either switch button opens WifiSwitcherActivity.
 */
package com.zalvilio.mobilemanager.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.RequestParams;
import com.zalvilio.mobilemanager.business.ResponseListener;
import com.zalvilio.mobilemanager.business.UserInfoLoader;
import com.zalvilio.mobilemanager.model.GateWayInfo;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import java.util.List;

import org.apache.http.NameValuePair;

import pl.droidsonroids.gif.GifImageView;
import com.zalvilio.mobilemanager.util.Utils;
import com.zalvilio.mobilemanager.business.RequestData;

/**
 * WiFi信息
 *
 */
public class WifiInfoActivity extends SuperActivity {

	private static String title = "WiFi信息";

	GateWayInfo gateWayInfo;
	
	View backView;

	TextView ssidView, powerView, devNumView;
	Button switchOnButton, switchOffButton;

	View loadingView, infoView;
	TextView statusView;
	GifImageView gifLeft, gifCenter, gifRight, gifStatus;

	private final String statusKey = "ITMSWifiStatus";
	private final String ssidKey = "WifiSSDName";
	private final String devNumKey = "WifiDevNumber";
	private final String ssidMacKey = "SSIDMac";

	private final String ssidPowerKey = "SSIDPower";

	/**
	 * Holds 0 while the on button shows and 1 while the off button shows; only setSwitchState
	 * writes it.
	 */
	private int switchState;

	private boolean dialogShown = false;

	private boolean switchBusy = false;
	private boolean ssidEditing = false;
	private boolean devNumLoaded = false;
	private boolean infoLoaded = false;

	private final int values[] = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };

	PreferenceStore prefs;
	
	/**
	 * These listeners are created when the field is initialised, so they already exist when
	 * initViews attaches them.
	 */
	View.OnClickListener ssidClick = new SsidClickListener(this);
	View.OnClickListener devNumClick = new DevNumClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitle(title);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifiinfo);
		
		// An empty placeholder until the handler stores the GateWayInfo from the reply.
		gateWayInfo = new GateWayInfo();

		initViews();
		
		// Must follow initViews, because showing the reply writes to the views found there.
		requestSwitchState();
		
		addMoni(4, 407);

	}
	
	private void initViews() {
		
		backView = findViewById(R.id.inbox_msg_title_back_button);
		// One listener serves the back, on and off buttons; InfoButtonClick tells them apart by
		// comparing the clicked view with backView.
		backView.setOnClickListener(onButtonClick);
		
		ssidView = (TextView) findViewById(R.id.wifi_ssdname_content);
		powerView = (TextView) findViewById(R.id.wifi_power_content);
		devNumView = (TextView) findViewById(R.id.wifi_devnum_content);
		
		ssidView.setOnClickListener(ssidClick);
		
		switchOnButton = (Button) findViewById(R.id.wifiinfo_turnon_button);
		switchOffButton = (Button) findViewById(R.id.wifiinfo_shutdown_button);
		
		switchOnButton.setOnClickListener(onButtonClick);
		switchOffButton.setOnClickListener(onButtonClick);

		loadingView = findViewById(R.id.wifiinfo_loading);

		gifLeft = (GifImageView) findViewById(R.id.wifiinfo_loading_gif_left);
		gifCenter = (GifImageView) findViewById(R.id.wifiinfo_loading_gif_center);
		gifRight = (GifImageView) findViewById(R.id.wifiinfo_loading_gif_right);

		statusView = (TextView) findViewById(R.id.wifi_info_loading_status);
		gifStatus = (GifImageView) findViewById(R.id.wifiinfo_loading_gif_status);

		infoView = findViewById(R.id.layout_wifi_info_content);

	}

	Handler handler = new InfoHandler(this);

	private final View.OnClickListener onButtonClick = new InfoButtonClick(this);
	
	/**
	 * A null info leaves the loading view showing. An empty SSID keeps the view's existing text,
	 * and the power value is shown as returned.
	 */
	private void showGateWayInfo(GateWayInfo gateWay) {

		if (gateWay == null) {
			return;
		}

		loadingView.setVisibility(View.GONE);
		infoView.setVisibility(View.VISIBLE);

		String ssid = gateWay.getSsidName();
		
		if (!Utils.isEmpty(ssid)) {
			String str = "<font color='#56A7DF'>" + ssid + "</font>";
			ssidView.setText(Html.fromHtml(str));
		}

		powerView.setText(gateWay.getWifiPower());

		// A positive count is coloured and made clickable to open the device list. A count of zero
		// or less is shown plain, and its click listener is removed. For example, 3 opens
		// WifiDevmacs when tapped, and 0 does nothing.
		if (gateWay.getWifiDevNum() > 0) {
			String str = "<font color='#56A7DF'>" + gateWay.getWifiDevNum()	+ "</font>";
			devNumView.setText(Html.fromHtml(str));
			devNumView.setOnClickListener(devNumClick);
		} else {
			devNumView.setText(gateWay.getWifiDevNum() + "");
			devNumView.setOnClickListener(null);
		}

		setSwitchState(gateWay.getWifiStatus());
	}

	/**
	 * Code 0 shows only the on button. Any other code shows only the off button. switchState records 0
	 * or 1 to match.
	 */
	private void setSwitchState(int statusCode) {
		if (statusCode == 0) {
			switchOnButton.setVisibility(View.VISIBLE);
			switchOffButton.setVisibility(View.GONE);
			switchState = 0;
		} else {
			switchOnButton.setVisibility(View.GONE);
			switchOffButton.setVisibility(View.VISIBLE);
			switchState = 1;
		}
	}

	/**
	 * Pre-fills the edit field with the current SSID text with every ChinaNet- removed; for
	 * example, ChinaNet-Home shows Home. The confirm handler then adds the prefix back once.
	 */
	void showRenameDialog() {

		final AlertDialog dialog = new AlertDialog.Builder(this).create();

		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.wifi_rename_dialog, null);

		TextView ssidTv = (TextView) dialogView
				.findViewById(R.id.wifi_rename_dialog_content_edity);
		
		String ssidSt = ssidView.getText().toString();
		
		ssidTv.setText(Utils.isEmpty(ssidSt) ? ssidSt : ssidSt.replace("ChinaNet-", ""));

		TextView commitTv = (TextView) dialogView
				.findViewById(R.id.wifi_rename_dialog_confirm);
		
		// The confirm listener receives the dialog so that the rename reply can dismiss it.
		commitTv.setOnClickListener(new RenameConfirmClick(this, ssidTv, dialog));
		
		TextView cancelTv = (TextView) dialogView
				.findViewById(R.id.wifi_rename_dialog_cancle);
		
		cancelTv.setOnClickListener(new RenameCancelClick(this, dialog));

		dialog.show();
		dialog.getWindow().setContentView(dialogView);
		// let the soft keyboard show for the edit field
		dialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

	}
	
	/**
	 * Requests the WiFi information only when isLogin accepts the stored user; otherwise the
	 * loading view stays on screen.
	 */
	private void requestSwitchState() {
		SwitchStateCallback callback = new SwitchStateCallback(this);
		RequestDao dao = new RequestDao(this, callback);
		
		prefs = new PreferenceStore(this);
		
		UserInfo userInfo = UserInfoLoader.load(prefs);
		
		if(this.isLogin(userInfo, prefs)) {
			List<NameValuePair> params = RequestData.getGateWayParam(userInfo, prefs);
			dao.requestUrlWithDefaultTimeout(Constants.URL_WIFISHITCH, params, true, false, 60000);
		}
	}
	
	/**
	 * Sends the already-prefixed SSID through RequestParams.buildSsidParams. If isLogin rejects
	 * the user, nothing is sent and the dialog stays open.
	 */
	final void modifySsid(String ssid, AlertDialog dialog) {
		
		RenameRequestCallback callback = new RenameRequestCallback(this, ssid, dialog);
		RequestDao dao = new RequestDao(this, callback);
		
		prefs = new PreferenceStore(this);
		
		UserInfo userInfo = UserInfoLoader.load(prefs);
		
		if(this.isLogin(userInfo, prefs)) {
			List<NameValuePair> params = RequestParams.buildSsidParams(userInfo, prefs, ssid);
			dao.requestUrlWithDefaultTimeout(Constants.URL_MODIFYWIFI_NAME, params, true, false, 200000);
		}
		
	}

	/** 点击无线名称修改名称 */
	static class SsidClickListener implements View.OnClickListener {
		private final WifiInfoActivity activity;

		SsidClickListener(WifiInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showRenameDialog();
		}
	}

	/** 点击终端数查看连接的设备 */
	static class DevNumClickListener implements View.OnClickListener {
		private final WifiInfoActivity activity;

		DevNumClickListener(WifiInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.startActivity(new Intent(activity, WifiDevmacs.class));
		}
	}

	/** 在主线程显示查到的网关信息(what 1) */
	static class InfoHandler extends Handler {
		private final WifiInfoActivity activity;

		InfoHandler(WifiInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				activity.gateWayInfo = (GateWayInfo) msg.obj;
				activity.showGateWayInfo(activity.gateWayInfo);
			}
		}
	}

	/** 返回关闭页面; 开、关按钮打开 WiFi 开关页面 */
	static class InfoButtonClick implements View.OnClickListener {
		private final WifiInfoActivity activity;

		InfoButtonClick(WifiInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Compares by identity with backView. Every other view that uses this listener is a
			// switch button, so every other click opens the switch page.
			if (v == activity.backView) {
				activity.finish();
			} else {
				activity.startActivity(new Intent(activity, WifiSwitcherActivity.class));
			}
		}
	}

	/** 改名确认: 名称不能为空, 提交时补回 ChinaNet- 前缀 */
	static class RenameConfirmClick implements View.OnClickListener {
		private final WifiInfoActivity activity;
		private final TextView nameView;
		private final AlertDialog dialog;

		RenameConfirmClick(WifiInfoActivity activity, TextView nameView, AlertDialog dialog) {
			this.activity = activity;
			this.nameView = nameView;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// The name is trimmed first, so a name of only spaces counts as empty and is rejected.
			String name = nameView.getText().toString().trim();
			if (Utils.isEmpty(name)) {
				activity.myToastShort("WiFi名称不能为空");
			} else {
				activity.modifySsid("ChinaNet-" + name, dialog);
			}
		}
	}

	static class RenameCancelClick implements View.OnClickListener {
		private final AlertDialog dialog;

		RenameCancelClick(WifiInfoActivity activity, AlertDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	/** 网关 WiFi 信息的回复, 交给 handler 显示 */
	static class SwitchStateCallback extends ResponseListener {
		private final WifiInfoActivity activity;

		SwitchStateCallback(WifiInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(int what, Object result) {
			// A failed reply posts nothing, so the loading view stays visible.
			if (activity.replySucceeded(result)) {
				activity.handler.obtainMessage(1, activity.parseObject(result.toString(), GateWayInfo.class)).sendToTarget();
			}
		}
	}

	/** 改名的回复: 成功时关闭改名框并显示新名称 */
	static class RenameRequestCallback extends ResponseListener {
		private final WifiInfoActivity activity;
		private final String ssid;
		private final AlertDialog dialog;

		RenameRequestCallback(WifiInfoActivity activity, String ssid, AlertDialog dialog) {
			this.activity = activity;
			this.ssid = ssid;
			this.dialog = dialog;
		}

		@Override
		public void onSuccess(int what, Object result) {
			if (activity.replySucceeded(result)) {
				dialog.dismiss();
				// Shows the prefixed name as plain text, without the colour that showGateWayInfo
				// applies.
				activity.ssidView.setText(ssid);
				activity.myToastShort("WiFi名称修改成功");
			}
		}
	}
}
