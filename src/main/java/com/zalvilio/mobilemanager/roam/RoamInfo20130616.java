/*
 * Shows the device's live location on the roaming screen and links to the help and tips screens.
 * onCreate finds the views and the LocationManager. onStart checks which providers are enabled and
 * asks the user to open settings if none are; otherwise it picks a provider and shows its last
 * known fix. onResume subscribes to that provider and onPause unsubscribes, so updates arrive only
 * while the screen is in front. One click listener routes the three title-bar buttons.
 */
package com.zalvilio.mobilemanager.roam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;

public class RoamInfo20130616 extends SuperActivity {
	
	TextView locationText;
	private TextView firstLink, secondLink, thirdLink;
	LocationManager locationManager;
	/**
	 * Set only in onStart when at least one provider is enabled; onResume uses it to choose what
	 * to subscribe to.
	 */
	private String locationProviderName;
	private boolean gps_enabled = false;
	private boolean network_enabled = false;
	private boolean isDialogShowed = false;
	private int showWifiHint = 0;
	private boolean locating = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roam_info_activity);
		
		initLinkViews();
		initViews();
		initLocationManager();
	}
	
	/**
	 * 初始化链接视图
	 */
	private void initLinkViews() {
		firstLink = (TextView)findViewById(R.id.btn_leftMenu);
		secondLink = (TextView)findViewById(R.id.btn_midMenu);
		thirdLink = (TextView)findViewById(R.id.btn_rightMenu);
		// clickListener is declared further down, but all field initialisers run when the object
		// is constructed, before onCreate, so it is not null here.
		firstLink.setOnClickListener(clickListener);
		secondLink.setOnClickListener(clickListener);
		thirdLink.setOnClickListener(clickListener);
		((TextView)findViewById(R.id.txt_title)).setText(getString(R.string.roam_info_title));
	}
	
	/**
	 * 初始化链接
	 */
	private void initViews() {
		firstLink = (TextView)findViewById(R.id.btn_leftMenu);
		secondLink = (TextView)findViewById(R.id.btn_midMenu);
		thirdLink = (TextView)findViewById(R.id.btn_rightMenu);
		firstLink.setOnClickListener(clickListener);
		secondLink.setOnClickListener(clickListener);
		thirdLink.setOnClickListener(clickListener);		
		((TextView)findViewById(R.id.txt_title)).setText(getString(R.string.roam_info_title));
		
		// Must be found before onStart, because showLocation writes to it from there.
		locationText = (TextView)findViewById(R.id.locationInfo);
		
	}
	
	/**
	 * 初始化位置管理器
	 */
	private void initLocationManager() {
		locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		
		locationText = (TextView)findViewById(R.id.locationInfo);
	}
	
	/**
	 * 显示定位信息
	 * 
	 * @param location
	 */
	public void showLocation(Location location) {
		// A null location clears the text instead of leaving an old fix on screen.
		if (location != null) {
			// Builds a header line, then longitude, latitude, altitude and bearing, each on its
			// own line. For example, 113.34 and 23.18 appear on the second and third lines, with
			// altitude in metres and bearing in degrees.
			StringBuffer sb = new StringBuffer();
			sb.append("实时的位置信息:");
			sb.append("\n经度:");
			sb.append(location.getLongitude());
			sb.append("\n纬度:");
			sb.append(location.getLatitude());
			sb.append("\n高度:");
			sb.append(location.getAltitude());
			sb.append("\n方向:");
			sb.append(location.getBearing());
			locationText.setText(sb.toString());
		} else {
			locationText.setText("");
		}
	}
	
	/**
	 * 位置监听者
	 */
	private final LocationListener locationListener = new RoamLocationListener(this);
	
	@Override
	public void onStart() {
		super.onStart();
		
		Log.i("RoamInfo", "onStart.");
		
		// 判断GPS与网络定位是否开启
		boolean gpsEnabled = MapUtils.isGPSProviderAvaliable(this);
		boolean networkEnabled = MapUtils.isWIFIProviderAvaliable(this);

		// With both providers off, the user is sent toward settings and no provider name is
		// chosen.
		if (!gpsEnabled && !networkEnabled) {
			showEnableGpsDialog();
		} else {
			// 先通过检测定位服务判断获取的是哪个Provider的位置信息
			Location location = null;
			// GPS only uses GPS, and network only uses network. When both are on, GPS is tried
			// first. If GPS has no cached fix, the code reads the network fix instead and also
			// switches the provider name, so later updates come from the network.
			if(gpsEnabled && !networkEnabled) {
				location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				locationProviderName = LocationManager.GPS_PROVIDER;
			} else if(!gpsEnabled && networkEnabled) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				locationProviderName = LocationManager.NETWORK_PROVIDER;
			} else if(gpsEnabled && networkEnabled) {
			//如果两个定位服务都开启，首选GPS
				location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				locationProviderName = LocationManager.GPS_PROVIDER;
				if(location == null) {
					location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					locationProviderName = LocationManager.NETWORK_PROVIDER;
				}
			}
			
			// A null cached fix is only logged; the text stays as it was until the first update
			// arrives.
			if (location == null) {
				Log.w("RoamInfo", "onStart. lastKnownLocation is NULL");
			} else {
				Log.i("RoamInfo", "onStart. lastKnownLocation Not Null");
				showLocation(location);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("RoamInfo", "onResume. Provider Name: " + locationProviderName);
		// A null or empty name means no provider was chosen, so nothing is registered. Otherwise
		// the provider sends fixes at least 1000 ms apart, with a 0 minimum distance, so updates
		// come even without movement.
		if(locationProviderName != null && !locationProviderName.equals("")){
			locationManager.requestLocationUpdates(locationProviderName, 1000L, 0.0F, locationListener);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Unsubscribing on pause pairs with the subscription in onResume, so no listener stays
		// registered while the screen is in the background.
		if(locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
	}
	
	final void openLocationSettings() {
		// Opens the system location settings. When the user comes back, onStart runs again and
		// checks the providers anew.
		Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(i);
	}
	
	/**
	 * 展示一个打开定位服务设置的对话框
	 */
	public void showEnableGpsDialog() {
		// 弹出提示框
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setIcon(R.drawable.warndialog);
		dialog.setTitle("确认打开定位服务设置...");
		dialog.setMessage("确认打开定位服务设置,请确认现在去定位服务设置以获得您的位置信息?");
		// Confirm opens settings. Cancel only dismisses, which leaves no provider chosen and no
		// location shown.
		dialog.setPositiveButton("确认", new EnableGpsPositiveListener(this));
		dialog.setNegativeButton("取消", new EnableGpsNegativeListener(this));
		dialog.create().show();
	}

	/**
	 * 按钮点击监听
	 */
	private View.OnClickListener clickListener = new RoamInfoClickListener(this);

	/** 定位更新时显示新位置 */
	static class RoamLocationListener implements LocationListener {
		private final RoamInfo20130616 activity;

		RoamLocationListener(RoamInfo20130616 activity) {
			this.activity = activity;
		}

		@Override
		public void onLocationChanged(Location location) {
			// Every update replaces the text with the new fix.
			activity.showLocation(location);
		}

		/**
		 * Provider state changes are ignored; the provider is only picked again in the next
		 * onStart.
		 */
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}

	/** 去打开定位服务 */
	static class EnableGpsPositiveListener implements DialogInterface.OnClickListener {
		private final RoamInfo20130616 activity;

		EnableGpsPositiveListener(RoamInfo20130616 activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			activity.openLocationSettings();
		}
	}

	static class EnableGpsNegativeListener implements DialogInterface.OnClickListener {
		EnableGpsNegativeListener(RoamInfo20130616 activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/** 标题栏: 返回, 漫游帮助, 出访提醒 */
	static class RoamInfoClickListener implements View.OnClickListener {
		private final RoamInfo20130616 activity;

		RoamInfoClickListener(RoamInfo20130616 activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Compares the clicked view against the stored fields, so one listener serves all
			// three buttons: back, help and tips. A click on any other view does nothing.
			if (v == activity.firstLink) {
				activity.finish();
			} else if (v == activity.secondLink) {
				activity.startActivity(new Intent(activity, ActivityRoamHelp.class));
			} else if (v == activity.thirdLink) {
				activity.startActivity(new Intent(activity, RoamTips.class));
			}
		}
	}
}
