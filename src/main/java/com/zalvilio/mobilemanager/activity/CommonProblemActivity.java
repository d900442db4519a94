/*
 * Shows the common problems list: the title is set before super.onCreate, the layout is inflated,
 * and a CommonProblemAdapter is attached to the list before addMoni is called with fixed
 * arguments.
 */
package com.zalvilio.mobilemanager.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.adapter.CommonProblemAdapter;

/**
 * 常见问题页面
 */
public class CommonProblemActivity extends SuperActivity {
    private CommonProblemAdapter adapter;
    private ListView problemList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(R.string.common_problem);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_problem);
        initViews();
        addMoni(18, 1804);
    }

    /**
     * Back only finishes the page. No item listener is set here, so row taps are left to
     * CommonProblemAdapter.
     */
    private void initViews() {
        adapter = new CommonProblemAdapter(this);
        problemList = (ListView) findViewById(R.id.problem_list);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The list shows no rows until this adapter is attached; its rows come from
        // CommonProblemAdapter.
        problemList.setAdapter(adapter);
    }
}
