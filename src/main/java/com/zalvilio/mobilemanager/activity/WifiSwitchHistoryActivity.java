/*
 * Lists the WiFi switch history of the user's current brand account, grouped by day. onCreate
 * reads the brandOperate and effectFlag extras (default 0), builds the views and requests the
 * logs. The reply is posted to the handler as message 1, and showLogResult turns each log into
 * list rows before setting a new adapter. Each day gets a title row holding the formatted date,
 * followed by that day's entries.
 */
package com.zalvilio.mobilemanager.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import base.UITextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.adapter.OperateLogAdapter;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.ResponseListener;
import com.zalvilio.mobilemanager.business.UserInfoLoader;
import com.zalvilio.mobilemanager.model.BrandAccountItem;
import com.zalvilio.mobilemanager.model.OperateLog;
import com.zalvilio.mobilemanager.model.OperateLogResult;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.DateUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import com.zalvilio.mobilemanager.business.RequestData;

public class WifiSwitchHistoryActivity extends SuperActivity {

	private static String title = "WiFi开关历史记录";
	
	/**
	 * A flat row list for the adapter, mixing title rows, whose time holds the formatted date,
	 * with entry rows.
	 */
	List<OperateLog> logItems;

	private String bandAccount;
	
	int brandOperate;
	int effectFlag;
	
	UITextView titleView;
	
	View backView, emptyView;

	ListView logList;
	OperateLogAdapter logAdapter;

