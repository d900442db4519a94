/*
 * Entry screen for self-service: sets a fixed title, opens HotLineActivity from the guide button,
 * and closes itself when the service text is tapped. Each click handler is a static nested class
 * that keeps an explicit reference to the activity.
 */
package com.zalvilio.mobilemanager.hotline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;

public class HotLineGuideActivity extends SuperActivity {
    private TextView serviceTextView = null;
    private TextView titleTextView = null;
    Button guideButton = null;
    /**
     * The field is initialized when the object is built, before onCreate, so initButton can attach
     * it straight away.
     */
    private View.OnClickListener clickListener = new GuideClickListener(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hot_line_guide);
        initViews();
        initButton();
    }
    private void initViews() {
        serviceTextView = (TextView) findViewById(R.id.hotline_guide_service);
        titleTextView = (TextView) findViewById(R.id.hotline_guide_title_text);
        titleTextView.setText("自助服务");
        // Tapping this text only calls finish on the activity.
        serviceTextView.setOnClickListener(new ServiceClickListener(this));

    }
    private void initButton() {
        guideButton = (Button) findViewById(R.id.hotline_guide_button);
        guideButton.setOnClickListener(clickListener);
    }

    /** 进入客服热线列表 */
    static class GuideClickListener implements View.OnClickListener {
        private final HotLineGuideActivity activity;

        GuideClickListener(HotLineGuideActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // This screen is not finished, so Back from the hotline list returns here.
            activity.startActivity(new Intent(activity, HotLineActivity.class));
        }
    }

    /** 返回 */
    static class ServiceClickListener implements View.OnClickListener {
        private final HotLineGuideActivity activity;

        ServiceClickListener(HotLineGuideActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }
}
