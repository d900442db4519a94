/*
 * Runs an interactive troubleshooting script: each server reply is one step with choices, shown in
 * a growing list, and picking a choice sends it back to get the next step. onCreate reads the
 * trouble id and optional test-login overrides from the intent, then submitChoice posts the first
 * request with an empty nodeId. choiceListener uses selectChoice to drop any later steps and mark
 * the pick, records selectedGroup and selectedChoice, and resubmits. The shared requestDao
 * callback appends each reply, and on failure it swaps the list for a retry view that repeats the
 * last submission.
 */
package com.zalvilio.peace.mobilemanager.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.UserInfoLoader;
import com.zalvilio.mobilemanager.model.TroubleTipsModel;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.zalvilio.mobilemanager.view.NoDataView;
import com.zalvilio.peace.mobilemanager.adapter.TroubleTipsAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import com.zalvilio.mobilemanager.business.RequestData;

/**
 * 故障检测提示
 */
public class TroubleTipsActivity extends SuperActivity {
	
	/** Context */
	Context context = null;

	/** 返回按钮 */
	public TextView backView = null;
	
	/** 关闭按钮 */
	public TextView closeView = null;
	
	/** 退出检测的对话框 */
	AlertDialog exitDialog = null;
	
	/** 提示框 */
	private AlertDialog tipDialog = null;
	
	/** 检测成功提示框 */
	AlertDialog resultDialog = null;
	
	/** 检测提示列表 */
	private ListView tipsList = null;
	
	/** 内容区域主要的布局 */
	LinearLayout contentLayout = null;
	
	/** 出错情况下的提示 */
	NoDataView noDataView = null;
	
	/** 检测提示集合 */
	List<TroubleTipsModel> tipsModels = null;
	
	/** 检测指导的适配器 */
	TroubleTipsAdapter tipsAdapter = null;
	
	/** 已选择的组索引 */
	int selectedGroup = -1;
	
	/** 已选择选项索引 */
	int selectedChoice = -1;
	
	/** 检测故障的ID */
	private String troubleId = "";
	
	/** SharePreference */
	private PreferenceStore prefs = null;
	
	/** 用户信息 */
	private UserInfo userInfo = null;
	
	/** 检测故障的时间 */
	private String checkTime = null;
	
	/** 检测故障的名称 */
	private String troubleName = "";
	
	/** 测试登入的城市代码 */
	private String testCityCode = "";
	
	/** 测试登入的账号 */
	private String testLoginName = "";
	
	/** 测试登入的账号类型 */
	private int testCountType = 0;
	
	/** 是否选择的测试登录的障碍.默认是生产登入.即网络接口的登入 */
	private boolean testFlag = false;
	
	/** 检测结束的状态 1为正在检测,2为有异常未修复,3为修复成功 */
	private int tipsStatus = 1;	
	
	/**
	 * Back asks for confirmation through showExitDialog instead of closing at once.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		public void onClick(View v) {
			if (v == backView) {
				showExitDialog();
			} 
		}
	};
	
	/** 选项监听 */
	private TroubleTipsAdapter.OptSelectListener choiceListener = new TroubleTipsAdapter.OptSelectListener() {
		public void click(View view, int groupPosition, int choicePosition) {
			// A tap on the choice that is already selected returns false and sends nothing, so
			// repeated taps do not repeat the request.
			if (TroubleTipsActivity.this.selectChoice(groupPosition, choicePosition)) {
				TroubleTipsActivity.this.selectedGroup = groupPosition;
				TroubleTipsActivity.this.selectedChoice = choicePosition;
				TroubleTipsActivity.this.submitChoice();
			}
		}

		public void clickTitle(View view, int groupPosition) {
		}
	};
	
	/** 重试监听 */
	private NoDataView.OnRetryListener retryListener = new NoDataView.OnRetryListener() {
		public void onRetry() {
			// Repeats the last submission using the current selectedGroup and selectedChoice.
			submitChoice();
		}
	};
	
