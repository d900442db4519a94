/*
 * Shows the broadband switch state for the user's current band account and sends switch requests
 * for it. onCreate runs initViews first, which binds the views and sets statusInvalid when the
 * account status is neither in use nor reserved, and then queryBrandState. queryBrandState fills
 * bandAccount and posts the state query; its callback passes the server's operate and effect
 * values to applyOperateState, which picks the visible controls and stores operateType. A click on
 * either switch button calls requestSwitch, which sends bandAccount and operateType. Both of those
 * fields are only filled by the earlier query path, so a switch depends on that query having run.
 */
package com.zalvilio.mobilemanager.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.business.IRequestCallback;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.UserInfoLoader;
import com.zalvilio.mobilemanager.model.BrandAccountItem;
import com.zalvilio.mobilemanager.model.BrandStatus;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import java.util.List;

import org.apache.http.NameValuePair;
import com.zalvilio.mobilemanager.business.RequestData;

public class NetworkSwitcherActivity extends SuperActivity {
    /**
     * Passed to setTitle in onCreate before the superclass onCreate runs.
     */
    private static String title = "宽带开关";
    View headerBack;
    Button btnSwitch;
    Button btnOperate;
    CheckBox checkBox;
    PreferenceStore util;

    TextView infoView;
    TextView descView;
    TextView tipView;
    ImageView iconView;
    /**
     * Next operation code sent to the server: 2 after the server reports operate 0, and 1 after
     * any other operate value. requestSwitch sends it and openHistory forwards it as the
     * brandOperate extra.
     */
    private int operateType;
    /**
     * Only read by openHistory; requestSwitch uses its own effectFlag parameter, and this class
     * never assigns this field.
     */
    private int effectFlag;

    /**
     * Filled by queryBrandState from the current brand account and sent by requestSwitch; it stays
     * null when no current account was found.
     */
    private String bandAccount;
    private TextView statusView;

    TextView messageView;
    private View cancelView;
    /**
     * Compared with BrandAccountItem.getStatus() in initViews; any other status makes the account
     * unswitchable.
     */
    final String statusInUse = "在用";
    final String statusReserved = "预先";
    String lastStatus = "0";
    /**
     * Set in initViews for an unswitchable account; applyOperateState then skips the switch notice
     * text.
     */
    boolean statusInvalid = false;

    /**
     * No message kinds are handled; every message falls to the default branch.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                default:
                    break;
            }
        }

    };

    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Both buttons follow the same path and always request with effect flag 1; the
                // operation sent comes from operateType.
                case R.id.btn_operate:
                case R.id.btn:
                    // The switch and operate buttons always request with effect flag 1.
                    requestSwitch(1);
                    break;
                case R.id.header_back:
                    NetworkSwitcherActivity.this.finish();
                    break;
                // Opens MineActivity, then falls through to default, which only breaks.
                case R.id.right_field:
                    NetworkSwitcherActivity.this.startActivity(new Intent(NetworkSwitcherActivity.this, MineActivity.class));
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(title);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_switch);
        // initViews must run first because the query callback writes to tipView, messageView and
        // the buttons that it looks up.
        initViews();
        queryBrandState();
    }

    // Shows the controls that fit the current operate state and remembers the next operation
    final void applyOperateState(int operate, int effect) {
        // Example: operate 0 with effect 1 shows the operate button and the check box and stores 2
        // as the next operation. Operate 0 with any other effect hides the check box. Any non-zero
        // operate, including 3, takes the else branch and stores 1.
        if (operate == 0) {
            btnSwitch.setVisibility(View.GONE);
            if (effect == 1) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }
            btnOperate.setVisibility(View.VISIBLE);
            operateType = 2;
            messageView.setText("");
        } else {
            // For an invalid account the notice is not written, so messageView keeps whatever text
            // it already had.
            if (!statusInvalid) {
                messageView.setText(getString(R.string.switch_notice_message));
            }
            btnSwitch.setVisibility(View.VISIBLE);
            btnOperate.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            operateType = 1;
        }
    }


    private void initViews() {
        util = new PreferenceStore(this);
        UserInfo userInfo = UserInfoLoader.load(util);
        // May be null; in that case the status view and the button background keep their layout
        // defaults.
        BrandAccountItem brandAccountItem = userInfo.getCurrentBrandAccountItem(util, userInfo);
        statusView = (TextView) findViewById(R.id.status);

        headerBack = findViewById(R.id.header_back);
        btnSwitch = (Button) findViewById(R.id.btn);
        btnOperate = (Button) findViewById(R.id.btn_operate);
        checkBox = (CheckBox) findViewById(R.id.check_box);

        infoView = (TextView) findViewById(R.id.info);
        descView = (TextView) findViewById(R.id.desc);
        tipView = (TextView) findViewById(R.id.oper_message);
        iconView = (ImageView) findViewById(R.id.icon);

        headerBack.setOnClickListener(clickListener);
        btnSwitch.setOnClickListener(clickListener);
        btnOperate.setOnClickListener(clickListener);

        infoView.setFocusable(true);
        infoView.setFocusableInTouchMode(true);
        infoView.requestFocus();
        cancelView = findViewById(R.id.right_field);
        cancelView.setOnClickListener(clickListener);

        // messageView is the view with id checkBox, a different view from the check box bound by
        // id check_box above.
        messageView = (TextView) findViewById(R.id.checkBox);

        if (brandAccountItem != null) {
            String string = brandAccountItem.getStatus();
            statusView.setText(string);
            // Only accounts in use or reserved may be switched
            if (!brandAccountItem.getStatus().equals(statusInUse)
                    && !brandAccountItem.getStatus().equals(statusReserved)) {
                statusInvalid = true;
                sureToPips(getString(R.string.canot_switch), true);
                btnSwitch.setBackgroundResource(R.drawable.switch_invalid_btn);
            } else {
                btnSwitch.setBackgroundResource(R.drawable.switch_btn_selector);
            }
        }
    }


    /**
     * The history screen reads both extras with a default of 0.
     */
    final void openHistory() {
        Intent intent = new Intent();
        intent.setClass(this, NetworkSwitcherHistoryActivity.class);
        intent.putExtra("brandOperate", operateType);
        intent.putExtra("effectFlag", effectFlag);

        startActivity(intent);
    }


