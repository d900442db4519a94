/*
 * Shows the "More" tab inside V2_HomeActivity, with links to the update check, version info,
 * feedback, common problems and about pages. The update state comes first from the "hasNewVersion"
 * argument and later from calls to updateVersionStatus. checkRequested marks a check the user
 * started, so the "already latest" toast appears only for that. Page start and end are reported to
 * MobclickAgent in onResume and onPause.
 */
package com.v2.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvilio.mobilemanager.activity.AboutManagerActivity;
import com.zalvilio.mobilemanager.activity.CommonProblemActivity;
import com.zalvilio.mobilemanager.activity.VersionInfoActivity;
import com.zalvilio.mobilemanager.R;
import com.umeng.analytics.MobclickAgent;
import com.v2.activity.V2_HomeActivity;
import com.v2.util.ToastUtil;

public class MoreFragment extends Fragment implements View.OnClickListener{
	V2_HomeActivity homeActivity;
	TextView versionStatusText;
	TextView versionText;
	View checkUpdateView;
	boolean hasNewVersion;
	/**
	 * Set by a tap on the update row and cleared on every updateVersionStatus call, so one user
	 * check produces at most one toast.
	 */
	boolean checkRequested;
	
	public static Fragment newInstance(){
		Fragment frag = new MoreFragment();
		return frag;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		homeActivity = (V2_HomeActivity)activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();
		if(bundle != null){
			// Missing arguments or a missing key leave the flag false.
			hasNewVersion = bundle.getBoolean("hasNewVersion",false);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.v2_fragment_more,container,false);
		
		checkUpdateView = view.findViewById(R.id.check_update_layout);
		checkUpdateView.setOnClickListener(this);
		view.findViewById(R.id.version_info).setOnClickListener(this);
		view.findViewById(R.id.about_help).setOnClickListener(this);
		view.findViewById(R.id.feedback).setOnClickListener(this);
	    view.findViewById(R.id.common_problem).setOnClickListener(this);
		
	    versionStatusText = (TextView)view.findViewById(R.id.version_status);
		versionText = (TextView)view.findViewById(R.id.version_text);
		versionText.setText("当前版本：v" + getString(R.string.app_version_name));
		
		// Must follow the findViewById calls, since updateVersionStatus writes to
		// versionStatusText; calling it before onCreateView would hit a null view.
		updateVersionStatus(hasNewVersion);
		
		homeActivity.addMoni(2,212);
		return view;
	}
	
	public void updateVersionStatus(boolean hasNewVersion){
		this.hasNewVersion = hasNewVersion;
		if(this.hasNewVersion){
			versionStatusText.setText("发现最新版本，请更新");
		}else{
			versionStatusText.setText("已是最新版本");
			// Only a check the user asked for gives a toast; the initial status set from
			// onCreateView stays silent.
			if(checkRequested)
				ToastUtil.show(homeActivity, "已是最新版本!");
		}
		checkRequested = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_update_layout:// 检测更新
			checkRequested = true;
			// When a new version is already known, the update prompt opens directly without
			// starting another check.
			if(hasNewVersion){
				homeActivity.userManager.promptUpdate();
			}else{
				homeActivity.startMoni(1801);
				homeActivity.userManager.checkUpdate();
			}
			break;
		case R.id.version_info:// 版本信息
			homeActivity.startMoni(1802);
			Intent intentVersion = new Intent();
			intentVersion.setClass(homeActivity, VersionInfoActivity.class);
			homeActivity.startActivity(intentVersion);
			break;
		case R.id.feedback://意见反馈
			// Feedback needs a logged-in user; otherwise the login screen is started with -1.
			if (homeActivity.isLoggedIn()) {
				homeActivity.openSchedule(125, "意见反馈", 18, 1803, true);
			} else {
				homeActivity.startLoginForResult(-1);
			}
			break;
		case R.id.common_problem://常见问题
			homeActivity.startMoni(1804);
			Intent intentProblem = new Intent();
			intentProblem.setClass(homeActivity, CommonProblemActivity.class);
			startActivity(intentProblem);
			break;
		case R.id.about_help://关于与帮助
			homeActivity.startMoni(1805);
			Intent intentHelp = new Intent();
			intentHelp.setClass(homeActivity, AboutManagerActivity.class);
			homeActivity.startActivity(intentHelp);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onPause() {
		// onPause ends the page that onResume started, so each visit counts once.
		MobclickAgent.onPageEnd("更多");//友盟统计
		super.onPause();
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart("更多");//友盟统计
		super.onResume();
	}
}
