/*
 * Shows the devices connected to the gateway WLAN and fills in their vendor names in two network
 * rounds. onCreate sends a gateway device request, and DevmacsRequestCallback posts the parsed
 * list to the handler as message 1. That message adds devices with unseen upper-case MACs to
 * newDevices, copies them into the adapter's list and sends their distinct MAC prefixes for a
 * vendor lookup. The vendor reply arrives as message 2, and matchDevices writes names, company and
 * locally saved rename and mark state onto matching entries. Each message ends with an adapter
 * refresh, so rows first show the placeholder name and then vendor names.
 */
package com.zalvilio.mobilemanager.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.adapter.WifiDeviceAdapter;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.ResponseListener;
import com.zalvilio.mobilemanager.business.UserInfoLoader;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.LocalNetworkDevices.MacIpModel;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.zalvilio.mobilemanager.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import com.zalvilio.mobilemanager.business.BandAccountBussiness;
import com.zalvilio.mobilemanager.business.RequestData;

/**
 * WLAN连接设备信息
 */
public class WifiDevmacs extends SuperActivity {
	
	/**
	 * Placeholder name given to each new device until a vendor match replaces it.
	 */
	private final String unknownDeviceName = "未知设备";
	List<MacIpModel> devices = new ArrayList<MacIpModel>();
	
	String lastMac = null;

	PreferenceStore prefs;

	View backButton;
	ListView deviceList;
	WifiDeviceAdapter deviceAdapter;
	/**
	 * Handed to the adapter in initViews; later steps only add to it or edit it in place, then
	 * refresh the adapter.
	 */
	List<MacIpModel> adapterDevices = null;
	/**
	 * Devices accepted from the gateway reply, kept distinct by upper-case MAC through
	 * containsMac.
	 */
	List<MacIpModel> newDevices = null;
	List<MacIpModel> resultDevices = null;
	public boolean showLocal = true;
	
	int newDeviceCount = 0;

