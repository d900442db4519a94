/*
 * Shows whether the home gateway's WiFi is on or off and lets the user switch it. onCreate sends a
 * status query through RequestDao; WifiStatusCallback parses a successful reply into a GateWayInfo
 * and posts it as message 1 to handler, which hides the loading view and shows either the on or
 * the off button. Tapping that button opens a confirm dialog whose OK calls switchWifi with 1 or
 * 0, and WifiCtrlCallback then toasts and queries the status again. The status row opens the
 * switch history, and the exit view finishes the screen.
 */
package com.zalvilio.mobilemanager.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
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

public class WifiSwitcherActivity extends SuperActivity {
	
	private static String title = "WiFi开关";

	// 查询网关相关信息
	// wifi状态
	private final String statusKey = "ITMSWifiStatus";
	// SSID名称
	private final String ssidNameKey = "WifiSSDName";
	// 网关序列号
	private final String devNumberKey = "WifiDevNumber";
	// SSID的MAC
	private final String ssidMacKey = "SSIDMac";
	// SSID信号强度
	private final String ssidPowerKey = "SSIDPower";

	private boolean loading = false;
	private boolean requesting = false;
	private boolean switching = false;
	private boolean pending = false;
	private boolean paused = false;
	// 当前wifi状态
	private int wifiOpen;
	private final int[] indexMap = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };

	View loadingView;
	TextView statusText;

	GateWayInfo gateWayInfo;

	View statusRow;
	// wifi动画
	GifImageView wifiOnGif;
	GifImageView wifiOffGif;
	GifImageView wifiBusyGif;
	GifImageView wifiGif;
	View switchRow;
	// 开
	Button onButton;
	// 关
	Button offButton;

	View.OnClickListener rowClickListener = new SwitchClickListener(this);
	View.OnClickListener refreshListener = new RefreshClickListener(this);

	/**
	 * Created while the activity is constructed, so it is tied to the activity's own thread;
	 * callbacks post to it rather than touching views directly.
	 */
	Handler handler = new WifiStatusHandler(this);

	PreferenceStore preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitle(title);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi);
		gateWayInfo = new GateWayInfo();
		initViews();
		queryWifiStatus(statusKey);
		addMoni(4, 408);
	}

	// 初始化view
	private void initViews() {
		// The exit view shares buttonClickListener, which finishes the activity for any view that
		// is neither onButton nor offButton. Field initializers run during construction, before
		// onCreate, so buttonClickListener is already set here even though it is declared further
		// down.
		switchRow = findViewById(R.id.exit);
		switchRow.setOnClickListener(buttonClickListener);
		statusRow = findViewById(R.id.switch_row);
		statusRow.setOnClickListener(rowClickListener);
		onButton = (Button) findViewById(R.id.on_button);
		offButton = (Button) findViewById(R.id.off_button);

		onButton.setOnClickListener(buttonClickListener);
		offButton.setOnClickListener(buttonClickListener);

		loadingView = findViewById(R.id.loading);
		wifiOnGif = (GifImageView) findViewById(R.id.wifi_on_gif);
		wifiOffGif = (GifImageView) findViewById(R.id.wifi_off_gif);
		wifiBusyGif = (GifImageView) findViewById(R.id.wifi_busy_gif);
		statusText = (TextView) findViewById(R.id.status_text);
		wifiGif = (GifImageView) findViewById(R.id.wifi_gif);
	}

	// 根据返回数据显示数据
	private void showGateWayInfo(GateWayInfo info) {
		// A null info leaves the loading view visible and the buttons as they were.
		if (info != null) {
			loadingView.setVisibility(View.GONE);
			updateWifiState(info.getWifiStatus());
		}
	}

	// 更新wifi状态
	private void updateWifiState(int state) {
		// 0 means WiFi is off, so only the button that turns it on is shown. Any other value
		// counts as on: a status of 2, for example, shows offButton and sets wifiOpen to 1.
		if (state == 0) {
			onButton.setVisibility(View.VISIBLE);
			offButton.setVisibility(View.GONE);
			wifiOpen = 0;
		} else {
			onButton.setVisibility(View.GONE);
			offButton.setVisibility(View.VISIBLE);
			wifiOpen = 1;
		}
	}

	private final View.OnClickListener buttonClickListener = new WifiButtonClickListener(this);

	// 查询wifi状态
	private void queryWifiStatus(String wanPortKey) {

		// Each query builds a new RequestDao and callback, so a refresh after a switch issues a
		// separate request.
		RequestDao requestDao = new RequestDao(this,
				new WifiStatusCallback(this));

		preferences = new PreferenceStore(this);
		UserInfo userInfo = UserInfoLoader.load(preferences);
		// When isLogin rejects the stored user, nothing is sent and the loading view stays up.
		if (isLogin(userInfo, preferences)) {
			List<NameValuePair> params = RequestParams.buildInfoParams(userInfo,
					preferences, wanPortKey);
			// The reply reaches WifiStatusCallback.onSuccess, which sends it on to handler.
			requestDao.requestUrlOnThreadPool(Constants.URL_WIFIINFOLAYER,
					params, true, false, 60000);
		}
	}

	// 开启或关闭wifi
	final void switchWifi(int index) {

		RequestDao requestDao = new RequestDao(this,
				new WifiCtrlCallback(this));

		preferences = new PreferenceStore(this);
		UserInfo userInfo = UserInfoLoader.load(preferences);
		if (isLogin(userInfo, preferences)) {
			List<NameValuePair> params = RequestParams.buildCtrlParams(userInfo,
					preferences, index);
			// 1 * 60 * 1000 is 60000, the same number the status query passes.
			requestDao.requestUrlWithTimeoutLogged(Constants.URL_WIFICTRL,
					params, true, false, 1 * 60 * 1000);
		}
	}

	/**
	 * from is forwarded to WifiConfirmClickListener, which hands it to switchWifi once the user
	 * confirms.
	 */
	public void showConfirmDialog(String warning, final int from) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = LayoutInflater.from(this);
		View tipsView = inflater.inflate(R.layout.find_tips, null);
		// 设定提示信息
		TextView tipsTitle = (TextView) tipsView.findViewById(R.id.tips_title);
		tipsTitle.setText("温馨提示");

		TextView textWarning = (TextView) tipsView
				.findViewById(R.id.tv_tips_text);
		textWarning.setText(warning);

		// 设定确定按钮
		TextView confirmBtn = (TextView) tipsView.findViewById(R.id.confirm_btn);
		confirmBtn.setText(R.string.confirm);
		confirmBtn.setOnClickListener(new WifiConfirmClickListener(this, dialog, from));

		TextView cancelBtn = (TextView) tipsView.findViewById(R.id.cancel_btn);
		cancelBtn.setText(R.string.cancel);
		cancelBtn.setOnClickListener(new DialogCancelClickListener(this, dialog));

		dialog.show();
		// The content is replaced after show(), because show() builds the AlertDialog's own
		// layout, and that layout would otherwise overwrite tipsView.
		dialog.getWindow().setContentView(tipsView);
	}

	/** 点击状态行查看开关历史记录 */
	static class SwitchClickListener implements View.OnClickListener {
		private final WifiSwitcherActivity activity;

		SwitchClickListener(WifiSwitcherActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.startActivity(new Intent(activity, WifiSwitchHistoryActivity.class));
		}
	}

	/** 重新查询 WiFi 状态 */
	static class RefreshClickListener implements View.OnClickListener {
		private final WifiSwitcherActivity activity;

		RefreshClickListener(WifiSwitcherActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.queryWifiStatus(activity.statusKey);
		}
	}

	/** 在主线程显示查到的网关信息(what 1) */
	static class WifiStatusHandler extends Handler {
		private final WifiSwitcherActivity activity;

		WifiStatusHandler(WifiSwitcherActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Only message 1, sent by WifiStatusCallback, is handled. The parsed info is stored on
			// the activity before it is displayed.
			if (msg.what == 1) {
				activity.gateWayInfo = (GateWayInfo) msg.obj;
				activity.showGateWayInfo(activity.gateWayInfo);
			}
		}
	}

	/** 退出关闭页面; 开、关按钮先确认再切换 */
	static class WifiButtonClickListener implements View.OnClickListener {
		private final WifiSwitcherActivity activity;

		WifiButtonClickListener(WifiSwitcherActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The buttons are matched by reference, so every other view using this listener, such
			// as the exit row, ends the activity.
			if (v == activity.onButton) {
				activity.showConfirmDialog("确定开启家庭网关的WiFi吗？", 1);
			} else if (v == activity.offButton) {
				activity.showConfirmDialog("关闭后连接WiFi的设备将无法上网，确定关闭吗？", 0);
			} else {
				activity.finish();
			}
		}
	}

	/** WiFi 状态的回复, 交给 handler 显示 */
	static class WifiStatusCallback extends ResponseListener {
		private final WifiSwitcherActivity activity;

		WifiStatusCallback(WifiSwitcherActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(int what, Object result) {
			// Replies that replySucceeded rejects are dropped, and the screen keeps its current
			// state.
			if (activity.replySucceeded(result)) {
				// The JSON text is parsed here, and obtainMessage(1, info).sendToTarget() delivers
				// it to WifiStatusHandler.handleMessage.
				activity.handler.obtainMessage(1, activity.parseObject(result.toString(), GateWayInfo.class)).sendToTarget();
			}
		}
	}

	/** 开关 WiFi 的回复: 成功时提示并重新查询状态 */
	static class WifiCtrlCallback extends ResponseListener {
		private final WifiSwitcherActivity activity;

		WifiCtrlCallback(WifiSwitcherActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(int what, Object result) {
			if (activity.replySucceeded(result)) {
				// After a successful switch the status is queried again, so the buttons reflect
				// what the gateway now reports instead of being toggled locally.
				activity.myToastShort("操作成功");
				activity.queryWifiStatus(activity.statusKey);
			}
		}
	}

	/** 确认框的确定: 按 from(1 开启, 0 关闭)切换 */
	static class WifiConfirmClickListener implements View.OnClickListener {
		private final WifiSwitcherActivity activity;
		private final AlertDialog dialog;
		private final int from;

		WifiConfirmClickListener(WifiSwitcherActivity activity, AlertDialog dialog, int from) {
			this.activity = activity;
			this.dialog = dialog;
			this.from = from;
		}

		@Override
		public void onClick(View v) {
			// The dialog is dismissed before the request is started, so a second tap cannot reach
			// this listener again.
			dialog.dismiss();
			activity.switchWifi(from);
		}
	}

	static class DialogCancelClickListener implements View.OnClickListener {
		private final AlertDialog dialog;

		DialogCancelClickListener(WifiSwitcherActivity activity, AlertDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}
}
