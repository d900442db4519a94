package com.zalvilio.mobilemanager.intercept;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.adapter.ReportAdapter;
import com.zalvilio.mobilemanager.business.ConfirmHelper;
import com.zalvilio.mobilemanager.business.FlowBalanceCallback;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.model.SmsInfo;
import com.zalvilio.mobilemanager.report.DatabaseHelper;
import com.zalvilio.mobilemanager.report.SmsDao;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import com.zalvilio.mobilemanager.business.RequestData;

/**
 * 批量操作短信主界面
 */
public class BatchOperationSmsActivity extends SuperActivity implements ReportAdapter.SelectAllListener, FlowBalanceCallback{
    private Button sendButton;
    private Button recordsButton;
    private Button deleteButton;
    private Button moveButton;
    Button selectAllButton;
    private ListView smsListView;
    private ConfirmHelper smsLoader;
    LayoutInflater inflater;
    List<SmsInfo> smsList = new ArrayList<SmsInfo>();
    ReportAdapter smsAdapter;
    boolean allSelected = false;
    private View.OnClickListener clickListener = new SmsClickListener2(this);

    //选择的短信
    List<SmsInfo> selectedSms;
    String reportType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intercept_batch_operation_sms);
        // This activity is passed as both context and callback, so the helper's confirmation ends
        // in onConfirm.
        smsLoader = new ConfirmHelper(this, this);
        inflater = LayoutInflater.from(this);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads from the database on every start, so the list reflects changes made on other
        // screens.
        loadSmsList();
    }

    private void initViews() {
        sendButton = (Button) findViewById(R.id.batch_send_btn);
        recordsButton = (Button) findViewById(R.id.batch_records_btn);
        deleteButton = (Button) findViewById(R.id.batch_delete_btn);
        moveButton = (Button) findViewById(R.id.batch_move_btn);
        selectAllButton = (Button) findViewById(R.id.batch_sms_select_all_btn);
        smsListView = (ListView) findViewById(R.id.sms_list);

        sendButton.setOnClickListener(clickListener);
        recordsButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        moveButton.setOnClickListener(clickListener);
        selectAllButton.setOnClickListener(clickListener);
        smsAdapter = new ReportAdapter(this, smsList);
        smsAdapter.setSelectAllListener(this);
        smsListView.setAdapter(smsAdapter);
        smsListView.setOnItemClickListener(new SmsItemClickListener2(this));

        sendButton.setLayoutParams(MethodUtil.getLinearLay_1(60*defineApp.getScreen_display().getScale(this),
                33*defineApp.getScreen_display().getScale(this), this, R.drawable.system_title_button_bg));
    }

    @Override
    public void onSelectAllChanged(boolean isSelectedAll) {
        if(isSelectedAll) {
            selectAllButton.setText("取消全选");
        } else {
            selectAllButton.setText(R.string.batch_sms_select_all);
        }

        // Kept in step with the adapter's select-all state so click handling can toggle it.
        this.allSelected = isSelectedAll;
    }

    @Override
    public void onSelectedCountChanged(int count) {
    }

    /**
     * The helper is closed before the UI is touched. The list is cleared and refilled in place,
     * keeping the same object that was handed to the adapter.
     */
    private void loadSmsList() {
        DatabaseHelper dh = new DatabaseHelper(this);
        SmsDao dao = new SmsDao(dh);
        List<SmsInfo> list = dao.findAll();
        dh.close();
        smsList.clear();
        smsList.addAll(list);
        smsAdapter.notifyDataSetChanged();
    }

    final void reportSms(List<SmsInfo> selectedSms, String type) {
        RequestDao task = new RequestDao(this, new ReportCallback(this, type));
        List<NameValuePair> params = RequestData.reportSms(selectedSms, null, new PreferenceStore(this));
        // Shows a progress bar and cannot be cancelled. The report type travels with the callback
        // rather than the request.
        task.requestUrl(Constants.URL_REPORT_SMS, params, true, false);
    }

    /**
     * 回调后举报选中的短信
     */
    @Override
    public void onConfirm(){
        reportSms(selectedSms, reportType);
    }

    public void refresh(){
        // Only shows the confirmation. The actual report is sent from onConfirm.
        smsLoader.show();
    }
}