	/**
	 * One RequestDao serves every request, so the callback can tell the opening reply from later
	 * ones only through selectedChoice.
	 */
	private RequestDao requestDao = new RequestDao(this, new RequestDao.CallBack() {
		public void successCallBack(int byWhichUrl, String result) {
			// Any successful reply hides the retry view and restores the list.
			noDataView.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(result))
			{
				// The first reply (no choice made yet) starts the list again; each reply adds the
				// next step.
				if(selectedChoice==-1)
				{
					tipsModels.clear();
					tipsAdapter.notifyDataSetChanged();
				}
				try {
					// A reply that is not valid JSON is toasted raw and adds no step; the adapter
					// is still notified.
					tipsModels.add(new TroubleTipsModel(new JSONObject(result)));
				} catch (JSONException e) {
					myToastShort(result);
				}
				tipsAdapter.notifyDataSetChanged();
			}
		}		
		
		public void errorCallBack(String exmsg) {
			if (noDataView.isShown()) {
				// 已经出错提示了，就不再不断点击时提示
				return;
			}
			
			myToastShort(exmsg);
			// While the retry view is visible, later errors return early until a success hides it
			// again.
			noDataView.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trouble_tips_layout);
		context = this;
		
		if (getIntent() != null) {
			troubleId = getIntent().getStringExtra("TroubleId");
			userInfo = (UserInfo)getIntent().getSerializableExtra("UserInfo");
			checkTime = getIntent().getStringExtra("TroubleCheckTime");
			troubleName = getIntent().getStringExtra("TroubleName");
			testFlag = getIntent().getBooleanExtra("TestFlag", false);
			// Test overrides are read only when TestFlag is set; otherwise they keep their empty
			// defaults and submitChoice uses the stored user as loaded.
			if (testFlag == true) {
				testCityCode = getIntent().getStringExtra("TestCityCode");
				testLoginName = getIntent().getStringExtra("TestLoginName");
				testCountType = getIntent().getIntExtra("TestCountType", 0);
			}
			/** 默认是正在检测 */
			tipsStatus = getIntent().getIntExtra("TipsStatusFlag", 1);
		}
		
		prefs = new PreferenceStore(this);
		tipsModels = new ArrayList<TroubleTipsModel>();
		tipsAdapter = new TroubleTipsAdapter(context, tipsModels);
		tipsAdapter.setOptSelectListener(choiceListener);
		
		initViews();
		initListView();
		// Has to run after initListView, because the reply callback touches noDataView and
		// contentLayout.
		submitChoice();
	}

	private void initViews() {
		backView = (TextView)findViewById(R.id.goback);
		closeView = (TextView)findViewById(R.id.tips_close);
		backView.setOnClickListener(clickListener);
	}
	
	private void initListView() {
		contentLayout = (LinearLayout)findViewById(R.id.tips_content_layout);
		noDataView = (NoDataView)findViewById(R.id.no_data_view);
		noDataView.setVisibility(View.GONE);
		noDataView.setTitle("请求超时");
		noDataView.setMessage("点击屏幕刷新");
		noDataView.setProgressVisible(false);
		noDataView.setOnRetryListener(retryListener);
		
		tipsList = (ListView)findViewById(R.id.tips_list_view);
		tipsList.setDividerHeight(15);
		// Always-scroll transcript mode keeps the newest step in view as replies are appended.
		tipsList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		tipsList.setAdapter(tipsAdapter);
	}
	
