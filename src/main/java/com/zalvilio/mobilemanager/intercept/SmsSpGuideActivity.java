/*
 * Guide screen: the confirm button opens SmsManagerActivity and closes this screen, and the header
 * title only closes it. Each of the two listeners holds the activity it finishes.
 */
package com.zalvilio.mobilemanager.intercept;

import android.content.Intent;
import android.os.Bundle;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;

public class SmsSpGuideActivity extends SuperActivity {
    private TextView tvBack = null;
    private TextView tvGuideTitle = null;
    private TextView tvGuideText = null;

    Button btnConfirm = null;

    private View.OnClickListener clickListener = new SmsSpGuideClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.intercept_sms_sp_guide);

        initTextViews();
        initButton();
    }

    private void initTextViews() {
        tvBack = (TextView) findViewById(R.id.tv_header_title);
        tvGuideTitle = (TextView) findViewById(R.id.tv_header_status);
        tvGuideText = (TextView) findViewById(R.id.tv_intercept_sms_sp_guide);

        // The header status shows the same title string that SmsManagerActivity uses on its guide
        // tab.
        tvGuideTitle.setText(R.string.title_sms_report);

        // Back gets its own listener instead of the shared clickListener, which is used for
        // confirm.
        tvBack.setOnClickListener(new SmsSpGuideBackListener(this));
    }

    private void initButton() {
        btnConfirm = (Button) findViewById(R.id.btn_intercept_guide_confirm);
        btnConfirm.setOnClickListener(clickListener);
    }

    /**
     * 确认: 去短信管理发送退订短信
     */
    static class SmsSpGuideClickListener implements View.OnClickListener {
        private final SmsSpGuideActivity activity;

        SmsSpGuideClickListener(SmsSpGuideActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Finishing after starting the manager means going back from there skips this guide.
            activity.startActivity(new Intent(activity, SmsManagerActivity.class));
            activity.finish();
        }
    }

    static class SmsSpGuideBackListener implements View.OnClickListener {
        private final SmsSpGuideActivity activity;

        SmsSpGuideBackListener(SmsSpGuideActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }
}