    /**
     * OK dismisses the dialog and closes this screen; Cancel only dismisses it.
     */
    public void showTipDialog(String message) {

        final AlertDialog popupDialog = new AlertDialog.Builder(this).create();
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_double_button, null);
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.header_title);
        tvTitle.setText("温馨提示");
        TextView tvContent = (TextView) dialogView.findViewById(R.id.text_info_out);
        tvContent.setText(message);

        TextView tvOk = (TextView) dialogView.findViewById(R.id.button_ok);

        tvOk.setText(R.string.dialog_btn_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupDialog.dismiss();
                finish();
            }
        });

        TextView tvCancel = (TextView) dialogView.findViewById(R.id.button_cancel);
        tvCancel.setText(R.string.dialog_btn_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupDialog.dismiss();
            }
        });

        popupDialog.show();
        // setContentView is called after show(), so the inflated layout replaces the AlertDialog's
        // default content.
        popupDialog.getWindow().setContentView(dialogView);
    }


    /**
     * Same dialog as showTipDialog, but with a different title.
     */
    public void showNoticeDialog(String message) {

        final AlertDialog popupDialog = new AlertDialog.Builder(this).create();
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_double_button, null);
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.header_title);
        tvTitle.setText("提示");
        TextView tvContent = (TextView) dialogView.findViewById(R.id.text_info_out);
        tvContent.setText(message);

        TextView tvOk = (TextView) dialogView.findViewById(R.id.button_ok);

        tvOk.setText(R.string.dialog_btn_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupDialog.dismiss();
                finish();
            }
        });

        TextView tvCancel = (TextView) dialogView.findViewById(R.id.button_cancel);
        tvCancel.setText(R.string.dialog_btn_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupDialog.dismiss();
            }
        });

        popupDialog.show();
        popupDialog.getWindow().setContentView(dialogView);
    }


    final void queryBrandState() {
        IRequestCallback callback = new IRequestCallback() {

            @Override
            public void onEnd() {
            }

            @Override
            public void onSuccess(int statusCode, String message, String data) {
                if (statusCode == Constants.Status.SUCCESS) {
                    // The BrandStatus is parsed from the message argument, not from data.
                    BrandStatus brandStatus = (BrandStatus) parseObject(message, BrandStatus.class);
                    applyOperateState(brandStatus.getOperate(), brandStatus.getEffect());
                    // Operate 1 shows the service-pause window built from the start and end times.
                    // Operate 0 shows the wait notice only when effect is not 1. Operate 3 shows a
                    // pip instead of tip text.
                    if (brandStatus.getOperate() == 1) {
                        tipView.setText(brandStatus.getStartTime() + "-" + brandStatus.getEndTime() + "，终端暂停服务，请注意保存电脑内相关数据");
                    } else if (brandStatus.getOperate() == 0) {
                        if (brandStatus.getEffect() != 1) {
                            tipView.setText("终端已发出暂停信号，该过程大约需要30秒时间，请耐心等待");
                        }
                    } else if (brandStatus.getOperate() == 3) {
                        sureToPips("终端已发出暂停信号,请稍后", false);
                    }
                } else if (statusCode == Constants.Status.ERROR) {
                    myToastShort(message);
                } else if (statusCode == Constants.Status.NOSUCCESS_60065) {
                    myToastShort(message);
                } else {
                    myToastShort(getString(R.string.server_request_failed));
                }
            }

            @Override
            public void onError(int statusCode, Throwable error) {
                myToastShort(getString(R.string.server_error));

            }

            @Override
            public void onBegin() {
            }
        };
        RequestDao dao = new RequestDao(this, callback);
        // util is replaced by a new PreferenceStore on every call.
        util = new PreferenceStore(this);
        UserInfo userInfo = UserInfoLoader.load(util);
        BrandAccountItem brandAccountItem = userInfo.getCurrentBrandAccountItem(util, userInfo);
        // With no current account but a non-empty brand list, the screen closes. With an empty
        // list the code falls through, and hasBrandAccount then toasts and returns false, so no
        // request is sent.
        if (brandAccountItem == null) {
            if (userInfo != null && userInfo.getBrandList().size() > 0) {
                myToastShort(getString(R.string.unopen_brand_account));
                finish();
                return;
            }
        } else {
            bandAccount = brandAccountItem.getBandAccount();
        }
        // hasBrandAccount repeats the account lookup and is the only gate before the request.
        if (hasBrandAccount(userInfo)) {
            List<NameValuePair> params = RequestData.getIntentSwitchParam(userInfo, bandAccount);
            dao.requestUrlWithDefaultTimeout(Constants.URL_INTENTSWITCH, params, true, false, 30000);
        }
    }

    /**
     * Returns true only when userInfo is non-null and has a current brand account. It toasts when
     * the account is missing, but not when userInfo is null.
     */
    private boolean hasBrandAccount(UserInfo userInfo) {
        boolean result = false;
        if (userInfo != null) {
            BrandAccountItem brandAccountItem = userInfo.getCurrentBrandAccountItem(util, userInfo);
            if (brandAccountItem != null) {
                result = true;
            } else {
                myToastShort(getString(R.string.unopen_brand_account));
            }
        }
        return result;
    }

    private void requestSwitch(final int effectFlag) {
        IRequestCallback callback = new IRequestCallback() {

            @Override
            public void onEnd() {
            }

            @Override
            public void onSuccess(int statusCode, String message, String data) {
                if (statusCode == Constants.Status.SUCCESS) {
                    // data must be a JSON object with a string field named description. Its value
                    // is shown as the toast.
                    myToastShort(new com.google.gson.JsonParser().parse(data).getAsJsonObject().get("description").getAsString());
                    // Example: after the operate button (operateType 2), success calls
                    // applyOperateState(2, 1). Because 2 is non-zero, this shows the switch button
                    // and changes operateType to 1.
                    applyOperateState(operateType, effectFlag);
                    tipView.setText("终端已发出暂停信号，该过程大约需要30秒时间，请耐心等待");
                } else if (statusCode == Constants.Status.ERROR) {
                    myToastShort(message);
                } else {
                    myToastShort(getString(R.string.server_error));
                }
            }

            @Override
            public void onError(int statusCode, Throwable error) {
                myToastShort(getString(R.string.server_error));

            }

            @Override
            public void onBegin() {

            }
        };
        RequestDao dao = new RequestDao(this, callback);
        util = new PreferenceStore(this);
        UserInfo userInfo = UserInfoLoader.load(util);

        // Both values are sent as decimal strings, for example "2" and "1".
        List<NameValuePair> params = RequestData.getIntentButtonSwitchParam(userInfo, bandAccount, operateType
                + "", effectFlag + "");

        System.out.println(bandAccount);
        // bandAccount here is the one stored by the last queryBrandState call.
        dao.requestUrlWithDefaultTimeout(Constants.URL_INTENTBUTTON_SWITCH, params, true, false, 50000);
    }
}