	PreferenceStore prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitle(title);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_switchhistory);

		brandOperate = this.getIntent().getIntExtra("brandOperate", 0);
		effectFlag = this.getIntent().getIntExtra("effectFlag", 0);
		
		logItems = new ArrayList<OperateLog>();
		
		initViews();
		
		requestLogs();
	}
	
	private void initViews() {
		
		backView = findViewById(R.id.inbox_msg_title_back_button);
		backView.setOnClickListener(backClick);
		
		logList = (ListView) findViewById(R.id.switch_log_content_list);
		emptyView = findViewById(R.id.switch_log_null);
		
		// The empty view shows until rows are set, including when no reply ever arrives.
		logList.setEmptyView(emptyView);
		
		prefs = new PreferenceStore(this);
		
		titleView = (UITextView) findViewById(R.id.switch_log_title);
		titleView.setText(title);
	}
	
	Handler handler = new HistoryHandler(this);

	private final View.OnClickListener backClick = new HistoryBackClick(this);

	/**
	 * A null result or a null log list returns before any adapter is set, so the empty view stays.
	 * An empty log list still sets an adapter over logItems.
	 */
	private void showLogResult(OperateLogResult result) {

		if (result == null) {
			return;
		}

		List<OperateLog> logs = result.getOperateLogs();
		
		if(logs == null) {
			return;
		}
		
		if(logs != null && logs.size() > 0) {
			for (OperateLog item : logs) {
				addLog(item);
			} 
		}

		logAdapter = new OperateLogAdapter(this, logItems);
		logList.setAdapter(logAdapter);
	}

	/**
	 * Formats the log's time with DateUtil.formatDate. A first log, or one with a new date, adds a
	 * title row plus an entry row. A log with a known date inserts only an entry row, right after
	 * the row that findDateIndex found.
	 */
	private void addLog(OperateLog operateLog) {

		if (operateLog == null) {
			return;
		}

		String dateString = DateUtil.formatDate(operateLog.getOperateTime());

		if (logItems == null || logItems.size() <= 0) {
			
			addDateGroup(operateLog, dateString);

		} else {
			int dateIndex = findDateIndex(dateString);

			if (dateIndex > -1) {

				OperateLog item = logItems.get(dateIndex);
				
				OperateLog timeLog = new OperateLog();
				timeLog.setOperateDest(operateLog.getOperateDest());
				timeLog.setOperateTime(operateLog.getOperateTime());
				timeLog.setOptyType(operateLog.getOptyType());
				timeLog.setTitle(false);

				// For example, if the last matching row is at index 1 in [title, A], entry B goes
				// to index 2, giving [title, A, B].
				logItems.add(dateIndex + 1, timeLog);

			} else {
				
				addDateGroup(operateLog, dateString);
			}
		}
	}

	/**
	 * Returns the index of the last row whose formatted time equals date, or -1 if no row matches.
	 */
	private int findDateIndex(String date) {

		int dateIndex = -1;
		
		for (int i = 0; i < logItems.size(); i++) {
			if (DateUtil.formatDate(logItems.get(i).getOperateTime())
					.equals(date)) {
				dateIndex = i;
			}
		}

		return dateIndex;
	}
	
	/**
	 * Appends two rows at the end: a title row whose time is the formatted date, then an entry row
	 * with the full time. Both rows copy the log's destination and type.
	 */
	private void addDateGroup(OperateLog log, String date) {
		
		OperateLog datelog = new OperateLog();
		datelog.setOperateDest(log.getOperateDest());
		datelog.setOperateTime(date);
		datelog.setOptyType(log.getOptyType());
		datelog.setTitle(true);
		
		OperateLog itemlog = new OperateLog();
		itemlog.setOperateDest(log.getOperateDest());
		itemlog.setOperateTime(log.getOperateTime());
		itemlog.setOptyType(log.getOptyType());
		itemlog.setTitle(false);
		
		logItems.add(datelog);
		logItems.add(itemlog);
	}

	/**
	 * If the user has brand accounts but no current one resolves, it shows an error and finishes
	 * without sending a request. Otherwise it stores the current account, if there is one, and
	 * sends the request only when hasBrandAccount succeeds.
	 */
	private void requestLogs() {
		
		HistoryRequestCallback callback = new HistoryRequestCallback(this);
		RequestDao dao = new RequestDao(this, callback);
		
		prefs = new PreferenceStore(this);

		UserInfo userInfo = UserInfoLoader.load(prefs);
		
		BrandAccountItem currentbrand = userInfo == null ? null : userInfo.getCurrentBrandAccountItem(prefs, userInfo);
		
		if(currentbrand == null && userInfo != null && userInfo.getBrandList().size() > 0) {
			this.myToastShort(this.getString(R.string.brand_account_error));
			this.finish();
		} else {
			
			if (currentbrand != null) {
				bandAccount = currentbrand.getBandAccount();
			}		
			
			if(this.hasBrandAccount(userInfo)) {
				List<NameValuePair> params = RequestData.getIntentSwitchParam(userInfo, bandAccount);
				dao.requestUrlWithDefaultTimeout(Constants.URL_WIFILOGS, params, true, false, 30000);
			}
		}
	}
	
	/**
	 * Returns true only for a non-null user whose current brand account resolves. A null user
	 * returns false without a toast.
	 */
	private boolean hasBrandAccount(UserInfo userInfo) {
		
		boolean hasBrand = false;
		
		if(userInfo != null) {
			if (userInfo.getCurrentBrandAccountItem(prefs, userInfo) == null) {
				this.myToastShort(this.getString(R.string.brand_account_error));
			} else {
				hasBrand = true;
			}
		}
		
		return hasBrand;
	}

	/** 在主线程显示开关记录(what 1) */
	static class HistoryHandler extends Handler {
		private final WifiSwitchHistoryActivity activity;

		HistoryHandler(WifiSwitchHistoryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				activity.showLogResult((OperateLogResult) msg.obj);
			}
		}
	}

	static class HistoryBackClick implements View.OnClickListener {
		private final WifiSwitchHistoryActivity activity;

		HistoryBackClick(WifiSwitchHistoryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** 开关记录的回复, 交给 handler 显示 */
	static class HistoryRequestCallback extends ResponseListener {
		private final WifiSwitchHistoryActivity activity;

		HistoryRequestCallback(WifiSwitchHistoryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(int what, Object result) {
			// A failed reply posts nothing, so the empty view stays.
			if (activity.replySucceeded(result)) {
				activity.handler.obtainMessage(1, activity.parseObject(result.toString(), OperateLogResult.class)).sendToTarget();
			}
		}
	}
}
