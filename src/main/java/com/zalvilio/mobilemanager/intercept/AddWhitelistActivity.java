package com.zalvilio.mobilemanager.intercept;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.util.MethodUtil;

public class AddWhitelistActivity extends SuperActivity {
    private Button confirmButton;
    EditText numberEdit;
    EditText nameEdit;
    /**
     * Stays 0 unless an "id" extra is given. getInt also returns 0 when the key is missing.
     */
    int whitelistId = 0;
    private Button cancelButton;
    private Button clearButton;
    private View.OnClickListener clickListener = new WhitelistClickListener2(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intercept_add_whitelist);
        initViews();
    }

    @Override
    protected void onStart() {
        // Runs on every start. Fields are overwritten only by non-empty extras, so an absent or
        // empty value leaves the text already in the field.
        super.onStart();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String number = bundle.getString("whitelistNumber");
            if(MethodUtil.judgeStringIsNotNull(number)) {
                numberEdit.setText(number);
            }

            String name = bundle.getString("name");
            if(MethodUtil.judgeStringIsNotNull(name)) {
                nameEdit.setText(name);
            }

            this.whitelistId = bundle.getInt("id");

        }
    }

    private void initViews() {
        confirmButton = (Button) findViewById(R.id.add_whitelist_confirm_btn);
        numberEdit = (EditText) findViewById(R.id.add_whitelist_number_edit);
        nameEdit = (EditText) findViewById(R.id.add_whitelist_name_edit);
        cancelButton = (Button) findViewById(R.id.add_whitelist_back_btn);
        clearButton = (Button) findViewById(R.id.add_whitelist_clear_btn);

        // The confirm button is 60 by 33 units, scaled by the screen factor.
        confirmButton.setLayoutParams(MethodUtil.getLinearLay_1(60*defineApp.getScreen_display().getScale(this),
                33*defineApp.getScreen_display().getScale(this), this, R.drawable.system_title_button_bg));
        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
    }
}
