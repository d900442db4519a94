/*
 * Runs an interactive network speed test and shows its live and final results. A tap on start or
 * retry goes through onClick, which either asks about mobile data or counts WiFi terminals on a
 * background thread, and then startSpeedTest gives a fresh MeasureCallback to the SDK's
 * SpeedTestManager. Each measured value goes through addSpeedSample, which appends to
 * speedSamples, refreshes the max/min/avg/last texts and rotates the gauge; completion calls
 * showResult, which fills and expands the detail panel, feeds the graph and uploads the mean.
 * ActivityHandler runs animation steps, sign and ad results, the agreement choice and the terminal
 * count one message at a time on the main thread. LayoutListener must fire before any expand or
 * collapse, because it sets expandedHeight, collapsedHeight and, through measureLayout,
 * expandUnit.
 */
package com.v2.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.UIApplication;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.RequestParams;
import com.zalvilio.mobilemanager.business.ResponseData;
import com.zalvilio.mobilemanager.business.UICallBackDao;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.business.UserInfoLoader;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.meltara.measuresdk.SpeedTestManager;
import com.meltara.measuresdk.config.Config2;
import com.meltara.measuresdk.listener.SpeedListener;
import com.meltara.measuresdk.log.MeasureLogger;
import com.v2.config.AppConfig;
import com.v2.util.LoginHelper;
import com.v2.util.NetworkUtil;
import com.v2.util.SpeedTester;
import com.v2.util.ToastUtil;
import com.v2.views.GraphView;
import com.v2.views.SpeedView;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import java.io.BufferedReader;
import java.io.FileReader;

import org.json.JSONObject;

/**
 * Lint's null-parent inflation warning is suppressed because the dialog layouts here are inflated
 * with a null root.
 */
@SuppressLint("InflateParams")
public class V2_SpeedActivity extends SuperActivity implements View.OnClickListener {

	/**
	 * Each speed TextView has a matching unit TextView, and setSpeedText always writes the pair
	 * together.
	 */
	TextView maxSpeedText, minSpeedText, avgSpeedText, lastSpeedText, maxUnitText, minUnitText, avgUnitText,
			lastUnitText, networkTypeText, resultSpeedText, tipText, resultNetworkText;
	Button startButton, cancelButton, retryButton, downloadBoostButton;
	SpeedView speedGauge;

	LinearLayout resultContainer, detailPanel;
	GraphView graphView;

	CheckBox detailToggle;
	ImageView adImage;
	String adUrl;
	final String testSizeLabel = "100M";
	/**
	 * expandMinStep is the pixel step that every expansion starts from and the floor that collapse
	 * steps shrink back to.
	 */
	final int expandMinStep = 20, sampleLimit = 50;
	/**
	 * expandUnit stays 1 until measureLayout sets it from the container height; expandedHeight
	 * stays -1 until LayoutListener measures the panel; expandStep carries over from the last
	 * expansion into the next collapse.
	 */
	int expandUnit = 1, collapsedHeight, expandedHeight = -1, graphTopMargin, expandStep;

	/**
	 * Holds one entry per measured value, already multiplied by 8; startSpeedTest clears this list
	 * instead of replacing it, so the object passed to graphView.setData stays the same.
	 */
	ArrayList<Integer> speedSamples;
	final String logTag = "V2_SpeedActivity";
	/**
	 * Created during construction, which runs on the main thread, so the handler posts to the main
	 * looper; the activity is reached only through its weak reference.
	 */
	ActivityHandler myHandler = new ActivityHandler(this);
	/**
	 * adReady is set by message 15 and lets stepExpand show the ad image; canStart blocks repeated
	 * starts until a dialog is dismissed or the test fails or completes.
	 */
	boolean adReady = false, canStart = true;
	/**
	 * The pattern prints at most one decimal digit, so 1.55 Mbps becomes "1.6" (DecimalFormat
	 * rounds half-even) and 1024 Kbps prints as "1024".
	 */
	DecimalFormat speedFormat = new DecimalFormat("###.#");
	/**
	 * Read from the launching intent; the value "100M" keeps the download boost button hidden in
	 * updateBoostVisibility.
	 */
	String brand = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setTitle("网络测速");
		this.setContentView(R.layout.activity_speed);

		if (this.getIntent().getExtras() != null) {
			brand = this.getIntent().getExtras().getString("brand");
		}

		// initSdkConfig must run before bindResultViews, because it creates the speedSamples list
		// that the graph is given.
		initSdkConfig();
		bindViews();
		bindResultViews();

