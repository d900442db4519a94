/*
 * Shows the remaining and total flow of the logged-in account on the home page. show() stores the
 * target TextView and sets started. refresh() sends one query per call. stop() clears started, so
 * replies that arrive later are dropped.
 */
package com.zalvilio.mobilemanager.business;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalvilio.mobilemanager.model.FlowBalance;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import org.json.JSONObject;

/**
 * 首页的流量余额: 登录账号的剩余与总流量, 由服务器查询; 页面停止后到达的回复不再显示
 */
public class BanlanceViewHelper {
	private final Context context;
	private TextView balanceText;
	private boolean started;

	public BanlanceViewHelper(Context context) {
		this.context = context;
	}

	/** 显示或隐藏余额栏, 余额写在 balanceText 中 */
	public void show(boolean visible, TextView balanceText, View balanceLayout) {
		this.balanceText = balanceText;
		balanceLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		started = true;
	}

	/** 查询登录账号的余额(未登录时不查询) */
	public void refresh() {
		PreferenceStore store = new PreferenceStore(context);
		String account = store.getString("account", "");
		if (!MethodUtil.judgeStringIsNotNull(account)) {
			return;
		}
		new RequestDao(context, new ResponseListener() {
			@Override
			public void onSuccess(int what, Object result) {
				// started is set only by show(), which also stores balanceText, so this check also
				// keeps a reply from reaching a TextView that was never supplied.
				if (started && result instanceof JSONObject && ResponseData.responseStatus((JSONObject) result)) {
					FlowBalance balance = ResponseData.getFlowBalance((JSONObject) result);
					// %.0f rounds both amounts, so 512.4 left of 1024 total reads 512M/1024M.
					balanceText.setText(String.format("剩余流量：%.0fM/%.0fM", balance.getFlowLeft(), balance.getFlowTotal()));
				}
			}
		}).requestUrl(Constants.URL_GET_FLOW_BALANCE, RequestData.getFlowBalance(store, account), false, false);
	}

	public void stop() {
		started = false;
	}
}
