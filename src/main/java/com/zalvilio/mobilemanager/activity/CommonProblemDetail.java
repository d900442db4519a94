/*
 * Shows one common problem passed as a serializable CommonProblem under the "problem" extra.
 * onCreate finds the views and sets the window title from the title view's text as it stands then.
 * onStart fills the full title and the content, wrapping the content in a styled div and parsing
 * it as HTML, with MxgsaTagHandler receiving tags Html does not handle itself.
 */
package com.zalvilio.mobilemanager.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import base.UITextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.model.CommonProblem;
import com.zalvilio.mobilemanager.view.MxgsaTagHandler;

/**
 * 常见问题详情页面
 */
public class CommonProblemDetail extends SuperActivity {
    private UITextView titleView;
    private UITextView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_problem_detail);
        initViews();
        // Runs before onStart fills titleView, so the window title is the layout's initial text,
        // not the problem's title.
        setTitle(titleView.getText());
    }

    private void initViews() {
        titleView = (UITextView) findViewById(R.id.problem_detail_title);
        contentView = (UITextView) findViewById(R.id.problem_detail_content);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        CommonProblem problem = (CommonProblem) getIntent().getSerializableExtra("problem");
        // Without the extra both views keep their layout text; with it they are refilled on every
        // start.
        if (problem != null) {
            titleView.setText(problem.getTitle_full());
            Spanned htmlSpannedText = Html
                    .fromHtml(
                            "<div style='text-align:justify;text-justify:distribute-all-lines;color:#666666;font-size:24px;background-color:#F1F1F1;word-wrap:break-word;word-break:break-all;'>"
                                    + (problem.getContent()) + "</div>", null, new MxgsaTagHandler(this));
            contentView.setText(htmlSpannedText);
        }
    }
}
