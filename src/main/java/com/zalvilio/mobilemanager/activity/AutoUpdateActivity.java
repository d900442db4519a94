/*
 * Shows an update prompt built from an UpdateClientModel passed in the launching intent under
 * "model". Confirming hands the model's url and version to UpdateBusiness.popUpdateInfo and closes
 * the page. A mandatory update hides the cancel row; otherwise the later button just closes the
 * page. Each onStart also broadcasts an action with cancelNotice set to true.
 */
package com.zalvilio.mobilemanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.UIButton;
import base.UITextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.business.UpdateBusiness;
import com.zalvilio.mobilemanager.model.UpdateClientModel;
import com.zalvilio.mobilemanager.view.MxgsaTagHandler;

/**
 * 自动更新主页面
 */
public class AutoUpdateActivity extends SuperActivity {
    private UpdateBusiness updater;
    UpdateClientModel updateInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(R.string.auto_update);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_client_view);
        updater = new UpdateBusiness(AutoUpdateActivity.this);
        initViews();
    }

    private void initViews() {
        // The intent must carry a serializable UpdateClientModel under "model"; if it is absent,
        // updateInfo is null and the getVersion call below throws.
        updateInfo = (UpdateClientModel) getIntent().getSerializableExtra("model");
        TextView updateLog = (TextView) findViewById(R.id.updatelog);
        UITextView versionName = (UITextView) findViewById(R.id.version_value);
        versionName.setText("发现新版本 :V" + updateInfo.getVersion() + "，是否立即更新？");
        updateLog.setText(Html.fromHtml("请点击确定在线升级，如果升级失败，请到<a href='http://t.cn/RZthtL3'>"
                + "http://t.cn/RZthtL3</a>下载最新版本。", null, new MxgsaTagHandler(this)));
        // LinkMovementMethod makes the anchor in the HTML text respond to taps; without it the
        // link is drawn but cannot be clicked.
        updateLog.setMovementMethod(LinkMovementMethod.getInstance());
        UIButton mOkButton = (UIButton) findViewById(R.id.act_update_ok);
        mOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updater.popUpdateInfo(updateInfo.getUrl(), updateInfo.getVersion());
                finish();
            }
        });
        // For a mandatory update the later button gets no listener and its row is hidden, leaving
        // only the confirm button of the two.
        if (updateInfo.isMustUpdate()) {
            LinearLayout cancelLayout = (LinearLayout) findViewById(R.id.cancel_layout);
            cancelLayout.setVisibility(View.GONE);
        } else {
            UIButton mLaterButton = (UIButton) findViewById(R.id.act_update_later);
            mLaterButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sent on every start, including returns from other screens, not only on the first
        // display.
        Intent intent = new Intent("com.cndata.updateVersion");
        intent.putExtra("cancelNotice", true);
        sendBroadcast(intent);
    }
}
