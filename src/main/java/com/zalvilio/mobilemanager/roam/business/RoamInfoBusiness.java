/*
 * Loads roaming details for the country passed in the activity's intent. loadData reads that
 * Country extra and the stored account, then qureyCountryRoaming posts a request whose callback
 * handles the outcome. An expired token triggers roamInfo.autoLogin. A failed status shows an
 * error and finishes the activity. Success parses a CountryRoam2 and calls roamInfo.initPageItem.
 * The getters expose the results afterwards.
 */
package com.zalvilio.mobilemanager.roam.business;

import android.widget.Toast;

import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.RequestData;
import com.zalvilio.mobilemanager.business.ResponseData;
import com.zalvilio.mobilemanager.business.UICallBackDao;
import com.zalvilio.mobilemanager.model.Country;
import com.zalvilio.mobilemanager.model.CountryRoam2;
import com.zalvilio.mobilemanager.roam.RoamInfo;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.LogUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class RoamInfoBusiness {
	/**
	 * The activity this object serves: the Context for preferences, toasts and the request, and
	 * the target of every callback outcome.
	 */
	private RoamInfo roamInfo;
	/**
	 * Assigned only in the success path of the callback, so it stays null until a response has
	 * been parsed.
	 */
	private CountryRoam2 countryRoam;
	private String phone;
	private Country country;

	public RoamInfoBusiness(RoamInfo roamInfo) {
		this.roamInfo = roamInfo;
	}
	
	/**
	 * With no "country" extra, the activity is told and finished, and no request is ever sent.
	 */
	public void loadData(){
		PreferenceStore spu = new PreferenceStore(roamInfo);
		country = (Country) roamInfo.getIntent().getSerializableExtra("country");
		if(country == null){
			Toast.makeText(roamInfo, "没有获取到国家信息", 0).show();
			roamInfo.finish();
			return;
		}
		phone = spu.getString("account");
		// Zeros are sent as the longitude and dimensions arguments.
		qureyCountryRoaming(phone,country.getCountryCode(),"0","0");
	}
	
	//获得漫游信息
	public void qureyCountryRoaming(String phone,String country_code , String longitude , String dimensions){
		RequestDao mRequestDao = new RequestDao(roamInfo, new  UICallBackDao() {
			
			@Override
			public void callBack(Object response) {
				if(response == null){
					ResponseData.showError(roamInfo);
					 roamInfo.finish();
				}
				try {
					JSONObject value = (JSONObject) response;
					// The token check runs before the status check, so an expired session leads to
					// autoLogin rather than an error message; the return also skips finish,
					// keeping the activity open.
					boolean isAlive = ResponseData.isTokenAlive(value);
					if(!isAlive){
						roamInfo.autoLogin();
						return;
					}
					boolean isSuccess = ResponseData.responseStatus(value);
					if(!isSuccess){
						ResponseData.showResponseError(value, roamInfo);
						 roamInfo.finish();
						return;
					}
					// countryRoam is assigned before initPageItem runs, so getCountryRoam already
					// returns the parsed data when the page is built.
					countryRoam = CountryRoam2.JsonToCountryRoam(response.toString());
					roamInfo.initPageItem();
				} catch (Exception e) {
					LogUtil.log("RoamInfoBusiness"+e.getMessage());
					e.printStackTrace();
					roamInfo.finish();
				}
			}
		});
		
		List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
		PreferenceStore spu = new PreferenceStore(roamInfo);
		// This replaces the empty list above; the parameters come from stored preferences plus the
		// method arguments.
		nameValuePairList = RequestData.getCountryRoaming(spu, phone, country_code, longitude, dimensions);
		LogUtil.log("roamInfoBusiness:"+nameValuePairList.toString());
		// The callback registered above receives the result of this post.
		mRequestDao.requestUrlPost(Constants.server("http://203.0.113.10:99") + "/agent/2/roaming/country_roaming.json", nameValuePairList, false, false);
	}

	public Country getCountry() {
		return country;
	}

	public CountryRoam2 getCountryRoam() {
		return countryRoam;
	}
	
}
