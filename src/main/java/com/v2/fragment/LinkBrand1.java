/*
 * Performs the first step of linking a broadband account. The user enters an account string, and
 * bindBrand sends it with any stored passport code and token to queryBrandList. RequestCallback
 * checks the JSON reply and, on success, packs the returned list into a Bundle and hands it to the
 * host through onUserStatusChanged(1) and then onPrepare. Error texts travel through the
 * fragment's Handler so that HandlerCallback can show them as toasts. The host must be a
 * V2_LinkBrandActivity, since onAttach casts it.
 */
package com.v2.fragment;

import android.app.Activity;
import com.zalvilio.mobilemanager.util.Constants;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.RequestParams;
import com.zalvilio.mobilemanager.business.UICallBackDao;
import com.zalvilio.mobilemanager.util.HandlerUtils;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.google.gson.Gson;
import com.v2.activity.V2_LinkBrandActivity;
import com.v2.model.BindAccountUser;
import com.v2.model.UserProduction;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关联品牌第一步：输入品牌
 */
public class LinkBrand1 extends BaseFragment implements View.OnClickListener {
	/**
	 * Created in onCreateView, so bindBrand and the reply callback rely on the view having been
	 * built. Messages with what 100 carry the toast text in obj.
	 */
	public Handler handler = null;
	V2_LinkBrandActivity hostActivity;
	public EditText brandInput;
	List<UserProduction> products;

	public LinkBrand1() {
		pageName = "关联我的宽带--第一步";
	}

	public static Fragment newInstance() {
		return new LinkBrand1();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.v2_linkbrand_1, container, false);
		contentView.findViewById(R.id.next_btn).setOnClickListener(this);
		brandInput = (EditText) contentView.findViewById(R.id.brand_input);
		handler = new Handler(new HandlerCallback(this));
		return contentView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException for any other host activity. The reference serves
		// startMoni calls, the request context and the forwarding of results.
		hostActivity = (V2_LinkBrandActivity) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_btn:
			hostActivity.startMoni(2404);
			bindBrand();
			break;
		default:
			break;
		}

	}

	private void bindBrand() {
		String phonenum = brandInput.getText().toString();
		// When MethodUtil.judgeStringIsNotNull rejects the input, a toast is posted and no request
		// is sent.
		if (!MethodUtil.judgeStringIsNotNull(phonenum)) {
			HandlerUtils.sendMessage(handler, 100, "输入内容为空");
			return;
		}
		hostActivity.startMoni(2401);
		// The callback keeps the entered text so that the reply can pass it on as queryAccount.
		RequestCallback callback = new RequestCallback(this, phonenum);
		RequestDao dao = new RequestDao(hostActivity, callback);
		List<NameValuePair> params = null;
		Gson gson = new Gson();
		String json = "";
		String passportCode = "";
		String token = "";
		BindAccountUser bau;
		PreferenceStore store = new PreferenceStore(hostActivity);
		// If the stored JSON is empty or parses to null, passportCode and token stay empty strings
		// and the request is still sent.
		json = store.getString("bindAccountUser", new String[0]);
		if (!TextUtils.isEmpty(json) && (bau = gson.fromJson(json, BindAccountUser.class)) != null) {
			passportCode = bau.getPassportCode();
			token = bau.getToken();
		}
		params = RequestParams.buildBrandListParams(phonenum, passportCode, token, hostActivity);
		dao.requestUrlWithDefaultTimeout(Constants.server("http://203.0.113.54") + "/agent/3/ucAuth/queryBrandList.json", params, true, false,30000);
	}


	/** 提示 */
	static class HandlerCallback implements Handler.Callback {
		final LinkBrand1 fragment;

		HandlerCallback(LinkBrand1 fragment) {
			this.fragment = fragment;
		}

		@Override
		public boolean handleMessage(Message msg) {
			// A null getActivity() means the fragment is detached, so the toast is dropped.
			// Returning true marks every message as handled, including other what values.
			if (msg.what == 100 && fragment.getActivity() != null) {
				MethodUtil.showToast(fragment.getActivity(), String.valueOf(msg.obj));
			}
			return true;
		}
	}

	/** 查询到的宽带: 交给第二步选择 */
	static class RequestCallback implements UICallBackDao {
		final LinkBrand1 fragment;
		final String phone;

		RequestCallback(LinkBrand1 fragment, String phone) {
			this.fragment = fragment;
			this.phone = phone;
		}

		@Override
		public void callBack(Object data) {
			// Anything that is not a JSONObject, null included, is reported as a network failure.
			if (!(data instanceof JSONObject)) {
				HandlerUtils.sendMessage(fragment.handler, 100, "网络请求失败，请稍后再试");
				return;
			}
			JSONObject json = (JSONObject) data;
			// A missing result defaults to -1, so only an explicit 0 counts as success. Otherwise
			// the server's description is shown, or a default text when it is absent.
			if (json.optInt("result", -1) != 0) {
				HandlerUtils.sendMessage(fragment.handler, 100, json.optString("description", "查询失败"));
				return;
			}
			JSONArray list = json.optJSONArray("list");
			Bundle bundle = new Bundle();
			// A missing list is stored as an empty string rather than left out. hasSearched is 1
			// only for a non-empty array: a two-entry list gives 1, and [] or a missing list gives
			// 0.
			bundle.putString("kdss_list", list == null ? "" : list.toString());
			bundle.putInt("hasSearched", list != null && list.length() > 0 ? 1 : 0);
			bundle.putString("queryAccount", phone);
			// The host's status changes before onPrepare receives the bundle.
			fragment.hostActivity.onUserStatusChanged(1);
			fragment.hostActivity.onPrepare(bundle);
		}
	}
}
