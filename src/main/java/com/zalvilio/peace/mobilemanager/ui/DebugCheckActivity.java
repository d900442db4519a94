/*
 * Runs a fault check for the account named in the intent extras, shows the outcome and offers a
 * one-tap fix. onCreate reads the extras, binds the views and calls startDetect.
 * DetectTroubleCallback parses the reply into fixInfo and picks the result texts and the fix
 * button state. The fix button calls startFix, and its FixTroubleCallback sets fixResult, shows
 * the result dialog and, on success, starts the DebugCheckHandler countdown that re-enables the
 * buttons. The static listener and callback classes all work through the activity's
 * package-visible fields, so the views must be bound before any request is sent.
 */
package com.zalvilio.peace.mobilemanager.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.ResponseData;
import com.zalvilio.mobilemanager.business.UICallBackDao;
import com.zalvilio.mobilemanager.business.UserInfoLoader;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.zalvilio.mobilemanager.view.NoDataView;

import java.util.Calendar;
import java.util.List;
import com.zalvilio.mobilemanager.business.RequestData;

import org.json.JSONObject;

/**
 * 故障检测与修复
 */
public class DebugCheckActivity extends SuperActivity {
	
	/**
	 * Set to this in onCreate and used for the request objects and the dialog builders.
	 */
	Context context = null;

	public TextView topActionView = null;
	public TextView bottomActionView = null;
	ImageView statusImage = null;

	private AnimationDrawable scanAnimation = null;
	TextView statusText = null;
	TextView resultText = null;// exception
	                           // information or error
	                           // info
	TextView detailText = null;// message

	Button fixButton = null;
	Button recheckButton = null;
	Button callButton = null;

	LinearLayout scanningLayout = null;
	LinearLayout resultLayout = null;
	LinearLayout idleLayout = null;
	LinearLayout progressLayout = null;
	private TextView hintText = null;
	
	NoDataView noDataView;
	LinearLayout contentLayout;
	
	/**
	 * Read from the intent and used by startFix and openHistory; detection builds its user from
	 * preferences instead.
	 */
	private UserInfo userInfo = null;
	String detectId = "";
	private String accessNumber = "";
	private String prodSpec = "";
	private String netAccount = "";

	private boolean retestPending = false;
	
	boolean firstRun = true;
	
	int scanStep = 0;
	/**
	 * Stays null until the first detection reply with a good status; the fix click and startFix
	 * depend on it being set.
	 */
	FixInfo fixInfo = null; // 检测结果
	/**
	 * True from startDetect until DetectTroubleCallback runs; re-check clicks are ignored while it
	 * is set, so two detections are not started from those buttons.
	 */
	boolean checking = false; // 标识正在检测
	/**
	 * Replaced by a fresh state on each successful fix; DebugCheckHandler reads it again on every
	 * tick.
	 */
	CountdownState countdown = null;

