/*
 * Shows the user's QR code image, scans codes and submits a recommender phone number. The zing
 * extra goes to ImageLoader once the root view has been laid out, so the ImageView has a size. A
 * scan opens V2_ZXingCaptureActivity with request code 100 behind a spinner. onActivityResult
 * splits the returned text into key=value pairs and then sends an auth request, opens an http or
 * https link in a chooser, or reports the code as unreadable. A server lookup at start decides
 * whether the recommender panel shows, and a successful submit hides it.
 */
package com.v2.activity;

import android.app.Activity;
import com.zalvilio.mobilemanager.util.Constants;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.business.ResponseData;
import com.zalvilio.mobilemanager.business.UICallBackDao;
import com.v2.util.ImageLoader;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.RequestParams;
import com.v2.util.DeviceInfo;
import com.v2.util.NetworkUtil;
import com.v2.util.ToastUtil;
import com.v2.zxing.V2_ZXingCaptureActivity;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONObject;

public class V2_MyZing extends SuperActivity implements View.OnClickListener {

    View rootView;
    ImageView qrImage;
    RelativeLayout inputPanel;
    LinearLayout recommendPanel;
    EditText phoneInput;

    /**
     * Identifies the scanner result; onActivityResult reads it as this.requestCode because its
     * parameter has the same name.
     */
    final int requestCode = 100;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setTitle("我的二维码");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_zing);
        String zing = getIntent().getStringExtra("zing");

        qrImage = (ImageView) findViewById(R.id.qr_image);
        inputPanel = (RelativeLayout) findViewById(R.id.input_panel);
        rootView = findViewById(R.id.rootView);
        recommendPanel = (LinearLayout) findViewById(R.id.recommend_panel);
        phoneInput = (EditText) findViewById(R.id.phone_to_submit);
        // Input stops at 11 characters, and DeviceInfo.isMobileNumber still checks the content on
        // submit.
        phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});

        // Loading waits for layout so the image view has a width and height; the listener removes
        // itself after its first call.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ZingLayoutListener(this, zing));

        findViewById(R.id.zing_back).setOnClickListener(this);
        findViewById(R.id.btn_swan).setOnClickListener(this);
        findViewById(R.id.submit_btn).setOnClickListener(this);
        addMoni(16, 1606);
        loadRecommender(this, recommendPanel);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zing_back:
                finish();
                break;
            case R.id.btn_swan:
                // The spinner shown before the scanner starts is dismissed in onActivityResult
                // whatever comes back.
                showProgressDialog();
                startActivityForResult(new Intent(this, V2_ZXingCaptureActivity.class),
                        requestCode);
                break;
            case R.id.submit_btn:
                String phone = phoneInput.getText().toString();
                // An empty input or a number failing isMobileNumber shows a toast and stops before
                // any request.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show(this, "请先填写推荐人手机号！");
                    return;
                }
                if (!DeviceInfo.isMobileNumber(phone)) {
                    ToastUtil.show(this, "请填写正确手机号！");
                    return;
                }
                submitRecommend(this, recommendPanel, phoneInput, phone);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dismissed before the request code check, so a cancelled or unrelated result also clears
        // the spinner.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            String result = data.getStringExtra("result");
            if (!TextUtils.isEmpty(result)) {
                String userType = "";// 不等于0表示集团用户
                String passportCode = "", channel = "", accountType = "";
                // Each &-separated piece is matched by prefix and its key= removed;
                // passportCode=ab&channel=c&userType=0 gives ab, c and 0. A later piece with the
                // same prefix overwrites an earlier one.
                String[] array = result.split("&");
                for (String string : array) {
                    if (string.startsWith("passportCode")) {
                        passportCode = string.replace("passportCode=", "");
                    }
                    if (string.startsWith("channel")) {
                        channel = string.replace("channel=", "");
                        Log.i("haha", "channel : " + channel);
                    }
                    if (string.startsWith("accountType")) {
                        accountType = string.replace("accountType=", "");
                        Log.i("haha", "accountType : " + accountType);
                    }
                    if (string.startsWith("userType")) {
                        userType = string.replace("userType=", "");
                    }
                }
                // Any non-empty userType other than 0 takes the group path. Only channel is sent,
                // plus the device phone number when isAgentUser holds, and passportCode is
                // ignored.
                if (!TextUtils.isEmpty(userType) && !"0".equals(userType)) {// 集团扫码
                    String[] parts = result.split("[?]");
                    // For text of the form prefix?channel=c&userType=1, the first loop sees
                    // prefix?channel=c, which does not start with channel. Splitting at ? recovers
                    // c, and here the first channel piece wins.
                    String[] params = (parts.length > 1 ? parts[1] : result).split("&");
                    for (int i = 0; i < params.length; i++) {
                        if (params[i].startsWith("channel")) {
                            channel = params[i].replace("channel=", "");
                            break;
                        }
                    }
                    submitAuth("", channel, "",
                            isAgentUser() ? NetworkUtil.getPhoneNumber(this) : "", userType);
                    return;
                }
                // Without passportCode the text is treated as a link. An http or https scheme, in
                // any case, opens a chooser. No scheme, another scheme or text URI rejects shows
                // the unreadable toast.
                if (TextUtils.isEmpty(passportCode)) {
                    try {
                        URI uri = new URI(result);
                        boolean isURI = false;
                        if ("http".equalsIgnoreCase(uri.getScheme())
                                || "https".equalsIgnoreCase(uri.getScheme())) {
                            isURI = true;
                        }
                        if (isURI) {
                            Uri webUri = Uri.parse(result);
                            Intent intent = Intent.createChooser(new Intent(
                                    Intent.ACTION_VIEW, webUri), "选择打开的方式");
                            startActivity(intent);
                        } else {
                            ToastUtil.show(this, "无法识别，请重新扫描");
                        }
                    } catch (URISyntaxException e) {
                        ToastUtil.show(this, "无法识别，请重新扫描");
                    }
                    return;
                }
                // The normal user path sends passportCode, channel and accountType, with an empty
                // phone number.
                submitAuth(passportCode, channel, accountType, "", userType);
                return;
            }
            // Reached when the result extra is empty or missing.
            ToastUtil.show(this, "无法识别，请重新扫描");
        }
    }

    /**
     * True only when getNetworkMode returns 2 and isCardReady holds.
     */
    private boolean isAgentUser() {// 判断是否是机卡用户
        boolean isGPRS = NetworkUtil.getNetworkMode(this) == 2;
        boolean isExistence = NetworkUtil.isCardReady(this);
        return isGPRS && isExistence;
    }

    /**
     * 提交二维码信息到服务器进行认证
     *
     * @param userInfo
     */
    private void submitAuth(String userInfo, String channel, String accountType,
                            String phoneNum, String userType) {
        // Passes a 30000 timeout argument against 10000 for the recommender calls; the callback
        // gets userType so it can store it on success.
        new RequestDao(this, new ZingAuthCallback(this, userType))
                .requestUrlWithDefaultTimeout(Constants.server("http://203.0.113.10") + "/agent/3/ucAuth/tjm.json?",
                        RequestParams.buildAuthParams(this, getSPU(), userInfo, channel,
                                accountType, phoneNum, userType), true, false, 30000);
    }

    /**
     * Static, needing only an Activity and the panel; RecommenderCallback decides the panel's
     * visibility.
     */
    public static void loadRecommender(final Activity activity, final LinearLayout layout) {
        new RequestDao(activity, new RecommenderCallback(activity, layout))
                .requestUrlWithDefaultTimeout(Constants.server("http://203.0.113.10") + "/agent/3/ucAuth/tjc.json?",
                        RequestParams.buildRecommenderParams(), true, false, 10000);
    }

    public static void submitRecommend(Activity activity, final LinearLayout layout,
                                       final EditText input, String num) {
        new RequestDao(activity, new RecommendSubmitCallback(activity, input, layout))
                .requestUrlWithDefaultTimeout(Constants.server("http://203.0.113.10") + "/agent/3/ucAuth/tjr.json?",
                        RequestParams.buildRecommendAddParams(num), true, false, 10000);
    }

    private void showProgressDialog() {
        ToastUtil.debug("showProgressDialog");
        // Any earlier dialog is dismissed before the field points to the new one.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设定风格为圆圈风格
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }


    /** 二维码图片有了大小后载入 */
    static class ZingLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        final V2_MyZing activity;
        final String zing;

        ZingLayoutListener(V2_MyZing activity, String zing) {
            this.activity = activity;
            this.zing = zing;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {
            // Removed first so later layout passes do not load the image again.
            activity.rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            ImageLoader.display(zing, activity.qrImage, activity.qrImage.getWidth(), activity.qrImage.getHeight());
        }
    }

    /** 扫码认证的结果: 成功后记下用户类型(非 0 为政务用户) */
    static class ZingAuthCallback implements UICallBackDao {
        final SuperActivity activity;
        final String userType;

        ZingAuthCallback(SuperActivity activity, String userType) {
            this.activity = activity;
            this.userType = userType;
        }

        @Override
        public void callBack(Object data) {
            // userType is stored only after a successful response and only when it is all digits.
            // An empty userType from the normal path leaves the stored value as it was, while 3 is
            // stored as 3.
            if (ResponseData.showResult(data, activity, "认证成功") && userType.matches("\\d+")) {
                activity.getSPU().putInt("userType", Integer.parseInt(userType));
            }
        }
    }

    /** 推荐人: 已有推荐人时不再显示填写推荐人 */
    static class RecommenderCallback implements UICallBackDao {
        final Activity activity;
        final LinearLayout layout;

        RecommenderCallback(Activity activity, LinearLayout layout) {
            this.activity = activity;
            this.layout = layout;
        }

        @Override
        public void callBack(Object data) {
            // The panel is hidden only for a JSONObject with a passing status and a non-empty
            // phone; any other response, including a failure, shows it.
            boolean hasRecommender = data instanceof JSONObject && ResponseData.responseStatus((JSONObject) data)
                    && !TextUtils.isEmpty(((JSONObject) data).optString("phone"));
            layout.setVisibility(hasRecommender ? View.GONE : View.VISIBLE);
        }
    }

    /** 提交推荐人的结果 */
    static class RecommendSubmitCallback implements UICallBackDao {
        final Activity activity;
        final EditText input;
        final LinearLayout layout;

        RecommendSubmitCallback(Activity activity, EditText input, LinearLayout layout) {
            this.activity = activity;
            this.input = input;
            this.layout = layout;
        }

        @Override
        public void callBack(Object data) {
            // On success the input is cleared and the panel hidden; on failure both stay as they
            // are.
            if (ResponseData.showResult(data, activity, "提交成功")) {
                input.setText("");
                layout.setVisibility(View.GONE);
            }
        }
    }
}
