/*
 * Counts mobile data per day and per app, and warns once a month when a set volume is reached.
 * onCreate registers a connectivity receiver, arms the repeating alarm that the keep receiver
 * answers, and builds the static per-uid app list. Each start intent is then dispatched on its
 * extras. A network change turns per-uid counter readings into stored deltas or new baselines, and
 * a package install or removal adds or deletes that uid's rows and rebuilds the list. A positive
 * volume sets the reminder threshold, and any other start resets the baselines and restarts a
 * one-minute sampling loop run by TrafficRefreshTask on the service handler.
 */
package com.zalvilio.mobilemanager.traffic;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.UIApplication;
import com.zalvilio.mobilemanager.activity.MainActivity;
import com.zalvilio.mobilemanager.util.LogUtil;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TrafficMonitorService extends Service {
	private Intent runnableIntent = new Intent("Runnable");
	private BroadcastReceiver connectivityReceiver = new ConnectivityChangeReceiver(this);
	/**
	 * Network type seen on the last connectivity start, as returned by MethodUtil.getAPNType; -1
	 * until the first one. Being static, it outlives a service instance within the same process.
	 */
	static int lastNetworkType = -1;
	/**
	 * Number of sampling runs since the last plain start; reset there and incremented by
	 * TrafficRefreshTask.
	 */
	static int cycleCounter = 0;
	/**
	 * Monthly reminder threshold in bytes; -1 or any non-positive value means no reminder is
	 * shown.
	 */
	long reminderVolume = -1;
	/**
	 * Set once the reminder has fired for the current month; cleared when the month changes or a
	 * new threshold arrives.
	 */
	boolean thisMonthReminded = false;
	Handler handler;
	/**
	 * Shared cache of apps grouped by uid; null means loadAppList must rebuild it from the package
	 * manager.
	 */
	public static AppTrafficInfo[] appTrafficList = null;
	long baseCounter = 0;
	long sampleRxBase = 0;
	long totalRxBytes = 0;
	long totalTxBytes = 0;
	long sampleTxBase = 0;
	long sampleRxLast = 0;

	/**
	 * Mobile byte counters at the last sample; TrafficRefreshTask subtracts them from fresh
	 * readings and then replaces them.
	 */
	long mobileRxBytes = 0;
	long mobileTxBytes = 0;
	long nonMobileRxBytes = 0;
	long nonMobileTxBytes = 0;

	long sampleTxLast = 0;
	long sampleRxDelta = 0;
	long sampleTxDelta = 0;
	long reminderRxBase = 0;
	ConnectivityManager connectivityManager;
	NetworkInfo networkInfo;

	long appRxCount = 0;
	long appTxCount = 0;
	long lastRxTotal = 0;
	long lastTxTotal = 0;

	/**
	 * Store for the per-app rows; calculateAppTraffic writes through this field, so it must be
	 * opened before that call.
	 */
	TrafficDataStore trafficDb;

	@Override
	public IBinder onBind(Intent arg0) {
		// The service is only started, never bound; returning null refuses binding.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("TrafficMonitorService", "TrafficMonitorService->onCreate");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered here and unregistered in onDestroy, so it lives only as long as the service.
		registerReceiver(connectivityReceiver, intentFilter);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent();
		intent.setAction("com.zalvilio.mobilemanager.traffic.TrafficMonitorKeepReceiverAction");
		intent.setPackage(getPackageName());
		// onStart uses request code 0 and the same intent again, so FLAG_UPDATE_CURRENT yields the
		// same PendingIntent and setting the alarm again replaces it instead of adding a second
		// one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// keep-alive alarm every 29 minutes
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1740000L, 1740000L, pendingIntent);

		// Type 0 reuses a cached list and only scans packages when none exists yet.
		loadAppList(getApplicationContext(), 0);

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.i("TrafficMonitorService", "TrafficMonitorService->onStart");

		// Re-arms the alarm on every start, which pushes its first trigger another full interval
		// ahead.
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent trafficMonitorKeepReceiver = new Intent();
		trafficMonitorKeepReceiver.setAction("com.zalvilio.mobilemanager.traffic.TrafficMonitorKeepReceiverAction");
		trafficMonitorKeepReceiver.setPackage(getPackageName());
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, trafficMonitorKeepReceiver, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1740000L, 1740000L, pendingIntent);
		LogUtil.log("TrafficMonitorService...oo成功...");

		// The branches are exclusive and checked in order: connectivity change, package operation,
		// reminder volume. Only an intent carrying none of these, or a null intent, starts the
		// sampling loop.
		if (intent != null && intent.getStringExtra("CONNECTIVITY_CHANGE") != null && !intent.getStringExtra("CONNECTIVITY_CHANGE").equals("")) {
			String connectivityChange = intent.getStringExtra("CONNECTIVITY_CHANGE");
			int extraInfo = intent.getIntExtra("CONNECTIVITY_TYPE", -110);
			if (connectivityChange.equals("CONNECTIVITY_CHANGE")) {
				// 说明类型改变了 需要重新计算流量
				int netType = MethodUtil.getAPNType(this);
				LogUtil.log("run:" + "...mStatus:" + TrafficMonitorService.lastNetworkType + " netType:" + netType);
				// Example: going from type 1 to 0 stores each app's growth since its baseline,
				// while going from 0 to 1, from 2 to any other type, or from -1 to 1 only resets
				// the baselines. A first change to a type other than 1 does neither.
				if (TrafficMonitorService.lastNetworkType == 0) {
					if (netType == 1) {
						this.refreshAppTraffic();
					}
				} else if (TrafficMonitorService.lastNetworkType == 2) {
					if (netType != TrafficMonitorService.lastNetworkType) {
						this.refreshAppTraffic();
					}
				} else {
					if (TrafficMonitorService.lastNetworkType == -1) {
						// 只第一次启动进这里
						if (netType == 1) {
							this.refreshAppTraffic();
						}
					} else if (TrafficMonitorService.lastNetworkType != netType) {
						try {
							// calculateAppTraffic writes through the trafficDb field, so the store
							// is opened here first and closed on both the normal and the failure
							// path.
							trafficDb = new TrafficDataStore(this);
							trafficDb.open();
							calculateAppTraffic();
							trafficDb.close();
						} catch (Exception e) {
							e.printStackTrace();
							trafficDb.close();
						}

					}
				}
				// Recorded for every connectivity start, even when nothing was computed.
				TrafficMonitorService.lastNetworkType = netType;

			}
		}
		else if (intent != null && intent.getStringExtra("PACKAGE_TYPE_OPERATE") != null && !intent.getStringExtra("PACKAGE_TYPE_OPERATE").equals("")) {
			String action = intent.getStringExtra("PACKAGE_TYPE_OPERATE");
			String packageName = intent.getStringExtra("PACKAGE_NAME");
			LogUtil.log("packageName:" + packageName );
			int actionTag = 0;
			if (action.equals("PACKAGE_ADDED")) {
				actionTag = 1;
			} else if (action.equals("PACKAGE_REMOVED")) {
				actionTag = 2;
			} else {
				actionTag = 0;
			}
			// Any other operation string does nothing, not even opening the store.
			if (actionTag != 0) {
				PackageManager packageManager;
				trafficDb = new TrafficDataStore(this);
				trafficDb.open();
				try {
					packageManager = this.getPackageManager();
					// A removed package is gone from the package manager: its uid comes with the
					// broadcast. The lookup throws when the package is not found; the catch keeps
					// the close below reachable.
					int appId = actionTag == 2 ? intent.getIntExtra(Intent.EXTRA_UID, -1)
							: packageManager.getApplicationInfo(packageName, 0).uid;
					if (actionTag == 1) {
						// 安装操作
						Date date = new Date();
						// A new uid starts with a zero row of type 0 dated today.
						trafficDb.insertTraffic(appId, 0, 0, 0, date);
						// Clearing the cache makes loadAppList scan the packages again, so the
						// list matches the installed apps and gets fresh baselines.
						setAppList(null);
						loadAppList(getApplicationContext(), 0);
					} else if (actionTag == 2) {
						// 卸载应用
						trafficDb.deleteTraffic(appId, 0);
						setAppList(null);
						loadAppList(getApplicationContext(), 0);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				trafficDb.close();
			}
		}
		else if (intent != null && intent.getLongExtra("traffic_monitor_status_key", -1) > 0) {
			// Only a positive value gets here; the flag is cleared so the new threshold can
			// trigger a reminder even if an older one already fired this month.
			reminderVolume = intent.getLongExtra("traffic_monitor_status_key", -1);
			thisMonthReminded = false;
			LogUtil.log("TrafficMonitorService>>: 设置一下>> :traffic_reminder_volume:" + reminderVolume + " :isThisMonthReminded:" + thisMonthReminded);
		}
		else {
			LogUtil.log("TrafficMonitorService>>: 木有设置>> :traffic_reminder_volume:" + reminderVolume + " :isThisMonthReminded:" + thisMonthReminded);
			if (handler == null) {
				handler = new Handler();
			}
			appRxCount = 0;
			appTxCount = 0;
			lastTxTotal = 0;
			lastRxTotal = 0;
			cycleCounter = 0;
			// The current mobile counters become the baseline, so the first sample counts only
			// traffic from this moment on.
			mobileRxBytes = TrafficStats.getMobileRxBytes();
			mobileTxBytes = TrafficStats.getMobileTxBytes();
			totalRxBytes = TrafficStats.getTotalRxBytes();
			totalTxBytes = TrafficStats.getTotalTxBytes();

			nonMobileRxBytes = totalRxBytes - mobileRxBytes;
			nonMobileTxBytes = totalTxBytes - mobileTxBytes;
			// Removing first keeps a single loop when the service is started again while sampling
			// is already running.
			handler.removeCallbacks(refreshTask);
			handler.post(refreshTask);
		}
	}

	/**
	 * Re-reads each app's per-uid counters into its stored fields without writing anything, so the
	 * next calculateAppTraffic measures growth from this point.
	 */
	final void refreshAppTraffic() {
		Log.i("TrafficMonitorService", "TrafficMonitorService->appCalculate->appJustRead" + "...begin");
		if (appTrafficList == null) {
			loadAppList(getApplicationContext(), 0);
		}

		for (AppTrafficInfo app : TrafficMonitorService.appTrafficList) {
			int appId = app.uid;
			app.rxBytes = getUidTx(appId);
			app.txBytes = getUidRx(appId);
		}
		Log.i("TrafficMonitorService", "TrafficMonitorService->appCalculate->appJustRead" + "...end");
	}

	/**
	 * Adds each app's counter growth since its stored baseline to today's type 0 row for that uid,
	 * then moves the baseline to the current reading; trafficDb must already be open.
	 */
	final void calculateAppTraffic() {
		Log.i("TrafficMonitorService", "TrafficMonitorService->appCalculate->应用统计" + "...begin");
		if (appTrafficList == null) {
			loadAppList(getApplicationContext(), 0);
		}
		for (AppTrafficInfo app : TrafficMonitorService.appTrafficList) {
			int appId = app.uid;
			boolean ck = false;
			long newAppRxCount = getUidTx(appId);
			long newAppTxCount = getUidRx(appId);
			long newAppRxBytes = newAppRxCount - app.rxBytes;
			long newAppTxBytes = newAppTxCount - app.txBytes;
			LogUtil.log("application:" + "appId "+appId+" " + newAppRxCount+" "+app.rxBytes+" "+newAppRxBytes);
			// Growth counts only when the reading, the growth and the old baseline are all
			// positive. Example: baseline 1000 and reading 1500 add 500; a baseline of 0, as from
			// a counter that reported UNSUPPORTED, adds nothing this round.
			if (newAppRxCount > 0 && newAppRxBytes > 0 && app.rxBytes > 0) {
				ck = true;
				app.rxBytes = newAppRxCount;
			} else {
				newAppRxBytes = 0;
			}
			if (newAppTxCount > 0 && newAppTxBytes > 0 && app.txBytes > 0) {
				ck = true;
				app.txBytes = newAppTxCount;
			} else {
				newAppTxBytes = 0;
			}
			// The baseline moves to the current reading in every case, so a drop in the counter is
			// never counted later as growth.
			app.rxBytes = newAppRxCount;
			app.txBytes = newAppTxCount;

			// 直接存数据
			if (ck) {
				Date date = new Date();
				Cursor countCursor = trafficDb.queryTraffic(appId, 0, date);
				// An existing row for today gets the growth added; otherwise a new row is inserted
				// holding just the growth.
				if (countCursor.moveToNext()) {
					long selRxBytes = trafficDb.getUploadBytes(appId, 0, date);
					long selTxBytes = trafficDb.getDownloadBytes(appId, 0, date);
					selRxBytes += newAppRxBytes;
					selTxBytes += newAppTxBytes;
					trafficDb.updateTraffic(appId, selRxBytes, selTxBytes, 0, date);
					System.out.println("更新了 appId:" + appId + " GPRS 流量>>> 上行:" + selRxBytes + " 下行:" + selTxBytes);
				} else {
					trafficDb.insertTraffic(appId, newAppRxBytes, newAppTxBytes, 0, date);
					System.out.println("存储了 appId:" + appId + " GPRS 流量>>> 上行:" + newAppRxBytes + " 下行:" + newAppTxBytes);
				}
				countCursor.close();
			}
		}
		Log.i("TrafficMonitorService", "TrafficMonitorService->appCalculate->应用统计" + "...end");

	}

	/**
	 * Created once per service instance, so its lastMonth starts over with each new instance.
	 */
	Runnable refreshTask = new TrafficRefreshTask(this);

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(connectivityReceiver);
		} catch (Exception e) {
			// the receiver may never have been registered
		}
		if (handler != null) {
			handler.removeCallbacks(refreshTask);
		}
		Log.v("TrafficMonitorService", "on destroy");
		// trafficDb stays null when no start has used it, so closing it may throw; the exception
		// is only printed.
		try {
			trafficDb.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void showTrafficReminder(Context context) {

		// Total plan volume from preferences, -1 when never set.
		long totalFlow = (new PreferenceStore((UIApplication) getApplication()).getLong("traffic_flow_total_key", -1));
		String content = "包月流量使用已达设置提醒量" + Traffic_Monitor.formatTraffic(reminderVolume) + "/" + Traffic_Monitor.formatTraffic(totalFlow) + ",请注意流量使用情况";
		// 定义一个通知管理器
		NotificationManager notificationManger = (NotificationManager) (context.getSystemService(Context.NOTIFICATION_SERVICE));
		CharSequence from = "10000管家温馨提示您流量预警";
		CharSequence message = content;
		String tickerText = from + "\n" + message;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(R.drawable.icon, tickerText, when);
		Intent intent = new Intent(context, MainActivity.class);
		// Request code 2 with FLAG_CANCEL_CURRENT replaces any earlier reminder intent; tapping
		// the notification opens MainActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notification.contentIntent = contentIntent;
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.audioStreamType = Notification.STREAM_DEFAULT;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.traffic_reminder_notification);
		contentView.setTextViewText(R.id.traffic_reminder_notification_text, content);
		notification.contentView = contentView;
		// Id 2 makes a later reminder replace this notification instead of adding another.
		notificationManger.notify(2, notification);

	}
	
	/**
	 * TrafficStats.UNSUPPORTED (-1) becomes 0, so a uid without counters reads as zero and fails
	 * the positive checks in calculateAppTraffic.
	 */
	public static long getUidRx(int uid) {
		long rx = TrafficStats.getUidRxBytes(uid);
		return rx == TrafficStats.UNSUPPORTED ? 0 : rx;
	}

	public static long getUidTx(int uid) {
		long tx = TrafficStats.getUidTxBytes(uid);
		return tx == TrafficStats.UNSUPPORTED ? 0 : tx;
	}

	/**
	 * Passing null makes the next loadAppList call rebuild the list.
	 */
	public static void setAppList(AppTrafficInfo[] app) {
		TrafficMonitorService.appTrafficList = app;
	}

	/**
	 * Returns the app list grouped by uid. Type 0, or any value other than 1 or 2, returns the
	 * cache when present; 1 and 2 always rescan. A rescan merges packages that share a uid into
	 * one entry with all their labels and captures each uid's current counters as its baseline. An
	 * exception during the scan returns null and leaves the cache unchanged.
	 */
	public static AppTrafficInfo[] loadAppList(Context context, int type) {
		AppTrafficInfo[] apps = null;
		if (type == 1) {
			new Date();
		} else if (type != 2) {
			type = 0;
		}
		LogUtil.log("applications:" + appTrafficList);
		if (appTrafficList != null && type == 0) {
			apps = appTrafficList;
		} else {
			SharedPreferences prefs = context.getSharedPreferences("APPList", 0);
			try {
				PackageManager pkgMgr = context.getPackageManager();
				List<ApplicationInfo> appList = pkgMgr.getInstalledApplications(0);
				Map<Integer, AppTrafficInfo> appMap = new HashMap<Integer, AppTrafficInfo>();
				boolean prefsChanged = false;
				SharedPreferences.Editor editor = prefs.edit();
				for (ApplicationInfo app : appList) {
					AppTrafficInfo curAppInfo = appMap.get(app.uid);
					// The first package of a uid needs the INTERNET permission; later packages
					// with the same uid are added regardless.
					if (curAppInfo != null || pkgMgr.checkPermission(Manifest.permission.INTERNET, app.packageName) == PackageManager.PERMISSION_GRANTED) {
						String key = "cache.label." + app.packageName;
						// Labels are cached per package in the APPList preferences; an empty entry
						// means not cached yet, and commit runs once after the loop only if
						// something new was stored.
						String cachedLabel = prefs.getString(key, "");
						if (cachedLabel.length() == 0) {
							CharSequence label = pkgMgr.getApplicationLabel(app);
							cachedLabel = label.toString();
							editor.putString(key, cachedLabel);
							prefsChanged = true;
						}
						if (curAppInfo == null) {
							curAppInfo = new AppTrafficInfo();
							curAppInfo.uid = app.uid;
							curAppInfo.icon = pkgMgr.getApplicationIcon(app);

							curAppInfo.labels = new String[] { cachedLabel };
							curAppInfo.rxBytes = getUidTx(curAppInfo.uid);
							curAppInfo.txBytes = getUidRx(curAppInfo.uid);
							appMap.put(app.uid, curAppInfo);
						} else {
							// Example: a uid already labelled {A} that meets a second package B
							// ends up with labels {A, B}.
							String newLabels[] = new String[curAppInfo.labels.length + 1];
							System.arraycopy(curAppInfo.labels, 0, newLabels, 0, curAppInfo.labels.length);
							newLabels[curAppInfo.labels.length] = cachedLabel;
							curAppInfo.labels = newLabels;

						}
					}
				}
				if (prefsChanged) {
					editor.commit();
				}
				// HashMap order decides the array order, so the list has no fixed sort.
				appTrafficList = new AppTrafficInfo[appMap.size()];
				int tmpi = 0;
				Iterator<AppTrafficInfo> appIt = appMap.values().iterator();
				while (appIt.hasNext()) {
					AppTrafficInfo tmp = appIt.next();
					appTrafficList[tmpi] = tmp;
					tmpi++;
				}
				apps = appTrafficList;
			} catch (Exception e) {
				e.printStackTrace();
				apps = null;
				LogUtil.log("读取应用数据出错...");
				LogUtil.log("applications..2." + appTrafficList);
			}
		}
		return apps;
	}

	/** 网络连接变化时通知本服务重新计算各应用的流量 */
	static final class ConnectivityChangeReceiver extends BroadcastReceiver {
		ConnectivityChangeReceiver(TrafficMonitorService service) {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Forwards every connectivity broadcast as an explicit start carrying the current APN
			// type; onStart compares it with lastNetworkType to decide what to compute.
			Intent change = new Intent(context, TrafficMonitorService.class);
			change.putExtra("CONNECTIVITY_CHANGE", "CONNECTIVITY_CHANGE");
			change.putExtra("CONNECTIVITY_TYPE", MethodUtil.getAPNType(context));
			context.startService(change);
		}
	}

	/**
	 * 采样: 每分钟把手机网络自上次采样以来的上下行字节数加进当天的总量(类型 1, uid 0),
	 * 本月总量达到提醒量时提醒一次.
	 */
	static final class TrafficRefreshTask implements Runnable {
		private final TrafficMonitorService service;
		private int lastMonth = -1;

		TrafficRefreshTask(TrafficMonitorService service) {
			this.service = service;
		}

		@Override
		public void run() {
			TrafficMonitorService s = service;
			long rx = TrafficStats.getMobileRxBytes();
			long tx = TrafficStats.getMobileTxBytes();
			// 计数从开机算起, 读数变小说明重新开了机, 这时整个读数都是新的流量
			long download = rx >= s.mobileRxBytes ? rx - s.mobileRxBytes : rx;
			long upload = tx >= s.mobileTxBytes ? tx - s.mobileTxBytes : tx;
			// Example: a baseline of 5000 and a reading of 5600 give 600, and 5600 becomes the
			// next baseline.
			s.mobileRxBytes = rx;
			s.mobileTxBytes = tx;
			TrafficDataStore store = new TrafficDataStore(s);
			store.open();
			Date today = new Date();
			// Only a sample with traffic touches the daily row (uid 0, type 1, today), which is
			// created on first use and summed into afterwards.
			if (upload > 0 || download > 0) {
				Cursor cursor = store.queryTraffic(0, 1, today);
				if (cursor.moveToNext()) {
					store.updateTraffic(0, store.getUploadBytes(0, 1, today) + upload,
							store.getDownloadBytes(0, 1, today) + download, 1, today);
				} else {
					store.insertTraffic(0, upload, download, 1, today);
				}
				cursor.close();
			}
			Calendar now = Calendar.getInstance();
			// Calendar months are zero-based, hence the + 1 for the store's month argument.
			long monthTraffic = store.getMonthTraffic(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, 1);
			// year * 12 + month gives one number per month, so crossing into January still changes
			// it. The first run always differs from -1 and clears the flag.
			int month = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH);
			if (month != lastMonth) {
				s.thisMonthReminded = false;
				lastMonth = month;
			}
			store.close();
			// Fires at most once per month and threshold: the flag set here blocks repeats until
			// the month changes or onStart receives a new volume.
			if (s.reminderVolume > 0 && monthTraffic >= s.reminderVolume && !s.thisMonthReminded) {
				s.thisMonthReminded = true;
				s.showTrafficReminder(s);
			}
			cycleCounter++;
			// Re-posts itself every minute on the handler created in onStart, so the loop runs
			// until onDestroy removes it.
			s.handler.postDelayed(this, 60000L);
		}
	}

	/**
	 * 应用程序实体类
	 * 
	 */
	public static final class AppTrafficInfo {
		int uid;
		String[] labels;
		public Drawable icon;
		/**
		 * Last per-uid counter readings, which calculateAppTraffic uses as baselines.
		 */
		long rxBytes;
		long txBytes;
		String cachedText;

		/**
		 * Built once and cached, so later label changes do not show. Example: uid 10023 with
		 * labels {A, B} gives 10023: A, B followed by a newline; a uid of 0 or less gets no
		 * prefix.
		 */
		public String toString() {
			if (cachedText == null) {
				StringBuilder sb = new StringBuilder();
				if (uid > 0) {
					sb.append(uid + ": ");
				}
				for (int i = 0; i < labels.length; i++) {
					if (i != 0) {
						sb.append(", ");
					}
					sb.append(labels[i]);
				}
				sb.append("\n");
				cachedText = sb.toString();
			}
			return cachedText;
		}
	}

}
