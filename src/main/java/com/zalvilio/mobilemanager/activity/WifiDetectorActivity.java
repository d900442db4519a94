/*
 * Scans the devices on the current WiFi network and shows them in a list with a trust status. A
 * worker thread reads the kernel ARP table, puts the phone itself first, and uploads the
 * de-duplicated MAC prefixes. The server's answer comes back through MessageHandler, which merges
 * device names into the shared devices list, sets the good/bad status and shows the list and SSID.
 * A 16-second CloseCountdown also triggers the same finishing messages, so the list appears even
 * without a server answer. onStop saves the shown devices with a find time, and mergeDevice reads
 * those saved entries back on a later scan.
 */
package com.zalvilio.mobilemanager.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.adapter.WifiDeviceAdapter;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.ResponseListener;
import com.zalvilio.mobilemanager.business.UserInfoLoader;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.DateUtil;
import com.zalvilio.mobilemanager.util.HandlerUtils;
import com.zalvilio.mobilemanager.util.LocalNetworkDevices;
import com.zalvilio.mobilemanager.util.LocalNetworkDevices.MacIpModel;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.v2.fragment.help.MenuViewFactory;
import com.v2.util.ToastUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;
import com.zalvilio.mobilemanager.business.BandAccountBussiness;
import com.zalvilio.mobilemanager.business.RequestData;

/**
 * 此页面显示当前WIFI中的设备及数量
 * 
 */
public class WifiDetectorActivity extends SuperActivity {

	BroadcastReceiver connectivityReceiver;
	LocalBroadcastManager localBroadcastManager;
	/** 获取网络状态 */
	int networkType = 0;
	int state = 0;
	ListView deviceList;
	GifImageView gifView;
	WifiDeviceAdapter deviceAdapter;
	View progressView;
	View closeView;
	View rescanView;
	RelativeLayout listLayout;
	TextView countdownText;
	TextView countText;
	TextView deviceCountText;
	View rescanButton;
	View loadingView, resultView;
	View settingsButton;
	TextView ssidText, ssidSummaryText, tipText;
	public View statusView;
	/** 扫描到设备数量 */
	int deviceTotal = 0;
	PreferenceStore dbHelper;
	UserInfo userInfo;
	MessageHandler handler;
	/** 扫描流程 */
	Phase phase;
	/** 本地IP */
	String localIp;
	/**
	 * devices is the list bound to deviceAdapter and shown on screen, scannedDevices is rebuilt
	 * from the ARP table on each scan, and matchedDevices is only allocated in startScan.
	 */
	List<MacIpModel> devices;
	List<MacIpModel> scannedDevices;
	List<MacIpModel> matchedDevices;
	private final String unknownDevice = "未知设备";
	private static String title = "WiFi体检";

