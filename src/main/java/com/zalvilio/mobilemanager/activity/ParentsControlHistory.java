/*
 * Shows the operation log for the user's current brand account as a list grouped by day. onCreate
 * attaches HistoryAdapter to the list and calls loadHistory, which resolves the current brand
 * account and sends one request. The response callback hands the parsed logs to addRecords.
 * addRecord keeps records as one flat list in which a title row holding the formatted day is
 * followed by that day's content rows. The adapter reads the same list and uses isTitle to pick
 * which half of each row layout is visible, so every change to records must be followed by a
 * notify on the adapter.
 */
package com.zalvilio.mobilemanager.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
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
import com.zalvilio.mobilemanager.util.Utils;
import com.zalvilio.mobilemanager.business.RequestData;

public class ParentsControlHistory extends SuperActivity {
    /**
     * Flat display list of title rows and content rows, interleaved; HistoryAdapter reads it
     * directly and getCount reports 0 while it is null.
     */
    List<OperateLog> records = null;
    List<LogList> logList = null;

    View backButton;
    View emptyView;
    private PreferenceStore preferenceStore;
    private ListView listView;
    private HistoryAdapter adapter;
    /**
     * Band account of the current brand item, set in loadHistory and passed into the request
     * parameters; stays null when no current item exists.
     */
    private String brandAccount;

    
    private final View.OnClickListener clickListener = new ParentsControlHistoryClickListener(this);
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parental_control_history);

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(clickListener);

        records = new ArrayList<OperateLog>();
        logList = new ArrayList<LogList>();

        listView = (ListView) findViewById(R.id.home_listView);

        emptyView = findViewById(R.id.layout_empty_view);
        // While the adapter reports no rows, the list shows this view instead, which is also what
        // appears before the response arrives.
        listView.setEmptyView(emptyView);

        adapter = new HistoryAdapter();

        listView.setAdapter(adapter);
        // Runs last so the adapter is already attached when a response calls addRecords and
        // notifyDataSetChanged.
        loadHistory();
    }

    /**
     * Merges a batch from the server into records one log at a time and refreshes the list once at
     * the end; a null batch changes nothing and skips the refresh, while an empty batch still
     * refreshes.
     */
    private void addRecords(List<OperateLog> records) {
        if (records != null) {

            if (records != null && records.size() > 0) {

                for (OperateLog record : records) {
                    addRecord(record);
                }

            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Groups one log under its day, using as key the day formatted from operateTime. When a row
     * for that day already exists, a copy is inserted right after the last matching index (a last
     * match at 4 puts the copy at 5); otherwise a new title and row are appended at the end.
     * Copies are stored, not the server object, and a null log is ignored.
     */
    private void addRecord(OperateLog record) {
        if (record != null) {
            String key = DateUtil
                    .formatDate(record.getOperateTime());

            if (records != null && records.size() > 0) {
                int titleIndex = findTitleIndex(key);
                if (titleIndex > -1) {
                    OperateLog record2 = records.get(titleIndex);
                    OperateLog row = new OperateLog();
                    row.setOperateDest(record.getOperateDest());
                    row.setOperateTime(record.getOperateTime());
                    row.setOptyType(record.getOptyType());
                    row.setTitle(false);
                    records.add(titleIndex + 1, row);
                } else {
                    // No row for this day yet, so the day starts a new group at the bottom of the
                    // list.
                    addTitleAndRecord(record, key);
                }
            } else {
                addTitleAndRecord(record, key);
            }
        }
    }

    /**
     * Appends a title row whose operateTime holds the day key, which getView shows as the header
     * text, followed by a content row that keeps the raw time, which getView formats as HH:mm.
     */
    private void addTitleAndRecord(OperateLog record, String key) {
        OperateLog title = new OperateLog();
        title.setOperateDest(record.getOperateDest());
        title.setOperateTime(key);
        title.setOptyType(record.getOptyType());

        title.setTitle(true);

        OperateLog row = new OperateLog();
        row.setOperateDest(record.getOperateDest());
        row.setOperateTime(record.getOperateTime());
        row.setOptyType(record.getOptyType());

        row.setTitle(false);

        records.add(title);
        records.add(row);
    }

    // Returns the last index whose day matches the key, or -1
    private int findTitleIndex(String key) {
        int rs = -1;
        for (int i = 0; i < records.size(); i++) {
            String temp2 = DateUtil.formatDate(records
                    .get(i).getOperateTime());
            if (temp2.equals(key)) {
                // There is no break, so later matches overwrite rs and new rows land after the
                // ones already grouped under that day.
                rs = i;
            } 
        }
        return rs;
    }

    /**
     * Caches a row's child views in the convertView tag so recycled rows skip findViewById; each
     * row layout holds both a title part and a content part.
     */
    static class ViewHolder {
        public TextView titleText;
        public View titleRow;
        public View contentRow;
        public TextView destText;
        public TextView repeatText;
        public TextView detailText;
        public TextView timeText;
        public View divider;
    }

    /**
     * Reads the stored user and its current brand item; a user with brands but no current one gets
     * a toast and the screen closes. Otherwise the band account is kept and, if hasBrandAccount
     * agrees, the log request is sent with 30000 as its timeout argument. A null user sends
     * nothing and shows no toast.
     */
    private void loadHistory() {
        RequestDao requestDao = new RequestDao(this, new ParentsControlHistoryRequestCallback(this));
        
        // Must be assigned before hasBrandAccount runs, because that method reads this field.
        preferenceStore = new PreferenceStore(this);
        UserInfo user = UserInfoLoader.load(preferenceStore);
        
    	BrandAccountItem currentBrand = user != null ? user.getCurrentBrandAccountItem(preferenceStore, user) : null;
        if (currentBrand == null && user != null
                && user.getBrandList().size() > 0) {
            myToastShort( getString(R.string.pcurrentbranderr));
            finish();
        } else {
            if (currentBrand != null) {
                brandAccount = currentBrand.getBandAccount();
            }
            if (hasBrandAccount(user)) {
                List<NameValuePair> list = RequestData.getParentsControlParam(user,
                        brandAccount);

                requestDao.requestUrlWithMinTimeout(Constants.URL_MODLE_LOGS, list,
                        true, false, 30000);
            }
        }
    }

    /**
     * Looks up the current brand item again; a missing item shows the same toast as loadHistory
     * but does not finish the activity, and a null user simply yields false.
     */
    private boolean hasBrandAccount(UserInfo user) {
        boolean hasAccount = false;
        if (user != null) {
    		BrandAccountItem currentBrand = user.getCurrentBrandAccountItem(preferenceStore, user);
            if (currentBrand != null) {
                hasAccount = true;
            } else {
                myToastShort( getString(R.string.pcurrentbranderr));
            }
        }
        return hasAccount;
    }

    public class HistoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return records != null ? records.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the log, since getView reads records
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater
                    .from(ParentsControlHistory.this);
            OperateLog log = records.get(position);
            // A fresh holder is kept only for a newly inflated view; for a recycled view it is
            // replaced by the cached holder from the tag.
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.history_row, parent,
                        false);

                holder.contentRow = convertView
                        .findViewById(R.id.layout_history_item_row);
                holder.destText = (TextView) convertView
                        .findViewById(R.id.lbl_history_sites);

                holder.repeatText = (TextView) convertView
                        .findViewById(R.id.layout_history_item_row_repeat);
                holder.detailText = (TextView) convertView
                        .findViewById(R.id.lbl_history_desc);

                holder.divider = convertView.findViewById(R.id.history_divider);

                holder.timeText = (TextView) convertView
                        .findViewById(R.id.lbl_history_time);

                holder.titleRow = convertView
                        .findViewById(R.id.layout_history_item_title);

                holder.titleText = (TextView) convertView
                        .findViewById(R.id.lable_title);


                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Title rows show only the header with the day key; content rows show only the detail
            // part, with the time reduced to HH:mm.
            if (log.isTitle()) {
                holder.titleRow.setVisibility(View.VISIBLE);
                holder.contentRow.setVisibility(View.GONE);
                holder.titleText
                        .setText(log.getOperateTime());
            } else {
                String date = DateUtil.formatTime(log.getOperateTime(),
                        "HH:mm");
                holder.timeText.setText(date);
                holder.titleRow.setVisibility(View.GONE);
                holder.contentRow.setVisibility(View.VISIBLE);
            }
            // The colour is set on every bind because a recycled view would otherwise keep the
            // previous row's colour.
            int colorId;
            if (log.getOptyType().equals("1")
                    || log.getOptyType().equals("6")) {
                colorId = 0xFF75BD27;// green
            } else if (log.getOptyType().equals("2")
                    || log.getOptyType().equals("5")) {
                colorId = 0xFFBD2727;// red
            } else {
                colorId = 0xFF666666;// gray
            }
            holder.destText
                    .setTextColor(colorId);

            String time;
            String repeat = "";
            String desc = "";
            // operateDest holds up to three parts separated by <br>: main text, repeat day list
            // and description. Missing parts stay empty; for example a<br>1;3 gives main text a,
            // repeat 1;3 and no description.
            String[] values = splitDest(log.getOperateDest());
            if (values != null && values.length > 0) {
            	time = values[0];
            	if(values.length > 1){
            		repeat = values[1];
            	}
            	if(values.length > 2){
            		desc = values[2];
            	}
            } else {
                time = "";
            }
            holder.destText.setText(time);

            // Repeat digits become day characters, so 1;3 becomes 一,三 and then the label 重复：周一,三;
            // an empty list sets null so the repeat line shows no text.
            repeat = toChineseDigits(repeat);
            if (!Utils.isEmpty(repeat)) {
                repeat = "重复：" + "周"	 + repeat;
            } else {
                repeat = null;
            }
            holder.repeatText.setText(repeat);
            holder.detailText.setText(desc);
            return convertView;
        }
    }

    /**
     * Returns null for a null or empty value, which getView treats as an empty main text.
     */
    private String[] splitDest(String dest) {
        if (!Utils.isEmpty(dest)) {
            return dest.split("<br>");
        }
        return null;
    }

    /**
     * Maps 0 to 日, maps 1 through 6 to their day characters and turns semicolons into commas;
     * other characters pass through unchanged and null stays null.
     */
    private String toChineseDigits(String dest) {
        if (dest != null) {
        	return dest.replace(";", ",").replace("0", "日").replace("1", "一")
            	      .replace("2", "二").replace("3", "三").replace("4", "四")
            	      .replace("5", "五").replace("6", "六");
        }
        return null;
    }

    /** 按日期分组的记录(本页面的分组直接放在 records 中, 此列表未使用) */
    static class LogList {
    }

    /**
     * Holds the activity explicitly; any click, here only the back button, finishes it.
     */
    static class ParentsControlHistoryClickListener implements View.OnClickListener {
        private final ParentsControlHistory activity;

        ParentsControlHistoryClickListener(ParentsControlHistory activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    /** 模式切换记录的回复: 按日期加入列表 */
    static class ParentsControlHistoryRequestCallback extends ResponseListener {
        private final ParentsControlHistory activity;

        ParentsControlHistoryRequestCallback(ParentsControlHistory activity) {
            this.activity = activity;
        }

        /**
         * Only replies that replySucceeded accepts are parsed; the list from the parsed
         * OperateLogResult goes to addRecords, which ignores a null list.
         */
        @Override
        public void onSuccess(int what, Object result) {
            if (activity.replySucceeded(result)) {
                OperateLogResult logs = (OperateLogResult) activity.parseObject(result.toString(), OperateLogResult.class);
                activity.addRecords(logs.getOperateLogs());
            }
        }
    }
}
