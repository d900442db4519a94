/*
 * getIpList turns the Wi-Fi address into a /24 prefix, skips its own host number and returns the
 * addresses a probe could be sent to. MacIpModel holds one device's address, identity and user
 * labels.
 */
package com.zalvilio.mobilemanager.util;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * 局域网设备: getIpList 向本机所在网段 (/24) 的每个地址发一个小 UDP 包, 让系统为在线的设备
 * 建立 ARP 表项 (/proc/net/arp), 之后读 ARP 表即可得到各设备的 IP 和 MAC。
 */
public class LocalNetworkDevices {
	/** NetBIOS 名称服务端口, 局域网设备大多会应答 */
	private static final int PROBE_PORT = 137;
	private final Activity activity;

	public LocalNetworkDevices(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 探测本机网段内除本机外的所有地址, 返回探测过的地址; 未连 Wi-Fi 时为空
	 */
	public List<String> getIpList() {
		List<String> ips = new ArrayList<String>();
		WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// getIpAddress is 0 when not connected, and a null info is treated the same way.
		int self = info == null ? 0 : info.getIpAddress();
		if (self == 0) {
			return ips;
		}
		// The int holds the address with the first octet in the low byte: for a.b.c.d, self & 0xFF
		// is a, and the top byte, taken as selfHost below, is d. Shift binds tighter than &, so
		// each term masks the shifted value.
		String prefix = (self & 0xFF) + "." + (0xFF & self >> 8) + "." + (0xFF & self >> 16) + ".";
		int selfHost = 0xFF & self >> 24;
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			byte[] probe = new byte[1];
			// Host numbers run from 1 to 254, skipping the network and broadcast numbers 0 and
			// 255.
			for (int host = 1; host < 255; host++) {
				if (host == selfHost) {
					continue;
				}
				String ip = prefix + host;
				// A failed send leaves that address out of the result and the loop continues. A
				// socket that cannot be created leaves the list empty.
				try {
					socket.send(new DatagramPacket(probe, probe.length, InetAddress.getByName(ip), PROBE_PORT));
					ips.add(ip);
				} catch (IOException e) {
				}
			}
		} catch (IOException e) {
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		return ips;
	}

	/**
	 * 一台局域网设备
	 */
	public static class MacIpModel {
		private String ip;
		private String mac;
		/** 是否本机 */
		private boolean self;
		/** 设备名称(按 MAC 前缀查得) */
		private String deviceName;
		/** 设备类型 */
		private String deviceType;
		/** 生产商 */
		private String company;
		/** 用户起的名字 */
		private String reName;
		/** 上次发现时间 */
		private String findTime;
		/** 用户标记(可信与否) */
		private int markState;
		/** 设备图标地址 */
		private String logoUrl;

		public String getIp() {
			return ip;
		}

		public void setIp(String ip) {
			this.ip = ip;
		}

		public String getMac() {
			return mac;
		}

		public void setMac(String mac) {
			this.mac = mac;
		}

		public boolean isSelf() {
			return self;
		}

		public void setSelf(boolean self) {
			this.self = self;
		}

		public String getDeviceName() {
			return deviceName;
		}

		public void setDeviceName(String deviceName) {
			this.deviceName = deviceName;
		}

		public String getDeviceType() {
			return deviceType;
		}

		public void setDeviceType(String deviceType) {
			this.deviceType = deviceType;
		}

		public String getCompany() {
			return company;
		}

		public void setCompany(String company) {
			this.company = company;
		}

		public String getReName() {
			return reName;
		}

		public void setReName(String reName) {
			this.reName = reName;
		}

		public String getFindTime() {
			return findTime;
		}

		public void setFindTime(String findTime) {
			this.findTime = findTime;
		}

		public int getMarkState() {
			return markState;
		}

		public void setMarkState(int markState) {
			this.markState = markState;
		}

		public String getLogoUrl() {
			return logoUrl;
		}
	}
}
