/*
 * Help menu screen. Three rows open web pages through towebActivity, each with an id, a title and
 * two pairs of tracking tags. One row opens V2_VideoHelpActivity, and the left button closes the
 * screen. Opening records one monitoring hit, and every close records another.
 */
package com.v2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalvilio.mobilemanager.R;

public class V2_CommonProblemActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_common_problem_activity);
		findViewById(R.id.ll_left).setOnClickListener(this);
		findViewById(R.id.hxsw).setOnClickListener(this);
		findViewById(R.id.lyszzn).setOnClickListener(this);
		findViewById(R.id.ksswwt).setOnClickListener(this);
		findViewById(R.id.gdfw).setOnClickListener(this);
		addMoni(2, 209);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			finish();
			break;
		case R.id.hxsw://上不了网
			towebActivity(108, "上不了网", 22, 2202, 22, 2206);
			break;
		case R.id.lyszzn://路由设置指南
			towebActivity(109, "路由设置指南", 22, 2203, 22, 2207);
			break;
		case R.id.ksswwt://宽带上网问题
			towebActivity(110, "宽带上网问题", 22, 2204, 22, 2208);
			break;
		case R.id.gdfw:
			startActivity(new Intent(this,V2_VideoHelpActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		// Because this is in finish itself, the 22/2205 hit is recorded however the screen closes,
		// not only from the left button.
		addMoni(22, 2205);
		super.finish();
	}
}
