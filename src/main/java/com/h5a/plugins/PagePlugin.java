/*
 * Native methods an H5 page can call: one opens H5Plus_WebView carrying a target-page string, the
 * other sends the whole task to the background.
 */
package com.h5a.plugins;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.h5a.H5Plus_WebView;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;

import org.json.JSONArray;

public class PagePlugin extends StandardFeature{
	@Override
	public void onStart(Context context, Bundle bundle, String[] args) {
		
	}
	
	//打开携带目标页面参数的 H5 页面
	public void changePage(IWebview pWebview, JSONArray array){
		Intent intent = new Intent(pWebview.getActivity(), H5Plus_WebView.class);
		// With no first argument, optString returns an empty string instead of throwing, so the
		// page still opens.
		intent.putExtra("DIRECT_PAGE_KEY", array.optString(0));
		pWebview.getActivity().startActivity(intent);
	}
	
	//退到后台
	public void finishHW(IWebview pWebview, JSONArray array){
		pWebview.getActivity().moveTaskToBack(true);
	}
}