	/**
	 * Passed to UserInfoLoader.load to build the user sent with each detection.
	 */
	PreferenceStore commonUtil = null;
	/**
	 * Both dialogs are kept in fields so that the listeners inside them can dismiss them.
	 */
	AlertDialog optionDialog = null;
	AlertDialog resultDialog = null;
	Calendar calendar = null;
	int counter = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_phone);
		context = this;
		commonUtil = new PreferenceStore(this);

		// If getExtras() returns null or any read throws, the exception is swallowed and the
		// remaining fields keep their initial values.
		try {
			userInfo = (UserInfo) (this.getIntent().getExtras().getSerializable("UserInfo"));
			detectId = this.getIntent().getExtras().getString("detectId");
			accessNumber = this.getIntent().getExtras().getString("accessNumber");
			prodSpec = this.getIntent().getExtras().getString("prodSpec");
			netAccount = this.getIntent().getExtras().getString("netAccount");
			// The three test values are read only when TestFlag is true; otherwise they stay at
			// their defaults and startDetect ignores them.
			testFlag = this.getIntent().getExtras().getBoolean("TestFlag");
			if (testFlag) {
				testCityCode = this.getIntent().getExtras().getString("TestCityCode");
				testLoginName = this.getIntent().getExtras().getString("TestLoginName");
				testCountType = this.getIntent().getExtras().getInt("TestCountType");
			}
			Log.i("---->","--->"+userInfo.getAccount());
		} catch (Exception e) {
		}

		// Order matters: both init methods bind the views that the request callbacks later touch,
		// so startDetect must come last.
		initViews();
		initStatusViews();
		startDetect();
	}

	private void initViews() {
		topActionView = (TextView)findViewById(R.id.back);
		bottomActionView = (TextView)findViewById(R.id.update_in_bottom);
		
		{
			topActionView.setOnClickListener(clickListener);
			bottomActionView.setOnClickListener(clickListener);
		}
		hintText = (TextView) findViewById(R.id.alter_textview);
	}
	
	private void initStatusViews(){
		noDataView = (NoDataView) findViewById(R.id.view_no_data);
		contentLayout = (LinearLayout) findViewById(R.id.layout_content);
		
	noDataView.setVisibility(View.GONE);
	noDataView.setOnRetryListener(new DebugCheckRetryListener(this));
	
	// Loaded once and reused by setScanning and setStatusImage, which start and stop the same
	// drawable.
	scanAnimation = (AnimationDrawable) getResources().getDrawable(R.anim.g_star_anim);
	statusImage = (ImageView) findViewById(R.id.img_detect);
	statusText = (TextView) findViewById(R.id.text_scan_status);
	
	resultText = (TextView) findViewById(R.id.result);// exception  result
	detailText = (TextView) findViewById(R.id.text_exception_info);//result detail
	
	fixButton = (Button) findViewById(R.id.btn_fix);
	recheckButton = (Button) findViewById(R.id.btn_check_again);
	callButton = (Button) findViewById(R.id.btn_call_service);
	
	scanningLayout = (LinearLayout) findViewById(R.id.scan_layout);
	resultLayout = (LinearLayout) findViewById(R.id.result_layout);
	idleLayout = (LinearLayout) findViewById(R.id.idle_layout);
	progressLayout = (LinearLayout) findViewById(R.id.scanning_layout);

	statusText.setOnClickListener(clickListener);
	
	fixButton.setOnClickListener(clickListener);
	recheckButton.setOnClickListener(clickListener);
	callButton.setOnClickListener(clickListener);
	resultText.setText("");// exception info ,"detection
	                       // info"
	detailText.setText("");
	
	// The page opens in the scanning state before the first reply arrives.
	setScanning(true);
	}

	/*
	 * 切换检测中/检测完成的面板、状态图片和提示文字
	 * 
	 * @param value
	 * @return void
	 */
	final void setScanning(boolean value) {
		statusText.setVisibility(View.VISIBLE);
		if (value) {
			statusImage.setBackgroundDrawable(scanAnimation);
			scanAnimation.start();
			statusText.setText(checkingLabel);

			scanningLayout.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.VISIBLE);
			resultLayout.setVisibility(View.GONE);
			idleLayout.setVisibility(View.GONE);
			hintText.setText(R.string.debug_scanning_hint);
		} else {
			if (scanAnimation != null && scanAnimation.isRunning())
				scanAnimation.stop();

			statusImage.setBackgroundResource(R.drawable.icon_phone);
			scanningLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);
			idleLayout.setVisibility(View.VISIBLE);
			statusText.setText(retestLabel);
			hintText.setText(R.string.debug_idle_hint);
		}
	}

	/*
	 * 显示检测成功或失败
	 * 
	 * @param value
	 * @return void
	 */
	final void setStatusImage(boolean value) {
		if (scanAnimation != null && scanAnimation.isRunning())
			scanAnimation.stop();
		if (value) {
			statusImage
			.setBackgroundResource(R.drawable.icon_error);
		} else {
			statusImage.setBackgroundResource(R.drawable.icon_phone);
		}
	}

	/*
	 * 逐个设置按钮状态
	 * 
	 * @param value
	 * @return void
	 */
	final void setButtonsEnabled(boolean value) {
		if (value) {
			fixButton.setEnabled(true);
			recheckButton.setEnabled(true);
		} else {
			fixButton.setEnabled(false);
			recheckButton.setEnabled(false);
		}
	}

	/**
	 * Field initializers run when the activity is constructed, so this listener already exists
	 * when initViews registers it.
	 */
	private View.OnClickListener clickListener = new DebugCheckClickListener(this);
	private String retestLabel = "重新检测";
	String fixLabel = "修复";
	String fixingLabel = "修复中...";
	
	String fixingMessage = "正在修复...";
	private String checkingLabel = "检测中...";
	private String fixFailedText = "修复失败";
	String noAnomalyText = "检测结果没有异常";
	/**
	 * %d is filled by DebugCheckHandler with the seconds still left.
	 */
	String fixWaitFormat = "修复已完成,请等待%d秒再尝试";
	String anomalyText = "检测到当前有异常";
	String unfixableText = "检测到当前有异常,不可修复";
	String suggestFixText = "建议您点击修复";
	String outageText = "很抱歉,您目前所在的区域存在突发性故障.";
	String impactText = "暂时影响您使用,敬请原谅.请你稍后再尝试.";
	String arrearsText = "检测到您当前产品欠费.";
	String payFirstText = "请及时缴费后再尝试.";
	String reportText ="建议您留联系电话,生成申告单后,我们工作人员将会与您联系;或者请直接拨打10000号进行申告.";
	String tipText = "请查看\"小贴士\"处理";
	String fixedText ="已完成修复,请尝试故障是否修复.";
	
	/**
	 * 检测
	 */
	final void startDetect() {
		checking = true;
		RequestDao requestDao = new RequestDao(context, new DetectTroubleCallback(this));
		UserInfo detectUserInfo = UserInfoLoader.load(commonUtil);
		// 测试模式下使用传入的地区、账号和登录类型
		if (testFlag) {
			detectUserInfo.setAreaCode(testCityCode);
			detectUserInfo.setAccount(testLoginName);
			detectUserInfo.setLoginTypeTel(testCountType);
		}
		List params = RequestData.getDebugRepair(detectUserInfo, detectId, accessNumber, prodSpec,
				netAccount);
		Log.i("---->", "---->" + params.toString() + "--->" + detectUserInfo.getAccount());
		requestDao.requestUrlWithDefaultTimeout(
				Constants.server("http://203.0.113.54") + "/agent/1/repair/detectTrouble.json",
				params, false, false,
				50000);
	}
	
	/**
	 * 修复
	 */
	final void startFix() {
		new RequestDao(context, new FixTroubleCallback(this))
				.requestUrlWithDefaultTimeout(Constants.server("http://203.0.113.54") + "/agent/1/repair/fix_trouble.json", RequestData.getFitTrouble(
						userInfo, accessNumber, netAccount, detectId,
						fixInfo.fixCode,prodSpec), false, false,
						50000);
	}

	/**
	 * 弹出选择对话框
	 */
	final void showOptionDialog(){
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		View valueView=LayoutInflater.from(context).inflate(R.layout.detect_pop_layout, null);
		TextView fixHistoryView=(TextView) valueView.findViewById(R.id.fix_history);
		TextView operationHistoryView=(TextView) valueView.findViewById(R.id.operation_history);
		TextView customServiceView=(TextView) valueView.findViewById(R.id.custom_service_help);
		
		/**
		 * 修复历史
		 */
		fixHistoryView.setOnClickListener(new FixHistoryClickListener(this));
		/**
		 * 操作历史
		 */
		operationHistoryView.setOnClickListener(new OperationHistoryClickListener(this));
		
		/**
		 * 线上客服帮助
		 */
		customServiceView.setOnClickListener(new CustomServiceClickListener(this));
		
		builder.setView(valueView);
		optionDialog=builder.show();
		optionDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * 弹出修复结果页面
	 */
	final void showResultDialog(){
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		View valueView=LayoutInflater.from(context).inflate(R.layout.repair_pop_layout, null);
		TextView dateView=(TextView) valueView.findViewById(R.id.date);
		TextView fixTimeView=(TextView) valueView.findViewById(R.id.fix_times);
		TextView fixResultView=(TextView) valueView.findViewById(R.id.result);
		TextView disposeView=(TextView) valueView.findViewById(R.id.dispose);
		Button closeButton=(Button) valueView.findViewById(R.id.closse_button);
		
		
		// fixResult is 1 only after a fix reply with a good status, which gives the first
		// disposition text; 0 gives the second.
		if(1 == fixResult){
			disposeView.setText("成功,归档");
		}else{
			disposeView.setText("下次再说");
		}
		
		closeButton.setOnClickListener(new ResultDialogCloseListener(this));
		
		builder.setView(valueView);
		dateView.setText(MethodUtil.getFormatDate("",Calendar.getInstance().getTimeInMillis()));
		resultDialog=builder.show();
		resultDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Filled with optInt and optString, so any key missing from the reply leaves 0 or an empty
	 * string.
	 */
	class FixInfo {
		public int errorCount = 0;
		public int warningCount = 0;
		public int errorCode = 0;

		
		public String errorMessage = "";
		
		public String fixCode = "";
		public int severity = 0;
		
	}

	/**
	 * A fresh state gives 10 seconds to wait, counted by elapsedSeconds from 0.
	 */
	class CountdownState {
		public int countdownSeconds = 10;
		public int elapsedSeconds = 0;
		public String countdownMessage = "";
	}
	
	private boolean testFlag = false;
	private String testCityCode = "";
	private String testLoginName = "";
	private int testCountType = 0;
	
	/**
	 * Created with the activity on the main thread, so its messages run there and may update
	 * views.
	 */
	Handler handler = new DebugCheckHandler(this);
		
	int retryCount = 1;
	/**
	 * Set by FixTroubleCallback to 1 on success and 0 on failure, then read by showResultDialog.
	 */
	int fixResult = 1;

	/** 重试: 重新检测 */
	static class DebugCheckRetryListener implements NoDataView.OnRetryListener {
		final DebugCheckActivity activity;

		DebugCheckRetryListener(DebugCheckActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onRetry() {
			activity.noDataView.setVisibility(View.GONE);
			activity.contentLayout.setVisibility(View.VISIBLE);
			activity.setScanning(true);
			activity.startDetect();
		}
	}

	/** 页面上的点击: 返回、更多、重新检测、修复、拨打客服 */
	static class DebugCheckClickListener implements View.OnClickListener {
		final DebugCheckActivity activity;

		DebugCheckClickListener(DebugCheckActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Dispatches on the view id, so one listener serves the back text, the bottom text,
			// the status text and all three buttons.
			int id = v.getId();
			if (id == R.id.back) {
				activity.finish();
			} else if (id == R.id.update_in_bottom) {
				activity.showOptionDialog();
			} else if (id == R.id.text_scan_status || id == R.id.btn_check_again) {
				// The status text and the recheck button both start a new check, but only when no
				// detection is already running.
				if (!activity.checking) {
					activity.setScanning(true);
					activity.startDetect();
				}
			} else if (id == R.id.btn_fix) {
				// Disabling both buttons stops a second fix or recheck while this one is running.
				// FixTroubleCallback re-enables them on failure, and the countdown re-enables them
				// on success.
				if (activity.fixInfo != null) {
					activity.fixButton.setText(activity.fixingLabel);
					activity.resultText.setText(activity.fixingMessage);
					activity.setButtonsEnabled(false);
					activity.startFix();
				}
			} else if (id == R.id.btn_call_service) {
				MethodUtil.onPhoneCall(activity, "10000");
			}
		}
	}

	/** 检测回复: 解析为 FixInfo 并显示结果 */
	static class DetectTroubleCallback implements UICallBackDao {
		final DebugCheckActivity activity;

		DetectTroubleCallback(DebugCheckActivity activity) {
			this.activity = activity;
		}

		@Override
		public void callBack(Object data) {
			// The flag is cleared and scanning ends before any check, so every reply, even a bad
			// one, stops the animation.
			activity.checking = false;
			activity.setScanning(false);
			// Anything that is not a JSONObject, null included, swaps the content for the no-data
			// view, whose retry starts detection again.
			if (!(data instanceof JSONObject)) {
				activity.noDataView.setVisibility(View.VISIBLE);
				activity.contentLayout.setVisibility(View.GONE);
				return;
			}
			JSONObject json = (JSONObject) data;
			// On an error status, fixInfo and the result texts keep whatever the previous run
			// left.
			if (!ResponseData.responseStatus(json)) {
				ResponseData.showResponseError(json, activity);
				return;
			}
			FixInfo info = activity.new FixInfo();
			info.errorCount = json.optInt("errorCount");
			info.warningCount = json.optInt("warningCount");
			info.errorCode = json.optInt("errorCode");
			info.errorMessage = json.optString("errorMessage");
			info.fixCode = json.optString("fixCode");
			info.severity = json.optInt("severity");
			activity.fixInfo = info;
			activity.checking = false;
			activity.setStatusImage(info.errorCount > 0);
			activity.fixButton.setText(activity.fixLabel);
			// Branches are tried in order. For example, errorCount 3, severity 0 and an empty
			// fixCode skip the first three branches and show the unfixable texts with the fix
			// button disabled. Only a reply with errors, a severity other than 1 or 2, and a
			// non-empty fixCode enables fixing.
			if (info.errorCount <= 0) {
				activity.resultText.setText(activity.noAnomalyText);
				activity.detailText.setText(activity.tipText);
				activity.fixButton.setEnabled(false);
			} else if (info.severity == 1) {
				activity.resultText.setText(activity.outageText);
				activity.detailText.setText(activity.impactText);
				activity.fixButton.setEnabled(false);
			} else if (info.severity == 2) {
				activity.resultText.setText(activity.arrearsText);
				activity.detailText.setText(activity.payFirstText);
				activity.fixButton.setEnabled(false);
			} else if (info.fixCode.length() == 0) {
				activity.resultText.setText(activity.unfixableText);
				activity.detailText.setText(activity.reportText);
				activity.fixButton.setEnabled(false);
			} else {
				activity.resultText.setText(activity.anomalyText + "," + activity.suggestFixText);
				activity.detailText.setText(info.errorMessage);
				activity.fixButton.setEnabled(true);
			}
		}
	}

	/** 修复回复: 成功时倒计时后才可重新检测, 并显示修复结果 */
	static class FixTroubleCallback implements UICallBackDao {
		final DebugCheckActivity activity;

		FixTroubleCallback(DebugCheckActivity activity) {
			this.activity = activity;
		}

		@Override
		public void callBack(Object data) {
			// The button label returns from the fixing text to the fix text whatever the outcome.
			activity.fixButton.setText(activity.fixLabel);
			if (data instanceof JSONObject && ResponseData.responseStatus((JSONObject) data)) {
				activity.fixResult = 1;
				activity.resultText.setText(activity.fixedText);
				activity.countdown = activity.new CountdownState();
				// Starts the countdown at once; the buttons stay disabled until it runs out.
				activity.handler.sendEmptyMessage(1);
			} else {
				activity.fixResult = 0;
				activity.resultText.setText(activity.fixFailedText);
				// On failure the buttons come back right away, so the user can retry without
				// waiting.
				activity.setButtonsEnabled(true);
			}
			activity.showResultDialog();
		}
	}

	/** 修复历史 */
	static class FixHistoryClickListener implements View.OnClickListener {
		final DebugCheckActivity activity;

		FixHistoryClickListener(DebugCheckActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.optionDialog.dismiss();
			activity.openHistory();
		}
	}

	/** 操作历史: 与修复历史同一页 */
	static class OperationHistoryClickListener extends FixHistoryClickListener {
		OperationHistoryClickListener(DebugCheckActivity activity) {
			super(activity);
		}
	}

	/** 客服帮助: 拨打 10000 */
	static class CustomServiceClickListener implements View.OnClickListener {
		final DebugCheckActivity activity;

		CustomServiceClickListener(DebugCheckActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.optionDialog.dismiss();
			MethodUtil.onPhoneCall(activity, "10000");
		}
	}

	/** 关闭修复结果 */
	static class ResultDialogCloseListener implements View.OnClickListener {
		final DebugCheckActivity activity;

		ResultDialogCloseListener(DebugCheckActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.resultDialog.dismiss();
		}
	}

	/** 消息 1: 修复后的倒计时, 每秒一次, 到时可重新检测 */
	static class DebugCheckHandler extends Handler {
		final DebugCheckActivity activity;

		DebugCheckHandler(DebugCheckActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Ignores other message codes, a missing state and a finishing activity; the last one
			// ends the self-posting loop once the page closes.
			CountdownState state = activity.countdown;
			if (msg.what != 1 || state == null || activity.isFinishing()) {
				return;
			}
			// For example, the first tick has 10 seconds left and shows 10. Ticks one second apart
			// then show 9 down to 1, and the eleventh tick finds 0, clears the text and enables
			// the buttons.
			int left = state.countdownSeconds - state.elapsedSeconds;
			if (left > 0) {
				state.countdownMessage = String.format(activity.fixWaitFormat, left);
				activity.detailText.setText(state.countdownMessage);
				state.elapsedSeconds++;
				// Each tick posts the next one, so the countdown runs only while this chain
				// continues.
				sendEmptyMessageDelayed(1, 1000);
			} else {
				activity.detailText.setText("");
				activity.setButtonsEnabled(true);
			}
		}
	}

	/** 打开故障历史 */
	final void openHistory() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("UserInfo", userInfo);
		android.content.Intent intent = new android.content.Intent(this, DebugHistoryActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
