/*
 * Lists intercepted calls from InterceptTelDao with check boxes. The buttons close the screen,
 * delete the checked records through BatchDeleteTelTask, or toggle select-all. The list is
 * reloaded from the database in onStart and again after each delete. BatchTelAdapter reports
 * select-all changes through checkChange, which keeps allSelected and the select-all button text
 * in step.
 */
package com.zalvilio.mobilemanager.intercept;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.adapter.BatchTelAdapter;
import com.zalvilio.mobilemanager.asyncTask.BatchDeleteTelTask;
import com.zalvilio.mobilemanager.asyncTask.UICallBack;
import com.zalvilio.mobilemanager.model.InterceptTel;
import com.zalvilio.mobilemanager.database.DataBase;
import com.zalvilio.mobilemanager.database.InterceptTelDao;
import com.zalvilio.mobilemanager.util.MethodUtil;

import java.util.ArrayList;
import java.util.List;

public class BatchOperationTelActivity extends SuperActivity implements BatchTelAdapter.CheckBoxChangeListener {
    private Button sendButton;
    /**
     * Bound to the batch_delete_btn view, so a click on it deletes the checked records.
     */
    private Button cancelButton;
    Button selectAllButton;
    private ListView telListView;
    BatchTelAdapter telAdapter;
    /**
     * Shared with the adapter and refilled in place, so the adapter always shows the latest query.
     */
    List<InterceptTel> telContacts = new ArrayList<InterceptTel>();
    /**
     * True while every row is checked; it decides what the next select-all tap does.
     */
    boolean allSelected = false;
    private View.OnClickListener clickListener = new TelClickListener2(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intercept_batch_operation_tel);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadTelList();
    }

    private void initViews() {
        sendButton = (Button) findViewById(R.id.batch_send_btn);
        telListView = (ListView) findViewById(R.id.tel_list);
        cancelButton = (Button) findViewById(R.id.batch_delete_btn);
        selectAllButton = (Button) findViewById(R.id.batch_sms_select_all_btn);

        sendButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        selectAllButton.setOnClickListener(clickListener);
        telAdapter = new BatchTelAdapter(this, telContacts);
        telAdapter.setmCheckChange(this);
        telListView.setAdapter(telAdapter);
        telListView.setOnItemClickListener(new TelItemClickListener2(this));

        sendButton.setLayoutParams(MethodUtil.getLinearLay_1(60*defineApp.getScreen_display().getScale(this),
                33*defineApp.getScreen_display().getScale(this), this, R.drawable.system_title_button_bg));
    }

    @Override
    public void checkChange(boolean isSelectedAll) {
        if(isSelectedAll) {
            selectAllButton.setText("取消全选");
        } else {
            selectAllButton.setText(R.string.batch_sms_select_all);
        }
        this.allSelected = isSelectedAll;
    }

    private void loadTelList() {
        DataBase dh = new DataBase(this);
        InterceptTelDao dao = new InterceptTelDao(dh);
        List<InterceptTel> list = dao.queryAll();
        dh.close();
        telContacts.clear();
        telContacts.addAll(list);
        telAdapter.notifyDataSetChanged();
    }

    /**
     * 完成: 关闭; 删除: 删除勾选的记录; 全选
     */
    static class TelClickListener2 implements View.OnClickListener {
        private final BatchOperationTelActivity activity;

        TelClickListener2(BatchOperationTelActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // This button only closes the screen; nothing is saved or sent.
            case R.id.batch_send_btn:
                activity.finish();
                break;
            case R.id.batch_sms_select_all_btn:
                if (activity.allSelected) {
                    activity.telAdapter.cancelCheckAll();
                } else {
                    // Here select-all calls checkAll on the adapter, and the flag then flips
                    // through checkChange.
                    activity.telAdapter.checkAll();
                }
                activity.checkChange(!activity.allSelected);
                break;
            case R.id.batch_delete_btn:
                List<Integer> ids = new ArrayList<Integer>();
                // Checked positions are turned into database ids before the task starts, so a
                // later reload cannot change which records get deleted.
                for (Integer position : activity.telAdapter.getmCheckedPos()) {
                    ids.add(activity.telContacts.get(position).getId());
                }
                // With nothing checked, a message is shown and no task is started.
                if (ids.isEmpty()) {
                    MethodUtil.showToast(activity, "请选择记录");
                    break;
                }
                new BatchDeleteTelTask(activity, true, false, new UICallBack() {
                    @Override
                    public void callBack(Object resultObj) {
                        // Clears the checks before reloading, so positions from the old list are
                        // not applied to the new one.
                        activity.telAdapter.cancelCheckAll();
                        activity.checkChange(false);
                        activity.loadTelList();
                    }
                }).execute(ids);
                break;
            default:
                break;
            }
        }
    }

    static class TelItemClickListener2 implements AdapterView.OnItemClickListener {
        private final BatchOperationTelActivity activity;

        TelItemClickListener2(BatchOperationTelActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A tap anywhere on the row is forwarded to the row's check box, so the adapter's
            // check handling is the single place that records the selection.
            view.findViewById(R.id.tel_item_checkBox).performClick();
        }
    }
}