	/**
	 * 显示退出对话框
	 */
	final void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View exitMainView = LayoutInflater.from(context).inflate(R.layout.splash_layout, null);
		TextView exitTV = (TextView)exitMainView.findViewById(R.id.tv_content);
		TextView modifyTV = (TextView)exitMainView.findViewById(R.id.tv_left_button);
		TextView submitTV = (TextView)exitMainView.findViewById(R.id.tv_right_button);
		exitTV.setText("您的故障尚未解决,是否强行退出?");
		// The left button only dismisses the dialog; the right one finishes the activity.
		modifyTV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exitDialog.dismiss();
			}
		});
		submitTV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		builder.setView(exitMainView);
		exitDialog = builder.show();
		exitDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * 显示检测结果对话框
	 */
	final void showResultDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View resultMainView = LayoutInflater.from(context).inflate(R.layout.check_result_layout, null);
		TextView submitTimeTV = (TextView)resultMainView.findViewById(R.id.submit_time);
		TextView resultTV = (TextView)resultMainView.findViewById(R.id.check_result);
		TextView statusTV = (TextView)resultMainView.findViewById(R.id.check_status);
		TextView fileTV = (TextView)resultMainView.findViewById(R.id.check_file);
		Button submitButton = (Button)resultMainView.findViewById(R.id.submit_ok);
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				resultDialog.dismiss();
				finish();
			}
		});
		
		builder.setView(resultMainView);
		String resultTVStr = "检测到无异常";
		String statusTVStr = "已处理";
		// Status 2 and 3 both report an anomaly and differ only in the repair status; 1 or any
		// other value keeps the no-anomaly defaults.
		switch (tipsStatus) {
		// 检测到有异常，未修复
		case 2:
			resultTVStr = "检测到有异常";
			statusTVStr = "未修复";
			break;
		// 检测到有异常，修复成功
		case 3:
			resultTVStr = "检测到有异常";
			statusTVStr = "修复成功";
			break;
		default:
			break;
		}
		
		submitTimeTV.setText(checkTime);
		resultTV.setText(resultTVStr);
		statusTV.setText(statusTVStr);
		fileTV.setText("成功,归档");
		
		resultDialog = builder.show();
		// 设置对话框显示的时候,点击外部不关闭.
		resultDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * 选择选项,若该选项未选中则清除其后的内容并返回true
	 * @param groupPositon
	 * @param choiceIndex
	 */
	final boolean selectChoice(int groupPositon, int choiceIndex) {
		boolean isValid = false;
		// Picking the choice that is already selected changes nothing and returns false. Otherwise
		// every step after this group is removed, from the last one down so the remaining indices
		// stay valid, and the group's choices are cleared so only the pick is marked. For example,
		// with steps 0, 1 and 2, a new pick in step 0 removes step 2 and then step 1, leaving one
		// step.
		if(!((TroubleTipsModel.ChoiceItem) tipsModels.get(groupPositon).getListChoises().get(choiceIndex)).isSelect()) {
			isValid = true;
			// 首先把当前主布局后面的所有主布局移除掉.
			int groupSize = tipsModels.size();
			if (groupPositon < groupSize - 1) {
				for (int i = groupSize - 1; i > groupPositon; i--) {
					tipsModels.remove(i);
				}
			}
			int count = tipsModels.get(groupPositon).getListChoises().size();
			for (int i = 0; i < count; i++) {
				((TroubleTipsModel.ChoiceItem) tipsModels.get(groupPositon).getListChoises().get(i)).setSelect(false);
			}
			((TroubleTipsModel.ChoiceItem) tipsModels.get(groupPositon).getListChoises().get(choiceIndex)).setSelect(true);
		} else {
			isValid = false;
		}
		return isValid;
	}
	
	final void submitChoice() {
		// The stored user is reloaded on each call; in test mode its city, account and login type
		// are replaced by the values from the intent.
		UserInfo userInfo = UserInfoLoader.load(prefs);
		/** 如果是通过测试登录流程的故障检测,那么使用测试登入的参数 */
		if (testFlag == true) {
			userInfo.setAreaCode(testCityCode);
			userInfo.setAccount(testLoginName);
			userInfo.setLoginTypeTel(testCountType);
		}
		List<NameValuePair> list = RequestData.getInteractiveParam(userInfo);
		list.add(new BasicNameValuePair("scene", troubleId));
		// With no pick yet this is the opening request: nodeId is empty and no choise pair is
		// sent. Later requests send the picked choice's node id and value.
		if(-1 == selectedGroup) {
			list.add(new BasicNameValuePair("nodeId", ""));
		} else {
			list.add(new BasicNameValuePair("nodeId", ((TroubleTipsModel.ChoiceItem) tipsModels.get(selectedGroup).getListChoises().get(selectedChoice)).getNodeId()));
			list.add(new BasicNameValuePair("choise", String.valueOf(((TroubleTipsModel.ChoiceItem) tipsModels.get(selectedGroup).getListChoises().get(selectedChoice)).getValue())));
		}
		Log.i("---->", "---->" + list.toString());
		requestDao.requestUrlWithTimeoutLogged(Constants.server("http://203.0.113.10") + "/agent/1/interactive_script/choise.json", list, true, false, 40000);
	}
}
