/*
 * Test-login entry to fault self-check: the user picks a city, service type, account type and
 * fault symptom, types an account, and the app looks up the account's products before opening
 * DebugCheckActivity in test mode. Symptoms come from the TestDebugModel in the Groups extra;
 * loadFaults picks its broadband or iTV list by serviceTypeIndex, and buildFaultItems flattens
 * that list into faultEntities in the same order as the dialog items. A submit runs
 * checkAccountAndQuery and then queryProducts, whose success callback stores the first product's
 * fields and calls startDebugCheck with the current faultIndex.
 */
package com.zalvilio.peace.mobilemanager.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.UserInfoLoader;
import com.zalvilio.mobilemanager.model.TestDebugModel;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.zalvilio.peace.mobilemanager.entity.Debug_Child_Entity;
import com.zalvilio.peace.mobilemanager.entity.Debug_Group_Entity;
import com.zalvilio.peace.mobilemanager.entity.TroubleSceneCode;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.zalvilio.mobilemanager.business.RequestData;

/**
 * 登录测试的故障自检主页.
 */
public class TestLoginDebugActivity extends SuperActivity implements View.OnClickListener {
	
	/** Context */
	public Context context = null;
	
	/**
	 * Request code for the city picker; onActivityResult does not compare against it.
	 */
	private int cityRequestCode = 1000;
	
	public TextView backView = null;
	public TextView searchView = null;
	public Button submitButton = null;
	
	/** 选择城市 */
	public RelativeLayout cityLayout = null;
	/** 选择业务类型 */
	public RelativeLayout serviceTypeLayout = null;
	/** 选择故障类型 */
	public RelativeLayout faultLayout = null;
	/** 选择账号类型 */
	public RelativeLayout accountTypeLayout = null;
	
	public TextView cityText = null;
	public TextView serviceTypeText = null;
	public TextView faultText = null;
	public TextView accountTypeText = null;
	
	public EditText accountInput = null;
	
	/** 当前选择的城市 */
	public String cityName = "南京";
	/**
	 * Sent as the area code; it is replaced together with cityName whenever the city picker
	 * returns OK.
	 */
	public String cityCode = "025";
	
	public PreferenceStore prefs = null;
	
	/**
	 * Raw entries for the selected service type, refilled by each loadFaults call.
	 */
	private List<Debug_Child_Entity> childEntities;
	
	/**
	 * Flattened, selectable symptoms; faultIndex indexes this list and is -1 when the list is
	 * empty.
	 */
	List<Debug_Child_Entity> faultEntities = null;
	int faultIndex = 0;
	/**
	 * Index into accountTypeNames, mapped to a login type number in both queryProducts and
	 * startDebugCheck.
	 */
	public int accountTypeIndex = 0;
	/** 业务类型 0 表示宽带，1表示itv */
	public int serviceTypeIndex = 0;
	
	String[] serviceTypeNames = {"宽带", "iTV"};
	String[] accountTypeNames = {"宽带账号", "iTV账号"};
	
	/**
	 * Loaded from preferences in onCreate and forwarded by startDebugCheck; queryProducts loads
	 * its own UserInfo for the request rather than using this field.
	 */
	private UserInfo userInfo = null;
	
	String accessNumber = "";
	String prodSpec = "";
	String netAccount = "";	
	
	private TestDebugModel testModel = null;
	
