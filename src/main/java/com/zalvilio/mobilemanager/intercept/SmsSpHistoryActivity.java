/*
 * Lists stored unsubscribe records, the reason 7 rows that SmsManagerActivity saves after each
 * composer result. onCreate makes the list and the adapter, wires the views and then starts
 * LoadSpHistoryTask. The task queries the database on a background thread; in onPostExecute it
 * either fills spRecords or hides the content and shows the empty view.
 */
package com.zalvilio.mobilemanager.intercept;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.adapter.BatchSmsAdapter;
import com.zalvilio.mobilemanager.model.InterceptSms;
import com.zalvilio.mobilemanager.database.DataBase;
import com.zalvilio.mobilemanager.database.InterceptSmsDao;
import com.zalvilio.mobilemanager.view.NoDataView;

import java.util.ArrayList;
import java.util.List;

public class SmsSpHistoryActivity extends SuperActivity {
    /**
     * Set in onCreate and read by the task's background step to open the database.
     */
    private Context context = null;
    TextView tvTitle = null;

    private TextView tvHeader = null;
    private ListView listSpHistory = null;
    /**
     * Container hidden together with the list when there are no records.
     */
    private LinearLayout layoutContent = null;
    /** 没有短信时提示 */
    private NoDataView noDataView = null;

    private List<InterceptSms> spRecords = null;
    private BatchSmsAdapter spAdapter = null;

    private View.OnClickListener clickListener = new SmsSpHistoryClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intercept_sp_history);

        context = this;

        spRecords = new ArrayList<InterceptSms>();
        spAdapter = new BatchSmsAdapter(context, spRecords);

        initViews();

        loadSpHistory();
    }

    private void initViews() {
        tvTitle = (TextView) findViewById(R.id.tv_header_title);

        tvHeader = (TextView) findViewById(R.id.tv_header_status);
        layoutContent = (LinearLayout) findViewById(R.id.layout_intercept_sp_history);
        noDataView = (NoDataView) findViewById(R.id.view_nodata);

        listSpHistory = (ListView) findViewById(R.id.list_sp_history);
        listSpHistory.setAdapter(spAdapter);

        tvTitle.setOnClickListener(clickListener);

        // Starts with the content visible and the empty view hidden; an empty load swaps the two.
        noDataView.setVisibility(View.GONE);
        layoutContent.setVisibility(View.VISIBLE);
        noDataView.setTitle("尚未有任何SP短信退订记录");
    }

    private void loadSpHistory() {
        new LoadSpHistoryTask(context).execute();
    }

    private class LoadSpHistoryTask extends AsyncTask {
        private ProgressDialog progressDialog = null;
        private Context context = null;
        private List<InterceptSms> records = null;

        public LoadSpHistoryTask(Context context) {
            this.context = context;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Uses the outer activity's context, which is set before the task is created.
            DataBase databaseHelper = new DataBase(SmsSpHistoryActivity.this.context);
            InterceptSmsDao smsDao = new InterceptSmsDao(databaseHelper);
            // Reason 7 selects the unsubscribe records written by saveInterceptRecord.
            records = smsDao.queryAll("7");
            databaseHelper.close();

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("正在获取短信,请稍等...");
            progressDialog.setTitle("提示");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Object result) {
            // Appends the records and refreshes the adapter; null and empty results both show the
            // empty view.
            if (null != records && records.size() > 0) {
                spRecords.addAll(records);
                noDataView.setVisibility(View.GONE);
                spAdapter.notifyDataSetChanged();
            } else {
                noDataView.setVisibility(View.VISIBLE);
                layoutContent.setVisibility(View.GONE);
            }

            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 返回
     */
    static class SmsSpHistoryClickListener implements View.OnClickListener {
        private final SmsSpHistoryActivity activity;

        SmsSpHistoryClickListener(SmsSpHistoryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Only the title gets this listener, so every click it receives closes the screen.
            activity.finish();
        }
    }
}
