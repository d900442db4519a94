/*
 * Lists intercepted SMS from InterceptSmsDao with check boxes and acts on the checked rows:
 * delete, restore to the inbox, or report to the server. The list is reloaded from the database on
 * every onStart and after each action. Reporting goes in steps: the click stores the checked
 * messages in selectedSms, refresh asks ConfirmHelper to confirm, the helper calls onSubmit,
 * reportSms sends the request through RequestDao, and ReportCallback marks each message in
 * selectedSms as reported. selectedSms is shared between the click and the later reply.
 * BatchSmsAdapter reports select-all changes through checkChange, which keeps allSelected and the
 * select-all button text in step.
 */
package com.zalvilio.mobilemanager.intercept;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.adapter.BatchSmsAdapter;
import com.zalvilio.mobilemanager.asyncTask.BatchDeleteSmsTask;
import com.zalvilio.mobilemanager.asyncTask.BatchResumeSmsTask;
import com.zalvilio.mobilemanager.asyncTask.UICallBack;
import com.zalvilio.mobilemanager.business.ConfirmHelper;
import com.zalvilio.mobilemanager.business.FlowBalanceCallback;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.ResponseData;
import com.zalvilio.mobilemanager.business.UICallBackDao;
import com.zalvilio.mobilemanager.model.InterceptSms;
import com.zalvilio.mobilemanager.database.DataBase;
import com.zalvilio.mobilemanager.database.InterceptSmsDao;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import com.zalvilio.mobilemanager.business.RequestData;

/**
 * 批量操作短信主界面
 */
public class BatchOperationSmsActivity extends SuperActivity implements BatchSmsAdapter.CheckBoxChangeListener, FlowBalanceCallback{
    private Button sendButton;
    private Button recordsButton;
    private Button deleteButton;
    private Button moveButton;
    Button selectAllButton;
    private ListView smsListView;
    private ConfirmHelper smsLoader;
    LayoutInflater inflater;
    /**
     * The adapter holds this same list object, so it is refilled in place with clear and addAll,
     * never replaced.
     */
    List<InterceptSms> smsList = new ArrayList<InterceptSms>();
    BatchSmsAdapter smsAdapter;
    /**
     * True while every row is checked. The select-all button decides between checking all and
     * clearing all from this flag.
     */
    boolean allSelected = false;
    private View.OnClickListener clickListener = new SmsClickListener2(this);

