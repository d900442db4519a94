/*
 * Hosts the traffic screens as three tabs of a TabActivity: monitor, per-app and package. Tabs are
 * switched by custom bottom buttons and icon areas rather than by the tab indicators. Indices 0, 1
 * and 2 follow the addTab order and are shared by TrafficTabClickListener and updateTabState,
 * which recolours icons and labels. showWarningDialog builds a seek-bar dialog whose confirm
 * button turns the chosen share of the stored monthly total into a byte threshold and sends it to
 * TrafficMonitorService.
 */
package com.zalvilio.mobilemanager.traffic;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import base.UIImageView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.UIApplication;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;

/**
 * 主框架类
 *
 */
public class TrafficMain extends TabActivity {
	/**
	 * Static, so it is shared by every instance and keeps the last chosen tab when TrafficMain is
	 * reopened in the same process.
	 */
	public static int currentTab=0;
	TabHost tabHost;
	
	public UIApplication app;
	//按钮
	private Button  monitorButton,appSimpleButton,packageButton;
	
	private LinearLayout monitorLayout,appSimpleLayout,packageLayout;
	//图标icon
	private ImageView monitorIcon,appSimpleIcon;
	private UIImageView packageIcon;
	//图标文字
	private TextView packageLabel,monitorLabel,appSimpleLabel;
	
