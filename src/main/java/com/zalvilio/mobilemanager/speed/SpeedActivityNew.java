/*
 * Drives a network speed screen with two parts: a download and upload test shown on a rotating
 * gauge, and a chain of nine site latency checks rated in groups of three. The tasks call back
 * into this activity as their listener, and it updates the labels, the pointer angle and the
 * button states. Upload figures saved by onUploadFinished are read later by onDownloadFinished.
 * That method also reads networkType, set by the last getNetworkTypeName call, to build a
 * SpeedRecord sent to a server. Which layout and button a finished test resets depends on
 * sequenceMode. The latency chain advances one site per callback through siteIndex and siteTimes,
 * and stops early once cancelled is set.
 */
package com.zalvilio.mobilemanager.speed;

import android.content.res.AssetManager;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.UIApplication;
import com.zalvilio.mobilemanager.task.DownloadTask;
import com.zalvilio.mobilemanager.task.SiteLatencyTask;
import com.zalvilio.mobilemanager.task.SpeedTestListener;
import com.zalvilio.mobilemanager.task.UploadTask;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.model.SpeedRecord;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.zalvilio.mobilemanager.util.SpeedConstants;
import com.zalvilio.mobilemanager.view.GaugeView;
import com.zalvilio.mobilemanager.view.HtmlTagHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import com.zalvilio.mobilemanager.business.RequestData;