    //选择的短信
    List<InterceptSms> selectedSms;
    String reportType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intercept_batch_operation_sms);
        // This activity is passed as both context and callback, so the helper's confirmation ends
        // in onSubmit.
        smsLoader = new ConfirmHelper(this, this);
        inflater = LayoutInflater.from(this);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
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
        smsAdapter = new BatchSmsAdapter(this, smsList);
        smsAdapter.setmCheckChange(this);
        smsListView.setAdapter(smsAdapter);
        smsListView.setOnItemClickListener(new SmsItemClickListener2(this));

        sendButton.setLayoutParams(MethodUtil.getLinearLay_1(60*defineApp.getScreen_display().getScale(this),
                33*defineApp.getScreen_display().getScale(this), this, R.drawable.system_title_button_bg));
    }

    /**
     * Called by the adapter and by this screen's own click handlers, so button text and flag
     * change together.
     */
    @Override
    public void checkChange(boolean isSelectedAll) {
        if(isSelectedAll) {
            selectAllButton.setText("取消全选");
        } else {
            selectAllButton.setText(R.string.batch_sms_select_all);
        }

        this.allSelected = isSelectedAll;
    }

    /**
     * Left empty, so a report tap from a single row does nothing on this screen.
     */
    @Override
    public void clickReport(int position) {
    }

    private void loadSmsList() {
        DataBase dh = new DataBase(this);
        InterceptSmsDao dao = new InterceptSmsDao(dh);
        List<InterceptSms> list = dao.queryAll();
        // The helper is closed before the list is touched, and queryAll's result has already been
        // read into list.
        dh.close();
        smsList.clear();
        smsList.addAll(list);
        smsAdapter.notifyDataSetChanged();
    }

    final void reportSms(List<InterceptSms> selectedSms, String type) {
        RequestDao task = new RequestDao(this, new ReportCallback(this, type));
        // The request body is built from the chosen messages and values from PreferenceStore.
        List<NameValuePair> params = RequestData.reportSms(selectedSms, null, new PreferenceStore(this));
        // progressBar true and cancelable false are passed on to RequestDao; the reply goes to
        // ReportCallback with the report type.
        task.requestUrl(Constants.URL_REPORT_SMS, params, true, false);
    }

    /**
     * 回调后举报选中的短信
     */
    @Override
    public void onSubmit(){
        reportSms(selectedSms, reportType);
    }

    public void refresh(){
        // Only shows the confirmation. The actual report is sent from onSubmit.
        smsLoader.confirm();
    }

    /**
     * 勾选的短信
     */
    final List<InterceptSms> checkedSms() {
        List<InterceptSms> checked = new ArrayList<InterceptSms>();
        for (Integer position : smsAdapter.getmCheckedPos()) {
            // Positions index the current smsList. The reload callbacks clear the checks before
            // refilling the list, so old positions are never read against new content.
            checked.add(smsList.get(position));
        }
        return checked;
    }

    /**
     * 举报、举报记录、删除、恢复到收件箱、全选
     */
    static class SmsClickListener2 implements View.OnClickListener {
        private final BatchOperationSmsActivity activity;

        SmsClickListener2(BatchOperationSmsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Records and select-all do not need a selection, so they return before the
            // empty-selection check below.
            if (id == R.id.batch_records_btn) {
                activity.startActivity(new Intent(activity, SmsReportHistoryActivity.class));
                return;
            }
            if (id == R.id.batch_sms_select_all_btn) {
                if (activity.allSelected) {
                    activity.smsAdapter.cancelCheckAll();
                } else {
                    activity.smsAdapter.setCheckHidden(false);
                }
                // The new state is the opposite of the old flag. For example, a tap while
                // allSelected is false sets the button to "取消全选" and the flag to true.
                activity.checkChange(!activity.allSelected);
                return;
            }
            final List<InterceptSms> checked = activity.checkedSms();
            if (checked.isEmpty()) {
                MethodUtil.showToast(activity, "请选择短信");
                return;
            }
            // After a delete or restore finishes: clear checks first, then reset the button, then
            // reload, so positions from the old list are dropped before new rows appear.
            UICallBack reload = new UICallBack() {
                @Override
                public void callBack(Object resultObj) {
                    activity.smsAdapter.cancelCheckAll();
                    activity.checkChange(false);
                    activity.loadSmsList();
                }
            };
            if (id == R.id.batch_send_btn) {
                // Stored in the field, not passed on, because onSubmit takes no arguments and
                // reads selectedSms once the user confirms.
                activity.selectedSms = checked;
                activity.refresh();
            } else if (id == R.id.batch_delete_btn) {
                List<Integer> ids = new ArrayList<Integer>();
                for (InterceptSms sms : checked) {
                    ids.add(sms.getId());
                }
                // The delete task gets only the database ids of the checked messages.
                new BatchDeleteSmsTask(activity, true, false, reload).execute(ids);
            } else if (id == R.id.batch_move_btn) {
                // The restore task gets the message objects themselves, not their ids.
                new BatchResumeSmsTask(activity, true, false, reload).execute(checked);
            }
        }
    }

    /**
     * 显示勾选框时点一行即勾选它, 否则展开或收起这一行
     */
    static class SmsItemClickListener2 implements AdapterView.OnItemClickListener {
        private final BatchOperationSmsActivity activity;

        SmsItemClickListener2(BatchOperationSmsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            View checkBox = view.findViewById(R.id.id_img_select);
            // When check boxes are showing, a tap on the row acts like a tap on the box, so the
            // adapter's own check handling runs.
            if (checkBox.getVisibility() == View.VISIBLE) {
                checkBox.performClick();
            } else {
                activity.smsAdapter.setItemReport(position);
            }
        }
    }

    /**
     * 举报的回复: 成功后把这些短信记为已举报
     */
    static class ReportCallback implements UICallBackDao {
        private final BatchOperationSmsActivity activity;
        final String type;

        ReportCallback(BatchOperationSmsActivity activity, String type) {
            this.activity = activity;
            this.type = type;
        }

        @Override
        public void callBack(Object data) {
            // Null means the request itself failed.
            if (data == null) {
                ResponseData.showError(activity);
                return;
            }
            // Non-null data is treated as the JSON reply; its status decides between an error
            // message and marking the messages as reported.
            JSONObject json = (JSONObject) data;
            if (!ResponseData.responseStatus(json)) {
                ResponseData.showResponseError(json, activity);
                return;
            }
            DataBase dh = new DataBase(activity);
            InterceptSmsDao dao = new InterceptSmsDao(dh);
            // Reads activity.selectedSms when the reply arrives, not a copy taken when the request
            // was sent.
            for (InterceptSms sms : activity.selectedSms) {
                // Each message is marked by its id, passed as a string.
                dao.modifyIsReported(String.valueOf(sms.getId()));
            }
            dh.close();
            MethodUtil.showToast(activity, "举报成功");
            activity.smsAdapter.cancelCheckAll();
            activity.checkChange(false);
            activity.loadSmsList();
        }
    }
}
