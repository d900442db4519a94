/*
 * Loads the signed-in user's traffic package balance details and shows them in the activity's
 * list. reqeustInterface reads the stored account, posts the request through RequestDao and
 * handles the reply in a callback: an expired token starts autoLogin through LoginBusiness, an
 * error reply is shown and closes the activity, and a good reply is parsed into a FlowDetailsList
 * and bound to packageList through a new adapter. invokBusinss, from the ILogin interface, runs
 * the request again.
 */
package com.zalvilio.mobilemanager.traffic.business;

import android.widget.Toast;

import com.zalvilio.mobilemanager.adapter.TrafficPackageAdapter;
import com.zalvilio.mobilemanager.business.ILogin;
import com.zalvilio.mobilemanager.business.LoginBusiness;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.RequestData;
import com.zalvilio.mobilemanager.business.ResponseData;
import com.zalvilio.mobilemanager.business.UICallBackDao;
import com.zalvilio.mobilemanager.model.FlowDetailsList;
import com.zalvilio.mobilemanager.traffic.TrafficPackageActivity;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * @ClassName: TrafficPackageBusiness
 * @Description: 查流量与套餐云接口处理类
 *
 */
public class TrafficPackageBusiness implements ILogin{

	private TrafficPackageActivity ctx;
	private TrafficPackageAdapter trafficAdapter;
	private LoginBusiness loginBusiness;
	
	public TrafficPackageBusiness(TrafficPackageActivity ctx) {
		this.ctx = ctx;
		// LoginBusiness receives this object as its ILogin.
		loginBusiness = new LoginBusiness(this, ctx);
	}
	
	public void reqeustInterface() {
		RequestDao reqDao = new RequestDao(ctx, new UICallBackDao() {
			@Override
			public void callBack(Object response) {
				if (response == null) {
					ResponseData.showError(ctx);
					ctx.finish();
				}

				try {
					JSONObject resp = (JSONObject) response;
					// token是否有效
					boolean tokenstatus = ResponseData
							.isTokenAlive(resp);
					// token失效，自动登录
					if (!tokenstatus) {
						autoLogin();
					} else {
						// 判断返回内容是否正常
						if ( !ResponseData.responseStatus(resp)) {
							ResponseData.showResponseError(resp, ctx);
							ctx.finish();
						} else {

							// The list is parsed from the response's string form; a null result or
							// a missing list leaves the list view as it was.
							FlowDetailsList flow = FlowDetailsList
									.josnToFlowDetailsList(response
											.toString());
							if (flow != null
									&& flow.getFlowDetailsList() != null) {

								/**
								 * 获取流量圈子数据 -----创建adapter
								 * ----将adatper 绑定至listview
								 */
								trafficAdapter = new TrafficPackageAdapter(ctx,
										flow.getFlowDetailsList());
								// Each good reply installs a new adapter instead of updating the
								// old one.
								ctx.packageList.setAdapter(trafficAdapter);

							}
						}
					}

				} catch (Exception e) {
					// Any exception while handling the reply, including a response that is not a
					// JSONObject, ends the activity.
					e.printStackTrace();
					ctx.finish();
				}
			}
		});
		
		List<NameValuePair> requestParams = new ArrayList<NameValuePair>();

		PreferenceStore sutil = new PreferenceStore(ctx);

		String phonenum = sutil.getString("account", "");
		// An empty account means no stored login, so the user is asked to log in and the activity
		// closes without a request.
		if(null != phonenum && !phonenum.equals("")){
			requestParams = RequestData.getTrafficPackageParams(sutil, phonenum);
			// The callback built above receives the result of this request.
			reqDao.requestUrlPost(Constants.server("http://203.0.113.54:99") + "/agent/1/package/get_flow_balance_detail.json",
					requestParams,false,false);
		}else{//不存在登录信息，请返回登录界面登陆系统
			Toast.makeText(ctx, "请登录系统", Toast.LENGTH_LONG).show();
			ctx.finish();
		}
	}
	
	
	@Override
	public void invokBusinss() {
		reqeustInterface();
	}

	@Override
	public void autoLogin() {
		loginBusiness.autologIn();
	}
}
