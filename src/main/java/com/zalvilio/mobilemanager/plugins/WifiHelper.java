/*
 * Exposes Wi-Fi queries to JavaScript and answers each call through JSUtil.execCallback, using the
 * callback ID passed as the first argument. getWIFIInfo reports the current network name and
 * signal strength. wifiDetector stores a WifiManager in wifiMg, calls
 * LocalNetworkDevices.getIpList repeatedly on a background thread, then runs getMacList.
 * getMacList rebuilds the shared listArp and list from /proc/net/arp, with this device's own entry
 * first, and returns list as a JSON array. getLocalMacList and getMyIPAddress read wifiMg, so they
 * work only after wifiDetector has set it.
 */
package com.zalvilio.mobilemanager.plugins;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalvilio.mobilemanager.util.LocalNetworkDevices;
import com.zalvilio.mobilemanager.util.LocalNetworkDevices.MacIpModel;
import com.zalvilio.mobilemanager.util.NetWorkUtil;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WifiHelper extends StandardFeature  {

	/**
	 * Holds the device's own entry followed by each distinct hardware address from the ARP table,
	 * and is replaced on every scan.
	 */
	List<MacIpModel> listArp = null;
	/**
	 * The list actually sent to JavaScript, filled from listArp by addMaclist.
	 */
	List<MacIpModel> list = null;
	WifiManager wifiMg;
	@Override
	public void onStart(Context pContext, Bundle pSavedInstanceState, String[] pRuntimeArgs) {

	}

	public void getWIFIInfo(IWebview mIwebview, JSONArray array) {
		String callBackID = array.optString(0);
		Context context = mIwebview.getContext();
		String type = NetWorkUtil.checkNetWorkType(context);
		if ("WiFi".equals(type)) {
			WifiManager wifimanager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifimanager.getConnectionInfo();
			int wifiRssi = info.getRssi();
			String ssid = info.getSSID();
			// Android wraps UTF-8 SSIDs in double quotes, so "\"Home\"" becomes Home.
			ssid = removeQuotationMarks(ssid);
			// A report needs a Wi-Fi connection, a known SSID and an RSSI above -110 dBm; any
			// other case, or a JSON failure, falls through to the error callback below.
			if (ssid != null && !ssid.equals("<unknown ssid>") && wifiRssi > -110) {
				JSONObject json = new JSONObject();
				try {
					json.put("wifiName", ssid);
					json.put("rssi", wifiRssi);
					JSUtil.execCallback(mIwebview, callBackID, json, JSUtil.OK, false);
					return ;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		JSUtil.execCallback(mIwebview, callBackID, "无连接", JSUtil.ERROR, false);
	}

	public void wifiDetector(final IWebview mIwebview, JSONArray array) {
		final String callBackID = array.optString(0);
		Context context = mIwebview.getContext();
		String type = NetWorkUtil.checkNetWorkType(context);
		if ("WiFi".equals(type)) {
			wifiMg = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			final Activity act = mIwebview.getActivity();
			// The scan runs off the calling thread, so the callback is issued from this worker
			// thread.
			new Thread(new Runnable() {
				public void run() {
					final LocalNetworkDevices devices = new LocalNetworkDevices(act);
					try {
						devices.getIpList();
						devices.getIpList();
						devices.getIpList();
						Thread.sleep(1000);
						devices.getIpList();
						devices.getIpList();
						devices.getIpList();
						Thread.sleep(1000);
						getMacList(act, mIwebview, callBackID);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		} else {
			JSUtil.execCallback(mIwebview, callBackID, "无连接", JSUtil.ERROR, false);
		}
	}

	@SuppressLint("DefaultLocale")
	private void getMacList(Activity act, IWebview mIwebview, String callBackID)
	{
		// listArp always contains at least the device's own entry, so the size check below passes
		// after this call.
		getLocalMacList(act);
		StringBuilder sbMacList = new StringBuilder();
		if(listArp != null)
		{
			if (listArp.size() > 0) {
				addMaclist(sbMacList);
			}
		}
		JSONArray result = new JSONArray();
		try
		{
			// Each entry becomes {"ip", "isSelf", "mac"}; a JSON error stops the loop, and the
			// partial array is still sent.
			for (MacIpModel m : list) {
				JSONObject j = new JSONObject();
				j.put("ip", m.getIp());
				j.put("isSelf", m.isSelf());
				j.put("mac", m.getMac());
				result.put(j);
			}
		} catch (JSONException e) {
		}
		JSUtil.execCallback(mIwebview, callBackID, result, JSUtil.OK, false);
	}

	@SuppressLint("DefaultLocale")
	void addMacIpModel(List<MacIpModel> ipmaclist) {

		if (list != null) {
			if (null != list) {
				if (list.size() > 0) {
					for (int j = 0; j < list.size(); j++) {
						MacIpModel mac = list.get(j);
						addMactoList(ipmaclist, mac, j);
					}
				}
			}
		}
	}
	private void addMactoList( List<MacIpModel> ipmaclist,	MacIpModel macip, int index) {
		if (ipmaclist != null) {
			if (ipmaclist != null) {
				if (ipmaclist.size() > 0) {
					for (int i = 0; i < ipmaclist.size(); i++) {
						MacIpModel modl = ipmaclist.get(i);
						// Reduces a MAC to its first three octets in dash form, e.g.
						// aa:bb:cc:dd:ee:ff becomes AA-BB-CC, before comparing it with the list
						// entry.
						String mac_ = macip.getMac()
								.toUpperCase(Locale.getDefault()).replace(":", "-").substring(0, 8);
						if (mac_.equals(modl.getMac())) {
							list.remove(index);
							list.add(index, macip);
							break;
						}
					}
				}
			}
		}
	}
	private void addMaclist(StringBuilder sbMacList) {
		// Every listArp entry is copied into list, while sbMacList collects each new 8-character
		// dash prefix followed by a comma.
		for (int i = 0; i < listArp.size(); i++) {
			MacIpModel model = listArp.get(i);
			String mac = model.getMac().toUpperCase(Locale.getDefault());
			if (!isExistMac(sbMacList, mac)) {
				sbMacList.append(mac.replace(":", "-").substring(0, 8));
				sbMacList.append(",");
			}
			list.add(model);
		}
	}
	private boolean isExistMac(StringBuilder sbMacList, String mac) {
		// Plain substring search over the comma-joined prefixes.
		return sbMacList.toString().indexOf(mac) > -1;
	}

	/**
	 * WifiInfo stores the address low byte first, so 0x0101A8C0 becomes 192.168.1.1.
	 */
	private String intToIp(int paramInt) {
		return (paramInt & 0xFF) + "." + (0xFF & paramInt >> 8) + "."
				+ (0xFF & paramInt >> 16) + "." + (0xFF & paramInt >> 24);
	}
	private void getLocalMacList(Activity sh_attention) {
		// An empty list comes back if the file can't be read.
		List<String> localIpList = readFileLines("/proc/net/arp");

		listArp = new ArrayList<MacIpModel>();
		list = new ArrayList<MacIpModel>();
		MacIpModel macip = new MacIpModel();
		WifiInfo info1 = wifiMg.getConnectionInfo();
		if (info1 != null) {
			macip.setMac(info1.getMacAddress().toUpperCase(
					Locale.getDefault()));
		}
		macip.setIp(this.getMyIPAddress());
		macip.setSelf(true);
		listArp.add(macip);
		if (localIpList != null) {
			if (localIpList.size() > 1) {
				// skip the header line of /proc/net/arp
				for (int i = 1; i < localIpList.size(); i++) {
					List<String> n = new ArrayList<String>();
					// After empty tokens are dropped, token 0 is the IP address and token 3 is the
					// hardware address, matching the ARP table columns.
					String[] str = localIpList.get(i).split(" ");
					for (int j = 0; j < str.length; j++) {
						if (str[j] != null && str[j].length() > 0) {
							n.add(str[j]);
						}
					}
					if (n != null) {
						if (n.size() > 0) {
							if (n.get(3) != null) {
								String mac1 = n.get(3).toUpperCase(
										Locale.getDefault());
								if (!mac1.equals("00:00:00:00:00:00")) {
									// An address seen again keeps only its first row.
									if (!isExist(mac1, listArp)) {
										MacIpModel macip1 = new MacIpModel();
										macip1.setIp(n.get(0));
										macip1.setMac(mac1);
										listArp.add(macip1);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private boolean isExist(String mac, List<MacIpModel> listArp2) {
		boolean flag = false;
		if (listArp2 != null) {
			if (listArp2.size() > 0) {
				for (int i = 0; i < listArp2.size(); i++) {
					if (listArp2.get(i) != null) {
						if (listArp2.get(i).getMac().equals(mac)) {
							flag = true;
							break;
						}
					}
				}
			}
		}
		return flag;
	}

	private String getMyIPAddress() {
		String ip = null;
		// Side effect: Wi-Fi is switched on if it was off.
		if (!wifiMg.isWifiEnabled()) {
			wifiMg.setWifiEnabled(true);
		}
		WifiInfo info = wifiMg.getConnectionInfo();
		if (info != null) {
			int wifiIpAdress = info.getIpAddress();
			ip = intToIp(wifiIpAdress);
		}
		return ip;
	}

	private static List<String> readFileLines(String filename) {
		BufferedReader reader = null;
		List<String> list = new ArrayList<String>();
		File file = new File(filename);
		try {
			reader = new BufferedReader(new FileReader(file));
			String tempString = null;
			// If a read fails partway, the lines read so far are still returned.
			while ((tempString = reader.readLine()) != null) {
				list.add(tempString);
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
	
	
	public static String removeQuotationMarks(String text) {
		if (TextUtils.isEmpty(text)) {
			return text;
		}
		if (text.startsWith("\"") && text.endsWith("\"")) {
			return text.substring(1, text.length() - 1);
		}
		return text;
	}
}
