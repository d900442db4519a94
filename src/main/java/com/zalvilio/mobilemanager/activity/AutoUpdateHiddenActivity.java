/*
 * Starts the update at once with no layout of its own: it reads the UpdateClientModel from the
 * "model" extra and passes its url and version to UpdateBusiness.popUpdateInfo, without calling
 * finish.
 */
package com.zalvilio.mobilemanager.activity;

import android.os.Bundle;

import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.business.UpdateBusiness;
import com.zalvilio.mobilemanager.model.UpdateClientModel;

/**
 * 直接开始升级的隐藏页面
 */
public class AutoUpdateHiddenActivity extends SuperActivity {
    private UpdateBusiness updater;
    private UpdateClientModel updateInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updater = new UpdateBusiness(this);
        updateInfo = (UpdateClientModel) getIntent().getSerializableExtra("model");
        updater.popUpdateInfo(updateInfo.getUrl(), updateInfo.getVersion());
    }
}