	private LayoutInflater inflater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView; requesting a window feature after content is added is
		// refused by the framework.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_main);
		// initViews reads the screen scale from this application object, so it has to be set
		// first.
		app=(UIApplication)this.getApplication();
		inflater = LayoutInflater.from(this);
		
		
		this.initViews();
	}
		
	/**
	 * 初始化界面
	 */
	private void initViews(){
		monitorButton=(Button)findViewById(R.id.traffic_monitor);
		appSimpleButton=(Button)findViewById(R.id.traffic_setting);
		packageButton=(Button) findViewById(R.id.tab_traffic_package);
		
		//处于不同标签时的图标点击区域
		monitorLayout=(LinearLayout)findViewById(R.id.traffic_monitor_area);
		appSimpleLayout=(LinearLayout)findViewById(R.id.traffic_setting_area);
		packageLayout=(LinearLayout)findViewById(R.id.traffic_package_area);
		
		//处于不同标签时的图标icon
		monitorIcon=(ImageView)findViewById(R.id.traffic_monitor_iv);
		appSimpleIcon=(ImageView)findViewById(R.id.traffic_setting_iv);
		
		//处于不同标签时的图标文字
		monitorLabel=(TextView)findViewById(R.id.traffic_monitor_tv);;
		appSimpleLabel=(TextView)findViewById(R.id.traffic_setting_tv);
		packageLabel=(TextView)findViewById(R.id.tab_traffic_package_tv);
		packageIcon=(UIImageView)findViewById(R.id.tab_traffic_package_iv);
		
		monitorButton.setOnClickListener(clickListener);
		appSimpleButton.setOnClickListener(clickListener);
		packageButton.setOnClickListener(clickListener);
		
		// The per-app button is hidden, but its icon area keeps its listener, so tab 1 can still
		// be chosen by tapping that area.
		appSimpleButton.setVisibility(View.GONE);
		packageButton.setBackgroundResource(R.drawable.tab_package_selected);
		
		//图标区域监听点击事件
		monitorLayout.setOnClickListener(clickListener);
		appSimpleLayout.setOnClickListener(clickListener);
		packageLayout.setOnClickListener(clickListener);
		
		//根据分辨率设置底部标签的大小
		monitorButton.setLayoutParams(
				MethodUtil.getLinearLay_1(60*app.getScreen_display().getScale(this),33*app.getScreen_display().getScale(this),this,R.drawable.tab_monitor_button));
	  
		packageButton.setLayoutParams(MethodUtil.getLinearLay_1(60*app.getScreen_display().getScale(this), 33*app.getScreen_display().getScale(this),
				this,R.drawable.tab_package_button));
	 
		appSimpleButton.setLayoutParams(MethodUtil.getLinearLay_1(60*app.getScreen_display().getScale(this), 33*app.getScreen_display().getScale(this),
				this,R.drawable.tab_app_simple_button));
		
		tabHost=this.getTabHost();
		tabHost.addTab(tabHost.newTabSpec("tabmonitor").setIndicator("tabmonitor").setContent(new Intent(this,Traffic_Monitor.class)));
		tabHost.addTab(tabHost.newTabSpec("tabappsimple").setIndicator("tabappsimple").setContent(new Intent(this,Traffic_AppSimple.class)));
		tabHost.addTab(tabHost.newTabSpec("tabpackage").setIndicator("tabpackage").setContent(new Intent(this,TrafficPackageActivity.class)));
		// Restores the static selection; updateTabState then paints the icons to match.
		tabHost.setCurrentTab(currentTab);
		updateTabState();
	}
	
	/**
	 * 处理按钮或图标点击事件
	 */
	private View.OnClickListener clickListener=new TrafficTabClickListener(this);
	
	/**
	 * 更改图标显示的选中状态
	 */
	final void updateTabState(){
		// Any value outside 0 to 2 matches no case and leaves icons and labels unchanged.
		switch(currentTab){
			case 0:
				monitorIcon.setBackgroundResource(R.drawable.ic_monitor_focus);
				monitorLabel.setTextColor(Color.WHITE);
				
				appSimpleIcon.setBackgroundResource(R.drawable.ic_app_simple_unselect);
				appSimpleLabel.setTextColor(Color.GRAY);
				
				packageIcon.setBackgroundResource(R.drawable.ic_package_unselect);
				packageLabel.setTextColor(Color.GRAY);
				break;
			case 1:
				monitorIcon.setBackgroundResource(R.drawable.ic_monitor_select);
				monitorLabel.setTextColor(Color.GRAY);
				
				appSimpleIcon.setBackgroundResource(R.drawable.ic_app_simple_select);
				appSimpleLabel.setTextColor(Color.WHITE);
				
				packageIcon.setBackgroundResource(R.drawable.ic_package_unselect);
				packageLabel.setTextColor(Color.GRAY);
				break;
			case 2:
				monitorIcon.setBackgroundResource(R.drawable.ic_monitor_select);
				monitorLabel.setTextColor(Color.GRAY);
				
				appSimpleIcon.setBackgroundResource(R.drawable.ic_app_simple_unselect);
				appSimpleLabel.setTextColor(Color.GRAY);
				
				packageIcon.setBackgroundResource(R.drawable.ic_package_focus);
				packageLabel.setTextColor(Color.WHITE);
				break;
		
		}
	}
	
	/**
	 * 设定月套餐流量预警
	 */
	final void showWarningDialog(Context ctx,final int currentProgress,final int max,
			final int progress,final long flow){
		// currentProgress positions the seek bar and its number label. max and flow drive the live
		// preview while dragging. Before any drag, the detail text shows the whole flow.
		AlertDialog dialog=new AlertDialog.Builder(ctx).create();
		LayoutInflater inflater=LayoutInflater.from(this);
		LinearLayout layout=(LinearLayout)inflater.inflate(R.layout.dialog_setting_warning,null);
		
		final SeekBar seekBar=(SeekBar)layout.findViewById(R.id.dialog_warning_seekbar);
		final TextView valueText=(TextView)layout.findViewById(R.id.dialog_warning_value);
		final TextView valueDetailText=(TextView)layout.findViewById(R.id.dialog_warning_value_detail);
		
		seekBar.setProgress(currentProgress);
		valueText.setText(new StringBuilder().append(currentProgress).toString());
		valueDetailText.setText(Traffic_Monitor.formatTraffic(flow));
		
		//seek bar 拖动监听 
		seekBar.setOnSeekBarChangeListener(new WarningSeekBarListener(this,progress,max,valueText,valueDetailText,flow));
		
		TextView title=(TextView)layout.findViewById(R.id.tv_title_warning);
		title.setText("月剩余流量预警");
		
		TextView warningMessage=(TextView)layout.findViewById(R.id.tv_message_warning);
		warningMessage.setText("当每月已用流量达到设定值时启动提醒");
		
		Button b2=(Button)layout.findViewById(R.id.dialog_confirm_button_warning);
		b2.setText("确认");
		b2.setOnClickListener(new WarningConfirmListener(this,dialog,seekBar));
		Button b3=(Button)layout.findViewById(R.id.dialog_cancel_button_warning);
		b3.setText("取消");
		b3.setOnClickListener(new WarningCancelListener(this,dialog));
		
		dialog.show();
		// Applied after show(), so the custom layout replaces the content the AlertDialog sets up
		// when it is shown.
		dialog.getWindow().setContentView(layout);
	}

	/** 底部三个标签(按钮或所在区域): 切换到对应的页 */
	static class TrafficTabClickListener implements View.OnClickListener {
		private final TrafficMain activity;

		TrafficTabClickListener(TrafficMain activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			TrafficMain a = activity;
			if (v == a.monitorButton || v == a.monitorLayout) {
				// Writes the static field, so the choice also carries over to the next
				// TrafficMain. A view matching no branch keeps the current tab but still
				// re-applies it.
				currentTab = 0;
			} else if (v == a.appSimpleButton || v == a.appSimpleLayout) {
				currentTab = 1;
			} else if (v == a.packageButton || v == a.packageLayout) {
				currentTab = 2;
			}
			a.tabHost.setCurrentTab(currentTab);
			a.updateTabState();
		}
	}

	/** 拖动时显示所选的百分比与对应的流量 */
	static class WarningSeekBarListener implements SeekBar.OnSeekBarChangeListener {
		private final int max;
		private final TextView valueText;
		private final TextView valueDetailText;
		private final long flow;

		WarningSeekBarListener(TrafficMain activity, int progress, int max, TextView valueText,
				TextView valueDetailText, long flow) {
			this.max = max;
			this.valueText = valueText;
			this.valueDetailText = valueDetailText;
			this.flow = flow;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			valueText.setText(String.valueOf(progress));
			// Previews the share of flow at the current position. For example, flow 1000000 with
			// progress 80 and max 100 gives 80000000 / 100 = 800000 bytes for formatTraffic. The
			// product is taken in long arithmetic before dividing.
			valueDetailText.setText(Traffic_Monitor.formatTraffic(flow * progress / max));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	/** 确认: 按所选比例算出提醒量(字节), 交给流量监控服务 */
	static class WarningConfirmListener implements View.OnClickListener {
		private final TrafficMain activity;
		private final AlertDialog dialog;
		private final SeekBar seekBar;

		WarningConfirmListener(TrafficMain activity, AlertDialog dialog, SeekBar seekBar) {
			this.activity = activity;
			this.dialog = dialog;
			this.seekBar = seekBar;
		}

		@Override
		public void onClick(View v) {
			// The total comes from preferences with 0 as the default, so with no stored total the
			// threshold sent is 0.
			long total = new PreferenceStore(activity).getLong("traffic_flow_total_key", 0);
			Intent intent = new Intent(activity, TrafficMonitorService.class);
			// Threshold = total * progress / max. For example, total 1000000000 with progress 80
			// of 100 sends 800000000 under traffic_monitor_status_key.
			intent.putExtra("traffic_monitor_status_key", total * seekBar.getProgress() / seekBar.getMax());
			activity.startService(intent);
			// The dialog closes only after the service has been started; cancel closes it without
			// starting anything.
			dialog.dismiss();
		}
	}

	static class WarningCancelListener implements View.OnClickListener {
		private final AlertDialog dialog;

		WarningCancelListener(TrafficMain activity, AlertDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}
}
