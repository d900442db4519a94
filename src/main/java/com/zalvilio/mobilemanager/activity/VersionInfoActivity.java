/*
 * Shows the app version, read from a string resource and prefixed with "版本号:v", on a screen whose
 * back view closes it.
 */
package com.zalvilio.mobilemanager.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;

public class VersionInfoActivity extends SuperActivity {
    private TextView backButton = null;
    private TextView versionText = null;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike the other activities here, the title is set before super.onCreate runs.
        setTitle(R.string.version_and_instruction);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);
        bindViews();
        String versionName = getResources().getString(R.string.app_version_name);
        versionText.setText("版本号:v" + versionName);
        addMoni(18, 1802);
    }

    /**
     * Both views are looked up as TextView. The back view is the only one given clickListener, so
     * the listener's check matches only it.
     */
    private void bindViews() {
        backButton = (TextView) findViewById(R.id.leftBackLayout);
        versionText = (TextView) findViewById(R.id.tv_versionName);

        backButton.setOnClickListener(clickListener);
    }
}