	TextView tipView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_devmacs);

		initViews();
		// Must follow initViews, because the reply's handler adds to lists that initViews creates.
		requestDevices();
	}

	private void initViews() {
		
		backButton = findViewById(R.id.inbox_msg_title_back_button);
		backButton.setOnClickListener(onBackClick);
		
		// These lists must exist before any reply arrives, since addNewDevices and
		// appendMacPrefixes add to them without null checks.
		newDevices = new ArrayList<MacIpModel>();
		adapterDevices = new ArrayList<MacIpModel>();
		
		deviceList = (ListView) findViewById(R.id.wifi_devmacs_devicelist);
		deviceAdapter = new WifiDeviceAdapter(this, adapterDevices);
		
		
		deviceList.setAdapter(deviceAdapter);

		tipView = (TextView) findViewById(R.id.wifi_is_login);
		
		String text = "请判断如下设备是否可信。如有蹭网<font color='#56A7DF'>可获取帮助></font";
		tipView.setText(Html.fromHtml(text));
		
		tipView.setOnClickListener(new DevmacsTipClick(this));
		
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Keeps only entries with a non-empty MAC not yet in newDevices, and stores each as a new
	 * model with an upper-case MAC and the placeholder name. For example, aa:bb:cc:11:22:33 is
	 * stored as AA:BB:CC:11:22:33, and a later copy of it is skipped.
	 */
	private void addNewDevices(List<MacIpModel> devices) {
		if(devices == null || devices.size() <= 0) {
			return;
		}
		
		for(MacIpModel dev : devices) {
			
			String mac = dev.getMac();
			
			if(dev == null || mac == null || mac.equals("")) {
				continue;
			}
			
			String upperMac = mac.toUpperCase();
			if(!containsMac(upperMac)) {
				MacIpModel model = new MacIpModel();
				model.setMac(upperMac);
				model.setDeviceName(unknownDeviceName);
				if(model != null) {
					newDevices.add(model);
				}
			}
			
		}
		
	}
	
	private final View.OnClickListener onBackClick = new DevmacsBackClick(this);
	
	/**
	 * Sends the gateway request only when isLogin accepts the stored user; otherwise the list
	 * stays empty. It also sets prefs, which queryLocalMacs and matchDevice read later.
	 */
	private void requestDevices() {
		DevmacsRequestCallback callback = new DevmacsRequestCallback(this);
		RequestDao dao = new RequestDao(this, callback);
		
		prefs = new PreferenceStore(this);
		
		UserInfo userInfo = UserInfoLoader.load(prefs);
		
		if(this.isLogin(userInfo, prefs)) {
			List<NameValuePair> params = RequestData.getGateWayParam(userInfo, prefs);
			dao.requestUrlWithDefaultTimeout(Constants.URL_WIFIDEVMACS, params, true, false, 200000);
		}
		
	}
	
	Handler handler = new DevmacsHandler(this);
	
	/**
	 * Builds a comma-joined list of distinct MAC prefixes from newDevices and sends it for vendor
	 * lookup. prefs is recreated if it is null, because queryMacVendors loads the user from it.
	 */
	@SuppressLint("DefaultLocale")
	final void queryLocalMacs() {
		
		StringBuilder macs = new StringBuilder();
		
		if(prefs == null) {
			prefs = new PreferenceStore(this);
		}
		
		if(newDevices != null && newDevices.size() > 0) {
			
			resultDevices = new ArrayList<MacIpModel>();
			
			newDeviceCount = newDevices.size();
			
			appendMacPrefixes(macs);
		}
		
		String macStr = macs.toString();
		
		// An empty builder means newDevices had nothing to look up, so no request is sent.
		if(macStr == null || macStr.equals("")) {
			return;
		}
		
		// drop the trailing comma
		queryMacVendors(macStr.substring(0, macStr.length() - 1));
	}
	
	/**
	 * Each MAC becomes its first eight characters with colons turned into hyphens; for example,
	 * aa:bb:cc:11:22:33 gives AA-BB-CC. The prefix is appended with a trailing comma only if the
	 * builder does not already hold it, so two devices from one vendor send one prefix. MACs must
	 * be at least eight characters long, or substring throws. Every device is added to
	 * adapterDevices whether or not its prefix was new.
	 */
	private void appendMacPrefixes(StringBuilder macs) {
		
		for(int i=0; i<newDevices.size(); i++) {
			
			MacIpModel dev = newDevices.get(i);
			
			String mac = dev.getMac().toUpperCase();
			
			if(!containsPrefix(macs, mac.replace(":", "-").substring(0, 8))) {
				macs.append(mac.replace(":", "-").substring(0, 8)).append(",");
			}
			
			adapterDevices.add(dev);
		}
		
	}
	
	/**
	 * Sends the prefix list with the loaded user; the reply goes to MacLocalRequestCallback.
	 */
	private void queryMacVendors(String macs) {
		
		MacLocalRequestCallback callback = new MacLocalRequestCallback(this);
		RequestDao dao = new RequestDao(this, callback);
		
		UserInfo user = UserInfoLoader.load(prefs);
		
		List<NameValuePair> params = RequestData.getMacParam(user, macs);

		dao.requestUrlWithDefaultTimeout(Constants.URL_MACLOCAL, params, false, false, 10000);
	}
	
	/**
	 * Applies matchDevice to each adapter entry by index. If results are null or empty, the
	 * placeholder names stay.
	 */
	@SuppressLint("DefaultLocale")
	void matchDevices(List<MacIpModel> results) {
		
		if(adapterDevices == null || adapterDevices == null || adapterDevices.size() <= 0) {
			return;
		}
		
		for(int i=0; i<adapterDevices.size(); i++) {
			MacIpModel dev = adapterDevices.get(i);
			matchDevice(results, dev, i);
		}
	}
	
	/**
	 * Compares the device's AA-BB-CC style prefix with each result's mac field and stops at the
	 * first match, copying its name and company. A record saved for the full MAC supplies rename
	 * and mark state, and the phone's own entry is renamed to the build model plus a suffix.
	 */
	private void matchDevice(List<MacIpModel> results, MacIpModel dev, int i) {
		
		if(results == null || results == null || results.size() <= 0) {
			return;
		}
		
		for(MacIpModel result : results) {
			
			String mac = dev.getMac().toUpperCase().replace(":", "-").substring(0, 8);
			
			if(mac.equals(result.getMac())) {
				
				dev.setDeviceName(result.getDeviceName());
		
				dev.setCompany(result.getCompany());

				MacIpModel savedModel = BandAccountBussiness.getMacInfo(dev.getMac(), prefs);
				
				if(savedModel != null) {
					dev.setReName(savedModel.getReName());
					dev.setMarkState(savedModel.getMarkState());
				}
				
				if(dev.isSelf()) {
					dev.setDeviceName(Build.MODEL + "(本机)");
				}
		
				// Removing and then adding at the same index keeps the list size and order, so the
				// index loop in matchDevices is not disturbed.
				adapterDevices.remove(i);
		
				adapterDevices.add(i, dev);
			
				return;
				
			}
			
		}
	}
	
	/**
	 * Uses an exact string comparison against MACs that addNewDevices stored in upper case, so
	 * callers must pass an upper-case MAC.
	 */
	private boolean containsMac(String mac) {
		
		if(newDevices != null && newDevices.size() > 0) {
			for(int i=0; i<newDevices.size(); i++) {
				if(newDevices.get(i) != null && newDevices.get(i).getMac().equals(mac)) {
					return true;
				}
			}
		}
		
		return false;
		
	}

	/**
	 * Searches the whole comma-joined builder for the prefix as a substring.
	 */
	private boolean containsPrefix(StringBuilder macs, String mac) {
		return macs.toString().indexOf(mac) > -1;
	}
	
	

	/** 蹭网帮助 */
	static class DevmacsTipClick implements View.OnClickListener {
		private final WifiDevmacs activity;

		DevmacsTipClick(WifiDevmacs activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.startActivity(new Intent(activity, HelpWebActivity.class));
		}
	}

	static class DevmacsBackClick implements View.OnClickListener {
		private final WifiDevmacs activity;

		DevmacsBackClick(WifiDevmacs activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/**
	 * what 1: 网关上连接的设备, 加入新设备后查询其厂商; what 2: 厂商查询结果, 补全设备名称
	 */
	static class DevmacsHandler extends Handler {
		private final WifiDevmacs activity;

		DevmacsHandler(WifiDevmacs activity) {
			this.activity = activity;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				activity.addNewDevices((List<MacIpModel>) msg.obj);
				activity.queryLocalMacs();
			} else if (msg.what == 2) {
				activity.matchDevices((List<MacIpModel>) msg.obj);
			}
			// The refresh runs for every message, including what values other than 1 and 2.
			activity.deviceAdapter.notifyDataSetChanged();
		}
	}

	/** 网关设备列表的回复(列表中各项带 mac) */
	static class DevmacsRequestCallback extends ResponseListener {
		private final WifiDevmacs activity;

		DevmacsRequestCallback(WifiDevmacs activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(int what, Object result) {
			// Only replies that replySucceeded accepts are parsed and posted, so a failed reply
			// leaves the list unchanged.
			if (activity.replySucceeded(result)) {
				activity.handler.obtainMessage(1, activity.parseObjectMe(result.toString(), MacIpModel.class)).sendToTarget();
			}
		}
	}

	/** 厂商查询的回复: macList 为设备列表(JSON 文字), mac 为 MAC 前缀 */
	static class MacLocalRequestCallback extends ResponseListener {
		private final WifiDevmacs activity;

		MacLocalRequestCallback(WifiDevmacs activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(int what, Object result) {
			// A result that is not a JSONObject, or one without macList, gives an empty string,
			// and then no message is posted.
			String macList = result instanceof JSONObject ? ((JSONObject) result).optString("macList") : "";
			if (!Utils.isEmpty(macList)) {
				List<MacIpModel> vendors = new Gson().fromJson(macList, new TypeToken<List<MacIpModel>>() {
				}.getType());
				activity.handler.obtainMessage(2, vendors).sendToTarget();
			}
		}
	}
}
