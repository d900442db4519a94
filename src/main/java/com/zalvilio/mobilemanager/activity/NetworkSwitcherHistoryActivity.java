/*
 * Lists the operation log for the user's current band account, grouped by date. onCreate reads the
 * brandOperate and effectFlag extras, binds the list and its empty view, and then calls loadLogs.
 * loadLogs checks the account the same way the switch screen does and posts the request. On
 * success, bindOperateLogs passes each returned entry to addLogEntry, which builds the flat
 * logList of date-title rows and entry rows. An OperateLogAdapter is then set over that list.
 * logList must exist before loadLogs runs, since every entry is appended to it.
 */
package com.zalvilio.mobilemanager.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.adapter.OperateLogAdapter;
import com.zalvilio.mobilemanager.business.IRequestCallback;
import com.zalvilio.mobilemanager.business.RequestDao;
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

public class NetworkSwitcherHistoryActivity extends SuperActivity {
    private static String title = "宽带开关";
    View headerBack;
    PreferenceStore util;
    /**
     * Read from the brandOperate extra in onCreate, default 0.
     */
    int brandOperate;

    /**
     * Read from the effectFlag extra in onCreate, default 0.
     */
    int effectFlag;
    View emptyView;

    ListView listView;
    OperateLogAdapter adapter;
    private String bandAccount;

    /**
     * Flat display list. Title rows have isTitle true and hold the formatted date as their
     * operateTime; entry rows hold the full time and follow their title.
     */
    List<OperateLog> logList;

    /**
     * No message kinds are handled; every message falls to the default branch.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }

    };



    private final View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NetworkSwitcherHistoryActivity.this.finish();
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(title);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_switch);
        brandOperate = getIntent().getIntExtra("brandOperate", 0);
        effectFlag = getIntent().getIntExtra("effectFlag", 0);

        // Created before loadLogs, because addLogEntry appends to it.
        logList = new ArrayList<OperateLog>();
        initViews();

        loadLogs();
    }


    private void initViews() {
        headerBack = findViewById(R.id.header_back);
        headerBack.setOnClickListener(backClickListener);
        listView = (ListView) findViewById(R.id.list);
        emptyView = findViewById(R.id.empty);
        // The empty view shows while no adapter is set or the adapter has no rows, so a failed
        // load leaves it visible.
        listView.setEmptyView(emptyView);
        util = new PreferenceStore(this);
    }


    /**
     * A null model or a null log list sets no adapter. An empty list still sets an adapter over
     * the existing logList.
     */
    private void bindOperateLogs(OperateLogResult model) {
        if (model != null) {
            List<OperateLog> operateLogs = model.getOperateLogs();
            if (operateLogs != null) {
                if (operateLogs != null && operateLogs.size() > 0) {
                    for (OperateLog operateLog : operateLogs) {
                        addLogEntry(operateLog);
                    }
                }
                // A new adapter is created on each call, over the same shared logList.
                adapter = new OperateLogAdapter(this, logList);
                listView.setAdapter(adapter);
            }
        }
    }

    // Adds the entry under its date header, creating the header when the date is new
    private void addLogEntry(OperateLog operateLog) {
        if (operateLog != null) {
            String date = DateUtil.formatDate(operateLog.getOperateTime());
            if (logList == null || logList.size() <= 0) {
                addDateGroup(operateLog, date);
            } else {
                // findDateIndex returns the last row whose formatted time matches, so the new
                // entry is inserted after it. Example: for [title d1, e1 d1], a new d1 entry
                // matches row 1 and goes in at index 2.
                int index = findDateIndex(date);
                if (index > -1) {
                    OperateLog logValue = logList.get(index);
                    // Only the destination, time and type are copied into a new non-title row; the
                    // server object itself is not added.
                    OperateLog logEntry = new OperateLog();
                    logEntry.setOperateDest(operateLog.getOperateDest());
                    logEntry.setOperateTime(operateLog.getOperateTime());
                    logEntry.setOptyType(operateLog.getOptyType());
                    logEntry.setTitle(false);
                    logList.add(index + 1, logEntry);
                } else {
                    addDateGroup(operateLog, date);
                }
            }
        }
    }

    /**
     * Appends a title row with the formatted date, then the entry row, at the end. Date groups
     * therefore appear in the order their first entry arrives from the server.
     */
    private void addDateGroup(OperateLog operateLog, String date) {
        OperateLog logValue = new OperateLog();
        logValue.setOperateDest(operateLog.getOperateDest());
        logValue.setOperateTime(date);
        logValue.setOptyType(operateLog.getOptyType());
        logValue.setTitle(true);
        OperateLog logEntry = new OperateLog();
        logEntry.setOperateDest(operateLog.getOperateDest());
        logEntry.setOperateTime(operateLog.getOperateTime());
        logEntry.setOptyType(operateLog.getOptyType());
        logEntry.setTitle(false);
        logList.add(logValue);
        logList.add(logEntry);
    }

    /**
     * Scans every row and keeps the last match, so -1 means no row formats to this date.
     */
    private int findDateIndex(String date) {
        int index = -1;
        for (int i = 0; i < logList.size(); i++) {
            String d2 = DateUtil.formatDate(logList.get(i).getOperateTime());
            if (d2.equals(date)) {
                index = i;
            }
        }
        return index;
    }

    private void loadLogs() {
        IRequestCallback callback = new IRequestCallback() {

            @Override
            public void onEnd() {
            }

            @Override
            public void onSuccess(int statusCode, String message, String data) {
                if (statusCode == Constants.Status.SUCCESS) {
                    // The log result is parsed from the message argument.
                    OperateLogResult result = (OperateLogResult) parseObject(message, OperateLogResult.class);
                    bindOperateLogs(result);
                } else if (statusCode == Constants.Status.ERROR) {
                    myToastShort(message);
                } else {
                    myToastShort(getString(R.string.server_error));
                }
            }

            @Override
            public void onError(int statusCode, Throwable error) {
                myToastShort(getString(R.string.server_error));

            }

            @Override
            public void onBegin() {

            }
        };
        RequestDao dao = new RequestDao(this, callback);
        util = new PreferenceStore(this);
        UserInfo userInfo = UserInfoLoader.load(util);
        BrandAccountItem brandAccountItem = userInfo.getCurrentBrandAccountItem(util, userInfo);
        // With no current account but a non-empty brand list, the screen closes. Otherwise
        // hasBrandAccount decides whether the request is sent.
        if (brandAccountItem == null) {
            if (userInfo != null && userInfo.getBrandList().size() > 0) {
                myToastShort(getString(R.string.unopen_brand_account));
                finish();
                return;
            }
        } else {
            bandAccount = brandAccountItem.getBandAccount();
        }
        if (hasBrandAccount(userInfo)) {
            List<NameValuePair> params = RequestData.getIntentSwitchParam(userInfo, bandAccount);
            dao.requestUrlWithDefaultTimeout(Constants.URL_INTENTSWITCH, params, true, false, 30000);
        }
    }

    /**
     * Returns true only for a non-null userInfo with a current brand account, and toasts when the
     * account is missing.
     */
    private boolean hasBrandAccount(UserInfo userInfo) {
        boolean result = false;
        if (userInfo != null) {
            BrandAccountItem brandAccountItem = userInfo.getCurrentBrandAccountItem(util, userInfo);
            if (brandAccountItem != null) {
                result = true;
            } else {
                myToastShort(getString(R.string.unopen_brand_account));

            }
        }
        return result;
    }

}
