/*
 * Shows installed apps with per-app network toggles, a master switch and per-app traffic figures,
 * with the master flag stored through AppFirewall and the toggle states through PrefsUtil.
 * onCreate builds the views, syncs the header buttons with AppFirewall.isEnabled and binds the
 * master switch. onResume then calls refreshList, which either sorts and lists the cached apps at
 * once or reads them on a worker thread and re-enters itself through a Handler. The adapter tags
 * each row's two toggle icons with its AppInfo and collects them into wifiIcons and mobileIcons,
 * which the master switch and iconClickListener repaint by index. onStop saves traffic while the
 * saveOperation preference is true.
 */
package com.zalvilio.mobilemanager.traffic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zalvilio.mobilemanager.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class Traffic_AppList extends Activity{

	
	/** The list. */
	ListView listView;
    /** The adapter. */
    AppListAdapter adapter;
    
    /**
     * Header button that opens TrafficPrefsLoader; updateButtons enables it only while the master
     * flag is on.
     */
    Button wifiButton;
    /**
     * Header button that opens TrafficMonitorSettings, enabled and disabled together with
     * wifiButton.
     */
    Button mobileButton;
    /**
     * Mirrors AppFirewall.isEnabled; its click handler writes the flag back before repainting the
     * row icons.
     */
    ToggleButton masterSwitch;
    
    
    /** The apps. */
    AppFirewall.AppInfo [] apps;

    /** The sort field. */
    int sortField = 0;
    /** The sort order. */
    int sortOrder = 0;
    
    /**
     * 上网总开关
     */
    boolean trafficEnabled = false;
    
    /**
     * Row icons with id wifi_switch, which show each app's mobileEnabled state; index i here pairs
     * with index i in mobileIcons for the same row.
     */
    private List<ImageView> wifiIcons = new ArrayList<ImageView>(); //保存wifi开关按钮
    
    /**
     * Row icons with id mobile_switch, which show each app's wifiEnabled state; the list is kept
     * the same length as wifiIcons.
     */
    private List<ImageView> mobileIcons = new ArrayList<ImageView>();
    
    private String switchKey = "trafficmonitor_network_switch";
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run first, because updateButtons and setupMasterSwitch use the views it
		// looks up.
		initViews();
		updateButtons();
		setupMasterSwitch();
		SharedPreferences prefs = getSharedPreferences("DroidWallPrefs", Context.MODE_PRIVATE);
		
		// The first-run marker in DroidWallPrefs is written only when the key is absent, so later
		// launches leave it as it is; commit writes synchronously.
		boolean first_time = prefs.contains("is_this_first_time");
		if(!first_time){
			prefs.edit().putBoolean("is_this_first_time", true).commit();
		}
	}
	
	/**
	 * 初始化组件
	 */
	public void initViews(){
		setContentView(R.layout.traffic_app_list);
		listView = (ListView)findViewById(R.id.list_traffic_apps);
        listView.setDivider(getResources().getDrawable(R.drawable.list_divider));
        wifiButton = (Button)findViewById(R.id.wifi_switch);
        wifiButton.setOnClickListener(buttonClickListener);
        mobileButton = (Button)findViewById(R.id.mobile_switch);
        mobileButton.setOnClickListener(buttonClickListener);
        masterSwitch = (ToggleButton)findViewById(R.id.toggleButton_top_switch);
	}
	
	/**
	 * 绑定总开关事件
	 */
	protected void setupMasterSwitch()
	{
		masterSwitch.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// The flag is stored through AppFirewall before the icons are repainted, because
				// updateToggleIcon reads trafficEnabled. Turning on shows each collected icon with
				// its own app's setting. second is 0, so no toast appears.
				if(masterSwitch.isChecked()){
					trafficEnabled = true;
					AppFirewall.setEnabled(Traffic_AppList.this, true);
					for (ImageView img : wifiIcons)
						updateToggleIcon(img, ((AppFirewall.AppInfo)img.getTag()).mobileEnabled,"2G/3G","",0);
					for (ImageView img : mobileIcons)
						updateToggleIcon(img, ((AppFirewall.AppInfo)img.getTag()).wifiEnabled,"wifi","",0);
				}else{
					trafficEnabled = false;
					AppFirewall.setEnabled(Traffic_AppList.this, false);
					for (ImageView img : wifiIcons)
						updateToggleIcon(img, trafficEnabled,"2G/3G","",0);
					for (ImageView img : mobileIcons)
						updateToggleIcon(img, trafficEnabled,"wifi","",0);
				}
				// Re-reads the flag from AppFirewall so the header buttons follow the value that
				// was just stored.
				updateButtons();
			}
		});
	}
	
	/**
     * Handle all button clicks
     */
    public OnClickListener buttonClickListener = new OnClickListener() {
    	/**
    	 * Click event handler.
    	 *
    	 * @param view the view
    	 */
    	@Override
		public void onClick(View view) {
			// Views are compared by identity, and a click from any other view falls through with
			// no action.
			if (view == wifiButton) {
				Intent intent = new Intent(Traffic_AppList.this,TrafficPrefsLoader.class);
				startActivity(intent);
				return;
			}else if (view == mobileButton) {
				Intent intent = new Intent(Traffic_AppList.this,TrafficMonitorSettings.class);
				startActivity(intent);
				return;
			}
		}
    };
	
	/**
	 * 更新按钮图标
	 */
	protected void updateButtons()
	{
		// The switch state comes from the stored flag, not from its own checked state, and the
		// header buttons are disabled with the disabled backgrounds whenever the flag is false.
		trafficEnabled = AppFirewall.isEnabled(this);
		masterSwitch.setChecked( false );
		if(trafficEnabled)
			masterSwitch.setChecked(true);
		if(!masterSwitch.isChecked())
		{
			wifiButton.setEnabled(false);
			mobileButton.setEnabled(false);
			wifiButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.global_notify_traffic_bg_disabled));
			mobileButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.global_notify_3g_switch_normal));
		}else{
			wifiButton.setEnabled(true);
			mobileButton.setEnabled(true);
			wifiButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.global_notify_traffic_bg_enabled));
			mobileButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.global_notify_3g_switch_pressed));
		}
	}
	
	 /**
     * Load the apps list and sort it.
     */
    final void loadApps() {
    	apps = AppFirewall.getApps(this, sortField , sortOrder );
		// With sortOrder 0, names "b" and "a" give compareTo > 0 times +1, so "a" comes first; a
		// nonzero sortOrder flips the sign, so "b" leads.
		Arrays.sort(apps, new Comparator<AppFirewall.AppInfo>() {
				public int compare(AppFirewall.AppInfo object1, AppFirewall.AppInfo obj2) {
					// sortField 0 compares first names, 1 compares uids, and any other value makes
					// compare return -1.
					if (sortField == 0) {
						return ((sortOrder != 0) ? -1 : +1) *
										object1.names[0].compareTo(obj2.names[0]);
				   } else if (sortField == 1 ) {
						return ((sortOrder != 0) ? -1 : +1) *
									Integer.valueOf(object1.uid).compareTo(obj2.uid);
				   }else
						return -1;
				}
		});
    }
    
    /**
     * Refresh the application list
     */
    private void refreshList() {
        // A non-null AppFirewall.applications counts as a cache. Without it, a thread fills the
        // cache and the handler then lists it.
        boolean cacheIsEmpty = AppFirewall.applications == null ;
        Resources res = getResources();

        if ( !cacheIsEmpty ) {
        	// If there is a cache, load apps synchronously and then load the
			// applist with the list
		loadApps();
        adapter = new AppListAdapter(this);
        // The icon lists are emptied before the new adapter is set, so getView refills them from
        // the new rows instead of keeping icons from the previous apps array.
        wifiIcons.clear();
        mobileIcons.clear();
        listView.setAdapter(adapter);
	  } else {
		// If we need to recreate the cache, load apps in a thread and show a dialog
		// for user feedback
		final ProgressDialog progress = ProgressDialog.show(Traffic_AppList.this,
				res.getString(R.string.reading_apps), res.getString(R.string.wait), true);
		// Created here on the UI thread, so handleMessage runs there and can dismiss the dialog
		// and touch the list.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
			progress.dismiss();
			// refreshList is re-entered only when the cache was filled, so a failed getApps does
			// not reopen the dialog in a loop.
			if (AppFirewall.applications != null) refreshList();
          }
		};
		// The worker only fills AppFirewall.applications; sorting and building the adapter are
		// left to the UI thread through the handler.
		Thread t = new Thread() {
        		public void run() {
        			try {
        				AppFirewall.applications = AppFirewall.getApps(Traffic_AppList.this, 0, 0);
		      } finally {
              // Sent from finally, so the dialog is dismissed even when getApps throws.
              handler.sendEmptyMessage(0);
          }
		      }
        };
		t.start();
    	}
    }
    
    /**
     * Adapter for the application list.
     */
    class AppListAdapter extends BaseAdapter {
        Context context;
        AppListAdapter(Context context) {
        	this.context = context;
        }
        /**
         * The row count follows the apps array, which loadApps must fill before the adapter is
         * attached.
         */
        public int getCount() {
        	return apps.length;
        }

        /**
         * Rows are built straight from apps[position], so getItem and getItemId return
         * placeholders.
         */
        public Object getItem(int position) {
        	return null;
        }

        public long getItemId(int position) {
        	return 0;
        }

        public View getView(final int position, View toReuse, ViewGroup parent) {
            
            View rowView = toReuse;
            LayoutInflater inflater = getLayoutInflater();

            ViewHolder holder;
            // Recycled rows carry their ViewHolder in the view tag; new rows are inflated once and
            // their child views are cached in it.
            if ( rowView != null ) {
        		holder = (ViewHolder) rowView.getTag();
        } else {
            rowView = inflater.inflate(R.layout.traffic_app_list_item, parent, false);
        		holder = new ViewHolder();
        		holder.icon = (ImageView) rowView.findViewById(R.id.app_traffic_icon);
        		holder.nameView = (TextView) rowView.findViewById(R.id.app_traffic_name);
        		holder.trafficView = (TextView) rowView.findViewById(R.id.app_traffic_total);
        		holder.wifiButton = (ImageView)rowView.findViewById(R.id.wifi_switch);
        		holder.mobileButton = (ImageView)rowView.findViewById(R.id.mobile_switch);
        		rowView.setTag(holder);
            }

            AppFirewall.AppInfo app = apps[position];

        // Set application's icon
        if (app.icon != null) {
        					holder.icon.setImageDrawable(app.icon);
        } else {
        holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.app_default_icon));
        }

        // Set application's label
        holder.nameView.setText(app.names[0]);
        	
        	// If the day stored under trafficmontior_log_time_day is not today, only the live
        	// TrafficStats counters are shown. Otherwise the upload,download pair saved for this
        	// uid is added: live 500 and 300 with a saved "200,100" show 700 and 400.
        	String todayString = TrafficMonitorUtil.getTodayLogTime();
        	String lastTrafficTime = PrefsUtil.getString(Traffic_AppList.this,"trafficmontior_log_time_day",null);
        	long upload = Traffic_AppList.this.uploadBytes(app.uid);
        	long download = Traffic_AppList.this.downloadBytes(app.uid);
        	if(!todayString.equals(lastTrafficTime)){
        		holder.trafficView.setText("上传:"+TrafficMonitorUtil.unitHandler(upload)+"下载:"
        				+TrafficMonitorUtil.unitHandler(download));
        	}else{
        		String key = app.uid + "TraffocMonitorApplication";
        		if(PrefsUtil.contains(Traffic_AppList.this,key)){
        			String value = PrefsUtil.getString(Traffic_AppList.this,key,"10,10");
        			long [] uploadDownload = TrafficMonitorUtil.StringSplit(value);
        			upload += uploadDownload[0];
        			download +=uploadDownload[1];
        			holder.trafficView.setText("上传:"+TrafficMonitorUtil.unitHandler(upload)+"下载:"
            				+TrafficMonitorUtil.unitHandler(download));
        		}else{
        			holder.trafficView.setText("上传:"+TrafficMonitorUtil.unitHandler(upload)+"下载:"
            				+TrafficMonitorUtil.unitHandler(download));
        		}
        	}
        	
        	/*
        	 * 判断有无数据传输的情况，若有则标记为红色
        	 */
        	 if( download > 0 || upload > 0){
            	// Any nonzero upload or download, live or saved, turns the text red.
            	holder.trafficView.setTextColor(0xffff0000);
        	}else{
        		holder.trafficView.setTextColor(Traffic_AppList.this.getResources().getColor(R.color.grey));
        		}
        
        // holder.mobileButton shows wifiEnabled under "wifi" and holder.wifiButton shows
        // mobileEnabled under "2G/3G". Both are tagged with the AppInfo so iconClickListener can
        // read it, and second 0 means no toast.
        ImageView imageView = holder.mobileButton;
        imageView.setTag(app);
        updateToggleIcon(imageView,app.wifiEnabled,"wifi",null,0);
        imageView.setOnClickListener(iconClickListener);
        
        ImageView imageView2 = holder.wifiButton;
        imageView2.setTag(app);
        updateToggleIcon(imageView2, app.mobileEnabled, "2G/3G",null,0);
        imageView2.setOnClickListener(iconClickListener);

        // The lists grow by one pair per getView call until wifiIcons reaches apps.length, keeping
        // both lists the same length so one index names one row's pair.
        if( wifiIcons!=null && wifiIcons.size() == apps.length){
        	
        }else{
        	wifiIcons.add(imageView2);
        	mobileIcons.add(imageView);
        }
            return rowView;
        }


        private class ViewHolder {
            public ImageView icon;
            public TextView nameView;
            public TextView trafficView;
            public ImageView wifiButton;
            public ImageView mobileButton;
        }
    }
    
    /**
     * Bytes received by the uid as counted by TrafficStats since boot; UNSUPPORTED becomes 0 so
     * the sums and the > 0 check in getView are not lowered by -1.
     */
    public long downloadBytes(int uid){
    	long downloadBytes = TrafficStats.getUidRxBytes(uid);
    	return downloadBytes==TrafficStats.UNSUPPORTED? 0:downloadBytes;
    }
    
    /**
     * Bytes sent by the uid, with UNSUPPORTED mapped to 0 as in downloadBytes.
     */
    public long uploadBytes(int uid){
    	long uploadBytes =  TrafficStats.getUidTxBytes(uid);
    	return uploadBytes==TrafficStats.UNSUPPORTED? 0: uploadBytes;
    }
    
    /**
     * 设置app上网提醒的开关图标
     */
    public void updateToggleIcon(ImageView imageView,boolean isConnected,String appName,String apn,int second){
    	// With the master flag off the icon is greyed and disabled whatever isConnected says.
    	// Otherwise it shows on or off, and only second == 1 adds a toast built from apn and
    	// appName.
    	if(!trafficEnabled){
    		imageView.setImageDrawable(getResources().getDrawable(R.drawable.global_notify_disable_bg));
    		imageView.setEnabled(false);
    	}else{
    		imageView.setEnabled(true);
    		if(!isConnected){
    			imageView.setImageDrawable(getResources().getDrawable(R.drawable.traffic_monitor_switch_off));
    			if(second == 1){
    				Toast toast = Toast.makeText(Traffic_AppList.this, apn+"已关闭"+appName+"上网功能",
    						Toast.LENGTH_SHORT);
    				toast.show();
    			}
    		}else{
    			imageView.setImageDrawable(getResources().getDrawable(R.drawable.traffic_monitor_switch_on));
    			if(second == 1){
    				Toast toast = Toast.makeText(Traffic_AppList.this, apn+"已开启"+appName+"上网功能",
    						Toast.LENGTH_SHORT);
    				toast.show();
    			}
    		}
    	}
    }
    
    /**
     * 设置开关按钮事件
     */
    public OnClickListener iconClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The AppInfo comes from the tag set in getView.
			AppFirewall.AppInfo info = (AppFirewall.AppInfo)v.getTag();
			ImageView imageButton = (ImageView) v;
			String switchAppStr = null;
			String switchApnStr = null;
			
			// The view id decides the network: wifi_switch toggles the 3g preference and
			// mobileEnabled, and any other id toggles the wifi preference and wifiEnabled.
			if(v.getId() == R.id.wifi_switch ){
				switchAppStr = info.names[0];
				switchApnStr = "2G/3G";
			}else{
				switchAppStr = info.names[0];
				switchApnStr = "WIFI";
			}
			
			// A missing preference counts as on only when this string resource equals "on",
			// ignoring case.
			String isOpen = getString(R.string.trafficmonitor_app_netsatus_value_on);
			boolean off = false;
			if(v.getId() == R.id.wifi_switch){
				// off holds the stored value before the tap, and its negation is written back. A
				// stored true becomes false, mobileEnabled turns false, and the icon below shows
				// off with a closing toast.
				off = PrefsUtil.getBoolean(Traffic_AppList.this, "app:"+info.uid+".3g", isOpen.equalsIgnoreCase("on"));
				PrefsUtil.putBoolean(Traffic_AppList.this, "app:"+info.uid+".3g",!off);
				info.mobileEnabled = !off;
			}else{
				off = PrefsUtil.getBoolean(Traffic_AppList.this, "app:"+info.uid+".wifi", isOpen.equalsIgnoreCase("on"));
				PrefsUtil.putBoolean(Traffic_AppList.this, "app:"+info.uid+".wifi", !off);
				info.wifiEnabled = !off;
			}
			
			// second 1 makes this the only repaint in the handler that shows a toast.
			updateToggleIcon(imageButton, !off, switchAppStr,switchApnStr,1);
			
			// Also forces the tapped row's collected icons enabled and repaints both with that
			// app's state, so the isEnabled checks below always pass.
			int row = (v.getId() == R.id.wifi_switch) ? wifiIcons.indexOf(v) : mobileIcons.indexOf(v);
			// indexOf returns -1 for an icon that getView never collected, and that skips the row
			// repaint.
			if(wifiIcons!=null && row >= 0){
				wifiIcons.get(row).setEnabled(true);
				mobileIcons.get(row).setEnabled(true);
				//移动
				if(wifiIcons.get(row)!=null && wifiIcons.get(row).isEnabled()){
					updateToggleIcon(wifiIcons.get(row), info.mobileEnabled, switchAppStr,"2G/3G",0);
				}
				//wifi
				if(mobileIcons.get(row)!=null && mobileIcons.get(row).isEnabled()){
					updateToggleIcon(mobileIcons.get(row), info.wifiEnabled, switchAppStr,"WIFI",0);
				}
			}
		}
	};
	 
	
  @Override
	public void onDestroy()
	{
		super.onDestroy();
	}
  
  @Override
  public void onPause(){
	super.onPause();
  }
  
  @Override
	protected void onResume()
	{
		super.onResume();
		if( listView==null)
		{
			listView = (ListView)findViewById(R.id.list_traffic_apps);
		}
		// Runs on every resume, so the list and its traffic figures are rebuilt each time the
		// activity comes back to the foreground.
		refreshList();
		// onStop saves traffic while this flag is true, and its default there is also true.
		PrefsUtil.putBoolean(this, "saveOperation", true);
	}

	@Override
	public void onStop()
	{
		super.onStop();
    Log.v("myLog", "Traffic_AppList saveOperation = "+PrefsUtil.getBoolean(this, "saveOperation", true));
		// TrafficMonitorUtil.saveTraffic runs only when saveOperation is true, and a missing key
		// counts as true.
		if( PrefsUtil.getBoolean(this, "saveOperation", true) )
			TrafficMonitorUtil.saveTraffic(this);
	}
  
}
