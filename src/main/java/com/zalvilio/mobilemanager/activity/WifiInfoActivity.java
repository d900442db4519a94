package com.zalvilio.mobilemanager.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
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

	private int switchState;

	private boolean dialogShown = false;

	private boolean switchBusy = false;
	private boolean ssidEditing = false;
	private boolean devNumLoaded = false;
	private boolean infoLoaded = false;

	private final int values[] = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };

	PreferenceStore prefs;
	
	View.OnClickListener ssidClick = new SsidClickListener(this);
	View.OnClickListener devNumClick = new DevNumClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitle(title);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifiinfo);
		
		gateWayInfo = new GateWayInfo();

		initViews();
		
		requestSwitchState();
		
		addMoni(4, 407);

	}
	
	private void initViews() {
		
		backView = findViewById(R.id.inbox_msg_title_back_button);
		backView.setOnClickListener(onButtonClick);
		
		ssidView = (TextView) findViewById(R.id.wifi_ssdname_content);
		powerView = (TextView) findViewById(R.id.wifi_power_content);
		devNumView = (TextView) findViewById(R.id.wifi_devnum_content);
		
		ssidView.setOnClickListener(ssidClick);
		
		switchOnButton = (Button) findViewById(R.id.wifiinfo_turnon_button);
		switchOffButton = (Button) findViewById(R.id.wifiinfo_shutdown_button);
		
		switchOnButton.setOnClickListener(onButtonClick);
		switchOffButton.setOnClickListener(onButtonClick);

		loadingView = (View) findViewById(R.id.wifiinfo_loading);

		gifLeft = (GifImageView) findViewById(R.id.wifiinfo_loading_gif_left);
		gifCenter = (GifImageView) findViewById(R.id.wifiinfo_loading_gif_center);
		gifRight = (GifImageView) findViewById(R.id.wifiinfo_loading_gif_right);

		statusView = (TextView) findViewById(R.id.wifi_info_loading_status);
		gifStatus = (GifImageView) findViewById(R.id.wifiinfo_loading_gif_status);

		infoView = (View) findViewById(R.id.layout_wifi_info_content);

	}

	Handler handler = new InfoHandler(this);

	private final View.OnClickListener onButtonClick = new InfoButtonClick(this);
	
	/**
	 * A null gateway leaves the loading view on screen. The SSID is replaced only when it is
	 * non-empty, so a blank value keeps the previous text.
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

		// The device count can be tapped only when it is above zero. The listener is cleared
		// otherwise, so a zero count does nothing.
		if (gateWay.getWifiDevNum() > 0) {
			String str = "<font color='#56A7DF'>" + gateWay.getWifiDevNum()	+ "</font>";
			devNumView.setText(Html.fromHtml(str));
			devNumView.setOnClickListener(devNumClick);
		} else {
			devNumView.setText(gateWay.getWifiDevNum() + "");
			devNumView.setOnClickListener(null);
		}

		// This always passes 0, which hides both switch buttons.
		setSwitchState(0);
	}

	/**
	 * Code 0 hides both buttons. Any other code shows only the off button. switchState records 0
	 * or 1 to match.
	 */
	private void setSwitchState(int statusCode) {
		if (statusCode == 0) {
			switchOnButton.setVisibility(View.GONE);
			switchOffButton.setVisibility(View.GONE);
			switchState = 0;
		} else {
			switchOnButton.setVisibility(View.GONE);
			switchOffButton.setVisibility(View.VISIBLE);
			switchState = 1;
		}
	}

	void showRenameDialog() {

		final AlertDialog dialog = new AlertDialog.Builder(this).create();

		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.wifi_rename_dialog, null);

		TextView ssidTv = (TextView) dialogView
				.findViewById(R.id.wifi_rename_dialog_content_edity);
		
		String ssidSt = ssidView.getText().toString();
		
		// Every "ChinaNet-" occurrence is removed for editing, not only a leading one. An empty
		// SSID is passed through as is.
		ssidTv.setText(Utils.isEmpty(ssidSt) ? ssidSt : ssidSt.replace("ChinaNet-", ""));

		TextView commitTv = (TextView) dialogView
				.findViewById(R.id.wifi_rename_dialog_confirm);
		
		commitTv.setOnClickListener(new RenameConfirmClick(this, ssidTv, dialog));
		
		TextView cancelTv = (TextView) dialogView
				.findViewById(R.id.wifi_rename_dialog_cancle);
		
		cancelTv.setOnClickListener(new RenameCancelClick(this, dialog));

		dialog.show();
		// AlertDialog builds its window content during show(), so a custom view set before show()
		// would be replaced. It has to be set after show().
		dialog.getWindow().setContentView(dialogView);
		// let the soft keyboard show for the edit field
		dialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

	}
	
	/**
	 * The request is sent only for a logged-in user. Otherwise the loading view is never swapped
	 * out.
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
	 * The callback keeps the new SSID and the dialog so it can act on them when the reply arrives.
	 * When the user is not logged in, no request is sent and the dialog stays open.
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

}
