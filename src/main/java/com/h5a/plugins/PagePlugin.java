package com.h5a.plugins;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;

import org.json.JSONArray;

public class PagePlugin extends StandardFeature{
	@Override
	public void onStart(Context context, Bundle bundle, String[] args) {
		
	}
	
	//仅构造携带目标页面参数的 Intent
	public void changePage(IWebview pWebview, JSONArray array){
		Intent intent = new Intent();
		intent.putExtra("DIRECT_PAGE_KEY", array.optString(0));
	}
	
	//退到后台
	public void finishHW(IWebview pWebview, JSONArray array){
		pWebview.getActivity().moveTaskToBack(true);
	}
}
