/*
 * Finds live hosts on the device's Wi-Fi subnet, meaning the device address with its last octet
 * replaced, and reports them to a Handler. scanNetwork derives the address prefix from the device
 * IP. It then probes every final octet from 1 to 254 on a thread pool, using a reachability check
 * with a TCP port-80 connect as fallback, and collects responders in mOnLineIp. Once the pool
 * terminates, the responders seed mNameList, readArpTable fills in MAC addresses and vendor names
 * from the kernel ARP cache, and both maps go to the Handler in one message. scanNetwork blocks
 * its caller until every probe has ended.
 */
package cn.com.prirarix.wifimohoosdk.speedtest;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class IpScanner {

    private static final String tag = IpScanner.class.getSimpleName();

    private String mLocAddress;
    private String mDevAddress;
    private String mGateWay;

    private Context mContext;

    private final int minThread=1;
    private final int maxThread=255;

    /**
     * Keyed by every IP found online; the value stays empty until readArpTable replaces it with
     * the vendor name looked up from the MAC.
     */
    private Map<String, String> mNameList; 
    /**
     * Synchronized because up to 254 probe tasks append to it concurrently.
     */
    private List<String> mOnLineIp=Collections.synchronizedList(new ArrayList<String>());
    /**
     * IP to MAC, filled for the device itself during probing and for online hosts found in the ARP
     * table.
     */
    private Map<String, String> mIpMacList=new HashMap<String, String>();
    private Handler mHandler;
    private ThreadPoolExecutor mExecutor;
	
    private static final int[] TCP_PROBE_PORTS = new int[] {139, 445, 22, 80, 21, 23, 25};	
	private String subnetOf(String devAddress) {
		if (!devAddress.equals("")) {
			int lastPeriod = devAddress.lastIndexOf(".");
			String prefix = devAddress.substring(0, lastPeriod + 1);
			return prefix;
		} else {
			return null;
		}
	}

	public IpScanner(Context context, Handler handler) {
		this.mNameList = new HashMap<String, String>();
		this.mContext = context;
		this.mHandler = handler;
	}

	public void scanNetwork() {		
        WifiDeviceInfo mWifiDevInfo=new WifiDeviceInfo(mContext);
        mDevAddress = NetworkUtils.ipToString(mWifiDevInfo.getIpAddress());
        
		if(mWifiDevInfo.getWifiManager() != null && mWifiDevInfo.getWifiManager().getDhcpInfo() != null){
			mGateWay = NetworkUtils.ipToString(mWifiDevInfo.getWifiManager().getDhcpInfo().gateway);
			Logger2.logInfo(tag, "mGatewayAddress" + mGateWay);
		}
		String localAddress = subnetOf(mDevAddress); // 获取本地设备网段
		mLocAddress = localAddress;
		
		Logger2.logInfo(tag,"开始扫描设备,本机Ip为："+mDevAddress);
		// An empty or null prefix means there is no device address to build targets from, so the
		// scan stops and no message is sent.
		if(TextUtils.isEmpty(mLocAddress)){
			Logger2.logError(tag, "扫描失败，请检查wifi网络");
			return ;
		}
		// Core size 1 with a one-slot queue: the first task runs on the core thread, the second
		// waits in the queue, and each further task starts a new thread. So 254 tasks need at most
		// 253 threads, under the 255 cap, and execute is not rejected; idle extra threads exit
		// after 2 s.
		mExecutor = new ThreadPoolExecutor(minThread, maxThread, 2000,
				TimeUnit.MILLISECONDS, new ArrayBlockingQueue(minThread));

		for (int i = 1; i <= 254; i++) {
			final int index = i;
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					String str = mLocAddress + index;// 构造ip地址-》例如：192.168.0.1...
					// The device's own address gets its MAC from WifiDeviceInfo rather than the
					// ARP table; it is still probed below.
					if (mDevAddress.equals(str)) {
						WifiDeviceInfo mWifiDevInfo=new WifiDeviceInfo(mContext);
				        String macaddress = mWifiDevInfo.getMacAddress();
						mIpMacList.put(str, macaddress);// 如果是本机，直接添加局域网ip和mac
					}
					// The gateway is never probed, so it never appears among the online hosts.
					if(!str.equals(mGateWay)){
                        try {
                            boolean reachable = false;
                            InetAddress addr = InetAddress.getByName(str);
                            if (addr.isReachable(5000)) {
                                reachable = true;
                                Logger2.logInfo(tag,"扫描成功,Ip地址为："+str);
                                mOnLineIp.add(str);
                            }
                            if (!reachable) {// ping不通时尝试连接tcp端口80
                                // A connect that completes within 5 s counts as online; a timeout
                                // or other failure throws to the outer catch, so a silent host can
                                // take about 10 s in total.
                                InetSocketAddress sockaddr = new InetSocketAddress(addr, 80);
                                Socket socket = new Socket();
                                try {
                                    socket.connect(sockaddr, 5000);
                                    mOnLineIp.add(str);
                                } finally {
                                    try {
                                        socket.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Logger2.logError(tag,"ip " + str + " 扫描异常"+e.toString());
                            // A refused connection still proves the host answered; any other error
                            // leaves it offline.
                            if(e.toString().contains("ECONNREFUSED")){
                            	mOnLineIp.add(str);// 连接被拒绝说明主机在线
                            }
                           
                        }					
						Logger2.logInfo(tag, "scan "+str+" done");
					}
				}
			};
			mExecutor.execute(runnable);
		}
		// shutdown lets the submitted tasks finish but accepts no more; the loop then polls
		// isTerminated once a second, so results arrive up to a second after the last probe.
		mExecutor.shutdown();
		while (true) {
			try {
				if (mExecutor.isTerminated()) {
					Logger2.logInfo(tag,"扫描结束,总共成功扫描到"+mOnLineIp.size()+"个设备.");
					// Every responder gets an empty name first, because readArpTable only fills
					// entries whose IP is already a key.
					for(int i=0;i<mOnLineIp.size();i++){
						String str=mOnLineIp.get(i);
						mNameList.put(str, "");
					}
					readArpTable();

					if (mHandler != null) {// 查表，扫描结束，发消息给主线程
						Message msg = mHandler.obtainMessage();				
				           Bundle b = new Bundle(); 						
				            b.putString("mLocAddress", mLocAddress); 
				            b.putString("mDevAddress", mDevAddress); 
				        msg.setData(b);
				        // obj carries a two-element list, with the IP-to-vendor map at index 0 and
				        // the IP-to-MAC map at index 1; the bundle adds the subnet prefix and the
				        // device IP.
				        List mScanList=new ArrayList<Object>();
				        mScanList.add(0,mNameList);
				        mScanList.add(1,mIpMacList);
				        msg.obj = mScanList;
						msg.what = 20;
						mHandler.sendMessage(msg);
					}
					// The loop ends after the single send; with a null handler the results stay
					// only in the fields.
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	// 从 ARP表（"/proc/net/arp"）查找ip的mac
	// 详情查看LINUX
	// arp表文件：cat /proc/net/arp
	// IP address       HW type     Flags       HW address            Mask     Device
	//
	// IP address:显示 ARP 缓存项的 IP 地址
	//
	// HW type:显示硬件地址的种类 (0x1 代表 Ethernet)
	// Flags:ARP 标志 (0x2 代表由动态 ARP 学习的项)
	//
	// HW address:显示 ARP 缓存项的硬件 (MAC) 地址
	// Mask:显示 ARP 缓存项的掩码
	// Device:对应于 IP 地址的网络界面
	// 查找的同时对mac地址进行匹配
	public  void readArpTable() { 
		BufferedReader br = null;
		try {
			// Caps the loop at 1024 lines read, header included.
			final int READ_LIMIT = 1024;
			int count = 0;
			br = new BufferedReader(new FileReader(new File("/proc/net/arp")));//COMMAND: cat /proc/net/arp
			String line;			
			while ((line = br.readLine()) != null&& count < READ_LIMIT) {				
				count++;
				// Fields are split on runs of spaces, so index 0 is the IP and index 3 the HW
				// address.
				String[] splitted = line.split("[ ]+");				
				// matches needs the whole field to equal "IP", which only the header's first token
				// does.
				if (splitted[0].matches("IP")) {
					continue;
				}
				String ip = splitted[0];
				String mac = splitted[3];				
				// Only hosts the probes found online are recorded; other ARP entries are ignored.
				if(mNameList.containsKey(ip)){
					String shortMac = OuiLookup.normalizeMac(mac);
					String mDevName = OuiLookup.lookupVendor(mContext, shortMac, true); // 根据mac来查找设备厂商
					mNameList.put(ip, mDevName);
					mIpMacList.put(ip, mac);
				}
			}
		} catch (Exception e) {
			// A line with fewer than four fields also throws and ends the read, keeping the
			// entries already stored.
			Logger2.logError(tag, e.getMessage());
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					Logger2.logError(tag, e.getMessage());
				}
			}
		}
	}

}
