/*
 * Form for adding or editing one blacklist entry: a number, an optional name, and switches for
 * intercepting calls and SMS. onStart prefills the form from the launching intent's extras
 * ("isUpdate", and a serialized BlackList under "black"). BlacklistClickListener sends the confirm
 * button to updateBlacklist or addBlacklist depending on isUpdate. Both save paths open their own
 * DataBase helper, reject a number already held by another blacklist row or by the whitelist, and
 * on success start SafeService with model "modifyBlackList" and finish. The switch images are not
 * read back; interceptSms and interceptTel hold the real state, and each image is set by hand to
 * match.
 */
package com.zalvilio.mobilemanager.intercept;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.model.BlackList;
import com.zalvilio.mobilemanager.database.BlackListDao;
import com.zalvilio.mobilemanager.database.DataBase;
import com.zalvilio.mobilemanager.database.WhiteListDao;
import com.zalvilio.mobilemanager.service.SafeService;
import com.zalvilio.mobilemanager.util.MethodUtil;

/**
 * 添加黑名单
 */
public class AddBlacklistActivity extends SuperActivity {
    private Button confirmButton;
    private Button pickContactButton;
    private Button pickCallLogButton;
    EditText numberEdit;
    private EditText nameEdit;
    ImageView telSwitch;
    ImageView smsSwitch;
    /**
     * Both default to true. These flags, not the images, are what gets written to the database.
     */
    boolean interceptSms = true;
    boolean interceptTel = true;
    private BlackList blackList = null;
    /**
     * Taken from the "isUpdate" extra. When true, confirm calls updateBlacklist, which reads
     * blackList, so the launcher must also supply "black".
     */
    boolean isUpdate = false;
    private View.OnClickListener clickListener = new BlacklistClickListener(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intercept_add_blacklist);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every onStart, not only the first, so coming back from the contact or
        // call-log picker sets the form up again from the original intent.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            isUpdate =bundle.getBoolean("isUpdate", false);
            blackList = (BlackList) bundle.getSerializable("black");
            // Extras without a "black" entry end up here in the else branch, with both switches
            // on.
            if (blackList != null) {
                numberEdit.setText(blackList.getNumber());
                nameEdit.setText(blackList.getName());
                if (blackList.isInterceptSms()) {
                    smsSwitch.setBackgroundResource(R.drawable.switch_on);
                    interceptSms = true;
                } else {
                    interceptSms = false;
                    smsSwitch.setBackgroundResource(R.drawable.switch_off);
                }
                if (blackList.isInterceptTel()) {
                    telSwitch.setBackgroundResource(R.drawable.switch_on);
                    interceptTel = true;
                } else {
                    telSwitch.setBackgroundResource(R.drawable.switch_off);
                    interceptTel = false;
                }
            } else {
                interceptTel = true;
                interceptSms = true;
                telSwitch.setBackgroundResource(R.drawable.switch_on);
                smsSwitch.setBackgroundResource(R.drawable.switch_on);
            }
        } else {
            interceptTel = true;
            interceptSms = true;
            telSwitch.setBackgroundResource(R.drawable.switch_on);
            smsSwitch.setBackgroundResource(R.drawable.switch_on);
        }
    }

    private void initViews() {
        confirmButton = (Button) findViewById(R.id.add_blacklist_confirm_btn);
        numberEdit = (EditText) findViewById(R.id.add_blacklist_number_edit);
        nameEdit = (EditText) findViewById(R.id.add_blacklist_name_edit);
        smsSwitch = (ImageView) findViewById(R.id.add_blacklist_sms_switch);
        telSwitch = (ImageView) findViewById(R.id.add_blacklist_tel_switch);
        pickContactButton = (Button) findViewById(R.id.add_blacklist_contact_btn);
        pickCallLogButton = (Button) findViewById(R.id.add_blacklist_call_log_btn);

        confirmButton.setLayoutParams(MethodUtil.getLinearLay_1(60
                * defineApp.getScreen_display().getScale(this), 33
                * defineApp.getScreen_display().getScale(this), this,
                R.drawable.system_title_button_bg));
        // One shared listener serves all five views and tells them apart by view id.
        confirmButton.setOnClickListener(clickListener);
        smsSwitch.setOnClickListener(clickListener);
        telSwitch.setOnClickListener(clickListener);
        pickContactButton.setOnClickListener(clickListener);
        pickCallLogButton.setOnClickListener(clickListener);
    }

    /**
     * Checks the blacklist first and the whitelist second, so a number found in both gets the
     * blacklist message. Each branch closes the helper before returning.
     */
    final void addBlacklist(String number) {
        DataBase databaseHelper = new DataBase(this);
        BlackListDao dao = new BlackListDao(databaseHelper);
        if(dao.isExist(number)) {
            databaseHelper.close();
            MethodUtil.showToast(this, "该号码已经存在黑名单中了");
        } else {
            WhiteListDao dao2 = new WhiteListDao(databaseHelper);
            if(dao2.isExist(number)) {
                databaseHelper.close();
                MethodUtil.showToast(this, "该号码已经存在白名单中了");
            } else {
                BlackList blacklist = new BlackList();
                blacklist.setNumber(number);
                // The name is not validated and may be empty; only the number is checked by the
                // caller.
                blacklist.setName(nameEdit.getText().toString());
                blacklist.setInterceptTel(interceptTel);
                blacklist.setInterceptSms(interceptSms);
                // Any insert result above -1 counts as success. For example, a returned 0 still
                // shows "添加成功".
                if(dao.insert(blacklist) > -1L) {
                    databaseHelper.close();
                    MethodUtil.showToast(this, "添加成功");
                    // Tells the running SafeService that the blacklist changed, so it can pick up
                    // the new entry.
                    Intent intent = new Intent(this, SafeService.class);
                    intent.putExtra("model", "modifyBlackList");
                    startService(intent);
                    finish();
                } else {
                    databaseHelper.close();
                    MethodUtil.showToast(this, "添加失败");
                }
            }
        }
    }

    final void updateBlacklist(String number) {
        DataBase databaseHelper = new DataBase(this);
        BlackListDao dao = new BlackListDao(databaseHelper);
        // Only an entry loaded with a positive id is updated. Otherwise the method does nothing
        // and shows no message.
        if(blackList.getId() > 0) {
            BlackList tmplist = dao.getBlackListByNumber(number);
            // A row with the same number is a conflict only if it is a different row. For example,
            // when editing id 7 without changing its number, the lookup finds id 7 itself and the
            // update goes ahead.
            if(tmplist != null && blackList.getId() != tmplist.getId()) {
                databaseHelper.close();
                MethodUtil.showToast(this, "该号码已经存在黑名单中了");
                return;
            }

            WhiteListDao dao2 = new WhiteListDao(databaseHelper);
            if(dao2.isExist(number)) {
                databaseHelper.close();
                MethodUtil.showToast(this, "该号码已经存在白名单中了");
            } else {
                // The loaded object is changed in place and written back, so it keeps its id and
                // update targets the same row.
                blackList.setNumber(number);
                String name = nameEdit.getText().toString();
                blackList.setName(name);
                blackList.setInterceptSms(interceptSms);
                blackList.setInterceptTel(interceptTel);
                int flag = dao.update(blackList);
                databaseHelper.close();
                // Unlike insert, success here needs at least one changed row, so a result of 0
                // shows "更新失败".
                if(flag > 0) {
                    MethodUtil.showToast(this, "更新成功");
                    Intent intent = new Intent(this, SafeService.class);
                    intent.putExtra("model", "modifyBlackList");
                    startService(intent);
                    finish();
                } else {
                    MethodUtil.showToast(this, "更新失败");
                }
            }
        }
    }

    /**
     * 确定: 新增或修改黑名单; 两个开关切换拦截短信、来电; 另两个按钮从通讯录、通话记录选号码加入黑名单
     */
    static class BlacklistClickListener implements View.OnClickListener {
        private final AddBlacklistActivity activity;

        BlacklistClickListener(AddBlacklistActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.add_blacklist_confirm_btn:
                // The number is trimmed before the check and before saving, so surrounding spaces
                // are never stored.
                String number = activity.numberEdit.getText().toString().trim();
                if (!MethodUtil.judgeStringIsNotNull(number)) {
                    MethodUtil.showToast(activity, "请输入号码");
                } else if (activity.isUpdate) {
                    activity.updateBlacklist(number);
                } else {
                    activity.addBlacklist(number);
                }
                break;
            case R.id.add_blacklist_sms_switch:
                // The flag is flipped first and the image is chosen from the new value, which
                // keeps the two in step.
                activity.interceptSms = !activity.interceptSms;
                activity.smsSwitch.setBackgroundResource(activity.interceptSms ? R.drawable.switch_on : R.drawable.switch_off);
                break;
            case R.id.add_blacklist_tel_switch:
                activity.interceptTel = !activity.interceptTel;
                activity.telSwitch.setBackgroundResource(activity.interceptTel ? R.drawable.switch_on : R.drawable.switch_off);
                break;
            case R.id.add_blacklist_contact_btn:
                // The pickers are opened with fromPage 1. This screen does not wait for or read a
                // result from them.
                activity.startActivity(new Intent(activity, SystemAddresslistActivity.class).putExtra("fromPage", 1));
                break;
            case R.id.add_blacklist_call_log_btn:
                activity.startActivity(new Intent(activity, SystemTelActivity.class).putExtra("fromPage", 1));
                break;
            default:
                break;
            }
        }
    }
}
