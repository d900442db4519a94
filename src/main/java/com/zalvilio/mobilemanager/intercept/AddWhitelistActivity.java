/*
 * Form for adding or editing one whitelist entry with a number and a name. onStart prefills the
 * fields from the extras "whitelistNumber", "name" and "id", and a positive id puts the form in
 * edit mode. saveWhitelist refuses a number held by another whitelist row or by the blacklist,
 * then inserts or updates through WhiteListDao. On success it starts SafeService with model
 * "modifyWhiteList" and finishes.
 */
package com.zalvilio.mobilemanager.intercept;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.database.BlackListDao;
import com.zalvilio.mobilemanager.database.DataBase;
import com.zalvilio.mobilemanager.database.WhiteListDao;
import com.zalvilio.mobilemanager.model.WhiteList;
import com.zalvilio.mobilemanager.service.SafeService;
import com.zalvilio.mobilemanager.util.MethodUtil;

public class AddWhitelistActivity extends SuperActivity {
    private Button confirmButton;
    EditText numberEdit;
    EditText nameEdit;
    /**
     * 0 means add a new row; a positive value is the id of the row being edited.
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

            // getInt returns 0 when "id" is missing, so an intent carrying only a number opens in
            // add mode with the number filled in.
            this.whitelistId = bundle.getInt("id");

        }
    }

    private void initViews() {
        confirmButton = (Button) findViewById(R.id.add_whitelist_confirm_btn);
        numberEdit = (EditText) findViewById(R.id.add_whitelist_number_edit);
        nameEdit = (EditText) findViewById(R.id.add_whitelist_name_edit);
        cancelButton = (Button) findViewById(R.id.add_whitelist_back_btn);
        clearButton = (Button) findViewById(R.id.add_whitelist_clear_btn);

        confirmButton.setLayoutParams(MethodUtil.getLinearLay_1(60*defineApp.getScreen_display().getScale(this),
                33*defineApp.getScreen_display().getScale(this), this, R.drawable.system_title_button_bg));
        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
    }

    /**
     * 新增或修改(whitelistId 大于 0)白名单; 号码已在黑名单或白名单中时不加
     */
    final void saveWhitelist(String number) {
        DataBase databaseHelper = new DataBase(this);
        WhiteListDao dao = new WhiteListDao(databaseHelper);
        WhiteList same = dao.getWhiteListByNumber(number);
        // A number match counts only if it belongs to another row. For example, editing id 4 whose
        // number is already on row 4 passes, but the same number on row 9 is refused. In add mode
        // whitelistId is 0, so a match on any row with a non-zero id is refused.
        if (same != null && same.getId() != whitelistId) {
            databaseHelper.close();
            MethodUtil.showToast(this, "该号码已经存在白名单中了");
        } else if (new BlackListDao(databaseHelper).isExist(number)) {
            databaseHelper.close();
            MethodUtil.showToast(this, "该号码已经存在黑名单中了");
        } else {
            WhiteList white = new WhiteList();
            // The id is set in both modes; for an insert it is 0.
            white.setId(whitelistId);
            white.setNumber(number);
            white.setName(nameEdit.getText().toString());
            long rs = whitelistId > 0 ? dao.update(white) : dao.insert(white);
            databaseHelper.close();
            // The success threshold depends on mode. An update must change at least one row (rs >
            // 0); an insert must return more than -1. For example, an insert returning 12
            // succeeds, and an update returning 0 fails.
            if (rs > (whitelistId > 0 ? 0 : -1)) {
                MethodUtil.showToast(this, "保存成功");
                Intent intent = new Intent(this, SafeService.class);
                intent.putExtra("model", "modifyWhiteList");
                startService(intent);
                finish();
            } else {
                MethodUtil.showToast(this, "保存失败");
            }
        }
    }

    static class WhitelistClickListener2 implements View.OnClickListener {
        private final AddWhitelistActivity activity;

        WhitelistClickListener2(AddWhitelistActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.add_whitelist_confirm_btn:
                String number = activity.numberEdit.getText().toString().trim();
                if (MethodUtil.judgeStringIsNotNull(number)) {
                    activity.saveWhitelist(number);
                } else {
                    MethodUtil.showToast(activity, "请输入号码");
                }
                break;
            case R.id.add_whitelist_back_btn:
                activity.finish();
                break;
            case R.id.add_whitelist_clear_btn:
                // Only the text is cleared. whitelistId is kept, so saving after a clear in edit
                // mode still updates the same row.
                activity.numberEdit.setText("");
                activity.nameEdit.setText("");
                break;
            default:
                break;
            }
        }
    }
}
