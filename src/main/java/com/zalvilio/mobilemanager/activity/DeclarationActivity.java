/*
 * Shows stored declaration records in two tabs inside a ViewFlipper. loadDeclarations reads every
 * row through DeclarationListDao, routes rows by flag into a repair list for the first tab and
 * another list for the second, and attaches a new adapter to each ListView. currentTab tracks the
 * flipper's shown child, and updateTabStyle styles the tab icons and text from it. onResume
 * reloads and switches back to the second tab, and the action button opens
 * SelfEditComplaintActivity and closes this page.
 */
package com.zalvilio.mobilemanager.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.adapter.DeclarationListAdapter;
import com.zalvilio.mobilemanager.model.DeclarationList;
import com.zalvilio.mobilemanager.database.DeclarationListDao;
import com.zalvilio.mobilemanager.database.DataBase;
import com.zalvilio.mobilemanager.util.LogUtil;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.v2.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 故障申报以及投诉记录页面
 */
public class DeclarationActivity extends SuperActivity {
    private DeclarationListAdapter firstAdapter;
    private DeclarationListAdapter secondAdapter;
    private ListView firstList;
    private ListView secondList;
    private ImageView tab1Icon;
    private ImageView tab2Icon;
    private TextView tab1Text;
    private TextView tab2Text;
    private TextView backButton;
    private TextView actionButton;
    private LinearLayout tab1Layout;
    private LinearLayout tab2Layout;
    ViewFlipper viewFlipper;
    /**
     * Must change together with the flipper's displayed child, since updateTabStyle reads only
     * this field; values other than 0 and 1 leave the style unchanged.
     */
    int currentTab = 0; // 0first 1second

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.declaration_home);
        initViews();
    }

    public void initViews() {
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        firstList = (ListView) findViewById(R.id.first_list);
        secondList = (ListView) findViewById(R.id.second_list);
        tab1Icon = (ImageView) findViewById(R.id.tab1_icon);
        tab2Icon = (ImageView) findViewById(R.id.tab2_icon);
        tab1Text = (TextView) findViewById(R.id.tab1_text);
        tab2Text = (TextView) findViewById(R.id.tab2_text);
        backButton = (TextView) findViewById(R.id.btn_back);
        actionButton = (TextView) findViewById(R.id.btn_action);
        backButton.setOnClickListener(clickHandler);
        actionButton.setOnClickListener(clickHandler);
        tab1Layout = (LinearLayout) findViewById(R.id.tab_first);
        tab2Layout = (LinearLayout) findViewById(R.id.tab_second);
        tab1Layout.setOnClickListener(clickHandler);
        tab2Layout.setOnClickListener(clickHandler);
        // Loaded here and again in onResume, which follows onCreate, so the first display queries
        // the database twice.
        loadDeclarations();
        // 默认显示投诉记录列表
        viewFlipper.setDisplayedChild(1);
        updateTabStyle();

        // The action button is sized 60 by 33 times the scale from the app's screen display
        // helper, using the transparent drawable; a scale of 2 gives 120 by 66.
        actionButton.setLayoutParams(MethodUtil.getLinearLay_1(
                60.0F * this.defineApp.getScreen_display().getScale(this),
                33.0F * this.defineApp.getScreen_display().getScale(this), this,
                R.drawable.declaration_mainpage_transparent));
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadDeclarations();
        // 默认显示投诉记录列表
        viewFlipper.setDisplayedChild(1);
        // Set together with the flipper child so updateTabStyle marks the second tab as selected.
        currentTab = 1;
        updateTabStyle();
    }

    /**
     * The selected tab gets its selected icon and white text; the other tab gets its unselected
     * icon and gray text.
     */
    final void updateTabStyle() {
        switch (currentTab) {
            case 0:
                tab1Icon.setBackgroundResource(R.drawable.tab1_selected);
                tab1Text.setTextColor(Color.WHITE);
                tab2Icon.setBackgroundResource(R.drawable.tab2_unselected);
                tab2Text.setTextColor(Color.GRAY);
                break;
            case 1:
                tab1Icon.setBackgroundResource(R.drawable.tab1_unselected);
                tab1Text.setTextColor(Color.GRAY);
                tab2Icon.setBackgroundResource(R.drawable.tab2_selected);
                tab2Text.setTextColor(Color.WHITE);
                break;
            default:
                break;
        }
    }

    private void loadDeclarations() {
        // The database helper lives only for this query and is closed before the lists are built.
        DataBase databaseHelper = new DataBase(this);
        DeclarationListDao complaintRecordDao = new DeclarationListDao(databaseHelper);
        List<DeclarationList> declarationLists = new ArrayList<DeclarationList>();
        declarationLists = complaintRecordDao.queryAll();
        databaseHelper.close();
        // A null or empty result returns without touching either list, so any adapters from an
        // earlier load stay in place, and on a first load with no records neither list has an
        // adapter.
        if (declarationLists == null) {
            LogUtil.log("declarationLists= null:数据为空");
            return;
        } else if (declarationLists.size() == 0) {
            LogUtil.log("declarationLists.size()= 0:数据库里暂时没有数据");

        } else if (declarationLists != null) {
            List<DeclarationList> listFromRepair = new ArrayList<DeclarationList>();
            List<DeclarationList> listFromSingal = new ArrayList<DeclarationList>();
            for (int i = 0; i < declarationLists.size(); i++) {
                DeclarationList item = declarationLists.get(i);
                switch (item.getFlag()) {
                    case 1:
                        listFromSingal.add(item);
                        break;
                    case 2:
                        listFromSingal.add(item);
                        ToastUtil.debug("xxxx", "listFromSingal.add(item)");
                        break;
                    case 3:
                        listFromRepair.add(item);
                        break;
                }
            }
            // New adapters replace the old ones on each load, so returning to this page shows the
            // current rows.
            firstAdapter = new DeclarationListAdapter(this, listFromRepair);
            secondAdapter = new DeclarationListAdapter(this, listFromSingal);
            firstList.setAdapter(firstAdapter);
            secondList.setAdapter(secondAdapter);
            firstAdapter.notifyDataSetChanged();
            secondAdapter.notifyDataSetChanged();
        }
    }

    private final View.OnClickListener clickHandler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (backButton == v) {
                // 首页
                finish();
            } else if (actionButton == v) {
                // 新申报
                Intent intent = new Intent(DeclarationActivity.this, SelfEditComplaintActivity.class);
                // Finishing after the start removes this page from the back stack, so backing out
                // of the new declaration skips it.
                startActivity(intent);
                finish();
            } else if (tab1Layout == v) {
                viewFlipper.setDisplayedChild(0);
                currentTab = 0;
                updateTabStyle();
            } else if (tab2Layout == v) {
                viewFlipper.setDisplayedChild(1);
                currentTab = 1;
                updateTabStyle();
            }
        }
    };
}
