/*
 * Backs the detection-history screen. initView binds a ListView through RepairHistoryAdapter to
 * the activity's records list, and both request methods change that list in place and then notify
 * the adapter. getHistoryData appends fetched records; clearRepariHistory asks the server to clear
 * them and then empties the list. When records ends up empty, the history layout and history text
 * are hidden and lay_nodata is shown. initView must run before either request, because their
 * callbacks use the adapter and views it sets up.
 */
package com.zalvilio.peace.mobilemanager.business.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.adapter.RepairHistoryAdapter;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.RequestData;
import com.zalvilio.mobilemanager.business.ResponseData;
import com.zalvilio.mobilemanager.business.UICallBackDao;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.view.NoDataView;
import com.zalvilio.peace.mobilemanager.ui.DebugHistoryActivity;
import com.zalvilio.peace.mobilemanager.ui.DebugHistoryItemActivity;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class Debug_History_Business_Ui {

	ListView debug_group_list;
	public TextView debug_history_text;
	public TextView top_back_text;
	public LinearLayout lay_history;
	DebugHistoryActivity debugHistoryActivity;
	public NoDataView lay_nodata = null;
	RepairHistoryAdapter repairHistoryAdapter;

	public Debug_History_Business_Ui(DebugHistoryActivity debugHistoryActivity) {
		// The view fields stay null until initView runs.
		this.debugHistoryActivity = debugHistoryActivity;
		lay_history = null;
		lay_nodata = null;
	}

	public void initView() {
		debug_group_list = (ListView) debugHistoryActivity
				.findViewById(R.id.debug_history_list);
		// records is passed in here and later changed in place before each notifyDataSetChanged.
		repairHistoryAdapter = new RepairHistoryAdapter(debugHistoryActivity,
				debugHistoryActivity.records);
		debug_group_list.setAdapter(repairHistoryAdapter);
		debug_group_list.setOnItemClickListener(itemClickListener);
		top_back_text = (TextView) debugHistoryActivity
				.findViewById(R.id.top_back_text);
		debug_history_text = (TextView) debugHistoryActivity
				.findViewById(R.id.debug_history_text);

		lay_history = (LinearLayout) debugHistoryActivity
				.findViewById(R.id.id_layout_history);

		lay_nodata = (NoDataView) debugHistoryActivity
				.findViewById(R.id.id_layout_nodata);
		// Sets the empty-state text once; the view is shown only after a request leaves records
		// empty.
		lay_nodata.setMessage("暂时还没有检测历史，赶快试试吧~");
	}

	/**
	 * Call after initView; clicks on the back and history texts go to the activity.
	 */
	public void initControl() {
		top_back_text.setOnClickListener(debugHistoryActivity);
		debug_history_text.setOnClickListener(debugHistoryActivity);
	}

	public void changeActivity(Activity activity, Class<?> cls, Bundle bundle) {
		// The caller supplies the whole Bundle; nothing is added here.
		Intent intent = new Intent(activity, cls);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// arg2 is the clicked row position, used as an index into records; that record goes to
			// DebugHistoryItemActivity under the key "DetectRecor".
			Bundle bundle = new Bundle();
			bundle.putSerializable("DetectRecor",
					debugHistoryActivity.records.get(arg2));
			changeActivity(debugHistoryActivity, DebugHistoryItemActivity.class,
					bundle);
		}
	};

	/***
	 * 获取报修历史
	 * */

	public void getHistoryData() {
		// Requests the history with an empty second argument to getRepairHistory and a 60000 ms
		// timeout. Results are appended, so each call adds to what records already holds.
		RequestDao requestDao = new RequestDao(debugHistoryActivity,
				new UICallBackDao() {

					@Override
					public void callBack(Object responseJson) {
						if (responseJson == null) {
							ResponseData.showError(debugHistoryActivity);
						} else {
							Log.i("---->", "---->" + responseJson.toString());
							JSONObject respJson = (JSONObject) responseJson;
							if (!ResponseData.responseStatus(respJson)) {
								ResponseData.showResponseError(respJson,
										debugHistoryActivity);
							} else {
								int coed = respJson.optInt("result");
								// With a passing status but a nonzero result, only a short toast
								// appears; records and the views stay as they are.
								if (coed == 0) {
									debugHistoryActivity.records
											.addAll(ResponseData
													.getDetectRecor(respJson));
									repairHistoryAdapter
											.notifyDataSetChanged();

									// Checked after addAll, so the empty state appears only when
									// records was empty before and nothing came back.
									if (debugHistoryActivity.records.size() <= 0) {
										lay_nodata
												.setVisibility(View.VISIBLE);
										lay_history.setVisibility(View.GONE);

										debug_history_text
												.setVisibility(View.GONE);

									}
								} else {
									debugHistoryActivity
											.myToastShort("暂时没有更多数据");
								}
							}

						}
					}
				});
		List<NameValuePair> params = RequestData.getRepairHistory(
				debugHistoryActivity.userInfo, "");
		requestDao.requestUrlWithDefaultTimeout(
				Constants.server("http://203.0.113.54:99") + "/agent/1/repair/history.json", params,
				true, false, 60000);

	}

	/***
	 * 清空记录
	 * */
	public void clearRepariHistory() {
		// Asks the server to clear the history with the same empty second argument and 60000 ms
		// timeout as getHistoryData.
		RequestDao requestDao = new RequestDao(debugHistoryActivity,
				new UICallBackDao() {

					@Override
					public void callBack(Object responseJson) {
						if (responseJson == null) {
							ResponseData.showError(debugHistoryActivity);
						} else {
							Log.i("---->", "---->" + responseJson.toString());
							JSONObject respJson = (JSONObject) responseJson;
							if (!ResponseData.responseStatus(respJson)) {
								ResponseData.showResponseError(respJson,
										debugHistoryActivity);
							} else {
								int coed = respJson.optInt("result");
								// Result 0 means the server cleared the history, so records is
								// emptied here and the empty state shown without reloading;
								// otherwise the server's description is shown in a long toast.
								if (coed == 0) {
									debugHistoryActivity.records.clear();
									repairHistoryAdapter
											.notifyDataSetChanged();
									lay_nodata.setVisibility(View.VISIBLE);
									lay_history.setVisibility(View.GONE);
									debug_history_text.setVisibility(View.GONE);
								} else {
									debugHistoryActivity
											.myToastLong(respJson.optString("description"));
								}
							}

						}
					}
				});

		List<NameValuePair> params = RequestData.getClearRepairHistory(
				debugHistoryActivity.userInfo, "");
		requestDao.requestUrlWithDefaultTimeout(
				Constants.server("http://203.0.113.54:99") + "/agent/1/repair/historyclear.json",
				params, true, false, 60000);

	}

}
