package com.zalvilio.mobilemanager.intercept;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.adapter.TelAdapter;
import com.zalvilio.mobilemanager.model.ContactInfo2;
import com.zalvilio.mobilemanager.report.DatabaseHelper;
import com.zalvilio.mobilemanager.report.TelDao;
import com.zalvilio.mobilemanager.util.MethodUtil;

import java.util.ArrayList;
import java.util.List;

public class BatchOperationTelActivity extends SuperActivity implements TelAdapter.SelectAllListener {
    private Button sendButton;
    private Button cancelButton;
    Button selectAllButton;
    private ListView telListView;
    TelAdapter telAdapter;
    List<ContactInfo2> telContacts = new ArrayList<ContactInfo2>();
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
        // Reloads on every start so the list matches the database after returning from other
        // screens.
        loadTelList();
    }

    private void initViews() {
        sendButton = (Button) findViewById(R.id.batch_send_btn);
        telListView = (ListView) findViewById(R.id.tel_list);
        // cancelButton uses the layout's delete button id, and the select-all id has the same name
        // as in the SMS screen.
        cancelButton = (Button) findViewById(R.id.batch_delete_btn);
        selectAllButton = (Button) findViewById(R.id.batch_sms_select_all_btn);

        sendButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        selectAllButton.setOnClickListener(clickListener);
        telAdapter = new TelAdapter(this, telContacts);
        telAdapter.setSelectAllListener(this);
        telListView.setAdapter(telAdapter);
        telListView.setOnItemClickListener(new TelItemClickListener2(this));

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
        // Mirrors the adapter's select-all state for the click listener.
        this.allSelected = isSelectedAll;
    }

    /**
     * The helper is closed before the UI is updated. Refilling the existing list keeps the object
     * the adapter was given.
     */
    private void loadTelList() {
        DatabaseHelper dh = new DatabaseHelper(this);
        TelDao dao = new TelDao(dh);
        List<ContactInfo2> list = dao.findAll();
        dh.close();
        telContacts.clear();
        telContacts.addAll(list);
        telAdapter.notifyDataSetChanged();
    }
}
