/*
 * Shows this month's mobile data use and the account's flow balance. On create it reads a byte
 * count for each day of the month from TrafficDataStore and turns them into date labels and bar
 * heights for a horizontal day list. It then sizes the layout, binds the views and asks the server
 * for the balance. BalanceResponseListener takes the JSON reply: a valid one is stored in
 * flowBalance and drawn by refreshFlowDisplay, and an expired token leads to autoLogin through
 * LoginBusiness. loadMonthData must run before initViews, because the adapter reads dateLabels and
 * dailyPercents as soon as it is attached.
 */
package com.zalvilio.mobilemanager.traffic;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.UIApplication;
import com.zalvilio.mobilemanager.business.ILogin;
import com.zalvilio.mobilemanager.business.LoginBusiness;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.ResponseData;
import com.zalvilio.mobilemanager.business.UICallBackDao;
import com.zalvilio.mobilemanager.model.FlowBalance;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.LogUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.zalvilio.mobilemanager.view.MobileSignalView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import com.zalvilio.mobilemanager.business.RequestData;

import org.json.JSONObject;

/**
 * invokBusinss is the ILogin override; here it starts the balance request.
 */
public class Traffic_Monitor extends Activity implements ILogin{

    int screenWidth;
	int screenHeight;
	Calendar calendar;         
	String accountNumber;//号码
	RelativeLayout gaugeLayout;
	MobileSignalView signalView; 
	TextView percentText,usedTrafficText, dayTrafficText;
	LinearLayout statusBackground;
	ImageView statusIcon;
	TextView statusText;
	
	TextView leftTrafficText,dailyAverageText,totalTrafficText,remainingDaysText;
    private TrafficDataStore dataStore;
	FlowBalance flowBalance;

