/*
 * Shows the about page and routes taps on its back button and three rows: back finishes the
 * activity, and each row starts its own page through an explicit intent. The title is set before
 * super.onCreate, and one ClickHandler instance serves all four views, telling them apart by
 * comparing the tapped view with the fields filled in initViews.
 */
package com.zalvilio.mobilemanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import base.UILinearLayout;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;

/***
 * 关于我们页面
 */
public class AboutManagerActivity extends SuperActivity {
    private ClickHandler clickHandler;
    private TextView backButton;
    private UILinearLayout functionsLayout;
    private UILinearLayout commonProblemLayout;
    private UILinearLayout termsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(R.string.about_we);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_about_manager);
        // Must run after setContentView, since findViewById only finds views in the inflated
        // layout; listeners are attached only after all four fields are assigned, so onClick can
        // compare against them.
        initViews();
        addMoni(18, 1805);
    }

    private void initViews() {
        clickHandler = new ClickHandler(this);
        backButton = (TextView) findViewById(R.id.btn_back);
        functionsLayout = (UILinearLayout) findViewById(R.id.function_intro_layout);
        commonProblemLayout = (UILinearLayout) findViewById(R.id.common_problem_layout);
        termsLayout = (UILinearLayout) findViewById(R.id.terms_layout);
        backButton.setOnClickListener(clickHandler);
        functionsLayout.setOnClickListener(clickHandler);
        commonProblemLayout.setOnClickListener(clickHandler);
        termsLayout.setOnClickListener(clickHandler);
    }

    /**
     * Keeps the activity passed in but builds intents from the enclosing
     * AboutManagerActivity.this; both are the same instance when created from initViews. A view
     * matching none of the four fields is ignored.
     */
    public class ClickHandler implements View.OnClickListener {
        private AboutManagerActivity activity;

        public ClickHandler(AboutManagerActivity act) {
            activity = act;
        }

        @Override
        public void onClick(View v) {
            if (activity.backButton == v) {
                activity.finish();
            } else if (activity.functionsLayout == v) {// 功能介绍
                Intent functionsIntent = new Intent();
                functionsIntent.setClass(AboutManagerActivity.this, FunctionsActivity.class);
                AboutManagerActivity.this.startActivity(functionsIntent);
            } else if (activity.commonProblemLayout == v) {// 常见问题
                Intent problemIntent = new Intent();
                problemIntent.setClass(AboutManagerActivity.this, CommonProblemActivity.class);
                AboutManagerActivity.this.startActivity(problemIntent);
            } else if (activity.termsLayout == v) {// 用户协议
                Intent termIntent = new Intent();
                termIntent.setClass(AboutManagerActivity.this, TermsOfService.class);
                AboutManagerActivity.this.startActivity(termIntent);
            }
        }
    }
}