public class SpeedActivityNew extends SuperActivity implements
		SpeedTestListener, SiteLatencyTask.SiteLatencyListener {

	private ImageView siteOneIcon;
	private TextView siteOneText;
	private ImageView siteTwoIcon;
	private TextView siteTwoText;
	private ImageView siteThreeIcon;
	private TextView siteThreeText;
	private ImageView siteFourIcon;
	private TextView siteFourText;
	private ImageView siteFiveIcon;
	private TextView siteFiveText;
	private ImageView siteSixIcon;
	private TextView siteSixText;
	private ImageView siteSevenIcon;
	private TextView siteSevenText;
	private ImageView siteEightIcon;
	private TextView siteEightText;
	private ImageView siteNineIcon;
	private TextView siteNineText;
	private UploadTask uploadTask;
	private DownloadTask downloadTask;
	/**
	 * Last code from MethodUtil.getAPNType. getNetworkTypeName stores it and onDownloadFinished
	 * reads it again to label the saved record; only 1 and 2 have names.
	 */
	private int networkType;
	/**
	 * Selected tab, expected 0 to 2; updateTabs ignores any other value.
	 */
	int tabIndex;
	/**
	 * Index into siteUrls of the latency test in progress; it also picks the row showSiteResult
	 * fills, and goes back to 0 when the chain ends.
	 */
	int siteIndex;
	private Button closeButton;
	SiteLatencyTask latencyTask;
	private TextView suggestionText;
	private TextView suggestionLayout;
	private double mDownloadSpeed;
	/**
	 * Raw upload figures from onUploadFinished, kept before the division by 8 and read by
	 * onDownloadFinished; both stay 0 until an upload has finished.
	 */
	private double tmpUploadSpeed;
	private double maxUploadSpeed;
	private Button tabFirstButton;
	private Button tabSecondButton;
	private Button tabThirdButton;
	ViewFlipper flipper;
	private LinearLayout gaugeLayout;
	private RelativeLayout headerLayout;
	// 为 true 时测速由开始按钮启动
	private boolean sequenceMode = true;

	private GaugeView gauge;
	private ImageView gaugePointer;
	private TextView speedText;
	private TextView networkText;
	private RelativeLayout runningLayout;
	private RelativeLayout resultLayout;

	private TextView hintText;
	private Button startButton;
	private Button mainButton;

	private TextView uploadSpeedText;
	private TextView downloadSpeedText;
	private LinearLayout resultBar;

	private TextView groupOneText;
	private ImageView groupOneIcon;
	private TextView groupTwoText;
	private ImageView groupTwoIcon;
	private TextView groupThreeText;
	private ImageView groupThreeIcon;

	// 多网站测速按钮
	Button multiSiteButton;

	/**
	 * Nine sites tested one after another; indexes line up with progressBars and with the three
	 * groups of three in showSiteResult, so changing the count means changing both.
	 */
	String[] siteUrls = { "http://www.sina.com.cn/",
			"http://www.sohu.com/", "http://www.163.com/",
			"http://weibo.com/", "http://t.qq.com/",
			"http://t.sohu.com/", "http://www.jd.com/",
			"http://www.taobao.com/", "http://www.dangdang.com/" };
	/**
	 * Latency of each finished site in run order, so entry i belongs to siteUrls[i]; a value of 0
	 * or less is treated as a timeout.
	 */
	List<Long> siteTimes = new ArrayList<Long>();
	List<ProgressBar> progressBars = new ArrayList<ProgressBar>();
	/**
	 * Set by onPause and cleared by onResume; while set, the latency chain stops after the current
	 * site instead of starting the next.
	 */
	boolean cancelled = false;

	/**
	 * Shared listener instances swapped onto the buttons as the test state changes; the main
	 * button moves to stopListener while a test runs and back to restartListener when it ends or
	 * fails.
	 */
	View.OnClickListener restartListener = new RestartListener(this);
	private View.OnClickListener stopListener = new StopListener(this);
	View.OnClickListener clickListener = new ClickListener(this);
	private View.OnClickListener tabListener = new TabListener(
			this);

	/**
	 * Starts a test from the main button: the pointer swings back to 0 degrees and the result bar
	 * hides. sequenceMode becomes false, so onDownloadFinished only resets the main button instead
	 * of switching layouts. An empty network name stops here, with no task started and the button
	 * back in its restart state.
	 */
	final void startSpeedTest() {
		float from = gauge.getCurrentAngle();
		float to = 0;
		gauge.rotate(from, to, gauge.getDuration());
		resultBar.setVisibility(View.INVISIBLE);

		sequenceMode = false;
		mainButton.setOnClickListener(stopListener);
		mainButton.setText("正在测试下载测速");
		String typeName = getNetworkTypeName();
		if(MethodUtil.judgeStringIsNotNull(typeName)) {
			networkText.setText(typeName);
			startDownloadTask();
		} else {
			MethodUtil.showToast(this, "测试前，请先打开网络");
			mainButton.setOnClickListener(restartListener);
			mainButton.setText("重新测速");
		}
	}

	/**
	 * Same start path, driven by the start button; sequenceMode true makes onDownloadFinished swap
	 * the running layout for the result layout. The pointer is not reset on this path.
	 */
	final void startDownloadTest() {
		sequenceMode = true;
		hintText.setVisibility(View.INVISIBLE);
		startButton.setOnClickListener(stopListener);
		mainButton.setText("正在测试下载速度");
		String typeName = getNetworkTypeName();
		if(MethodUtil.judgeStringIsNotNull(typeName)) {
			networkText.setText(typeName);
			startDownloadTask();
		} else {
			startButton.setOnClickListener(restartListener);
			startButton.setText("开始测速");
			hintText.setVisibility(View.VISIBLE);
			MethodUtil.showToast(this, "测试前，请先打开网络");
		}
	}

	/**
	 * Sizes the suggestion view to the screen width less 20 pixels and fills the text view with an
	 * HTML asset, parsed by Html.fromHtml with HtmlTagHandler receiving the tags it does not
	 * handle itself.
	 */
	private void setupSuggestionText() {
		int screenWidth = defineApp
				.getScreen_display().getScreenWidth(this);
		int width = screenWidth - 20;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		suggestionLayout.setLayoutParams(params);
		String text = MethodUtil.getFromAssets("testspeedsuggest.html", this);

		Spanned span = Html.fromHtml(text, null, new HtmlTagHandler(this));
		suggestionText.setText(span);
	}

	/**
	 * Blanks every result cell so a new run starts empty: group icons fall back to white and site
	 * icons are hidden. Called at the end of initViews, so all these views must already be looked
	 * up.
	 */
	final void resetResultViews() {
		
		groupOneText.setText("");
		groupOneIcon.setBackgroundResource(R.drawable.white_icon);
		groupTwoText.setText("");
		groupTwoIcon.setBackgroundResource(R.drawable.white_icon);
		groupThreeText.setText("");
		groupThreeIcon.setBackgroundResource(R.drawable.white_icon);
		
		siteOneIcon.setVisibility(View.GONE);
		siteOneText.setText("");
		siteTwoIcon.setVisibility(View.GONE);
		siteTwoText.setText("");
		siteThreeIcon.setVisibility(View.GONE);
		siteThreeText.setText("");
		siteFourIcon.setVisibility(View.GONE);
		siteFourText.setText("");
		siteFiveIcon.setVisibility(View.GONE);
		siteFiveText.setText("");
		siteSixIcon.setVisibility(View.GONE);
		siteSixText.setText("");
		siteSevenIcon.setVisibility(View.GONE);
		siteSevenText.setText("");
		siteEightIcon.setVisibility(View.GONE);
		siteEightText.setText("");
		siteNineIcon.setVisibility(View.GONE);
		siteNineText.setText("");
	}

	/**
	 * Marks the tab at tabIndex as selected (select background, green text) and the other two as
	 * unselected.
	 */
	final void updateTabs() {
		switch (tabIndex) {
		case 0:
			tabFirstButton.setBackgroundResource(R.drawable.tab_select);
			tabFirstButton.setTextColor(0xff67c210);
			tabSecondButton
					.setBackgroundResource(R.drawable.tab_unselect);
			tabSecondButton.setTextColor(0xff333333);
			tabThirdButton
					.setBackgroundResource(R.drawable.tab_unselect);
			tabThirdButton.setTextColor(0xff333333);
			break;
		case 1:
			tabFirstButton
					.setBackgroundResource(R.drawable.tab_unselect);
			tabFirstButton.setTextColor(0xff333333);
			tabSecondButton
					.setBackgroundResource(R.drawable.tab_select);
			tabSecondButton.setTextColor(0xff67c210);
			tabThirdButton
					.setBackgroundResource(R.drawable.tab_unselect);
			tabThirdButton.setTextColor(0xff333333);
			break;
		case 2:
			tabFirstButton
					.setBackgroundResource(R.drawable.tab_unselect);
			tabFirstButton.setTextColor(0xff333333);
			tabSecondButton
					.setBackgroundResource(R.drawable.tab_unselect);
			tabSecondButton.setTextColor(0xff333333);
			tabThirdButton.setBackgroundResource(R.drawable.tab_select);
			tabThirdButton.setTextColor(0xff67c210);
			break;
		default:
			break;
		}
	}

	/**
	 * Copies the bundled upload.txt asset in 4 KiB chunks, only when the file does not exist yet;
	 * the asset name is fixed, and path and file must name the same destination. If createNewFile
	 * returns false, nothing is written. IO errors are printed and swallowed, so callers must
	 * check the result themselves, as prepareUpload does.
	 */
	private void copyAssetToFile(String path, File file) {
		if (!file.exists()) {
			AssetManager am = getAssets();
			InputStream inputStream = null;
			OutputStream outputStream = null;
			try {
				inputStream = am.open("upload.txt");
				if (file.createNewFile()) {
					outputStream = new FileOutputStream(path);
					byte[] buffer = new byte[4 * 1024];
					// read returns -1 at end of stream, which ends the loop.
					int len = inputStream.read(buffer);
					while (len > 0) {
						outputStream.write(buffer, 0, len);
						len = inputStream.read(buffer);
					}
					outputStream.flush();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Each stream is closed in its own try, so a failing close of one does not skip
				// the other.
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Refreshes networkType as a side effect and returns its label; code 0 and any unmapped code
	 * give an empty string, which callers test with MethodUtil.judgeStringIsNotNull before
	 * starting a task.
	 */
	final String getNetworkTypeName() {
		networkType = MethodUtil
				.getAPNType(this);
		String typeName = "";
		switch (networkType) {
		case 1:
			typeName = "2G/3G";
			break;
		case 2:
			typeName = "WiFi";
			break;
		case 0:
			typeName = "";
			break;
		default:
			break;
		}
		return typeName;
	}

	/**
	 * copy测试文件到本地
	 * */
	private void prepareUpload() {
		String path = getFilesDir().getPath() + "/" + "upload.txt";
		File file = new File(path);
		copyAssetToFile(path, file);
		// 409600 bytes is 400 × 1024; anything shorter, or no file at all, ends the test with a
		// message and the restart button.
		if (!file.exists() || file.length() < 409600L) { // 测试文件缺失或不完整
			MethodUtil.showToast(SpeedActivityNew.this,
					"读取测试文件失败，请重试");
			mainButton.setOnClickListener(restartListener);
			mainButton.setText("重新测速");
			return;
		}
		startUploadTask(path);
	}

	/**
	 * Posts the file at path to the upload endpoint with preference-based parameters from
	 * RequestData; the task writes progress into speed_progress_text and reports back to this
	 * activity as its listener.
	 */
	private void startUploadTask(String path) {
		List<NameValuePair> params = RequestData
				.testUploadSpeed(new PreferenceStore(this));
		TextView textView = (TextView) findViewById(R.id.speed_progress_text);
		uploadTask = new UploadTask(SpeedActivityNew.this,
				textView, path, Constants.URL_UPLOAD_FILE_SPEED, params);
		uploadTask.setListener(SpeedActivityNew.this);
		uploadTask.execute("");
	}

	/**
	 * 开始下载测试
	 * */
	private void startDownloadTask() {
		startButton.setText("正在测速下载速度");

		// The resolved URL and the raw string are both handed to the task, with the same
		// preference-based parameters the upload uses; this activity is its listener.
		String url = MethodUtil.resolveUrl("http://203.0.113.10/srmc/speed");
		List<NameValuePair> postParams = RequestData
				.testUploadSpeed(new PreferenceStore(this));
		TextView speedText = (TextView) findViewById(R.id.speed_progress_text);
		downloadTask = new DownloadTask(this, speedText, SpeedConstants.DOWNLOAD_MODE, 
				url, "http://203.0.113.10/srmc/speed", postParams);
		downloadTask.setListener(this);
		downloadTask.execute("");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only flags the latency chain to stop; a running task is not cancelled here.
		cancelled = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		cancelled = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speed);
		initViews();
		setupSuggestionText();
		// Built after initViews because it needs gaugePointer; every handler that moves the gauge
		// relies on onCreate having finished.
		gauge = new GaugeView(this.gaugePointer, true);
	}

	/**
	 * Looks up every view and wires the listeners. The order matters where later calls read
	 * earlier fields: updateTabs needs the three tab buttons, and resetResultViews needs all group
	 * and site views.
	 */
	private void initViews() {
		suggestionText = (TextView) findViewById(R.id.suggestion_text);
		suggestionLayout = (TextView) findViewById(R.id.suggestion);
		closeButton = (Button) findViewById(R.id.title_return);
		tabFirstButton = (Button) findViewById(R.id.button_first);
		tabSecondButton = (Button) findViewById(R.id.button_second);
		tabThirdButton = (Button) findViewById(R.id.button_third);
		flipper = (ViewFlipper) findViewById(R.id.view_flipper);
		closeButton.setOnClickListener(restartListener);
		tabFirstButton.setOnClickListener(tabListener);
		tabSecondButton.setOnClickListener(tabListener);
		tabThirdButton.setOnClickListener(tabListener);
		updateTabs();
		resultBar = (LinearLayout) findViewById(R.id.result_bar);
		headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
		gaugePointer = (ImageView) findViewById(R.id.ImageView_pointer);
		speedText = (TextView) findViewById(R.id.speed_text);
		networkText = (TextView) findViewById(R.id.network_text);
		runningLayout = (RelativeLayout) findViewById(R.id.running_status_layout);
		resultLayout = (RelativeLayout) findViewById(R.id.result_layout);
		hintText = (TextView) findViewById(R.id.hint_text);
		startButton = (Button) findViewById(R.id.start_button);
		mainButton = (Button) findViewById(R.id.big_button);
		uploadSpeedText = (TextView) findViewById(R.id.upload_summary);
		downloadSpeedText = (TextView) findViewById(R.id.download_summary);

		// Close button sized 60 × 33 units scaled by the screen scale factor.
		closeButton.setLayoutParams(MethodUtil
				.getLinearLay_1(60 * defineApp
						.getScreen_display().getScale(this), 33 * defineApp
						.getScreen_display().getScale(this),
						SpeedActivityNew.this,
						R.drawable.schedule_title_back));

		gaugeLayout = (LinearLayout) findViewById(R.id.gauge_layout);
		// Height is (screen height − 80 × scale) × 640 / 986; e.g. 1920 and scale 3 give 1680 ×
		// 640 / 986 ≈ 1090 pixels.
		LinearLayout.LayoutParams params = MethodUtil
				.getLinearLay_1(defineApp.getScreen_display()
						.getScreenWidth(this), (float) ((defineApp
						.getScreen_display().getScreenHeight(this) * 10 / 10f - 80
						* defineApp.getScreen_display().getScale(this))
						* 40 * 16 / 986), SpeedActivityNew.this,
						R.drawable.gauge_bg);
		// Integer math trims the width to 95%: 1080 becomes 1026.
		params.width = params.width * 95 / 100;
		gaugeLayout.setLayoutParams(params);

		startButton.setOnClickListener(restartListener);
		mainButton.setOnClickListener(restartListener);
		speedText.setText("0.0KB/s");

		groupOneText = (TextView) findViewById(R.id.group_one_text);
		groupOneIcon = (ImageView) findViewById(R.id.group_one_icon);
		groupTwoText = (TextView) findViewById(R.id.group_two_text);
		groupTwoIcon = (ImageView) findViewById(R.id.group_two_icon);
		groupThreeText = (TextView) findViewById(R.id.group_three_text);
		groupThreeIcon = (ImageView) findViewById(R.id.group_three_icon);
		multiSiteButton = (Button) findViewById(R.id.start_site_button);
		multiSiteButton.setOnClickListener(restartListener);

		// Added in site order, so progressBars.get(i) is the bar for siteUrls[i].
		progressBars.add((ProgressBar) findViewById(R.id.progressBar1));
		progressBars.add((ProgressBar) findViewById(R.id.progressBar2));
		progressBars.add((ProgressBar) findViewById(R.id.progressBar3));
		progressBars.add((ProgressBar) findViewById(R.id.progressBar4));
		progressBars.add((ProgressBar) findViewById(R.id.progressBar5));
		progressBars.add((ProgressBar) findViewById(R.id.progressBar6));
		progressBars.add((ProgressBar) findViewById(R.id.progressBar7));
		progressBars.add((ProgressBar) findViewById(R.id.progressBar8));
		progressBars.add((ProgressBar) findViewById(R.id.progressBar9));

		siteOneIcon = (ImageView) findViewById(R.id.site_one_icon);
		siteOneText = (TextView) findViewById(R.id.site_one_text);
		siteTwoIcon = (ImageView) findViewById(R.id.site_two_icon);
		siteTwoText = (TextView) findViewById(R.id.site_two_text);
		siteThreeIcon = (ImageView) findViewById(R.id.site_three_icon);
		siteThreeText = (TextView) findViewById(R.id.site_three_text);

		siteFourIcon = (ImageView) findViewById(R.id.site_four_icon);
		siteFourText = (TextView) findViewById(R.id.site_four_text);
		siteFiveIcon = (ImageView) findViewById(R.id.site_five_icon);
		siteFiveText = (TextView) findViewById(R.id.site_five_text);
		siteSixIcon = (ImageView) findViewById(R.id.site_six_icon);
		siteSixText = (TextView) findViewById(R.id.site_six_text);
		siteSevenIcon = (ImageView) findViewById(R.id.site_seven_icon);
		siteSevenText = (TextView) findViewById(R.id.site_seven_text);
		siteEightIcon = (ImageView) findViewById(R.id.site_eight_icon);
		siteEightText = (TextView) findViewById(R.id.site_eight_text);
		siteNineIcon = (ImageView) findViewById(R.id.site_nine_icon);
		siteNineText = (TextView) findViewById(R.id.site_nine_text);

		resetResultViews();
	}

	@Override
	public void onDownloadSpeed(double stt) {
		double downloadSpeed = stt / 8;
		speedText.setText(formatSpeed(downloadSpeed));
		float to = speedToAngle(downloadSpeed);
		float from = gauge.getCurrentAngle(); // 当前角度
		gauge.rotate(from, to, gauge.getDuration());
	}

	@Override
	public void onError(String reason) { // 出错监听器 测速过程中
		MethodUtil.showToast(this, reason);
		mainButton.setOnClickListener(restartListener);
		mainButton.setText("重新测速");
		mainButton.setVisibility(View.VISIBLE);
		hintText.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);
		runningLayout.setVisibility(View.GONE);
	}

	@Override
	public void onSiteLatency(long timeMs) {
		// Recorded before showSiteResult, because the group rating at indexes 2, 5 and 8 reads
		// this run's entries up to the current index.
		siteTimes.add(timeMs);

		showSiteResult(siteIndex, timeMs);

		siteIndex++;

		// Each site starts only after the previous one reports, so one latency task runs at a
		// time; latencyTask holds the current one.
		if (!cancelled && siteIndex < siteUrls.length) {
			SiteLatencyTask task = new SiteLatencyTask(siteUrls[siteIndex],
					progressBars.get(siteIndex));
			latencyTask = task;
			task.setListener(this);
			task.execute("");
			multiSiteButton.setText("正在测试下载速度");
		} else {
			// Ends the chain after completion or cancellation: index, times and flag are reset for
			// the next run, and the button returns to restart.
			siteIndex = 0;
			siteTimes.clear();
			cancelled = false;
			multiSiteButton.setOnClickListener(restartListener);
			multiSiteButton.setText("重新测速");
		}

	}

	/**
	 * 根据访问耗时返回等级：0 较慢，1 正常，2 很好
	 */
	private int latencyLevel(long timeMs) {
		// A time of 0 or less counts as a timeout and stays at level 0; e.g. 800 gives 2, 2000
		// gives 1, 3500 gives 0.
		int level = 0; // 较慢
		if (timeMs > 0) {
			if (timeMs <= 1500)
				level = 2; // 很好
			else if (timeMs <= 3000)
				level = 1; // 正常
		}
		return level;
	}

	/**
	 * 显示单个网站的访问耗时（单位ms）
	 */
	private void showLatency(long timeMs, ImageView imageView, TextView textView) {
		// Icon colour follows the same 1500 and 3000 ms cut-offs as latencyLevel, and times under
		// 10 ms are raised to 10 before display; e.g. 1234 ms gets the gray icon and the text 1.23
		// with the seconds suffix.
		if (timeMs > 0) {
			DecimalFormat formatter = new DecimalFormat("##.##");
			if (timeMs <= 1500) {
				if (timeMs < 10)
					timeMs = 10;
				imageView.setBackgroundResource(R.drawable.gray_icon);
				imageView.setVisibility(View.VISIBLE);
			} else if (timeMs <= 3000) {
				imageView.setBackgroundResource(R.drawable.yellow_icon);
				imageView.setVisibility(View.VISIBLE);
			} else {
				imageView.setBackgroundResource(R.drawable.red_icon);
				imageView.setVisibility(View.VISIBLE);
			}
			String text = formatter.format(timeMs * 1f / 1000);
			textView.setText(text + "秒");
		} else {
			imageView.setVisibility(View.GONE);
			textView.setText("访问超时");
		}
	}

	/**
	 * Sums three levels (0 to 6): under 2 rates 0, 2 to 4 rates 1, 5 or 6 rates 2; e.g. 2+2+1
	 * gives 2, 2+2+0 gives 1, 1+0+0 gives 0.
	 */
	private int averageLevel(long timeMs1, long timeMs2, long timeMs3) {
		int l1 = latencyLevel(timeMs1);
		int l2 = latencyLevel(timeMs2);
		int l3 = latencyLevel(timeMs3);

		int level = 2;
		if ((l1 + l2 + l3) < 2)
			level = 0;
		else if ((l1 + l2 + l3) < 5)
			level = 1;
		return level;
	}

	/**
	 * Levels outside 0 to 2 leave both views unchanged.
	 */
	private void showLevel(int level, TextView textView, ImageView imageView) {
		switch (level) {
		case 0:
			textView.setText("较慢");
			imageView.setBackgroundResource(R.drawable.level_slow);
			break;
		case 1:
			textView.setText("正常");
			imageView.setBackgroundResource(R.drawable.level_normal);
			break;
		case 2:
			textView.setText("很好");
			imageView.setBackgroundResource(R.drawable.level_good);
			break;
		default:
			break;
		}
	}

	/**
	 * Fills the row for siteIndex; on the last site of each group of three it also rates that
	 * group from siteTimes, so the list must hold every earlier result of the run.
	 */
	private void showSiteResult(int siteIndex, long timeMs) {
		switch (siteIndex) {
		case 0:
			showLatency(timeMs, siteOneIcon, siteOneText);
			break;
		case 1:
			showLatency(timeMs, siteTwoIcon, siteTwoText);
			break;
		case 2:
			showLatency(timeMs, siteThreeIcon, siteThreeText);
			showLevel(
					averageLevel(siteTimes.get(0), siteTimes.get(1),
							siteTimes.get(2)), groupOneText, groupOneIcon);
			break;
		case 3:
			showLatency(timeMs, siteFourIcon, siteFourText);
			break;
		case 4:
			showLatency(timeMs, siteFiveIcon, siteFiveText);
			break;
		case 5:
			showLatency(timeMs, siteSixIcon, siteSixText);
			showLevel(
					averageLevel(siteTimes.get(3), siteTimes.get(4),
							siteTimes.get(5)), groupTwoText, groupTwoIcon);
			break;
		case 6:
			showLatency(timeMs, siteSevenIcon, siteSevenText);
			break;
		case 7:
			showLatency(timeMs, siteEightIcon, siteEightText);
			break;
		case 8:
			showLatency(timeMs, siteNineIcon, siteNineText);
			showLevel(
					averageLevel(siteTimes.get(6), siteTimes.get(7),
							siteTimes.get(8)), groupThreeText, groupThreeIcon);
			break;
		default:
			break;
		}
	}

	/**
	 * Values of 1024 or more are divided by 1024 and labelled MB/s, with one decimal at most; e.g.
	 * 1536 gives 1.5MB/s, 300.44 gives 300.4KB/s.
	 */
	private String formatSpeed(double speed) { // kb/s mb/s
		DecimalFormat formatter = new DecimalFormat(".#");
		if (speed >= 1024) { // >=1024kb/s
			String Kbps = String.valueOf(formatter.format(speed / 1024));
			return Kbps + "MB/s";
		} else {
			String Kbps = String.valueOf(formatter.format(speed));
			return Kbps + "KB/s";
		}
	}

	/**
	 * 单位 kb 仪表盘 角度 根据速度和角度的关系
	 * */
	private float speedToAngle(double downloadSpeed) {
		// Each band doubles the speed range and adds 30 degrees, and the pieces meet at the bounds
		// (128 → 60, 256 → 90, up to 8192 → 240); anything faster stays at 240. e.g. 384 → 60 + 45
		// = 105.
		if (downloadSpeed <= 128) {
			return (float) (downloadSpeed * 15 / 32);
		} else if (downloadSpeed <= 256) {
			return (float) (30 + downloadSpeed * 15 / 64);
		} else if (downloadSpeed <= 512) {
			return (float) (60 + downloadSpeed * 15 / 128);
		} else if (downloadSpeed <= 1024) { // 1Mb
			return (float) (90 + downloadSpeed * 15 / 256); // 单位kb
		} else if (downloadSpeed <= 2048) {
			return (float) (120 + downloadSpeed * 15 / 512);
		} else if (downloadSpeed <= 4096) {
			return (float) (150 + downloadSpeed * 15 / 1024);
		} else if (downloadSpeed <= 8192) {
			return (float) (180 + downloadSpeed * 15 / 2048);
		} else {
			return (float) (240);
		}
	}

	private void uploadResult(SpeedRecord record) {
		// The server reply goes to a ReportCallback bound to this activity.
		RequestDao dao = new RequestDao(this, new ReportCallback(this));
		dao.requestUrl("http://203.0.113.10/agent/1/3g/update_speed.json",
				RequestData.uploadSpeed(record, new PreferenceStore(this)),
				false, false);
	}

	@Override
	public void onDownloadFinished(double downloadSpeed, double v2) {
		mDownloadSpeed = downloadSpeed;
		// The big label shows the larger of maxUploadSpeed and v2, while the gauge and the
		// download summary use downloadSpeed; every figure is divided by 8 first.
		if (maxUploadSpeed > v2) {
			speedText.setText(formatSpeed(maxUploadSpeed / 8));
		} else {
			speedText.setText(formatSpeed(v2 / 8));
		}
		downloadSpeedText.setText(formatSpeed(downloadSpeed / 8));
		float to = speedToAngle(downloadSpeed / 8);
		float from = gauge.getCurrentAngle();
		gauge.rotate(from, to, gauge.getDuration());
		resultBar.setVisibility(View.VISIBLE);
		if (sequenceMode) {
			runningLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);
			mainButton.setText("重新测速");
		} else {
			mainButton.setOnClickListener(restartListener);
			mainButton.setText("重新测速");
		}

		uploadSpeedText.setText(formatSpeed(tmpUploadSpeed / 8));

		SpeedRecord record = new SpeedRecord();
		String networkTypeText = "";
		// Uses networkType from the last getNetworkTypeName call; code 1 is stored as 3g here, not
		// the on-screen label.
		switch (networkType) {
		case 1:
			networkTypeText = "3g";
			break;
		case 2:
			networkTypeText = "WiFi";
			break;
		case 0:
			networkTypeText = "";
			break;
		default:
			break;
		}
		record.setNetworkType(networkTypeText);
		// The cast drops the fraction: 8007 / 8 = 1000.875 is stored as 1000.
		record.setUpSpeed((int) (tmpUploadSpeed / 8));
		record.setDownSpeed((int) (downloadSpeed / 8));
		String tm = MethodUtil.getFormatDate(
				"yyyy-MM-dd HH:mm:ss",
				System.currentTimeMillis());
		record.setTestTime(tm);
		Location location = ((UIApplication) getApplication()).getLocation();
		if(location != null) {
			double longitude = location.getLongitude();
			double dimensions = location.getLatitude();
			// A coordinate exactly equal to Double.MIN_VALUE, the smallest positive double, is
			// sent as 0.
			if(dimensions == Double.MIN_VALUE)
				dimensions = 0;
			if(longitude == Double.MIN_VALUE)
				longitude = 0;
			record.setLongitude(longitude);
			record.setDimensions(dimensions);
		}
		uploadResult(record);
	}

	@Override
	public void onUploadFinished(double stt, double maxSpeed) {
		// Keeps the raw values for onDownloadFinished, moves the pointer to stt / 8, then calls
		// prepareUpload, which copies the test file and starts an UploadTask, or stops with a
		// message if the copy fails.
		tmpUploadSpeed = stt;
		maxUploadSpeed = maxSpeed;
		startButton.setText("正在测速上传速度");
		mainButton.setText("正在测速上传速度");
		float to = speedToAngle(stt / 8);
		float from = gauge.getCurrentAngle();
		gauge.rotate(from, to, gauge.getDuration());
		prepareUpload();
	}

	@Override
	public void onDownloadError(String reason) {
		MethodUtil.showToast(SpeedActivityNew.this, reason);
		mainButton.setOnClickListener(restartListener);
		mainButton.setText("重新测速");
		mainButton.setVisibility(View.VISIBLE);
		hintText.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);
		runningLayout.setVisibility(View.GONE);
	}

}
