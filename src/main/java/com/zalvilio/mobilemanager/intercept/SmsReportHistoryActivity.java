/*
 * Shows the stored report records (reason 6) and lets the user delete them all. onCreate creates
 * the list and the adapter, wires the views, and then starts LoadReportTask, which queries the
 * database on a background thread and fills reportList on the UI thread. The header action is
 * visible only when records exist. Clicking it deletes every reason 6 record and switches the
 * screen to the empty view.
 */
package com.zalvilio.mobilemanager.intercept;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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

public class SmsReportHistoryActivity extends SuperActivity {
    /**
     * Set in onCreate; LoadReportTask reads it from the background thread to open the database.
     */
    Context context = null;

    TextView tvTitle = null;
    TextView tvHeaderAction;
    private ListView listReport = null;
    private NoDataView noDataView = null;
    private List<InterceptSms> reportList = null;
    private BatchSmsAdapter reportAdapter = null;

    private View.OnClickListener clickListener = new SmsReportClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intercept_report_history);

        context = this;
        // The list has to exist before the adapter is built over it.
        reportList = new ArrayList<InterceptSms>();
        reportAdapter = new BatchSmsAdapter(context, reportList);

        initViews();
        initListView();
        // Loading starts after the views are wired, since onPostExecute changes their visibility.
        loadReportHistory();
    }

    private void initViews() {
        tvTitle = (TextView) findViewById(R.id.tv_header_title);
        tvHeaderAction = (TextView) findViewById(R.id.tv_header_action);
        tvTitle.setOnClickListener(clickListener);
        tvHeaderAction.setOnClickListener(clickListener);
    }

    private void initListView() {
        listReport = (ListView) findViewById(R.id.list_intercept_managers);
        noDataView = (NoDataView) findViewById(R.id.view_nodata);
        noDataView.setImage(R.drawable.ic_nomessage);
        noDataView.setTitle("暂无短信");

        listReport.setAdapter(reportAdapter);
    }

    final void loadReportHistory() {
        new LoadReportTask(context).execute();
    }

    private class LoadReportTask extends AsyncTask {
        /**
         * LoadReportTask fills records in the background and hands them to reportList only in
         * onPostExecute.
         */
        private ProgressDialog progressDialog = null;
        private Context context = null;
        private List<InterceptSms> records = null;

        public LoadReportTask(Context context) {
            this.context = context;
        }

        @Override
        protected Object doInBackground(Object... params) {
            DataBase databaseHelper = new DataBase(SmsReportHistoryActivity.this.context);
            InterceptSmsDao smsDao = new InterceptSmsDao(databaseHelper);
            // Loads only reason 6 rows, the value SmsManagerActivity stores for reports;
            // onPostExecute treats null and an empty result the same way.
            records = smsDao.queryAll("6");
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
            // With records, shows the clear action and the list; without records, hides both and
            // shows the empty view.
            if (null != records && records.size() > 0) {
                tvHeaderAction.setVisibility(View.VISIBLE);
                reportList.addAll(records);
                noDataView.setVisibility(View.GONE);
                reportAdapter.notifyDataSetChanged();
            } else {
                tvHeaderAction.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                listReport.setVisibility(View.GONE);
            }
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 返回; 清空举报记录
     */
    static class SmsReportClickListener implements View.OnClickListener {
        private final SmsReportHistoryActivity activity;

        SmsReportClickListener(SmsReportHistoryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Only the title and the header action have this listener, so any click that is not on
            // the title is the clear action.
            if (v.getId() == R.id.tv_header_title) {
                activity.finish();
                return;
            }
            DataBase databaseHelper = new DataBase(activity);
            // Deletes every reason 6 row, then puts the screen into the same state as an empty
            // load.
            new InterceptSmsDao(databaseHelper).deleteAll("6");
            databaseHelper.close();
            activity.reportList.clear();
            activity.reportAdapter.notifyDataSetChanged();
            activity.tvHeaderAction.setVisibility(View.GONE);
            activity.noDataView.setVisibility(View.VISIBLE);
            activity.listReport.setVisibility(View.GONE);
        }
    }
}