	Sentinel sentinel = null;
	/**
	 * Set by handleMacListResponse and read by statusClickListener to choose between the
	 * normal-device and unusual-device pages; it stays true until a response marks the network
	 * bad.
	 */
	public boolean wifiConnected = true;
	View.OnClickListener statusClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			if (wifiConnected) {
				// wifi正常
				intent = new Intent(WifiDetectorActivity.this, WifiNormalDeviceActivity.class);
			} else {
				// wifi异常
				intent = new Intent(WifiDetectorActivity.this, WifiUnusualDeviceActivity.class);
			}
			startActivity(intent);
		}
	};

	private final View.OnClickListener closeClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitle(title);
		super.onCreate(savedInstanceState);
		startMoni(307);
		setContentView(R.layout.activity_wifi_detector);
		ssidText = (TextView) findViewById(R.id.ssid);
		tipText = (TextView) findViewById(R.id.tip_text);
		tipText.setText(Html.fromHtml("请判断如下设备是否可信。如有蹭网可<font color='#56A7DF'>获取帮助></font"));
		statusView = findViewById(R.id.status);

		loadingView = findViewById(R.id.loadingView);
		resultView = findViewById(R.id.resultView);
		ssidSummaryText = (TextView) findViewById(R.id.ssidSummary);
		settingsButton = findViewById(R.id.settingsButton);

		// The store must exist before UserInfoLoader reads from it, and before onStop and
		// mergeDevice save or read per-MAC records.
		if (dbHelper == null) {
			dbHelper = new PreferenceStore(this);
		}
		userInfo = UserInfoLoader.load(dbHelper);
		updateSsidText();
		countdownText = (TextView) findViewById(R.id.countdownText);
		// The handler and the first phase are created before initViews because initViews may call
		// startDetection at once, which uses phase and later posts to handler.
		handler = new MessageHandler(this);
		phase = new StartGifPhase();
		initViews();
		// Ticks once a second for 16 seconds and then forces the finishing messages, whether or
		// not the upload has answered.
		new CloseCountdown(16000, 1000).start();
		rescanButton = findViewById(R.id.rescanBtn);
		// Unlike rescanView, this button resets phase to StartGifPhase and empties the list first,
		// so it always runs a fresh scan.
		rescanButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 刷新列表，进行扫描
				phase = new StartGifPhase();
				devices.clear();
				deviceAdapter.notifyDataSetChanged();
				startDetection();
			}
		});

		tipText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WifiDetectorActivity.this, HelpWebActivity.class);
				startActivity(intent);
			}
		});

		statusView.setOnClickListener(statusClickListener);
		addMoni(2, 201);
	}

	/**
	 * Holds the activity only weakly, so queued messages don't keep a closed screen alive, and
	 * drops any message that arrives once the activity is gone or finishing.
	 */
	final static class MessageHandler extends Handler {

		WeakReference<WifiDetectorActivity> activityRef;

		public MessageHandler(WifiDetectorActivity activity) {
			activityRef = new WeakReference<WifiDetectorActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			WifiDetectorActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			// arg1 is tested before what, so the count (what 400) and server-response (what 10001)
			// messages only match when arg1 is 0, as it is for the messages built in this class.
			if (msg.arg1 == 100) {
				activity.showDeviceList();
			}
			else if (msg.arg1 == 200) {
				activity.showConnectedWifi();
			}
			else if (msg.arg1 == 300 ) {
				// arg2 carries scannedDevices.size(), which includes the phone itself, so a first
				// progress message shows 2.
				if (msg.arg2 > 0)
					activity.countText.setText(msg.arg2 + "");
			}
			else if (msg.what == 400 ) {
				activity.updateDeviceCount();
			}
			else if (msg.what == 10001) {
				activity.handleMacListResponse(msg.obj);
			}
		}
	}

	/**
	 * Runs on the main thread after notifyScanFinished; it hides the GIF and spinner, shows the
	 * list and rescan button, and sets phase to ShowListPhase so the next startDetection toggles
	 * views instead of scanning.
	 */
	private void showDeviceList() {
		ToastUtil.log("wifiDetect", "wifiDetect handlerMsg100");
		addMoni(3, 302);
		addMoni(3, 303);
		gifView.setVisibility(View.GONE);
		phase = new ShowListPhase();
		listLayout.setVisibility(View.VISIBLE);
		updateDeviceCount();
		deviceAdapter.notifyDataSetChanged();
		progressView.setVisibility(View.GONE);
		rescanButton.setVisibility(View.VISIBLE);
		updateSsidText();
	}

	/**
	 * 展示链接Wifi信息，展示检测状态
	 */
	private void showConnectedWifi() {
		WifiInfo wifiInfo = currentWifiInfo();
		if (wifiInfo != null) {
			ssidText.setText("当前连接WiFi：" + MenuViewFactory.formatSsid(wifiInfo.getSSID()));
			ssidSummaryText.setText("当前连接WiFi：" + MenuViewFactory.formatSsid(wifiInfo.getSSID()));
		}
		loadingView.setVisibility(View.GONE);
		resultView.setVisibility(View.VISIBLE);
	}

	/**
	 * A null result marks the network bad. A non-empty macList that parses marks it good and
	 * merges names, while a parse failure marks it bad. An empty macList leaves both the status
	 * and wifiConnected unchanged.
	 */
	private void handleMacListResponse(Object obj) {
		// 判断网络请求用户的设备是否合法
		if (obj == null) {
			// 蹭网设备
			statusView.setBackgroundResource(R.drawable.bad);
			wifiConnected = false;
		}
		else {
			String macList = "";
			JSONObject json = (JSONObject) obj;
			List<MacIpModel> localNetWorkDevices = null;
			macList = json.optString("macList");
			if (macList != null && !macList.equals("")) {
				try {
					Gson json1 = new Gson();
					localNetWorkDevices = json1.fromJson(macList, new TypeToken<List<MacIpModel>>() {
					}.getType());
					if (localNetWorkDevices != null && localNetWorkDevices.size() > 0) {
						// 合并设备信息
						mergeDeviceNames(localNetWorkDevices);
					}
					statusView.setBackgroundResource(R.drawable.good);
					wifiConnected = true;
				} catch (Exception e) {
					// 蹭网设备
					statusView.setBackgroundResource(R.drawable.bad);
					wifiConnected = false;
				}
			}
		}

		// The finishing messages are sent in every branch, so the list is shown even when the
		// status could not be set.
		notifyScanFinished();
	}

	@Override
	public void onStart() {
		super.onStart();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zalvilio.mobilemanager.activity.conn.CONNECTIVITY_CHANGE");
		intentFilter.addAction("com.zalvilio.mobilemanager.activity.down.CONNECTIVITY_CHANGE");
		// onStart can run more than once, so the old receiver is removed before a new one replaces
		// the reference that onDestroy unregisters.
		if (connectivityReceiver != null) {
			localBroadcastManager.unregisterReceiver(connectivityReceiver);
		}
		connectivityReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only the conn action is acted on. Because the extra defaults to false, a
				// broadcast without it also finishes the screen.
				if ("com.zalvilio.mobilemanager.activity.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
					// wifi网络连接上时，发送通知
					boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
					if (!noConnectivity) {
						finish();
					}
				}
			}
		};

		new Thread(new Runnable() {
			@Override
			public void run() {
				localBroadcastManager.registerReceiver(connectivityReceiver, intentFilter);
			}
		}).start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Each non-null device that passes the name check is stamped with the current time and
		// stored per MAC, which mergeDevice reads back to restore the rename and find time.
		if (devices != null && devices.size() > 0) {
			for (MacIpModel netWorkDevice : devices) {
				if (netWorkDevice != null
						&& ((netWorkDevice.getDeviceName() != null) || (netWorkDevice.getReName() != null) || !(netWorkDevice.getDeviceName() == "") || !(netWorkDevice.getReName() == ""))) {
					netWorkDevice.setFindTime(DateUtil.currentTime());
					BandAccountBussiness.SaveMacInfo(netWorkDevice, dbHelper);
				}
			}
		}
	}

	private void updateDeviceCount() {
		String newDeviceCount = String.valueOf(devices.size());
		deviceCountText.setText("WiFi设备连接(" + newDeviceCount + ")");
	}

	/**
	 * 将获取的int转为真正的ip地址
	 */
	private String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
	}

	@SuppressLint("DefaultLocale")
	private String getLocalIp() {

		// 获取wifi服务
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

		// Turns WiFi on if it is off, then reads the address of the current connection; it returns
		// null only when there is no connection info.
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null)
			return intToIp(wifiInfo.getIpAddress());
		else
			return null;
	}

	/**
	 * The phone is always entry 0, with the WiFi MAC, its model name and local IP, and it is
	 * marked self. The ARP rows follow, with unknown names.
	 */
	private void scanArpTable() {
		List<String> strArpList = readLines("/proc/net/arp");
		scannedDevices = new ArrayList<LocalNetworkDevices.MacIpModel>();
		scannedDevices.clear();
		MacIpModel netWorkDevice = new MacIpModel();
		WifiInfo info = currentWifiInfo();
		if (info != null) {
			netWorkDevice.setMac(info.getMacAddress().toUpperCase());
		}

		localIp = getLocalIp();
		netWorkDevice.setReName(Build.MODEL + "(本机)");
		netWorkDevice.setIp(localIp);
		netWorkDevice.setSelf(true);
		scannedDevices.add(netWorkDevice);
		// Starts at index 1 to skip the ARP table's header row; a file with only the header adds
		// no peers.
		if (strArpList != null && strArpList.size() > 1) {
			for (int i = 1; i < strArpList.size(); i++) {
				List<String> strArr = new ArrayList<String>();
				// Columns are separated by runs of spaces, so empty tokens are dropped. Token 0 is
				// then the IP address and token 3 the hardware address.
				String[] strArrTemp = strArpList.get(i).split(" ");
				for (int y = 0; y < strArrTemp.length; y++) {
					if (strArrTemp[y] != null && strArrTemp[y].length() > 0)
						strArr.add(strArrTemp[y]);
				}
				// An all-zero hardware address is an ARP entry with no resolved MAC, so it is
				// skipped.
				if (strArr != null && strArr.size() > 0 && strArr.get(3) != null && !strArr.get(3).equals("00:00:00:00:00:00")) {
					// hasMac compares against upper-cased MACs already collected, so a MAC that
					// appears twice in the table is listed once.
					if (!hasMac(strArr.get(3).toUpperCase())) {
						netWorkDevice = new MacIpModel();
						netWorkDevice.setIp(strArr.get(0));
						netWorkDevice.setMac(strArr.get(3).toUpperCase());
						netWorkDevice.setDeviceName(unknownDevice);
						scannedDevices.add(netWorkDevice);
						// Posts the running count for countText after each new device.
						Message msg = new Message();
						msg.arg1 = 300;
						msg.arg2 = scannedDevices.size();
						handler.sendMessage(msg);
					}
				}
			}
		}
	}

	@SuppressLint("DefaultLocale")
	final void startScan() {

		// Called on the worker thread started by StartGifPhase, so the ARP read and the request
		// setup stay off the main thread.
		scanArpTable();
		StringBuilder str = new StringBuilder();
		if (dbHelper == null) {
			dbHelper = new PreferenceStore(this);
		}
		if (scannedDevices != null && scannedDevices.size() > 0) {
			matchedDevices = new ArrayList<LocalNetworkDevices.MacIpModel>();
			deviceTotal = scannedDevices.size();
			appendDevices(str);
		}
		String strMac = str.toString();
		// An empty string means nothing was scanned, so the list is shown at once. Otherwise the
		// trailing comma is cut: "AA-BB-CC,11-22-33," becomes "AA-BB-CC,11-22-33".
		if (strMac != null && !strMac.equals("")) {
			uploadMacList(strMac.substring(0, strMac.length() - 1));
		}
		else
			notifyScanFinished();
	}

	/**
	 * Each MAC is reduced to its vendor prefix, for example "aa:bb:cc:dd:ee:ff" gives
	 * "AA-BB-CC-DD-EE-FF" and then "AA-BB-CC". A prefix is appended only once, but every device is
	 * still added to devices.
	 */
	private void appendDevices(StringBuilder str) {
		for (int x = 0; x < scannedDevices.size(); x++) {
			// 剩下的设备
			MacIpModel netWorkDevice = scannedDevices.get(x);
			String mac = netWorkDevice.getMac().toUpperCase();

			// 拼接
			if (!containsMac(str, mac.replace(":", "-").substring(0, 8))) {
				String strMac = mac.replace(":", "-");
				strMac = strMac.substring(0, 8);
				str.append(strMac);
				str.append(",");
			}
			devices.add(netWorkDevice);
		}
	}

	/**
	 * A plain substring search over the comma-separated prefixes built so far.
	 */
	private boolean containsMac(StringBuilder str, String mac) {
		if (str.toString().indexOf(mac) > -1) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true on the first scanned entry whose MAC equals the given upper-case MAC, and false
	 * when the list is null or empty.
	 */
	private boolean hasMac(String mac) {
		boolean resu = false;
		if (scannedDevices != null && scannedDevices.size() > 0) {
			for (int i = 0; i < scannedDevices.size(); i++) {
				if (scannedDevices.get(i) != null && scannedDevices.get(i).getMac().equals(mac)) {
					return true;
				}
			}
		}
		return resu;
	}

	/**
	 * Only onSuccess is overridden, so a request that never reports success leaves the list to be
	 * shown by CloseCountdown's onFinish.
	 */
	private void uploadMacList(String macT) {
		RequestDao dao = new RequestDao(this, new ResponseListener() {
			@Override
			public void onSuccess(int what, Object result) {
				// 上传MAC地址
				Message msg = new Message();
				msg.what = 10001;
				msg.obj = result;
				handler.sendMessage(msg);
			}

		});
		List<NameValuePair> params = RequestData.getMacParam(userInfo, macT);
		dao.requestUrlOnThreadPool(Constants.URL_MACLOCAL, params, false, false, 10000);
	}

	/**
	 * Posts three messages in order: a count refresh, arg1 100 to show the list, then arg1 200 to
	 * show the SSID and the result view. Both the response path and the countdown call this, so it
	 * can run twice.
	 */
	private void notifyScanFinished() {
		HandlerUtils.sendMessage(handler, 400, null);

		Message msg = new Message();
		msg.arg1 = 100;
		msg.obj = null;
		handler.sendMessage(msg);

		Message msgResult = new Message();
		msgResult.arg1 = 200;
		handler.sendMessage(msgResult);
	}

	/**
	 * 合并设备，过滤设备信息
	 * 
	 * @machFromWebService 网络传递过来的设备
	 * */
	@SuppressLint("DefaultLocale")
	void mergeDeviceNames(List<MacIpModel> machFromWebService) {
		// Each device in devices is matched by its position against the server list.
		if (devices != null && devices != null && devices.size() > 0) {
			for (int i = 0; i < devices.size(); i++) {
				MacIpModel localDevice = devices.get(i);
				mergeDevice(machFromWebService, localDevice, i);
			}
		}
	}

	private void mergeDevice(List<MacIpModel> machFromWebService, MacIpModel localDevice, int position) {
		if (machFromWebService != null && machFromWebService != null && machFromWebService.size() > 0) {
			for (MacIpModel macIpModel : machFromWebService) {
				// The local MAC is reduced to the same dash-separated 8-character prefix that was
				// uploaded, for example "AA-BB-CC", and compared with the server entry's mac. Only
				// the first matching entry is used.
				if (localDevice.getMac().toUpperCase().replace(":", "-").substring(0, 8).equals(macIpModel.getMac())) {
					localDevice.setDeviceName(macIpModel.getDeviceName());
					localDevice.setDeviceType(macIpModel.getDeviceType());

					// Stored data from earlier onStop calls overrides the rename and find time.
					// The phone's own entry then keeps its model name rather than the server's
					// name.
					MacIpModel localNetWorkDevice = BandAccountBussiness.getMacInfo(localDevice.getMac(), dbHelper);
					if (localNetWorkDevice != null) {
						localDevice.setReName(localNetWorkDevice.getReName());
						localDevice.setFindTime(localNetWorkDevice.getFindTime());
					}
					if (localDevice.isSelf()) {
						localDevice.setDeviceName(Build.MODEL + "(本机)");
					}
					// The same object is removed and re-inserted at its index, so the list order
					// and size stay the same during the loop in mergeDeviceNames.
					devices.remove(position);
					devices.add(position, localDevice);
					return;
				}
			}
		}
	}

	/**
	 * A phase decides what startDetection does. StartGifPhase scans, while ShowListPhase and
	 * ShowGifPhase swap each other in when called.
	 */
	interface Phase {
		void onPhaseChanged();
	}

	class Sentinel {
	}

	/**
	 * Shows the GIF and runs startScan on a new thread; it does not change phase, so calling
	 * startDetection again before the list shows starts another scan.
	 */
	class StartGifPhase implements Phase {
		@Override
		public void onPhaseChanged() {
			gifView.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					startScan();
				}
			}).start();
		}
	}

	class ShowListPhase implements Phase {
		@Override
		public void onPhaseChanged() {
			// Switches back to the GIF view and sets the next call to show the list again.
			phase = new ShowGifPhase();
			gifView.setVisibility(View.GONE);
			listLayout.setVisibility(View.VISIBLE);
		}
	}

	class ShowGifPhase implements Phase {
		@Override
		public void onPhaseChanged() {
			// Hides the list behind the GIF and sets the next call to show the list again.
			phase = new ShowListPhase();
			gifView.setVisibility(View.VISIBLE);
			listLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 按行读取文件
	 */
	private static List<String> readLines(String filePath) {
		// Returns the file's lines, or whatever was read before an IOException; a missing file
		// gives an empty list, not null.
		File file = new File(filePath);
		BufferedReader reader = null;
		List<String> list = new ArrayList<String>();
		try {
			reader = new BufferedReader(new FileReader(file));
			String temp = null;
			while ((temp = reader.readLine()) != null) {
				list.add(temp);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
		return list;
	}

	/**
	 * devices must exist before the adapter is built on it, and countText, deviceCountText and
	 * progressView are looked up before startDetection can trigger handler messages that use them.
	 */
	private void initViews() {
		closeView = findViewById(R.id.imgClose);
		closeView.setOnClickListener(closeClickListener);

		networkType = MethodUtil.getAPNType(this);
		initBackground();
		listLayout = (RelativeLayout) findViewById(R.id.listLayout);
		deviceList = (ListView) findViewById(R.id.deviceList);
		initDeviceList();
		deviceAdapter = new WifiDeviceAdapter(this, devices);
		deviceList.setAdapter(deviceAdapter);
		progressView = findViewById(R.id.progressBar);
		progressView.getBackground().setAlpha(255);
		countText = (TextView) findViewById(R.id.countText);
		deviceCountText = (TextView) findViewById(R.id.deviceCountText);
		// Network types 0 and 1 show the connect-WiFi dialog instead of scanning; any other value
		// starts detection.
		switch (networkType) {
		case 0:
			showNoWifiDialog();
			break;
		case 1:
			showNoWifiDialog();
			break;
		default:
			this.startDetection();
			break;
		}
		// This button calls startDetection with whatever phase is current, so after the list is
		// shown it toggles between list and GIF rather than rescanning.
		rescanView = findViewById(R.id.rescanButton);
		rescanView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startDetection();
			}
		});
		settingsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens settings when WiFi is already on; otherwise it only turns WiFi on.
				WifiManager wifiManager = (WifiManager) WifiDetectorActivity.this.getSystemService(Context.WIFI_SERVICE);
				if (wifiManager.isWifiEnabled()) {
					openWifiSettings();
				} else {
					wifiManager.setWifiEnabled(true);
				}
			}
		});
	}

	private WifiInfo currentWifiInfo() {
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		return wifiManager.getConnectionInfo();
	}

	private void updateSsidText() {
		WifiInfo wifiInfo = currentWifiInfo();
		String strSSID = "无信号";
		// A connection with RSSI at or below -110 dBm is shown as no signal instead of its SSID.
		if (wifiInfo != null && wifiInfo.getRssi() > -110)
			strSSID = MenuViewFactory.formatSsid(wifiInfo.getSSID());
		ssidText.setText("当前连接WiFi：" + strSSID);
		ssidSummaryText.setText("当前连接WiFi：" + strSSID);
	}

	class CloseCountdown extends CountDownTimer {

		public CloseCountdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long arg0) {
			countdownText.setClickable(false);
			// Shows whole seconds left, rounded down, for example 15999 ms shows 15.
			countdownText.setText("还有" + arg0 / 1000 + "秒");
		}

		@Override
		public void onFinish() {
			// Ends the wait by forcing the finishing messages, so a scan whose request never
			// answers still shows its list.
			notifyScanFinished();
			Log.i("close", "vcloseAnimation");
		}
	}

	public void showNoWifiDialog() {
		countdownText.setVisibility(View.GONE);
		// The dialog offers two ways out: Back closes this screen, and View opens the settings.
		final AlertDialog aldialog = new AlertDialog.Builder(WifiDetectorActivity.this).create();
		View mv = LayoutInflater.from(this).inflate(R.layout.v2_dialog_common, null);
		TextView tv = (TextView) mv.findViewById(R.id.common_title);
		tv.setText("提示");
		TextView tvContent = (TextView) mv.findViewById(R.id.common_content_text);
		tvContent.setText("请连接WiFi后重新扫描");
		TextView btn_cancel = (TextView) mv.findViewById(R.id.common_btn_cancel);
		btn_cancel.setText("返回");
		TextView btn_confirm = (TextView) mv.findViewById(R.id.common_btn_confirm);
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				aldialog.dismiss();
				finish();
				return;
			}
		});
		btn_confirm.setText("查看");
		btn_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				aldialog.dismiss();
				openWifiSettings();
				return;
			}
		});

		aldialog.show();
		Window window = aldialog.getWindow();
		// The custom layout is set on the dialog window after show(), in place of the default
		// alert content.
		window.setContentView(mv);
	}

	final void openWifiSettings() {
		Intent intent = null;
		// Above API level 10 the general settings screen is opened; older versions open the
		// wireless settings.
		if (android.os.Build.VERSION.SDK_INT > 10) {
			intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
			startActivity(intent);
		} else {
			intent = new Intent();
			intent.setAction(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
			startActivity(intent);
		}
		return;
	}

	private void initDeviceList() {
		devices = new ArrayList<LocalNetworkDevices.MacIpModel>();

	}

	public void initBackground() {
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		// Height keeps the background's aspect ratio with integer math, for example width 720
		// gives 720*1136/640 = 1278, and width 480 uses the 320 image: 480*480/320 = 720.
		double bottomHeight = width * 1136 / 640;
		gifView = (GifImageView) findViewById(R.id.gifView);
		int drawableId = R.drawable.bg_start_640;
		if (width < 481) {
			bottomHeight = width * 480 / 320;
			drawableId = R.drawable.bg_start_320;
		}
		gifView.setBackgroundResource(drawableId);
		gifView.getLayoutParams().height = (int) bottomHeight;
		gifView.setVisibility(View.GONE);
	}

	/**
	 * 点击开始，先显示GIF，过会发送Handler通知
	 * */
	public void startDetection() {
		ToastUtil.log("wifiDetect", "wifiDetect go");
		startMoni(302);
		// What this does depends on phase: a scan for StartGifPhase, or a list/GIF swap after a
		// scan.
		phase.onPhaseChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the receiver registered in onStart.
		localBroadcastManager.unregisterReceiver(connectivityReceiver);
	}

	@Override
	public void finish() {
		addMoni(3, 307);
		super.finish();
	}
}
