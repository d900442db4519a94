/*
 * Help page whose only wired control is the submit button: it is sized from the screen scale and,
 * through HelpActionListener, opens SelfEditComplaintActivity on tap while this page stays on the
 * back stack.
 */
package com.zalvilio.mobilemanager.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.v2.views.MWebView;

/***
 * 帮助页面
 */
public class HelpWebActivity extends SuperActivity {
    private final MWebView webView = null;
    private Button actionButton = null;
    /**
     * Created with the instance, before onCreate, so it is ready when initViews registers it; the
     * listener keeps the activity only to call startActivity on it.
     */
    private final View.OnClickListener clickHandler = new HelpActionListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_web);
        initViews();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        actionButton = (Button) findViewById(R.id.submit);
        actionButton.setOnClickListener(clickHandler);

        // Sized the same way as DeclarationActivity's action button: 60 by 33 times the screen
        // display scale, so a scale of 1.5 gives 90 by 49.5.
        actionButton.setLayoutParams(MethodUtil.getLinearLay_1(
                60.0F * this.defineApp.getScreen_display().getScale(this),
                33.0F * this.defineApp.getScreen_display().getScale(this), this,
                R.drawable.declaration_mainpage_transparent));
    }

    /**
     * 帮助页面的按钮: 打开申告页面
     */
    static class HelpActionListener implements View.OnClickListener {
        private final HelpWebActivity activity;

        HelpActionListener(HelpWebActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.startActivity(new Intent(activity, SelfEditComplaintActivity.class));
        }
    }
}
