/*
 * Displays the mobile signal strength as a level on a drawn ring, plus a bar count and the
 * operator name. A PhoneSignalListener, registered in onResume and cleared in onPause, turns each
 * SignalStrength report into a level via getSignalLevel and stores it in signalLevel. A polling
 * thread posts message 1 every 2.5 seconds to SignalHandler on the main looper, which copies the
 * level into signalLevelCache and redraws. The cache lets a freshly built SurfaceMobileSignalView
 * start at the last shown level.
 */
package com.zalvilio.mobilemanager.tool;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.view.SurfaceMobileSignalView;

public class ToolSignalActivity extends SuperActivity {

	/**
	 * Set true in onResume and false in onPause. SignalPollThread checks it at the top of each
	 * loop pass and stops once it reads false.
	 */
	private boolean running = false;
	
	SurfaceMobileSignalView signalView;
	TextView signalText;
	TextView operatorText;
	LinearLayout operatorLayout;
	
	TelephonyManager telephonyManager;
	int signalLevel = 0;
	/**
	 * Last level the handler displayed. onResume uses it to seed the new signal view before the
	 * next poll arrives.
	 */
	int signalLevelCache = 0;
	
	private Button searchButton;
	//顶部返回按钮
	private TextView backButton;
	private RelativeLayout signalContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tool_signal);
		
		this.initViews();
		
		telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Signal reports are received only while the activity is in the foreground; onPause
		// switches them off with LISTEN_NONE.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		
		running = true;
		// A new poll thread is started on every resume and keeps looping while running stays true.
		new SignalPollThread().start();

		// The view is rebuilt on each resume and inserted at index 0, beneath the container's
		// other children. onPause removes it again.
		signalView = new SurfaceMobileSignalView(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		signalContainer.addView(signalView, 0, lp);

		int height = signalContainer.getBackground().getMinimumHeight();
		int width = signalContainer.getBackground().getMinimumWidth();
		
		signalView.setViewSize(width, height);
		signalView.setSignalLevel(signalLevelCache);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		
		running = false;
		signalContainer.removeView(signalView);
	}
	
	
	private View.OnClickListener clickListener = new SignalClickListener(this);

	
	private void initViews(){
		backButton=(TextView)findViewById(R.id.common_button_back);
		signalContainer=(RelativeLayout)findViewById(R.id.tool_signel_container);
		signalText=(TextView)findViewById(R.id.tool_signel_text);;
		operatorText=(TextView)findViewById(R.id.tool_operator_text);
		operatorLayout=(LinearLayout)findViewById(R.id.tool_operator_layout);
		searchButton=(Button)findViewById(R.id.tool_signel_search);
		
		// Forces the container to its background drawable's minimum size. The cast requires the
		// container's parent in tool_signal to be a LinearLayout.
		int height = signalContainer.getBackground().getMinimumHeight();
		int width = signalContainer.getBackground().getMinimumWidth();
		
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) signalContainer.getLayoutParams();
		lp.height = height;
		lp.width = width;
		signalContainer.setLayoutParams(lp);

		signalText.setText("搜索中...");
		operatorText.setText("未知");
		operatorLayout.setVisibility(View.GONE);
		
		backButton.setOnClickListener(clickListener);
		searchButton.setOnClickListener(clickListener);
	}
	
	private PhoneStateListener phoneStateListener = new PhoneSignalListener(this);
	
private class SignalPollThread extends Thread {
		
