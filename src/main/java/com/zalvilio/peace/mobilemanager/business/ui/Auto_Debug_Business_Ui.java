/*
 * Drives the screen that lists products and their fault types for diagnosis. initView finds the
 * views, gives the adapter the activity's shared groupList and starts loadData; initControl must
 * follow it to attach the adapter and listeners. The callback in loadData refills groupList,
 * refreshes the adapter and sends mHandler a message code that picks the list, the no-data view or
 * a failed-load state. A retry from the progress view sends 1001, which resets the views and calls
 * loadData again. A child click opens either a scene-code picker or a check screen, passing
 * UserInfo and the group's account fields in a Bundle.
 */
package com.zalvilio.peace.mobilemanager.business.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.UIApplication;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.RequestData;
import com.zalvilio.mobilemanager.business.ResponseData;
import com.zalvilio.mobilemanager.business.UICallBackDao;
import com.zalvilio.mobilemanager.model.TestDebugModel;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.view.LoadingProgressView;
import com.zalvilio.mobilemanager.view.NoDataView;
import com.zalvilio.peace.mobilemanager.adapter.AutoDebugGroupAdapter;
import com.zalvilio.peace.mobilemanager.entity.Debug_Child_Entity;
import com.zalvilio.peace.mobilemanager.entity.Debug_Group_Entity;
import com.zalvilio.peace.mobilemanager.entity.TroubleSceneCode;
import com.zalvilio.peace.mobilemanager.ui.AutoDebugActivity;
import com.zalvilio.peace.mobilemanager.ui.AutoDebugWebActivity;
import com.zalvilio.peace.mobilemanager.ui.DebugCheckActivity;
import com.zalvilio.peace.mobilemanager.ui.ITVProblemCodeActivity;
import com.v2.activity.V2_LoginActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Auto_Debug_Business_Ui {
	/**
	 * Shows autoDebugActivity.groupList and stays hidden until message 1000 arrives with a
	 * non-empty list.
	 */
	ExpandableListView debug_group_list;
	public TextView top_back_text;
	public TextView debug_history_text;
	/**
	 * Owning activity that supplies the views, the listeners, userInfo and the groupList that this
	 * class fills and the adapter reads.
	 */
	AutoDebugActivity autoDebugActivity;

	public Auto_Debug_Business_Ui(AutoDebugActivity autoDebugActivity) {
		this.autoDebugActivity = autoDebugActivity;

	}

	/**
	 * Given autoDebugActivity.groupList in initView; loadData refills that list and then calls
	 * notifyDataSetChanged.
	 */
	AutoDebugGroupAdapter autoDebugGroupAdapter;

	/**
	 * Must run before initControl, which uses the list and adapter created here. loadData is
	 * called last because its callback reaches loadingprogress and lay_nodata through mHandler, so
	 * those fields must be set first.
	 */
	public void initView() {
		debug_group_list = (ExpandableListView) autoDebugActivity
				.findViewById(R.id.debug_group_list);
		autoDebugGroupAdapter = new AutoDebugGroupAdapter(autoDebugActivity);
		autoDebugGroupAdapter
				.setDebug_Group_List(autoDebugActivity.groupList);

		// A null divider with zero height removes the separator lines between rows.
		debug_group_list.setDivider(null);
		debug_group_list.setDividerHeight(0);
		top_back_text = (TextView) autoDebugActivity
				.findViewById(R.id.top_back_text);
		debug_history_text = (TextView) autoDebugActivity
				.findViewById(R.id.debug_history_text);
		debug_group_list.setVisibility(View.GONE);

		loadingprogress = (LoadingProgressView) autoDebugActivity
				.findViewById(R.id.id_loadingprogress);
		// A retry request from this view reaches loadProgressCallback, which posts message 1001.
		loadingprogress.setLoadProgressCallback(loadProgressCallback);

		lay_nodata = (NoDataView) autoDebugActivity
				.findViewById(R.id.id_layout_nodata);

		loadData();
	}

	/**
	 * Call after initView. The activity receives group expand, collapse and click events and
	 * clicks on the back and history texts.
	 */
	public void initControl() {
		debug_group_list.setAdapter(autoDebugGroupAdapter);
		debug_group_list
				.setOnGroupCollapseListener(autoDebugActivity);
		debug_group_list.setOnGroupExpandListener(autoDebugActivity);
		debug_group_list.setOnGroupClickListener(autoDebugActivity);

		debug_group_list.setOnChildClickListener(autoDebugActivity);

		top_back_text.setOnClickListener(autoDebugActivity);
		debug_history_text.setOnClickListener(autoDebugActivity);
		
		// A list keeps only one child-click listener, so this replaces the activity set just above
		// and child clicks go to onChildClickListener.
		debug_group_list
				.setOnChildClickListener(onChildClickListener);

	}

	/********************************** 测试代码 *******************************************/
	TestDebugModel testDebugModel = new TestDebugModel();
	/********************************** 测试代码 *******************************************/

	/***
	 * 跳转
	 * */

	public void changeActivity(Activity activity, Class<?> cls) {
		// Starts cls from the given activity with a single extra, autoDebugActivity's userInfo
		// under the key "UserInfo", whichever activity is passed in.
		Bundle bundle = new Bundle();
		bundle.putSerializable("UserInfo", autoDebugActivity.userInfo);
		Intent intent = new Intent(activity, cls);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * Created without a Looper, so messages run on the thread that constructs this object. Codes:
	 * 1000 means the load succeeded, -1000 means it failed and 1001 means the user asked to
	 * reload; -1002 does nothing.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// On success, hide the progress view and show the list; if groupList came back empty,
			// hide the list again and show lay_nodata.
			if (1000 == msg.what) {

				loadingprogress.setVisibility(View.GONE);
				debug_group_list.setVisibility(View.VISIBLE);

				debug_group_list.setVisibility(View.VISIBLE);
				if (autoDebugActivity.groupList.size() <= 0) {
					debug_group_list.setVisibility(View.GONE);
					lay_nodata.setVisibility(View.VISIBLE);

				}
			} else if (-1000 == msg.what) {
				// Sent for a null response, a failing status and the -301 case; the list stays
				// hidden.
				loadingprogress.setLoadProgressStatus(false);
			} else if (-1002 == msg.what) {

			} else if (1001 == msg.what) {

				// Returns to the loading state before fetching again, so a no-data view left by an
				// earlier empty result does not stay on screen.
				loadingprogress.setVisibility(View.VISIBLE);
				debug_group_list.setVisibility(View.GONE);
				lay_nodata.setVisibility(View.GONE);

				loadingprogress.setLoadProgressStatus(true);

				loadData();
			}

		};
	};

	public LoadingProgressView loadingprogress = null;
	public NoDataView lay_nodata = null;

	/**
	 * Routes the retry through mHandler rather than calling loadData directly, so the view reset
	 * in case 1001 always runs first.
	 */
	public LoadingProgressView.LoadProgressCallback loadProgressCallback = new LoadingProgressView.LoadProgressCallback() {

		@Override
		public void reLoad() {
			mHandler.sendEmptyMessage(1001);
		}
	};

	/**
	 * The child at groupPosition/childPosition picks the target. With more than one scene code it
	 * opens ITVProblemCodeActivity with the whole child entity; otherwise it opens
	 * DebugCheckActivity with the child's troubleId as detectId. Both carry UserInfo and the
	 * group's accessNumber, prodSpec and netAccount.
	 */
	private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			List<TroubleSceneCode> tList = ((Debug_Child_Entity) autoDebugActivity.groupList
					.get(groupPosition).getDebugChildList()
					.get(childPosition)).getTroubleSceneCodeList();
			// Example: two scene codes go to the picker, while one, zero or a null list go to the
			// check screen.
			if (tList != null && 1 < tList.size()) {
				// several scene codes: let the user pick one first
				Bundle bundle = new Bundle();
				bundle.putSerializable("UserInfo", autoDebugActivity.userInfo);
				bundle.putString("accessNumber",
						autoDebugActivity.groupList.get(groupPosition)
								.getAccessNumber());
				bundle.putString("prodSpec",
						autoDebugActivity.groupList.get(groupPosition)
								.getProdSpec());
				bundle.putString("netAccount",
						autoDebugActivity.groupList.get(groupPosition)
								.getNetAccount());
				// The child is cast to Serializable, so Debug_Child_Entity must implement it or
				// the cast throws ClassCastException.
				bundle.putSerializable("Debug_Child_Entity",
						(Serializable) autoDebugActivity.groupList
								.get(groupPosition).getDebugChildList()
								.get(childPosition));
				Intent codeIntent = new Intent();
				codeIntent.putExtras(bundle);
				codeIntent.setClass(autoDebugActivity,
						ITVProblemCodeActivity.class);
				autoDebugActivity.startActivity(codeIntent);
			} else {
				Bundle bundle = new Bundle();
				bundle.putSerializable("UserInfo", autoDebugActivity.userInfo);
				bundle.putString("detectId",
						((Debug_Child_Entity) autoDebugActivity.groupList
								.get(groupPosition).getDebugChildList()
								.get(childPosition)).getTroubleId());
				bundle.putString("accessNumber",
						autoDebugActivity.groupList.get(groupPosition)
								.getAccessNumber());
				bundle.putString("prodSpec",
						autoDebugActivity.groupList.get(groupPosition)
								.getProdSpec());
				bundle.putString("netAccount",
						autoDebugActivity.groupList.get(groupPosition)
								.getNetAccount());
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(autoDebugActivity, DebugCheckActivity.class);
				autoDebugActivity.startActivity(intent);
			}
			// Returning true marks the click as handled.
			return true;
		}
	};

	/**
	 * Fetches the product list asynchronously with the parameters from
	 * RequestData.getDebugProblem; the callback picks the message sent to mHandler.
	 */
	private void loadData() {
		RequestDao requestDao = new RequestDao(autoDebugActivity,
				new UICallBackDao() {

					@Override
					public void callBack(Object responseJson) {
						// No JSON came back, so show a generic error and mark the load as failed.
						if (responseJson == null) {
							ResponseData.showError(autoDebugActivity);
							mHandler.sendEmptyMessage(-1000);
						} else {
							Log.i("---->", "---->" + responseJson.toString());
							JSONObject respJson = (JSONObject) responseJson;
							if (!ResponseData.responseStatus(respJson)) {
								int coed = respJson.optInt("result");
								// Result -301 opens V2_LoginActivity and clears the app's login
								// flag; any other failing status just shows the server's error.
								if (-301 == coed) {
									Intent intent = new Intent();
									intent.setClass(autoDebugActivity,
											V2_LoginActivity.class);
									autoDebugActivity.startActivity(intent);

									((UIApplication) autoDebugActivity
											.getApplication())
											.setHasLogin(false);

									mHandler.sendEmptyMessage(-1000);

								} else {
									ResponseData.showResponseError(respJson,
											autoDebugActivity);
									mHandler.sendEmptyMessage(-1000);
								}
							} else {
								int mode = respJson.optInt("mode");
								// Clearing before addAll makes a reload replace groupList rather
								// than append to it.
								autoDebugActivity.groupList.clear();
								autoDebugActivity.groupList
										.addAll(ResponseData
												.getAutoProblem(respJson));

								// Also parses brandTroubles and iTVTroubles into testDebugModel;
								// groupList is not touched.
								getTestAutoProblem(respJson);

								// The adapter gets the logged-in account before it redraws.
								autoDebugGroupAdapter.setUserName(
										autoDebugActivity.userInfo.getAccount());
								autoDebugGroupAdapter.notifyDataSetChanged();
								mHandler.sendEmptyMessage(1000);

							}
						}
					}
				});
		List<NameValuePair> params = RequestData
				.getDebugProblem(autoDebugActivity.userInfo);
		requestDao.requestUrl(
				Constants.server("http://203.0.113.54:99") + "/agent/1/offer/get_products.json",
				params, false, false);

	}

	/***
	 * 诊断
	 * */
	public boolean testCheck(int position) {
		// Returns false only when prodSpec is not "2" and proId is not "-1". A prodSpec of "2"
		// opens AutoDebugWebActivity with only netAccount, not UserInfo. Example: prodSpec "1"
		// with proId "-1" returns true and starts nothing; prodSpec "1" with proId "7" returns
		// false. A null prodSpec, or a null proId when prodSpec is not "2", throws
		// NullPointerException.
		boolean isGo = true;
		Bundle bundle = new Bundle();
		if (autoDebugActivity.groupList.get(position).getProdSpec()
				.equals("2")) {
			bundle.putString("netAccount",
					autoDebugActivity.groupList.get(position)
							.getNetAccount());
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(autoDebugActivity, AutoDebugWebActivity.class);
			autoDebugActivity.startActivity(intent);
			isGo = true;
		} else {
			if (autoDebugActivity.groupList.get(position).getProId()
					.equals("-1")) {
				isGo = true;
			} else {
				isGo = false;
			}
		}
		return isGo;
	}

	/********************************** 测试代码 *******************************************/
	/***
	 * 测试代码
	 * */
	private Debug_Group_Entity initTestData() {
		// Builds one group with proId "-1" and an empty child list; that proId is the one
		// testCheck answers true for.
		Debug_Group_Entity out_input_Debug_Group_Entity = new Debug_Group_Entity();
		out_input_Debug_Group_Entity.setProId("-1");
		out_input_Debug_Group_Entity
				.setName("输入产品信息测试");

		List<Debug_Child_Entity> child_list_temp = new ArrayList<Debug_Child_Entity>();
		out_input_Debug_Group_Entity.setDebugChildList(child_list_temp);

		return out_input_Debug_Group_Entity;
	}

	/********************************** 测试代码 *******************************************/
	/***
	 * 测试代码
	 * */

	public void getTestAutoProblem(JSONObject json) {
		// Parses two arrays the same way. Each entry becomes a Debug_Child_Entity built from
		// troubleName, troubleId, businesssType and privilageType, plus a scene-code list when
		// troubleSceneCode is non-empty. A missing array leaves that list in testDebugModel
		// unchanged, while an empty array sets an empty list.
		JSONArray brandTroubles = json.optJSONArray("brandTroubles");
		List<Debug_Child_Entity> listbt;
		if (brandTroubles != null && brandTroubles != null) {
			listbt = new ArrayList<Debug_Child_Entity>();
			int size = brandTroubles.length();
			for (int i = 0; i < size; i++) {
				JSONObject obj = brandTroubles.optJSONObject(i);
				Debug_Child_Entity btEntity = new Debug_Child_Entity(
						obj.optString("troubleName"),
						obj.optString("troubleId"), obj.optInt("businesssType"),
						obj.optInt("privilageType"));

				JSONArray arrT = obj.optJSONArray("troubleSceneCode");
				// Without scene codes, setTroubleSceneCodeList is never called for this entity.
				if (arrT != null && arrT.length() > 0) {
					int sizeT = arrT.length();
					List<TroubleSceneCode> listT = new ArrayList<TroubleSceneCode>();
					for (int j = 0; j < sizeT; j++) {
						TroubleSceneCode sceneCode = new TroubleSceneCode(
								arrT.optJSONObject(j));
						listT.add(sceneCode);
					}
					btEntity.setTroubleSceneCodeList(listT);
				}

				listbt.add(btEntity);
			}
			testDebugModel.setNetWorkList(listbt);
		}

		JSONArray iTVTroubles = json.optJSONArray("iTVTroubles");

		if (iTVTroubles != null && iTVTroubles != null) {
			// listbt is given a new list here, so the network list stored above is not shared with
			// the iTV list.
			listbt = new ArrayList<Debug_Child_Entity>();
			int size = iTVTroubles.length();
			for (int i = 0; i < size; i++) {
				JSONObject obj = iTVTroubles.optJSONObject(i);
				Debug_Child_Entity btEntity = new Debug_Child_Entity(
						obj.optString("troubleName"),
						obj.optString("troubleId"), obj.optInt("businesssType"),
						obj.optInt("privilageType"));

				JSONArray arrT = obj.optJSONArray("troubleSceneCode");
				if (arrT != null && arrT.length() > 0) {
					int sizeT = arrT.length();
					List<TroubleSceneCode> listT = new ArrayList<TroubleSceneCode>();
					for (int j = 0; j < sizeT; j++) {
						TroubleSceneCode sceneCode = new TroubleSceneCode(
								arrT.optJSONObject(j));
						listT.add(sceneCode);
					}
					btEntity.setTroubleSceneCodeList(listT);
				}

				listbt.add(btEntity);
			}
			testDebugModel.setiTVList(listbt);
		}
	}

}
