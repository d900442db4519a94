/*
 * Shows a one-shot snapshot of device hardware and storage. onCreate binds the views and then
 * starts a CapabilityLoader. The loader reports back through CapabilityCallback, which hands a
 * CapabilityInfo to showCapabilities. showCapabilities fills the text fields, formats the three
 * storage pairs with formatSize and turns each pair into a percentage for its progress bar. The
 * back button only finishes the activity.
 */
package com.zalvilio.mobilemanager.tool;

import android.app.ActivityManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.asyncTask.UICallBack;

import java.text.DecimalFormat;

public class ToolCapabilityActivity extends SuperActivity {

	private TextView cpuNameText,cpuFreqText,cpuCoresText,ramTotalText,ramAvailText,
			batteryLevelText,cameraText,romUsedText,sdUsedText,dataUsedText,screenText;
	
	private ProgressBar romProgressBar,sdProgressBar,dataProgressBar;
	
	//顶部返回按钮
	private TextView backButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tool_capability);
		
		this.initViews();
		
		// initViews must come first, because the loaded result is written straight into the fields
		// it binds.
		this.loadCapabilities();
	}

	
	private final View.OnClickListener clickListener=new BackClickListener(this);
	

	
	/**
	 * 初始化页面控件
	 */
	private void initViews(){
		cpuNameText=(TextView)findViewById(R.id.tool_cpu_name);
		cpuFreqText=(TextView)findViewById(R.id.tool_cpu_freq);
		cpuCoresText=(TextView)findViewById(R.id.tool_cpu_cores);
		ramTotalText=(TextView)findViewById(R.id.tool_ram_total);
		ramAvailText=(TextView)findViewById(R.id.tool_ram_free);
		batteryLevelText=(TextView)findViewById(R.id.tool_battery_level);
		cameraText=(TextView)findViewById(R.id.tool_camera_info);
		romUsedText=(TextView)findViewById(R.id.tool_rom_used);
		sdUsedText=(TextView)findViewById(R.id.tool_sdcard_used);
		dataUsedText=(TextView)findViewById(R.id.tool_data_used);
		screenText=(TextView)findViewById(R.id.tool_screen);
		
		romProgressBar=(ProgressBar)findViewById(R.id.tool_rom_progress);
		sdProgressBar=(ProgressBar)findViewById(R.id.tool_sdcard_progress);
		dataProgressBar=(ProgressBar)findViewById(R.id.tool_data_progress);
		
		backButton=(TextView)findViewById(R.id.common_button_back);
		
		//初始化点击事件
		backButton.setOnClickListener(clickListener);
	}
	
	
	/**
	 * 执行器，获取手机数据
	 */
	public void loadCapabilities(){

		// The screen is filled only from the callback, never directly by this method.
		CapabilityLoader capabilityLoader=new CapabilityLoader(this,true,false,
				new CapabilityCallback(this));
		capabilityLoader.execute();
	}
	
	/**
	 * 在UI上展示内容
	 * @param vo
	 */
	private void showCapabilities(CapabilityInfo vo){
		Log.i("xxxx","setValue()");
		cpuNameText.setText(vo.getCpuName());
		cpuFreqText.setText(vo.getCpuFreq());
		cpuCoresText.setText(vo.getCpuCores());
		ramTotalText.setText(vo.getRamTotal());
		ramAvailText.setText(vo.getRamAvail());
		batteryLevelText.setText(String.valueOf(vo.getBatteryLevel()));
		cameraText.setText(vo.getCameraInfo());
		screenText.setText(vo.getScreenInfo());
		// Each storage array is read by index. Element 0 is the divisor for the bar and is printed
		// second; element 1 is printed first.
		long[] data=vo.getDataStorage();
		long[] rom=vo.getRomStorage();
		long[] sd=vo.getSdStorage();
		
		//存储空间
		romUsedText.setText(formatSize(rom[1])+"/"+formatSize(rom[0]));
		sdUsedText.setText(formatSize(sd[1])+"/"+formatSize(sd[0]));
		dataUsedText.setText(formatSize(data[1])+"/"+formatSize(data[0]));
		
		//存储空间的使用情况进度条
		long romProct=100-(rom[1])*100/rom[0];
		romProgressBar.setProgress((int) romProct);
		
		long sdProgress=100-(sd[1])*100/sd[0];
		sdProgressBar.setProgress((int)sdProgress);
		
		long dataProgress=100-(data[1])*100/data[0];
		dataProgressBar.setProgress((int)dataProgress);

    	// Reads available memory from ActivityManager and only writes it to the log; nothing on
    	// screen changes.
    	ActivityManager am = (ActivityManager)getSystemService( ACTIVITY_SERVICE );
    	ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
    	am.getMemoryInfo(mi);
    	com.zalvilio.mobilemanager.util.LogUtil.log("am.getMemoryInfo(mi)  =  "+Formatter.formatFileSize(   this.getBaseContext(), mi.availMem   )   );
	}
	
	/**
	 * Picks the unit by binary thresholds and keeps at most one decimal: 1536 gives 1.5 and
	 * "1.5K", and 3221225472 gives 3.0 and "3G". The ".#" pattern has no minimum integer digit, so
	 * 512 bytes becomes ".5K".
	 */
	private String formatSize(long size){
		String value = null;
	    DecimalFormat format = new DecimalFormat(".#");
		if(size<1024*1024)
			value = String.valueOf(format.format(size * 1.0 / 1024))+"K";
		else if(size<1024*1024*1024)
			value = String.valueOf(format.format(size * 1.0 / 1024/ 1024))+"M";
		else 
			value = String.valueOf(format.format(size * 1.0 / 1024/ 1024/ 1024))+"G";
		return value;	
	}

	/**
	 * 顶部返回按钮: 关闭页面
	 */
	static class BackClickListener implements View.OnClickListener{
		private final ToolCapabilityActivity activity;

		BackClickListener(ToolCapabilityActivity activity){
			this.activity=activity;
		}

		@Override
		public void onClick(View v){
			activity.finish();
		}
	}

	/**
	 * CapabilityLoader 读完后把 CapabilityInfo 交给页面展示
	 */
	static class CapabilityCallback implements UICallBack{
		private final ToolCapabilityActivity activity;

		CapabilityCallback(ToolCapabilityActivity activity){
			this.activity=activity;
		}

		@Override
		public void callBack(Object resultObj){
			// Any result that is not a CapabilityInfo, including null, is dropped, and the screen
			// stays as laid out.
			if(resultObj instanceof CapabilityInfo){
				activity.showCapabilities((CapabilityInfo)resultObj);
			}
		}
	}
}
