/*
 * Connects web-view script calls to ad storage. Each method first opens the shared database if
 * needed, then takes its input from the first element of the JSON array. Unexpired ads return to
 * script as a fastjson string through the callback id. JSON input is mapped onto AdInfo and
 * upserted, and deletions go by id list or by an end-time cutoff.
 */
package com.zalvilio.mobilemanager.plugins;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.zalvilio.mobilemanager.model.AdInfo;
import com.zalvilio.mobilemanager.model.DbModel;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.util.List;

import org.json.JSONArray;

public final class AdHelper extends StandardFeature{

	@Override
	public void onStart(Context context, Bundle bundle, String[] args) {
	}
    public void getFecthedAds(IWebview pWebview,JSONArray array){
    	DbModel.initDB(pWebview.getContext());
    	List<AdInfo> result=AdInfo.queryEffectAds();
    	JSUtil.execCallback(pWebview, array.optString(0), JSON.toJSONString(result), JSUtil.OK, false) ;
    }
    
    public void delAds(IWebview pWebview,JSONArray array){
    	String ids=array.optString(0);
    	DbModel.initDB(pWebview.getContext());
    	AdInfo.batchDelete(ids);
    }
    
    public void saveAdInfo(IWebview pWebview,JSONArray array){
    	DbModel.initDB(pWebview.getContext());
    	AdInfo ad=JSON.toJavaObject(JSON.parseObject(array.optString(0)), AdInfo.class);
    	ad.smartUpdate();
    }
    
    public void clearAds(IWebview pWebview,JSONArray array){
    	DbModel.initDB(pWebview.getContext());
    	// The argument must be a numeric millisecond string; anything else throws
    	// NumberFormatException.
    	AdInfo.batchDelete(new Long(array.optString(0)));
    }
}
