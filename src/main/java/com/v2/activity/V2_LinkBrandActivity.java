/*
 * Hosts the account-linking steps as fragments in one container, starting with LinkBrand1 under
 * tag1 and sending two reports when it opens. onUserStatusChanged stores the step in selectedTab,
 * and onPrepare then acts on it: -1 closes the screen, 0 shows LinkBrand1, and 1 shows LinkBrand2
 * built from the bundle. Either way it reuses a fragment it finds by tag.
 */
package com.v2.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.umeng.socialize.utils.Log;
import com.zalvilio.mobilemanager.R;
import com.v2.fragment.LinkBrand1;
import com.v2.fragment.LinkBrand2;

/**
 * 关联账号
 * 
 */
public class V2_LinkBrandActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * 当前选中标签
	 */
    int selectedTab;

    final String tag1 = "linkbrand1", tag2 = "linkbrand2", tag3 = "linkbrand3";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle("关联账号");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_linkbrand_activity);
        findViewById(R.id.titleback).setOnClickListener(this);
        Log.i("haha", "V2_LinkBrandActivity : bundle == null ");
        // 默认显示状态1
        selectedTab = 0;
        // Starts at step 0 with LinkBrand1 added under tag1, so onPrepare for step 0 can find and
        // reuse it.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, LinkBrand1.newInstance(), tag1).commit();
        addMoni(24,24);
        addMoni(16, 1608);
    }

    @Override
    public void onUserStatusChanged(int userStatus) {
        // Only stores the step; the screen changes when onPrepare runs.
        this.selectedTab = userStatus;
    }

    @Override
    public void onPrepare(Bundle bundle) {
        Fragment fragment = null;
        FragmentManager manager = getSupportFragmentManager();
        switch (selectedTab) {
        case -1:
            finish();
            return;
        case 0:
            fragment = manager.findFragmentByTag(tag1);
            if (fragment == null) {
                fragment = LinkBrand1.newInstance();
            }
            break;
        case 1:
            fragment = manager.findFragmentByTag(tag2);
            if (fragment == null) {
                // The bundle given to onPrepare is the only input LinkBrand2 receives here.
                fragment = LinkBrand2.newInstance(bundle);
            }
            break;
        default:
            break;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.titleback:
            finish();
            break;
        default:
            break;
        }
    }

}