	List<Debug_Group_Entity> groupEntities = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_login_debug_main);
		childEntities = new ArrayList<Debug_Child_Entity>();
		faultEntities = new ArrayList<Debug_Child_Entity>();
		context = this;
		prefs = new PreferenceStore(this);
		userInfo = UserInfoLoader.load(prefs);
		// Extras are read without a null check, so this screen needs the Groups, accessNumber,
		// prodSpec and netAccount extras to start.
		testModel = (TestDebugModel)getIntent().getExtras().getSerializable("Groups");
		accessNumber = getIntent().getExtras().getString("accessNumber");
		prodSpec = getIntent().getExtras().getString("prodSpec");
		netAccount = getIntent().getExtras().getString("netAccount");
		initViews();
		// Has to follow initViews, because loadFaults writes the first symptom name into
		// faultText.
		loadFaults();
	}

	private void initViews() {
		backView = (TextView) findViewById(R.id.goback);
		backView.setOnClickListener(this);
		
		searchView = (TextView) findViewById(R.id.savepassword);
		
		submitButton = (Button) findViewById(R.id.login_check);
		
		cityLayout = (RelativeLayout) findViewById(R.id.choose_city);
		
		accountTypeLayout = (RelativeLayout) findViewById(R.id.account_type);
		serviceTypeLayout = (RelativeLayout) findViewById(R.id.service_type);
		faultLayout = (RelativeLayout) findViewById(R.id.fault_phenomenom);
		
		cityText = (TextView) findViewById(R.id.city);
		accountTypeText = (TextView) findViewById(R.id.account_type_text);
		serviceTypeText = (TextView) findViewById(R.id.service_type_text);
		faultText = (TextView) findViewById(R.id.check_result);
		
		accountInput = (EditText) findViewById(R.id.broadband_pswd);
		
		searchView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		cityLayout.setOnClickListener(this);
		accountTypeLayout.setOnClickListener(this);
		serviceTypeLayout.setOnClickListener(this);
		faultLayout.setOnClickListener(this);
		
		accountTypeText.setText(accountTypeNames[accountTypeIndex]);
		serviceTypeText.setText(serviceTypeNames[serviceTypeIndex]);
		
	}
	
	@Override
	public void onClick(View v) {
		if (v == backView) {
			finish();
		} else if (v == cityLayout) {
			Intent intent = new Intent();
			intent.setClass(context, CityActivity.class);
			startActivityForResult(intent, cityRequestCode);
		} else if (v == faultLayout) { 
			// Rebuilding first resets faultIndex to 0, so the dialog always opens with the first
			// symptom checked.
			loadFaults();
			showFaultDialog();
		} else if (v == serviceTypeLayout) {
			showServiceTypeDialog();
		} else if (v == submitButton) {
			// The submit button and the search label both run the same account check and product
			// lookup.
			checkAccountAndQuery();
		} else if (v == accountTypeLayout) {
			showAccountTypeDialog();
		} else if (v == searchView) {
			checkAccountAndQuery();
		}
	}
	
	/**
	 * 检查输入的账号是否为空.
	 */
	private void checkAccountAndQuery() {
		String account = accountInput.getText().toString();
		// getText().toString() does not return null here, so only the empty string triggers the
		// toast; whitespace-only input passes.
		if (null == account || "".equals(account)) {
			myToastShort("请输入账号");
		} else {
			queryProducts();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the city picker is started for a result here, so any OK result is read as a city
		// choice carrying CityName and CityCode.
		if (resultCode == RESULT_OK) {
			cityName = data.getExtras().getString("CityName");
			cityCode = data.getExtras().getString("CityCode");
			cityText.setText(cityName);
		}
	}
	
	private void showFaultDialog() {
		if (faultEntities.size() <= 0) {
			myToastShort("没有相关障碍现象");
		} else {
			new AlertDialog.Builder(context).setSingleChoiceItems(buildFaultItems(), faultIndex,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// which is also the index into faultEntities, because buildFaultItems
							// returns its labels in that same order.
							faultIndex = which;
							faultText.setText(faultEntities.get(which).getTroubleName());
							dialog.dismiss();
						}
					}).show();
		}
	}
	
	private void showAccountTypeDialog() {
		new AlertDialog.Builder(context).setSingleChoiceItems(accountTypeNames, accountTypeIndex,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						accountTypeIndex = which;
						accountTypeText.setText(accountTypeNames[which]);
						dialog.dismiss();
					}
				}).show();
	}
	
	private void showServiceTypeDialog() {
		new AlertDialog.Builder(context).setSingleChoiceItems(serviceTypeNames, serviceTypeIndex,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						serviceTypeIndex = which;
						serviceTypeText.setText(serviceTypeNames[which]);
						
						loadFaults();	// 需要重新加载故障现象.
						dialog.dismiss();
					}
				}).show();
	}
	
	/**
	 * A child with more than one scene code expands into one entry per code, carrying the code's
	 * name, code and privilege plus the child's business type. A child with zero or one code, or a
	 * null list, becomes one entry from its own name and id with privilege 1. For example, a child
	 * with codes of privilege 0, 0 and 1 followed by a child with no codes gives four entries, and
	 * the first two labels get the 错误码 prefix.
	 */
	private String[] buildFaultItems() {
		faultEntities.clear();
		int count = childEntities.size();
		for (int i = 0; i < count; i++) {
			Debug_Child_Entity childEntity = childEntities.get(i);
			if (null != childEntity.getTroubleSceneCodeList()
					&& 1 < childEntity.getTroubleSceneCodeList().size()) {
				// 有错误码
				int codeSize = childEntity.getTroubleSceneCodeList().size();
				for (int j = 0; j < codeSize; j++) {
					TroubleSceneCode codeEntity = (TroubleSceneCode) childEntity.getTroubleSceneCodeList().get(j);
					Debug_Child_Entity codeEntity1 = new Debug_Child_Entity(
							codeEntity.getSceneName(),codeEntity.getSceneCode(),childEntity.getBusinesssType(),
							codeEntity.getPrivilageType());
					if (0 == codeEntity.getPrivilageType()) {
						codeEntity1.setPrivilageType(0);
					}
					faultEntities.add(codeEntity1);
				}
			} else {
				Debug_Child_Entity childEntity1 = new Debug_Child_Entity(
						childEntity.getTroubleName(), childEntity.getTroubleId(),
						childEntity.getBusinesssType(),1);
				faultEntities.add(childEntity1);
			}
		}
		String[] faultStr = new String[faultEntities.size()];
		
		int faultCount = faultEntities.size();
		// 取故障信息的时候,要把错误码加上去.
		for (int i = 0; i < faultCount; i++) {
			if (0 == faultEntities.get(i).getPrivilageType()) {
				// 权限值为0的,代表错误码
				faultStr[i] = "错误码" + faultEntities.get(i).getTroubleName();
			} else {
				faultStr[i] = faultEntities.get(i).getTroubleName();
			}
		}
		
		return faultStr;
	}
	
	/**
	 * Picks the raw list for the current service type, rebuilds the flat list, and resets the
	 * selection to the first entry, or to -1 with empty text when there is none. Requires
	 * testModel from onCreate.
	 */
	final void loadFaults() {
		childEntities.clear();
		if (0 == serviceTypeIndex) {	// 宽带服务
			if (null != testModel.getNetWorkList()) {
				childEntities.addAll(testModel.getNetWorkList());
			}
		} else {
			if (null != testModel.getiTVList()) {
				childEntities.addAll(testModel.getiTVList());
			}
		}
		buildFaultItems();
		if (faultEntities.size() > 0) {
			faultIndex = 0;
			faultText.setText(faultEntities.get(0).getTroubleName());
		} else {
			faultIndex = -1;
			faultText.setText("");
		}
	}
	
	private void queryProducts() {
		// Empty replies are ignored. A resultCode of 0 with at least one product takes the first
		// product's fields and starts the check; any other code toasts resultMsg, and a reply that
		// is not JSON is toasted as is. errorCallBack does nothing, so failed requests show no
		// message.
		RequestDao dao = new RequestDao(context, new RequestDao.CallBack() {
			@Override
			public void successCallBack(int byWhichUrl, String result) {
				try {
					if ("".equals(result)) {
						return;
					}
					JSONObject jo=new JSONObject(result);
					// optInt defaults to -1, so a reply without resultCode takes the resultMsg
					// branch.
					if(jo.optInt("resultCode", -1)==0){
						JSONArray ja=jo.optJSONArray("prodSpecList");
						if(ja!=null&&ja.length()>=1){
							accessNumber = ja.optJSONObject(0).optString("accessNumber");
							prodSpec = ja.optJSONObject(0).optString("prodSpec");
							netAccount = ja.optJSONObject(0).optString("netAccount");
							
							startDebugCheck();
						}else{
							myToastShort("没有业务");
						}
					}else {
						myToastShort(jo.optString("resultMsg"));
					}
					
				} catch (JSONException e) {
					myToastShort(result);
				}
			}
			@Override
			public void errorCallBack(String result) {
			}
			
		});
		
		// The request carries the chosen city code and typed account. Account type index 0 or 1
		// sets its login type number, and any other index leaves the loaded value.
		UserInfo userInfo = UserInfoLoader.load(prefs);
		userInfo.setAreaCode(cityCode);
		userInfo.setAccount(accountInput.getText().toString());
		switch(accountTypeIndex){
		case 0:
			userInfo.setLoginTypeTel(2000002);
			break;
		case 1:
			userInfo.setLoginTypeTel(4110001);
			break;
		case 2:
			userInfo.setLoginTypeTel(2000001);
			break;
		}
		List<NameValuePair> list = RequestData.getDebugProblem(userInfo);
		Log.i("---->", "---->" + list.toString());
		dao.requestUrl(Constants.server("http://203.0.113.10") + "/agent/1/offer/get_products.json", list, true, false);
	}	
	
	final void startDebugCheck() {
		Log.i("---->", "---->" + userInfo.getAccount());
		// Same index-to-number mapping as queryProducts, with a default for any other index; the
		// number goes out as TestCountType.
		int countType = 0;
		switch(accountTypeIndex){
		case 0:
			countType = 2000002;
			break;
		case 1:
			countType = 4110001;
			break;
		case 2:
			countType = 2000001;
			break;
		default:
			countType = 2000002;
			break;
		}
		// Stops when the symptom list was empty and loadFaults set faultIndex to -1.
		if (faultIndex < 0) {
			myToastShort("没有相关障碍现象");
			return;
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The test city, account and type travel as separate Test extras, while UserInfo is the
		// field loaded in onCreate.
		bundle.putSerializable("UserInfo", userInfo);
		bundle.putString("detectId", faultEntities.get(faultIndex).getTroubleId());
		bundle.putString("accessNumber", accessNumber);
		bundle.putString("prodSpec", prodSpec);
		bundle.putString("netAccount", netAccount);
		// TroubleTipsActivity reads the same TestFlag and Test keys to override the stored user in
		// its requests.
		bundle.putBoolean("TestFlag", true);
		bundle.putString("TestCityCode", cityCode);
		bundle.putString("TestLoginName", accountInput.getText().toString());
		bundle.putInt("TestCountType", countType);
		
		intent.putExtras(bundle);
		intent.setClass(context, DebugCheckActivity.class);
		// This screen stays open, so going back returns to the filled form.
		startActivity(intent);
	}
	
}