		new SpeedTester(null, this).start();
		showUserAgreement();
		addMoni(2, 206);
	}

	private void initSdkConfig() {
		speedSamples = new ArrayList<Integer>();
		// The 0 seed gives the graph and showResult a non-empty list before any test has run.
		speedSamples.add(0);

		MeasureLogger.debug = ToastUtil.debugMode;// sdk debug log follows the app's debug mode
		Config2.debugMode = false;
		Config2.serverUrl = Constants.server("http://203.0.113.184:80");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.history_btn:
			if (UIApplication.getInstance().isHasLogin()) {
				towebActivity(117, "历史", 13, 1304);
			} else {
				toLoginActivity();
			}
			break;
		case R.id.start_btn:
		case R.id.retry_btn:
			if (!canStart)// 防快速点
				return;
			// Stays false until a dialog is dismissed or the SDK reports failure or completion.
			canStart = false;

			String networkType = NetworkUtil.getNetworkType(this);
			// Any network type other than "WiFi" goes to the data-usage dialog; the dialog only
			// needs to know whether the type is "4G".
			if (!"WiFi".equals(networkType)) {
				showMobileDataDialog(networkType.equals("4G"));
			} else {
				// The WiFi count comes back asynchronously as message 1221, and showWifiDialog
				// then decides whether to ask before testing.
				fetchTerminalCount();
			}
			break;
		case R.id.cancel_btn:
			cancelSpeedTest();
			break;
		case R.id.speed_ad_img:
			adReady = false;
			adImage.setVisibility(View.GONE);
			towebActivity(119, "优惠活动", 13, 1305, adUrl);
			break;
		case R.id.download_boost_btn:
			if (UIApplication.getInstance().isHasLogin()) {
				// Passing the app-level login check is not enough; the activity's own isLogin()
				// must also pass before the boost page opens.
				if (!this.isLogin()) {
					LoginHelper.startLogin(this);
				} else {
					towebActivity(103, "下载提速", 12, 1201);
				}
			} else {
				toLoginActivity();
			}
			break;
		}
	}

	/**
	 * When start is shown it is enabled and retry is disabled, and the reverse when retry is
	 * shown; with only cancel showing, the enabled states are left unchanged.
	 */
	private void setButtonVisibility(int start, int cancel, int retry) {
		startButton.setVisibility(start);
		cancelButton.setVisibility(cancel);
		retryButton.setVisibility(retry);

		if (start == View.VISIBLE) {
			setStartButtonsEnabled(true, false);
		} else if (retry == View.VISIBLE) {
			setStartButtonsEnabled(false, true);
		}
	}

	private void setStartButtonsEnabled(boolean startEnable, boolean retryEnable) {
		startButton.setEnabled(startEnable);
		startButton.setClickable(startEnable);

		retryButton.setEnabled(retryEnable);
		retryButton.setClickable(retryEnable);
	}

	final void startSpeedTest() {
		startMoni(1301);
		// reset button appearance
		if (detailPanel.getVisibility() == View.VISIBLE) {
			// Unchecking the toggle fires CheckedChangeListener, which runs the collapse animation
			// before the new test draws over it.
			detailToggle.setChecked(false);
		}
		setButtonVisibility(View.GONE, View.VISIBLE, View.GONE);
		if (startButton.getVisibility() == View.VISIBLE) {
			setStartButtonsEnabled(false, true);
		} else {
			setStartButtonsEnabled(true, false);
		}
		networkTypeText.setText(NetworkUtil.getNetworkType(this));

		// The list is cleared, so the first sample of the new run becomes the starting max, min
		// and sum in addSpeedSample.
		speedSamples.clear();
		speedGauge.reset();

		String dateString = new SimpleDateFormat("yy-MM-dd HH:mm:ss").format(new Date());
		ToastUtil.info(logTag, "start speed " + dateString);
		SpeedTestManager.getInstance(this).setCallback(new MeasureCallback(this)).measureSpeed();
	}

	final void cancelSpeedTest() {
		ToastUtil.info(logTag, "cancel speed");
		SpeedTestManager.getInstance(this).cancelMeasure();

		// Start is visible only before the first test, so a pause before any test leaves the start
		// button in place; after a test has begun, only retry shows.
		if (startButton.getVisibility() != View.VISIBLE) {
			setButtonVisibility(View.GONE, View.GONE, View.VISIBLE);
		}
		// Passing -1 sends the gauge back to its resting angle without adding a sample.
		addSpeedSample(-1);
	}

	final void showResult() {
		if (speedSamples == null || speedSamples.size() == 0)
			return;

		ToastUtil.info(logTag, "showResultBtn " + expandedHeight + "," + collapsedHeight);
		resultNetworkText.setText(NetworkUtil.getNetworkType(this) + "网络");
		// Reuses the average text that addSpeedSample already formatted, so the result line
		// matches the live display exactly.
		resultSpeedText.setText(avgSpeedText.getText().toString() + avgUnitText.getText().toString());

		updateBoostVisibility();

		// refresh graph
		graphView.setData(speedSamples);
		graphView.postInvalidate();

		// expand
		if (!detailToggle.isChecked()) {
			ViewGroup.LayoutParams layout = detailPanel.getLayoutParams();
			layout.height = collapsedHeight;
			detailPanel.setVisibility(View.VISIBLE);
			detailToggle.setChecked(true);
		}
		setButtonVisibility(View.GONE, View.GONE, View.VISIBLE);

		// Upload and red pack requests are sent after every completed test, and their replies come
		// back through the callback classes.
		uploadResult();
		requestRedPack();
		addMoni(13, 1301);
	}

	private void updateBoostVisibility() {
		int total = 0;
		for (int i = 0; i < speedSamples.size(); i++) {
			total += speedSamples.get(i);
		}
		// The mean uses the same units as setSpeedText, so the 512 * 40 = 20480 threshold displays
		// as 20 Mbps; for example, samples 8000 and 16000 average 12000, which is below it and
		// shows the boost button.
		float avgSpeed = total * 1.f / speedSamples.size();
		if (NetworkUtil.getNetworkMode(this) == 1 && !TextUtils.equals(brand, "100M")) {
			if (avgSpeed < 512 * 40) {
				setBoostVisible(true);
				downloadBoostButton.setText("下载提速");
				tipText.setText("当前网速太慢，建议给您的网速加加油哦！");
			} else {
				setBoostVisible(false);
			}
		} else {
			setBoostVisible(false);
		}
	}

	private void setBoostVisible(boolean isVisible) {
		// The margin is set to an absolute value from graphTopMargin on every call, so repeated
		// calls never compound; with a margin of 20 px the hidden case uses 50 px, and INVISIBLE
		// keeps the button's space.
		if (isVisible) {// 显示提速按钮
			((LinearLayout.LayoutParams) graphView.getLayoutParams()).topMargin = graphTopMargin;
			downloadBoostButton.setVisibility(View.VISIBLE);
			tipText.setVisibility(View.VISIBLE);
		} else {// 隐藏提速按钮，且不覆盖GraphView
			((LinearLayout.LayoutParams) graphView.getLayoutParams()).topMargin = (int) (2.5f * graphTopMargin);
			downloadBoostButton.setVisibility(View.INVISIBLE);
			tipText.setVisibility(View.INVISIBLE);
		}
	}

	final void startExpand() {
		// Each expansion starts again from the minimum step, whatever a previous collapse left
		// behind.
		expandStep = expandMinStep;
		myHandler.sendEmptyMessage(11);
	}

	private void stepExpand() {
		// The step grows by expandUnit on every frame, so the expansion speeds up; with expandUnit
		// 5, heights go 0, 25, 55, 90 and so on.
		expandStep += expandUnit;
		detailPanel.getLayoutParams().height += expandStep;
		ToastUtil.debug("expandDelta " + expandStep + "," + detailPanel.getLayoutParams().height + "," + expandedHeight);

		// Snaps once the height is within one step of the target; abs also catches an overshoot
		// past expandedHeight.
		if (Math.abs(detailPanel.getLayoutParams().height - expandedHeight) <= expandStep) {
			detailPanel.getLayoutParams().height = expandedHeight;
			resultContainer.requestLayout();

			// Re-enables the toggle that CheckedChangeListener disabled when the animation began.
			detailToggle.setEnabled(true);// completed
			detailToggle.setClickable(true);

			if (adReady) {
				adImage.setVisibility(View.VISIBLE);
			}
		} else {
			resultContainer.requestLayout();
			// Each step is a separate message, so a layout pass runs between height changes.
			myHandler.sendEmptyMessage(11);
		}
	}

	final void startCollapse() {
		myHandler.sendEmptyMessage(12);
		// The ad image is hidden at once, while the panel shrinks over the following messages.
		adImage.setVisibility(View.GONE);
	}

	private void stepCollapse() {
		// The step left from the expansion is used first, then reduced by expandUnit each frame
		// down to expandMinStep; for example, 40 with a unit of 5 gives 40, 35, 30, 25, 20, 20 and
		// so on.
		detailPanel.getLayoutParams().height -= expandStep;
		if (expandStep > expandMinStep) {
			expandStep -= expandUnit;
		}
		// When expandUnit is larger than the current step, the step is raised to expandUnit, so
		// each frame always shrinks the panel by at least one unit.
		if (expandStep < expandUnit) {
			expandStep = expandUnit;
		}
		ToastUtil.debug("expandDelta " + expandStep);

		// Same within-one-step snap as stepExpand, here towards collapsedHeight.
		if (Math.abs(detailPanel.getLayoutParams().height - collapsedHeight) <= expandStep) {
			detailPanel.getLayoutParams().height = collapsedHeight;// completed
			resultContainer.requestLayout();

			detailToggle.setEnabled(true);
			detailToggle.setClickable(true);
		} else {
			resultContainer.requestLayout();
			myHandler.sendEmptyMessage(12);
		}
	}

	/**
	 * Adds a measured sample and refreshes the speed texts and the gauge; a
	 * value of -1 means the test ended and the gauge goes back to its start.
	 */
	public void addSpeedSample(int sampleSize) {
		if (sampleSize == -1) {// display 0 when complete
			speedGauge.rotateTo(-120);
			return;
		}
		// sdk speed size is byte, translate to bit
		int bitSize = sampleSize * 8;
		speedSamples.add(bitSize);
		int maxSpeed, minSpeed, sumSpeed, speed, lastSpeed;
		// Max, min and sum are recomputed over the whole list on every sample, so the cost grows
		// with the length of the run.
		maxSpeed = minSpeed = sumSpeed = speedSamples.get(0);
		for (int i = 1; i < speedSamples.size(); i++) {
			speed = speedSamples.get(i);
			if (speed > maxSpeed) {
				maxSpeed = speed;
			}
			if (speed < minSpeed) {
				minSpeed = speed;
			}
			sumSpeed += speed;
		}
		float avgSpeedInKb = sumSpeed * 1.f / speedSamples.size();

		setSpeedText(maxSpeedText, maxUnitText, maxSpeed);
		setSpeedText(minSpeedText, minUnitText, minSpeed);
		setSpeedText(avgSpeedText, avgUnitText, avgSpeedInKb);
		setSpeedText(lastSpeedText, lastUnitText, bitSize);

		// This is always the value appended above, because the list was just extended with it.
		lastSpeed = speedSamples.get(speedSamples.size() - 1);

		// each speed range covers 30 degrees of the gauge, from -120 up to 120
		float rotate = 0;
		// Breakpoints are 512, 1024, 2048, 4096, 8192, 51200 and 102400; for example, 3072 falls
		// in the 4096 branch and gives -30 + 1024 / 2048 * 30 = -15 degrees.
		if (lastSpeed <= 1024 * 0.5) {
			rotate = -120 + lastSpeed / (1024 * 0.5f) * 30;
		} else if (lastSpeed <= 1024) {
			rotate = -90 + (lastSpeed - 1024 * 0.5f) / (1024 * 0.5f) * 30;
		} else if (lastSpeed <= 1024 * 2) {
			rotate = -60 + (lastSpeed - 1024 * 1.f) / (1024 * 1.f) * 30;
		} else if (lastSpeed <= 1024 * 4) {
			rotate = -30 + (lastSpeed - 1024 * 2.f) / (1024 * 2.f) * 30;
		} else if (lastSpeed <= 1024 * 8) {
			rotate = 0 + (lastSpeed - 1024 * 4.f) / (1024 * 4.f) * 30;
		} else if (lastSpeed <= 1024 * 50) {
			rotate = 30 + (lastSpeed - 1024 * 8.f) / (1024 * 42.f) * 30;
		} else if (lastSpeed <= 1024 * 100) {
			rotate = 60 + (lastSpeed - 1024 * 50.f) / (1024 * 50.f) * 30;
		} else {
			// Values above 102400 are spread over the next 921600, and the clamp caps the angle at
			// 120; for example, 600000 gives a percent of about 0.54, which is about 106 degrees.
			float percent = (lastSpeed - 1024 * 100) / (1024 * 900.f);
			if (percent > 1) {
				percent = 1;
			}
			rotate = 90 + percent * 30;
		}
		ToastUtil.log(logTag, "setRotateBySpeed rotate:" + rotate + ",speed:" + lastSpeed);
		speedGauge.rotateTo(rotate);
	}

	private void setSpeedText(TextView speedText, TextView unitText, float speedKb) {
		// Only values strictly above 1024 switch units; for example, 1536 shows "1.5 Mbps", while
		// exactly 1024 shows "1024 Kbps".
		if (speedKb > 1024) {
			speedText.setText(speedFormat.format(speedKb / 1024));
			unitText.setText("Mbps");
		} else {
			speedText.setText(speedFormat.format(speedKb));
			unitText.setText("Kbps");
		}
	}

	@Override
	protected void onPause() {
		// Leaving the screen always stops a running measurement and switches the buttons to retry
		// if a test had begun.
		cancelSpeedTest();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		speedGauge.stopAnimation();
		// Cancels the SDK measurement again alongside stopping the gauge animation, so neither
		// outlives the activity.
		SpeedTestManager.getInstance(this).cancelMeasure();
		super.onDestroy();
	}

	// -----------------------messages-----------------------

	static class ActivityHandler extends Handler {

		/**
		 * Messages still queued after the activity goes away do not keep it in memory.
		 */
		WeakReference<V2_SpeedActivity> activityRef;

		public ActivityHandler(V2_SpeedActivity host) {
			activityRef = new WeakReference<V2_SpeedActivity>(host);
		}

		@Override
		public void handleMessage(Message msg) {
			V2_SpeedActivity activity = activityRef.get();
			// Messages that arrive after finishing are dropped, so no view is touched once the
			// activity is closing.
			if (activity == null || activity.isFinishing())
				return;
			switch (msg.what) {
			case 11:// expand step
				activity.stepExpand();
				break;
			case 12:// collapse step
				activity.stepCollapse();
				break;
			case 15:// ad loaded
				// The object comes from SignCallback, which sends this message only when "url" is
				// non-empty.
				JSONObject jo = (JSONObject) msg.obj;
				activity.adUrl = jo.optString("url");
				activity.adReady = true;
				activity.adImage.setVisibility(View.VISIBLE);
				break;
			case 16:// no ad
				activity.adReady = false;
				activity.adImage.setVisibility(View.GONE);
				break;
			case 17:// agreement accepted
				// Sent by AgreeListener; writing false under the account's "_rightTag" key makes
				// showUserAgreement skip the dialog next time for that account.
				boolean isChecked = (Boolean) msg.obj;
				if (UIApplication.getInstance().isHasLogin()) {
					if (isChecked) {
						PreferenceStore dentist = activity.getSPU();
						String account = dentist.getString("account", new String[] { "" });
						account += "_rightTag";
						dentist.putBoolean(account, false);
					}
				}
				break;
			case 1221:// terminal count loaded
				// The list comes from TerminalCountTask and always includes "self", so a size of 1
				// means no other WiFi neighbours were found.
				ArrayList<Object> iData = (ArrayList<Object>) msg.obj;
				if (iData == null) {
					break;
				}
				activity.showWifiDialog(iData.size());
				break;
			}
			super.handleMessage(msg);
		}
	}

	private void showMobileDataDialog(boolean is4g) {
		final AlertDialog dialog = new AlertDialog.Builder(V2_SpeedActivity.this).create();
		View v = LayoutInflater.from(V2_SpeedActivity.this).inflate(R.layout.tip_dialog, null);
		Drawable background = v.getBackground();
		background.setAlpha(100);
		TextView message = ((TextView) v.findViewById(R.id.message));
		PreferenceStore dentist = getSPU();
		// On 4G, unless the "open4gcs" preference is true, only a notice with a dismiss control is
		// shown and no test can start; all other mobile types get continue and cancel buttons.
		if (is4g && !dentist.getBoolean("open4gcs", new Boolean[] { false })) {
			v.findViewById(R.id.testSpeed).setVisibility(View.GONE);
			v.findViewById(R.id.cancelSpeed).setVisibility(View.GONE);
			v.findViewById(R.id.tipsTV4g).setVisibility(View.VISIBLE);
			message.setText("亲，移动数据网络测速功能正在优化中，敬请期待！");
			v.findViewById(R.id.tipsTV4g).setOnClickListener(new DismissDialogListener(this, dialog));
		} else {
			v.findViewById(R.id.testSpeed).setVisibility(View.VISIBLE);
			v.findViewById(R.id.cancelSpeed).setVisibility(View.VISIBLE);
			v.findViewById(R.id.tipsTV4g).setVisibility(View.GONE);
			message.setText("当前是移动数据网络，网络测速将会消耗流量，是否继续？");
			v.findViewById(R.id.testSpeed).setOnClickListener(new ContinueSpeedListener(this, dialog));
			v.findViewById(R.id.cancelSpeed).setOnClickListener(new CancelDialogListener(this, dialog));
		}
		// The custom view is set after show() and replaces the dialog's whole content; -1 is
		// MATCH_PARENT, so the window fills the screen in both directions.
		dialog.show();
		dialog.getWindow().setContentView(v);
		dialog.getWindow().setLayout(-1, -1);
	}

	private void showWifiDialog(int terminalCount) {
		// A count of 1 is this device alone, so the test starts without asking; for example, two
		// WiFi neighbours in the ARP table give 3 and the question shows the number 3.
		if (terminalCount == 1) {
			startSpeedTest();
		} else {
			final AlertDialog dialog = new AlertDialog.Builder(V2_SpeedActivity.this).create();
			View v = LayoutInflater.from(V2_SpeedActivity.this).inflate(R.layout.tip_dialog, null);
			Drawable background = v.getBackground();
			background.setAlpha(100);
			TextView message = ((TextView) v.findViewById(R.id.message));
			message.setText(String.format("当前是无线网络，当前无线接入的终端数为 %d，是否继续？", terminalCount));

			v.findViewById(R.id.testSpeed).setOnClickListener(new ConfirmWifiListener(this, dialog));
			v.findViewById(R.id.cancelSpeed).setOnClickListener(new CancelWifiListener(this, dialog));
			dialog.show();
			dialog.getWindow().setContentView(v);
			dialog.getWindow().setLayout(-1, -1);
		}
	}

	// ---------------------init job--------------------------

	final void requestSign(final boolean isInitial) {
		// SignCallback turns the reply into message 15 (show the ad image with its url) or 16
		// (hide it).
		RequestDao dao = new RequestDao(this, new SignCallback(this, isInitial));
		dao.requestUrl(Constants.server("http://203.0.113.54") + "/agent/3/apiNotAuth/sign.json", RequestParams.buildParams(this, getSPU(), 1), true, false);
	}

	@SuppressLint("NewApi")
	private void showUserAgreement() {
		PreferenceStore dentist = getSPU();
		String account = dentist.getString("account", new String[] { "" });
		// The flag is stored per account and defaults to true, so the agreement appears until
		// AgreeListener stores false for that account.
		boolean isShow = dentist.getBoolean(account + "_rightTag", new Boolean[] { true });
		if (!isShow)
			return;
		View view            = getLayoutInflater().inflate(R.layout.agreement_dialog, null);
		((TextView) view.findViewById(R.id.title)).setText("用户协议");
		((TextView) view.findViewById(R.id.message)).setText(Html.fromHtml("1.测速功能在使用过程中需要连接网络，所产生的流量费用由所接入的移动网络服务商收取。WIFI接入时，不产生额外的文件下载流量；3G/4G接入时，测速最高可能额外消耗超过<font color=\"#ff0000\">100MB</font>流量。请谨慎体验3G/4G网络测速功能；<br><br>" + "2.测速结果显示的速率是当前终端接入的实际网速，不同于申请的有线宽带承诺速率。有线宽带速率测速请在家庭有线宽带网络环境下通过PC终端访问speedtest.example按照提示测试，或访问tools.example下载安装示例公司开发的示例工具客户端体验宽带测速；<br><br>" + "3.使用本测速工具即表示您已阅读并同意最终用户许可协议和示例公司隐私政策。<br>"));
		final CheckBox ck = ((CheckBox) view.findViewById(R.id.ck));
		// The "don't show again" checkbox appears only when logged in, matching the login check in
		// message 17 that stores it.
		ck.setVisibility(UIApplication.getInstance().isHasLogin() ? View.VISIBLE : View.GONE);

		AlertDialog.Builder buider            = null;
		// The themed Builder constructor needs API 11, which is why the method suppresses the
		// NewApi lint check.
		if (Build.VERSION.SDK_INT >= 11) {
			buider = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		} else {
			buider = new AlertDialog.Builder(this);
		}
		buider.setView(view);

		// Declining finishes the activity, and because the dialog cannot be cancelled the user
		// must choose one of the two buttons.
		buider.setNegativeButton("取消", new DisagreeListener(this));
		buider.setPositiveButton("同意", new AgreeListener(this, ck));
		buider.setCancelable(false);
		buider.create().show();
	}

	private void uploadResult() {// 测速结果回传
		startMoni(1303);
		RequestDao dao = new RequestDao(this, new UploadCallback(this));

		int total = 0;
		for (int i = 0; i < speedSamples.size(); i++) {
			total += speedSamples.get(i);
		}
		// Same sample mean as updateBoostVisibility, sent with the SIM operator and network mode;
		// UploadCallback only logs the reply.
		float meanSpeed = total * 1.f / speedSamples.size();
		PreferenceStore dentist = new PreferenceStore(V2_SpeedActivity.this);

		dao.requestUrl(
				Constants.server("http://203.0.113.54") + "/agent/3/velocity/upload.json?",
				RequestParams.buildParams(dentist, UserInfoLoader.load(dentist), meanSpeed,
						NetworkUtil.getSimOperator(this), NetworkUtil.getNetworkMode(this)), false, false);
	}

	private void bindViews() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.history_btn).setOnClickListener(this);
		startButton = (Button) findViewById(R.id.start_btn);
		startButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.cancel_btn);
		cancelButton.setOnClickListener(this);
		retryButton = (Button) findViewById(R.id.retry_btn);
		retryButton.setOnClickListener(this);

		maxSpeedText = (TextView) findViewById(R.id.max_speed);
		minSpeedText = (TextView) findViewById(R.id.min_speed);
		avgSpeedText = (TextView) findViewById(R.id.avg_speed);
		lastSpeedText = (TextView) findViewById(R.id.last_speed);

		maxUnitText = (TextView) findViewById(R.id.max_unit);
		minUnitText = (TextView) findViewById(R.id.min_unit);
		avgUnitText = (TextView) findViewById(R.id.avg_unit);
		lastUnitText = (TextView) findViewById(R.id.last_unit);

		networkTypeText = (TextView) findViewById(R.id.network_type);
		resultNetworkText = (TextView) findViewById(R.id.result_network);
		resultSpeedText = (TextView) findViewById(R.id.result_speed);
		// 下载提速
		tipText = (TextView) findViewById(R.id.tip);
		downloadBoostButton = (Button) findViewById(R.id.download_boost_btn);
		downloadBoostButton.setOnClickListener(this);

		speedGauge = (SpeedView) findViewById(R.id.speed_gauge);

		adImage = (ImageView) findViewById(R.id.speed_ad_img);
		adImage.setOnClickListener(this);
		adImage.setVisibility(View.GONE);

		// Runs last because it needs the gauge and all the speed and unit text views already
		// bound.
		resetDisplay();
	}

	private void bindResultViews() {
		resultContainer = (LinearLayout) findViewById(R.id.result_container);
		detailPanel = (LinearLayout) findViewById(R.id.detail_panel);
		detailToggle = (CheckBox) findViewById(R.id.detail_toggle_btn);
		graphView = (GraphView) findViewById(R.id.result_graph);
		// ---sampleList must be hold at the same time---
		graphView.setData(speedSamples);

		detailToggle.setOnCheckedChangeListener(new CheckedChangeListener(this));
		// Fires after the first layout pass, when the detail panel has real sizes to measure.
		resultContainer.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
	}

	private void resetDisplay() {
		networkTypeText.setText(NetworkUtil.getNetworkType(this));
		setSpeedText(maxSpeedText, maxUnitText, 0);
		setSpeedText(minSpeedText, minUnitText, 0);
		setSpeedText(avgSpeedText, avgUnitText, 0);
		setSpeedText(lastSpeedText, lastUnitText, 0);
		speedGauge.reset();
	}

	private void fetchTerminalCount() {
		// Reading the ARP file is file I/O and runs on its own thread; the result comes back as
		// message 1221.
		new Thread(new TerminalCountTask(this)).start();
	}

	/**
	 * Places the network label relative to the gauge and derives the
	 * expand/collapse step from the measured layout.
	 */
	final void measureLayout() {
		((RelativeLayout.LayoutParams) networkTypeText.getLayoutParams()).topMargin = (int) (speedGauge.getHeight() / 3.6f);

		// Captured once from the layout's own margin, so setBoostVisible always scales from the
		// original value rather than from its own earlier changes.
		graphTopMargin = ((LinearLayout.LayoutParams) graphView.getLayoutParams()).topMargin;
		// Integer division gives 1% of the container height, for example 12 for 1200 px; a
		// container under 100 px gives 0, and steps then stay at expandMinStep.
		expandUnit = resultContainer.getHeight() / 100;
		ToastUtil.info("EXPLAND_DELTA " + expandUnit);
	}

	/** 请求红包 */
	private void requestRedPack() {
		// Only when AppConfig allows it; a successful reply with a non-empty description is shown
		// as a toast by RedPackCallback.
		if (AppConfig.isRedPackEnabled()) {
			RequestDao dao = new RequestDao(this, new RedPackCallback(this));
			List headParams = RequestParams.buildParams("", "");
			dao.requestUrl(Constants.server("http://203.0.113.54") + "/agent/3/redpack/a.json?req_param="
					+ RequestParams.buildParams(this, UserInfoLoader.load(getSPU())), headParams, false, false);
		}
	}

	@Override
	public void finish() {
		// Every exit through finish, including the back button and declining the agreement, makes
		// this call before the activity closes.
		addMoni(13, 1302);
		super.finish();
	}

	/** 测速 SDK 的回调 */
	static class MeasureCallback implements SpeedListener {
		final V2_SpeedActivity activity;

		MeasureCallback(V2_SpeedActivity activity) {
			this.activity = activity;
		}

		@Override
		public void toast(int what) {
			// Codes other than 1, 2, 4 and 6 show nothing.
			switch (what) {
			case 1:
				ToastUtil.show(activity, "网络不可用，请检查网络状况！");
				break;
			case 2:
				ToastUtil.show(activity, "网络请求失败，请检查网络状况！");
				break;
			case 4:
				ToastUtil.show(activity, "获取节点失败");
				break;
			case 6:
				ToastUtil.show(activity, "测速中断，请检查网络状况！");
				break;
			default:
				break;
			}
		}

		@Override
		public void measure(int speed) {
			if (!activity.isFinishing()) {
				// Callbacks that arrive after the activity starts finishing are ignored, so the
				// views are not touched.
				activity.addSpeedSample(speed);
			}
		}

		@Override
		public void failure(String errorMessage) {
			if (!activity.isFinishing()) {
				// Allows a new start, while cancelSpeedTest resets the gauge and shows retry.
				activity.canStart = true;
				activity.cancelSpeedTest();
			}
		}

		@Override
		public void compelte(int download, int upload, float earliestTime) {
			if (!activity.isFinishing()) {
				activity.canStart = true;
				activity.addSpeedSample(-1);
				activity.showResult();
			}
		}
	}

	/** 关闭提示框, 可以再点测速 */
	static class DismissDialogListener implements View.OnClickListener {
		final V2_SpeedActivity activity;
		final AlertDialog dialog;

		DismissDialogListener(V2_SpeedActivity activity, AlertDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			// Resetting canStart is what lets start or retry work again after the dialog is
			// dismissed without testing.
			activity.canStart = true;
		}
	}

	/**
	 * Behaves the same as DismissDialogListener; only the type name differs.
	 */
	static class CancelDialogListener extends DismissDialogListener {
		CancelDialogListener(V2_SpeedActivity activity, AlertDialog dialog) {
			super(activity, dialog);
		}
	}

	static class CancelWifiListener extends DismissDialogListener {
		CancelWifiListener(V2_SpeedActivity activity, AlertDialog dialog) {
			super(activity, dialog);
		}
	}

	/** 确认后开始测速 */
	static class ContinueSpeedListener implements View.OnClickListener {
		final V2_SpeedActivity activity;
		final AlertDialog dialog;

		ContinueSpeedListener(V2_SpeedActivity activity, AlertDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// canStart stays false here, because the test itself resets it on failure or
			// completion.
			dialog.dismiss();
			activity.startSpeedTest();
		}
	}

	static class ConfirmWifiListener extends ContinueSpeedListener {
		ConfirmWifiListener(V2_SpeedActivity activity, AlertDialog dialog) {
			super(activity, dialog);
		}
	}

	/** 同意协议: 勾选了不再提示时记下(17) */
	static class AgreeListener implements DialogInterface.OnClickListener {
		final V2_SpeedActivity activity;
		final CheckBox checkBox;

		AgreeListener(V2_SpeedActivity activity, CheckBox checkBox) {
			this.activity = activity;
			this.checkBox = checkBox;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Sends the checkbox state as a boxed Boolean, and the handler stores the preference
			// on the main thread.
			activity.myHandler.obtainMessage(17, checkBox.isChecked()).sendToTarget();
		}
	}

	/** 不同意协议: 不能测速, 关闭测速页 */
	static class DisagreeListener implements DialogInterface.OnClickListener {
		final V2_SpeedActivity activity;

		DisagreeListener(V2_SpeedActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			activity.finish();
		}
	}

	/** 结果详情的展开与收起 */
	static class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		final V2_SpeedActivity activity;

		CheckedChangeListener(V2_SpeedActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			// The toggle stays disabled until stepExpand or stepCollapse snaps to its target, so
			// an opposite animation cannot start halfway.
			button.setEnabled(false);
			button.setClickable(false);
			if (isChecked) {
				activity.startExpand();
			} else {
				activity.startCollapse();
			}
		}
	}

	/** 第一次布局后量出结果区展开的高度, 收起结果区 */
	static class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		final V2_SpeedActivity activity;

		LayoutListener(V2_SpeedActivity activity) {
			this.activity = activity;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onGlobalLayout() {
			// Removes itself first, so the measuring and collapsing below run only after the first
			// layout.
			activity.resultContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			// The panel's natural height is measured while it is still laid out, and it becomes
			// the target that stepExpand snaps to.
			activity.expandedHeight = activity.detailPanel.getHeight();
			activity.collapsedHeight = 0;
			activity.detailPanel.getLayoutParams().height = activity.collapsedHeight;
			activity.detailPanel.setVisibility(View.GONE);
			// measureLayout also needs the measured layout, which is why it is called from here.
			activity.measureLayout();
		}
	}

	/** 无线接入的终端: 本机加上 WiFi 网卡的邻居(ARP 表), 以 1221 交回 */
	static class TerminalCountTask implements Runnable {
		final V2_SpeedActivity activity;

		TerminalCountTask(V2_SpeedActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			ArrayList<Object> terminals = new ArrayList<Object>();
			// Counts this device, so a failed read still produces a count of 1.
			terminals.add("self");
			try {
				BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"));
				// The first line of /proc/net/arp is a column header.
				reader.readLine();
				for (String line; (line = reader.readLine()) != null; ) {
					String[] fields = line.trim().split("\\s+");
					// Columns are IP address, HW type, flags, HW address, mask and device; flag
					// 0x2 marks a completed entry, and only devices whose names start with "wlan"
					// are counted.
					if (fields.length >= 6 && "0x2".equals(fields[2]) && fields[5].startsWith("wlan")) {
						terminals.add(fields[0]);
					}
				}
				reader.close();
			} catch (Exception e) {
				ToastUtil.log("TerminalCountTask", String.valueOf(e));
			}
			// The list is always posted, even after an error, so message 1221 always follows a
			// start on WiFi.
			activity.myHandler.obtainMessage(1221, terminals).sendToTarget();
		}
	}

	/** 签到的结果: 有活动时显示活动图片(15), 否则隐藏(16) */
	static class SignCallback implements UICallBackDao {
		final V2_SpeedActivity activity;
		final boolean isInitial;

		SignCallback(V2_SpeedActivity activity, boolean isInitial) {
			this.activity = activity;
			this.isInitial = isInitial;
		}

		@Override
		public void callBack(Object data) {
			// The ad is shown only for a JSONObject reply that passes ResponseData.responseStatus
			// and has a non-empty "url"; every other reply hides it.
			if (data instanceof JSONObject && ResponseData.responseStatus((JSONObject) data)
					&& ((JSONObject) data).optString("url").length() > 0) {
				activity.myHandler.obtainMessage(15, data).sendToTarget();
			} else {
				activity.myHandler.sendEmptyMessage(16);
			}
		}
	}

	/** 测速结果回传的结果 */
	static class UploadCallback implements UICallBackDao {
		final V2_SpeedActivity activity;

		UploadCallback(V2_SpeedActivity activity) {
			this.activity = activity;
		}

		@Override
		public void callBack(Object data) {
			ToastUtil.log(activity.logTag, "upload " + data);
		}
	}

	/** 测速红包: 得到红包时提示 */
	static class RedPackCallback implements UICallBackDao {
		final V2_SpeedActivity activity;

		RedPackCallback(V2_SpeedActivity activity) {
			this.activity = activity;
		}

		@Override
		public void callBack(Object data) {
			// Nothing is shown unless the reply is a successful JSONObject, the activity is not
			// finishing and "description" is non-empty.
			if (data instanceof JSONObject && ResponseData.responseStatus((JSONObject) data)
					&& !activity.isFinishing()) {
				String description = ((JSONObject) data).optString("description");
				if (description.length() > 0) {
					ToastUtil.show(activity, description);
				}
			}
		}
	}
}
