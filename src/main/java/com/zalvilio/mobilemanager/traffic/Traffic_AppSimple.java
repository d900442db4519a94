/*
 * Lists apps with this month's traffic, each row showing upload, download and their sum, under a
 * header that names the current month. onResume calls refreshList, which sorts the results of
 * TrafficMonitorService.loadAppList by live TrafficStats totals when
 * TrafficMonitorService.appTrafficList is set. Otherwise it loads on a worker thread behind a
 * progress dialog and retries through a Handler. For each row, getView opens a TrafficDataStore
 * and, when the queries succeed, replaces the live counters with the stored upload and download
 * figures for the uid and date.
 */
package com.zalvilio.mobilemanager.traffic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.util.LogUtil;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class Traffic_AppSimple extends Activity{
    
	/** The list. */
	ListView listView;
    /** The adapter. */
    SimpleAppAdapter adapter;
    
    private TrafficDataStore trafficDb;
    private TextView monthView;
    
    private TrafficMonitorService.AppTrafficInfo[] apps;
    
    /**
     * Indexed by Date.getMonth(), which is zero-based, so 0 maps to January and 11 to December.
     */
    String[] monthNames = {"一月","二月","三月","四月","五月","六月","七月","八月","九月","十月","十一月","十二月"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}
	
	/**
	 * 初始化组件
	 */
	public void initViews(){
		setContentView(R.layout.traffic_simple_app_list);
		listView = (ListView)findViewById(R.id.list_traffic_apps);
		monthView = (TextView)findViewById(R.id.TextView_month);
		Date date = new Date();
		int month  = date.getMonth();
		monthView.setText(monthNames[month]);
	}
	
	 /**
    * Load the apps list and sort it.
    */
   final void loadApps() {
	   // The list is fetched again here rather than taken from appTrafficList, and the sort uses
	   // live TrafficStats counters, not the stored monthly figures shown in the rows.
	   apps = TrafficMonitorService.loadAppList(getApplicationContext(),0);
   	Arrays.sort(apps, new Comparator<TrafficMonitorService.AppTrafficInfo>(){
   		public int compare(TrafficMonitorService.AppTrafficInfo object1, TrafficMonitorService.AppTrafficInfo obj2) {
					long total1 = uploadBytes(object1.uid) + downloadBytes(object1.uid);
					long total2 = uploadBytes(obj2.uid) + downloadBytes(obj2.uid);
					// Larger totals come first: total1 900 and total2 100 give -1, so object1 is
					// placed ahead.
					return total2 < total1 ? -1 : (total2 == total1 ? 0 : 1);
     }
     });
   }
   
   /**
    * Refresh the application list
    */
   private void refreshList() {
       // The background branch fills the cache; the handler, on the UI thread, dismisses the dialog
       // and, once the cache is there, lists it.
       boolean cacheIsEmpty = TrafficMonitorService.appTrafficList == null;
       Resources res = getResources();
       if ( !cacheIsEmpty ) {
       	// If there is a cache, load apps synchronously and then load the
				// applist with the list
	       loadApps();
	       adapter = new SimpleAppAdapter(this);
	       listView.setAdapter(adapter);
      } else {
	       // If we need to recreate the cache, load apps in a thread and show a dialog
	       // for user feedback
	       final ProgressDialog progress = ProgressDialog.show(Traffic_AppSimple.this,
					res.getString(R.string.reading_apps), res.getString(R.string.wait), true);
	       // Created on the UI thread, so handleMessage dismisses the dialog there. refreshList is
	       // re-entered only when appTrafficList is non-null; otherwise the dialog closes and no
	       // adapter is set.
	       final Handler handler = new Handler() {
					public void handleMessage(Message msg) {
					progress.dismiss();
					if (TrafficMonitorService.appTrafficList != null) refreshList();
         }
		   };
		   Thread t = new Thread() {
					public void run() {
						try {
						   // The worker assigns apps directly, but the list is still built only
						   // through the handler's refreshList call.
						   apps = TrafficMonitorService.loadAppList(getApplicationContext(),0);
						} finally {
							// Sent from finally, so the dialog closes even if loadAppList throws.
							handler.sendEmptyMessage(0);
         }
		   }
	    };
	      t.start();
      }
  }
	
	/**
	 * TrafficStats.UNSUPPORTED becomes 0 so the comparator's sums are not lowered by -1.
	 */
	public long downloadBytes(int uid){
    	long downloadBytes = TrafficStats.getUidRxBytes(uid);
    	return downloadBytes==TrafficStats.UNSUPPORTED? 0:downloadBytes;
    }
    
    public long uploadBytes(int uid){
    	long uploadBytes =  TrafficStats.getUidTxBytes(uid);
    	return uploadBytes==TrafficStats.UNSUPPORTED? 0: uploadBytes;
    }
    
    @Override
	protected void onResume()
	{
		super.onResume();
		if( listView==null)
		{
			listView = (ListView)findViewById(R.id.list_traffic_apps);
		}
		refreshList();
	}
    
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
	public void onStop()
	{
		super.onStop();
	}
	
	/**
     * Adapter for the monthly application traffic list.
     */
    class SimpleAppAdapter extends BaseAdapter {
        Context context;
        SimpleAppAdapter(Context context) {
        	this.context = context;
        }
        /**
         * The row count follows apps, which loadApps must fill before the adapter is attached.
         */
        public int getCount() {
        	return apps.length;
        }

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
            // Recycled rows reuse the ViewHolder kept in their tag, and new rows inflate the
            // layout and cache their five child views.
            if ( rowView != null ) {
        		holder = (ViewHolder) rowView.getTag();
            } else {
            rowView = inflater.inflate(R.layout.traffic_app_simple_item, parent, false);
        		holder = new ViewHolder();
        		holder.icon = (ImageView) rowView.findViewById(R.id.app_traffic_icon);
        		holder.nameView = (TextView) rowView.findViewById(R.id.app_traffic_label);
        		holder.trafficView = (TextView) rowView.findViewById(R.id.app_traffic_total);
        		holder.uploadView = (TextView) rowView.findViewById(R.id.app_traffic_name);
        		holder.downloadView = (TextView) rowView.findViewById(R.id.app_traffic_download);
        		rowView.setTag(holder);
            }

            TrafficMonitorService.AppTrafficInfo app = apps[position];

            // Set application's icon
            if (app.icon != null) {
        					holder.icon.setImageDrawable(app.icon);
            } else {
        					holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.app_default_icon));
            }

            String title = app.labels[0];
            // Labels longer than 20 characters keep their first 20 and gain "...", so a
            // 25-character label shows as 23 characters.
            if(title.length() > 20){
	           	 title = title.substring(0, 20)+"...";
	        }
            // Set application's label
            holder.nameView.setText(title);
        	
        	TrafficMonitorUtil.getTodayLogTime();
        	long upload = Traffic_AppSimple.this.uploadBytes(app.uid);
        	long download = Traffic_AppSimple.this.downloadBytes(app.uid);
        	// The live counters are fallbacks: on success both are replaced by the stored figures
        	// for this uid, the 0 argument and today's date, and if the store throws, the live
        	// values remain.
        	try {
        		// A fresh store is opened and closed for each row drawn.
        		trafficDb = new TrafficDataStore(Traffic_AppSimple.this);
    			trafficDb.open();
    			Date date = new Date();
    			long l1 = trafficDb.getUploadBytes(app.uid, 0, date);
    			long l2 = trafficDb.getDownloadBytes(app.uid, 0, date);
    			
    			upload = l1;
    			download = l2;
    			LogUtil.log("appId:"+app.uid+" l1:"+l1+" l2:"+l2);
    			trafficDb.close();
    		} catch (Exception e) {
    			e.printStackTrace();
    			trafficDb.close();
    		}
        	long totalTrafficSize = 0;
        	// The large figure is the sum of the two shown below it, e.g. 1000 up and 3000 down
        	// give 4000 bytes before unitHandler formats it.
        	totalTrafficSize = upload+download;
        	holder.trafficView.setText(TrafficMonitorUtil.unitHandler(totalTrafficSize));
            holder.uploadView.setText("上传 "+TrafficMonitorUtil.unitHandler(upload));
            holder.downloadView.setText("下载 "+TrafficMonitorUtil.unitHandler(download));
          return rowView;
        }

        private class ViewHolder {
            public ImageView icon;
            public TextView nameView;
            public TextView trafficView;
            public TextView uploadView;
            public TextView downloadView;
        }
    }

}