	/**
	 * Byte counts read from the store for the whole month and for today.
	 */
	private long monthTraffic;
    private long dayTraffic;
	/**
	 * Index i holds day i+1 of the current month, and dailyTraffic, dateLabels and dailyPercents
	 * all share this indexing.
	 */
	long[] dailyTraffic;
	String[] dateLabels;
	double[] dailyPercents;
	/**
	 * Includes today, so on the last day of the month it is 1.
	 */
	private int remainingDays;
	private LoginBusiness flowBalanceLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_monitor);
		// The activity is passed both as context and as the ILogin that LoginBusiness works with.
		flowBalanceLoader = new LoginBusiness(this, this);
	    screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
	    screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		
		loadMonthData();

		initViews();
		
	}

	private void initViews() {
		Drawable top_bg = getResources().getDrawable(R.drawable.h_topbar_end_bg);
		Drawable bottom_bg = getResources().getDrawable(R.drawable.h_bottom_navibar_end_bg);
		// The bottom bar is looked up in the parent activity's layout, so this activity must be
		// hosted in one. measure(0, 0) uses unspecified specs and gives its natural height before
		// layout.
		LinearLayout parentBottom = (LinearLayout)getParent().findViewById(R.id.h_bottom_navigationbar);
		parentBottom.measure(0, 0);
		int bheight = parentBottom.getMeasuredHeight();
		int h_topbar_bg = top_bg.getIntrinsicHeight();
		bottom_bg.getIntrinsicHeight();
		int parentBHeitht = bheight;
		// Example: a screen 800 high, a top bar 60 high and a bottom bar 80 high leave 660, so the
		// top area gets 264.
		int contentHeight = screenHeight  - h_topbar_bg -parentBHeitht ;
		
		LogUtil.log("screenHeight:"+screenHeight+" screenWidth:"+screenWidth+" h_topbar_bg:"+h_topbar_bg+" parentBHeitht:"+parentBHeitht+" contentHeight:"+contentHeight);
		
		LinearLayout v1 = (LinearLayout)findViewById(R.id.traffic_bglayer_1);
		LinearLayout v2 = (LinearLayout)findViewById(R.id.traffic_daydata_layout);
		RelativeLayout v3 = (RelativeLayout)findViewById(R.id.traffic_hours_layout);
		ViewGroup.LayoutParams lp = v1.getLayoutParams();
		v2.getLayoutParams();
		v3.getLayoutParams();
		
		// the top area takes two fifths of the content height
		lp.height = contentHeight * 2 / 5;
		v1.setLayoutParams(lp);
		
		listView1 = (HorizontalListView)findViewById(R.id.hlv_traffic_top);
        listView1.setItemAdapter(dayAdapter);
		
		gaugeLayout = (RelativeLayout) findViewById(R.id.gauge_outer_layout);
		signalView = (MobileSignalView) findViewById(R.id.mobile_signal_view);
		percentText = (TextView) findViewById(R.id.traffic_gauge_percent_view);
		gaugeLayout.setVisibility(View.VISIBLE);
	    LogUtil.log("p height:"+gaugeLayout.getBackground().getMinimumHeight() +"p width:"+gaugeLayout.getBackground().getMinimumWidth());
		percentText.setText("00%");
		
		usedTrafficText = (TextView) findViewById(R.id.used_traffic_txt);
		dayTrafficText = (TextView) findViewById(R.id.day_traffic_txt);
		
		statusBackground = (LinearLayout) findViewById(R.id.status_background_layout);
		statusIcon = (ImageView) findViewById(R.id.status_icon_img);
		statusText = (TextView) findViewById(R.id.status_txt);
		
		leftTrafficText = (TextView) findViewById(R.id.daily_left_traffic_txt);
		dailyAverageText = (TextView) findViewById(R.id.daily_traffic_txt);
		totalTrafficText = (TextView) findViewById(R.id.monthly_traffic_txt);
		remainingDaysText = (TextView) findViewById(R.id.remaining_days_txt);
		
		// Runs last because the reply handler writes into the views bound above.
		invokBusinss();

	}
	
	private static String[] defaultDateLabels = { "08.06", "08.07", "08.08", "今天", "08.06", "08.06", "08.07", "08.08", "08.09", "08.01", "08.01", "08.12", "08.13", "08.14", "08.15", "08.16" };
    private HorizontalListView listView1;
	private View.OnClickListener clickListener = new View.OnClickListener() {

		    @Override  
	        public void onClick(View v) {  
	        	switch (v.getId()) {
	           	case R.id.btn_transactionquery:
				break;
	           	case R.id.btn_recharge:
				break;
			}
	          }  
       };
		
	/**
	 * Opens the store, reads every day of the current month, then closes it before deriving the
	 * per-day shares.
	 */
	private void loadMonthData() {
		dataStore = new TrafficDataStore(this);
		dataStore.open();
		// Kept in the field because onResume uses today's date to pick the scroll position.
		calendar = Calendar.getInstance();        
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);

		monthTraffic = dataStore.getMonthTraffic(year, month, 1);
		dayTraffic = dataStore.getDayTraffic(year, month, day, 1);
		
		// This local calendar shadows the field. Setting day 1 and then rolling back one day wraps
		// within the month to its last day without changing the month, so the end-of-month date is
		// always valid.
		Calendar calendar = Calendar.getInstance();	
		calendar.set(Calendar.DATE,1);//1. set day to 1, so it's always valid  
		calendar.roll(Calendar.DATE,-1);      
		// Example: on 10 August the last day is 31, so remainingDays = 31 - 10 + 1 = 22.
		remainingDays = calendar.get(Calendar.DAY_OF_MONTH)-this.calendar.get(Calendar.DATE)+1;
		
		int maximum = calendar.get(Calendar.DAY_OF_MONTH);
		dateLabels = new String[maximum];
		
		// Zero-padded labels such as "08.06", and today's entry is replaced by "今天".
		String monthString = (month < 10) ? "0"+month : ""+month;
		for(int i=0; i<maximum; i++) {
			String dayString = (i+1 < 10) ? "0"+(i+1) : ""+(i+1);
			dateLabels[i] = monthString+"."+dayString;
			if(i+1 == day) {
				dateLabels[i] = "今天";
			}
		}
		
		dailyTraffic = new long [maximum];
		for(int i=0; i<maximum; i++) {
			long bytes = dataStore.getDayTraffic(year, month, i+1, 1);
			dailyTraffic[i] = bytes;
		}
	
		dataStore.close();
		// A copy is sorted so the maximum can be found without reordering dailyTraffic.
		long[] tmp = dailyTraffic.clone();
		Arrays.sort(tmp);
		long maxValue = tmp[tmp.length-1];

		dailyPercents = new double [maximum];
		for(int i=0; i<tmp.length; i++) {

			// With no traffic on any day, every share stays 0, which avoids dividing a BigDecimal
			// by zero. Example: days [0, 500, 2000] give shares 0.00, 0.25 and 1.00.
			if(maxValue > 0) {
				BigDecimal b1 = new BigDecimal(dailyTraffic[i]);  
				BigDecimal b2 = new BigDecimal(maxValue); 
				dailyPercents[i] = b1.divide(b2,2,RoundingMode.HALF_UP).doubleValue();
			}
			else {
				dailyPercents[i] = 0;
			}
	
		}
	}
	
	/**
	 * Needs flowBalance set and initViews already run; the balance listener calls it once a good
	 * reply arrives.
	 */
	protected void refreshFlowDisplay() {
		PreferenceStore pStore = new PreferenceStore((UIApplication)this.getApplication());

		usedTrafficText.setText(formatTraffic(monthTraffic));
		dayTrafficText.setText(formatTraffic(dayTraffic));		
		
		// The server values are scaled by 1000 * 1000 before formatTraffic divides by 1000 per
		// step. So a balance of 1.5 becomes 1500000 and shows as "1.5M".
		double flowTotal = flowBalance.getFlowTotal()* 1000.00 * 1000.00; 
		double flowLeft = flowBalance.getFlowLeft() * 1000.00 * 1000.00;
		double flowUsed = flowTotal - flowLeft;
		double percent = flowUsed/flowTotal;///（浮点数）现在的使用百分比
		// The total is saved for other screens to read under this key.
		pStore.putLong("traffic_flow_total_key", (long)flowTotal);
		// Replaces the locally measured month figure set just above with the amount derived from
		// the server.
		usedTrafficText.setText(formatTraffic((long)flowUsed));
		signalView.setAngle((int)(360*percent), 1);
		LogUtil.log("month3GTraffic:"+monthTraffic+" day3GTraffic:"+dayTraffic+">网络>flowTotal:"+ flowTotal + " flowUsed:"+ flowUsed);

	
		//更新上端百分比bg!!
		double status =	pStore.getFloat("traffic_monitor_status_key", 0.85F);
		LogUtil.log("flowPercent:" + percent + " status:"+status);
		// With the default threshold 0.85, a total of 100 with 10 left gives percent 0.9, so the
		// next branch shows the danger style. The last argument of setAngle differs per state: 1,
		// 2 or 3.
		if(flowLeft > 0 && percent < status) {//余额充足
			usedTrafficText.setTextColor(getResources().getColor(R.color.balance_info));
			signalView.setAngle((int)(360*percent), 1);
			percentText.setText(((int)(percent*100))+"%");
			statusBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.status_normal_bg));
			statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.status_normal_icon));
			statusText.setText(getResources().getString(R.string.flow_stat_normal));
		}
		else if(flowLeft > 0 && percent > status && percent <1 ) {//流量快用完
			usedTrafficText.setTextColor(getResources().getColor(R.color.balance_almost_used));
			signalView.setAngle((int)(360*percent), 2);
			percentText.setText(((int)(percent*100))+"%");
			statusBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.status_danger_bg));
			statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.h_bar_traffic_monitor_danger_icon));
			statusText.setText(getResources().getString(R.string.flow_stat_danger));
		}
		else if(flowLeft <= 0 || percent >= 1) {//流量用完
			usedTrafficText.setTextColor(getResources().getColor(R.color.balance_over));
			signalView.setAngle((int)(360*percent), 3);
			percentText.setText(((int)(percent*100))+"%");
			statusBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.status_cost_bg));
			statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.h_bar_traffic_monitor_po_icon));
			statusText.setText(getResources().getString(R.string.flow_stat_po));
		}
		
		leftTrafficText.setText(formatTraffic((long)flowLeft));
		// The remaining balance is split evenly over the days left, today included. Example: 2.2M
		// over 22 days shows "100.0K".
		dailyAverageText.setText(formatTraffic((long)(flowLeft/remainingDays)));
		totalTrafficText.setText(formatTraffic((long)flowTotal));
		remainingDaysText.setText(remainingDays+"天");
		
		// Redraws the day bars.
		dayAdapter.notifyDataSetChanged();
		
	}
	
	private BaseAdapter dayAdapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh item is inflated on every call; convertView is not reused.
			LayoutInflater inflater = LayoutInflater.from(Traffic_Monitor.this);
			View view = inflater.inflate(R.layout.traffic_hlvday_item, null);
			View dayIsUsedView = view.findViewById(R.id.dayIsUsedView);
			TextView dayText = (TextView) view.findViewById(R.id.traffic_viewday);  
			dayText.setText(dateLabels[position]);
			geneBarchart(view, dayIsUsedView, position);
		return view;
		}
		
		// scales the bar of a day by its share of the month's largest day
		View geneBarchart(View view, View bottomView, int position){
			View v = view;
			// The natural measured height is treated as the full bar height.
			v.measure(0, 0);
			
			if(v.getHeight() > 40) v.setMinimumHeight(40);
			// Guards positions past the shares array.
			if(dailyPercents != null && dailyPercents.length > position) {
				// The largest day (share 1.0) keeps the layout's own height. Others scale, e.g. a
				// measured height of 120 with share 0.25 gives 30 pixels.
				if(dailyPercents[position] < 1)
					bottomView.getLayoutParams().height = (int) (v.getMeasuredHeight() * dailyPercents[position]);	
			}
			return v;
		}
	
		@Override
		public int getCount() {
			// One item per day of the current month.
			return dateLabels.length;
		}

		@Override
		public Object getItem(int position) {
			return dateLabels[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
	};
	
	/**
	 * Formats bytes with 1000 per step and one decimal: 999 gives "999.0B", 1500 gives "1.5K" and
	 * 2500000 gives "2.5M". Exactly 1000000 stays "1000.0K" because only values strictly above
	 * 1000 K switch to M.
	 */
	public static String formatTraffic(long bytes) {
		
		BigDecimal b1 = new BigDecimal(bytes);  
		BigDecimal b2 = new BigDecimal(1000);  
		String result = "";
		if(b1.compareTo(b2) < 0) {
			result = b1.doubleValue()+"B";
		}
		else {
			b1 = b1.divide(b2, 1, RoundingMode.HALF_UP);

			if(b1.compareTo(b2) > 0) {
				b1 = b1.divide(b2, 1, RoundingMode.HALF_UP);				
				result = b1.doubleValue()+"M";
			}
			else {
				result = b1.doubleValue()+"K";
			}
		}
		return result;
	}
   
	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.log("。onResume...");

		BaseAdapter adapter = (BaseAdapter)listView1.getItemAdapter();
		if (adapter != null) {
			int totalWidth = 0;
			int itemWidth = 0;
			// Every item is built and measured. itemWidth ends as the last item's width and is
			// used as the width of each item.
			for (int i = 0; i < adapter.getCount(); i++) {
				View listItem = adapter.getView(i, null, listView1);
				listItem.measure(0, 0);
				totalWidth += listItem.getMeasuredWidth();
				itemWidth = listItem.getMeasuredWidth();
			}
			
			LogUtil.log("itemWidth:"+itemWidth);
		    // Example: on the 10th the target index is 6, so day 7 is leftmost and today is the
		    // fourth item. Days 1 to 4 clamp to 0.
		    int targetItem = calendar.get(Calendar.DATE) - 4;
			if(targetItem < 0) targetItem = 0;

		    listView1.scrollToX(itemWidth * targetItem);
		    gaugeLayout.getViewTreeObserver().addOnPreDrawListener(new AnimationPreDrawListener());
		}
		
	}
	
	class AnimationPreDrawListener implements OnPreDrawListener{

		@Override
		public boolean onPreDraw() {
		    // Returning true lets the pending draw go ahead.
		    return true;
		}
    	
    }

	/**
	 * Request parameters come from preferences and the account number. The reply is handed to a
	 * new BalanceResponseListener bound to this activity.
	 */
	public void requestFlowBalance(String accountNumber) {
				
		RequestDao requestDao = new RequestDao(this,
				new BalanceResponseListener(this));
		List<String> urls = new ArrayList<String>();	
		PreferenceStore pStore = new PreferenceStore(this);
		String mbUrl =  Constants.server("http://203.0.113.54") + "/agent/1/package/get_flow_balance.json";
		
		List result = RequestData.getFlowBalance(pStore,
				(String) accountNumber);		
		
		LogUtil.log("请求的result:"+result.toString());
		requestDao.requestUrl(
				mbUrl, result, true,false);		
		
	}
	
	@Override
	public void invokBusinss() {         
		PreferenceStore ps = new PreferenceStore(this);
		// The account number saved under "account".
		accountNumber = ps.getString("account",
				new String[] { "" });
		requestFlowBalance(accountNumber);
	}

	public void autoLogin() {

		// Delegates the login retry to LoginBusiness.
		flowBalanceLoader.autologIn();
				
	}

	/** 流量余额的回复: 取得余额后刷新显示; 登录失效时先自动登录 */
	static class BalanceResponseListener implements UICallBackDao {
		private final Traffic_Monitor activity;

		BalanceResponseListener(Traffic_Monitor activity) {
			this.activity = activity;
		}

		@Override
		public void callBack(Object response) {
			// A null reply only shows an error and leaves the display as it was.
			if (response == null) {
				ResponseData.showError(activity);
				return;
			}
			JSONObject json = (JSONObject) response;
			// The token is checked before the status; an expired token starts auto login and skips
			// the refresh.
			if (!ResponseData.isTokenAlive(json)) {
				activity.autoLogin();
			} else if (!ResponseData.responseStatus(json)) {
				ResponseData.showResponseError(json, activity);
			} else {
				// Must be set before refreshFlowDisplay, which reads it.
				activity.flowBalance = ResponseData.getFlowBalance(json);
				activity.refreshFlowDisplay();
			}
		}
	}
}
