/*
 * Reports page start on resume and page end on pause to MobclickAgent under pageName, which
 * subclasses set, as LinkBrand1 does in its constructor.
 */
package com.v2.fragment;

import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment {
	public String pageName;
	
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(pageName);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		MobclickAgent.onPageStart(pageName);
		super.onResume();
	}
}