		@Override
		public void run() {
			while (running && !Thread.currentThread().isInterrupted()) {

				try {
					Thread.sleep(2500);
				} catch (InterruptedException e) {
					// Restoring the interrupt flag makes the loop condition end the thread after
					// this one last refresh message.
					Thread.currentThread().interrupt();
				}
				Message msg = new Message();
				msg.what = 1;
				refreshHandler.sendMessage(msg);
			}
		}
	}

	private Handler refreshHandler = new SignalHandler(this);

	/**
	 * 返回键关闭页面; 重新检测按钮重新注册信号监听并立即刷新显示
	 */
	static class SignalClickListener implements View.OnClickListener {
		private final ToolSignalActivity activity;

		SignalClickListener(ToolSignalActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Turning the listener off and on re-registers it for signal strengths. Message 1 is
			// then sent at once, so the display refreshes without waiting for the next 2.5-second
			// poll.
			if (v == activity.searchButton) {
				activity.telephonyManager.listen(activity.phoneStateListener, PhoneStateListener.LISTEN_NONE);
				activity.telephonyManager.listen(activity.phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
				activity.refreshHandler.sendEmptyMessage(1);
			} else {
				activity.finish();
			}
		}
	}

	/**
	 * 记下系统报来的信号级别, 由 SignalHandler 显示
	 */
	static class PhoneSignalListener extends PhoneStateListener {
		private final ToolSignalActivity activity;

		PhoneSignalListener(ToolSignalActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			// Only stores the level. Drawing happens on the next message 1, so a report can wait
			// up to one poll interval before it shows.
			activity.signalLevel = activity.getSignalLevel(signalStrength);
		}
	}

	/**
	 * what=1: 把最新的信号级别画到圆环上, 显示格数和运营商
	 */
	static class SignalHandler extends Handler {
		private final ToolSignalActivity activity;

		SignalHandler(ToolSignalActivity activity) {
			// Bound to the main looper, so handleMessage can touch views even though the messages
			// come from the poll thread.
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 1) {
				return;
			}
			activity.signalLevelCache = activity.signalLevel;
			if (activity.signalView != null) {
				activity.signalView.setSignalLevel(activity.signalLevel);
			}
			activity.signalText.setText(activity.signalLevel + "格");
			String operator = activity.telephonyManager.getNetworkOperatorName();
			activity.operatorText.setText(operator == null || operator.length() == 0 ? "未知" : operator);
			activity.operatorLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * On GSM the GSM level is used directly. Otherwise the CDMA and EVDO levels are combined: a
	 * zero on either side yields the other, and when both are nonzero the smaller wins. So CDMA 3
	 * with EVDO 2 gives 2, and CDMA 1 with EVDO 4 keeps 1.
	 */
	public int getSignalLevel(SignalStrength signalStrength)
	{
		int level = 0;
		
		if (signalStrength.isGsm())
		{
			level = getGsmLevel(signalStrength);
		}
		else
		{
			level = getCdmaLevel(signalStrength);
			int evdoLevel = getEvdoLevel(signalStrength);
			
			if (evdoLevel == 0)
			{
				level = getCdmaLevel(signalStrength);
			}
			else if (level == 0)
			{
				level = getEvdoLevel(signalStrength);
			}
			else if (level >= evdoLevel)
			{
				level = evdoLevel;
			}
		}
		
		return level;
		
	}
	
	
	/**
	 * Get signal level as an int from 0..5
	 * @param signalStrength
	 * @return
	 */
	private int getGsmLevel(SignalStrength signalStrength) 
	{
		// asu of at most 2 gives 0, 3 to 4 gives 1, 5 to 7 gives 2, 8 to 11 gives 3, and 12 to 98
		// gives 4. A value of 99 or above skips every branch and keeps the starting 5.
		int level = 5;
		int asu = signalStrength.getGsmSignalStrength();
		
		if (asu <= 2) 
			level = 0;
		else if (asu < 99)
		{
			if (asu >= 12)
				level = 4;
			else if (asu >= 8)
				level = 3;
			else if (asu >= 5)
				level = 2;
			else
				level = 1;
		}
		return level;
	}

	/**
	 * Get signal level as an int from 0..4
	 * @param signalStrength
	 * @return
	 */
	private int getCdmaLevel(SignalStrength signalStrength) 
	{
		int dBm = signalStrength.getCdmaDbm();
		int Ecio = signalStrength.getCdmaEcio();
		
		int dbmLevel = 0;
		int ecioLevel = 0;
		
		if (dBm >= -75) 
			dbmLevel = 4;
		else if (dBm >= -85)
			dbmLevel = 3;
		else if (dBm >= -95)
			dbmLevel = 2;
		else if (dBm >= -100)
			dbmLevel = 1;
		else
			dbmLevel = 0;
		
		if (Ecio < -90) 
		{
			if (Ecio >= -110) 
				ecioLevel = 3;
			else if (Ecio >= -130)
				ecioLevel = 2;
			else if (Ecio >= -150)
				ecioLevel = 1;
			else
				ecioLevel = 0;
		} 
		else 
			ecioLevel = 4;
		
		// dBm and Ec/Io are graded separately and the lower grade is returned. Ec/Io is given in
		// tenths of a dB, so -90 means -9 dB. For example, -80 dBm grades 3 and Ec/Io -120 grades
		// 2, giving 2.
		return (dbmLevel >= ecioLevel ? ecioLevel : dbmLevel);
		
	}
	
	/**
	 * Get signal level as an int from 0..4
	 * @param signalStrength
	 * @return
	 */ 
	private int getEvdoLevel(SignalStrength signalStrength) 
	{
		int dBm = signalStrength.getEvdoDbm();
		int SnrThreshold = signalStrength.getEvdoSnr();
		
		int level = 0;
		int levelEvdoDbm = 0;
		int levelEvdoSnr = 0;
		
		if (dBm >= -65) 
			levelEvdoDbm = 4;
		else if (dBm >= -75)
			levelEvdoDbm = 3;
		else if (dBm >= -90)
			levelEvdoDbm = 2;
		else if (dBm >= -105)
			levelEvdoDbm = 1;
		else
			levelEvdoDbm = 0;
		
		if (SnrThreshold < 7) {
			if (SnrThreshold >= 5)
				levelEvdoSnr = 3;
			else if (SnrThreshold >= 3)
				levelEvdoSnr = 2;
			else if (SnrThreshold >= 1)
				levelEvdoSnr = 1;
			else
				levelEvdoSnr = 0;
		} else 
			levelEvdoSnr = 4;
		// Same scheme as the CDMA grade: the lower of the dBm and SNR grades is returned. For
		// example, -70 dBm grades 3 and SNR 8 grades 4, giving 3.
		level = (levelEvdoDbm >= levelEvdoSnr ? levelEvdoSnr : levelEvdoDbm);
		
		return level;
	}
}
