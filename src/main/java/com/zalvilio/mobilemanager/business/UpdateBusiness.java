/*
 * Checks the server for a newer client version, then drives the update prompt and the package
 * download. updateVersion posts the current version name and stored preferences, and its callback
 * passes the parsed model to judgeUpdateWay; a null model is treated as already up to date. In
 * main mode handleUpdate writes the result into the version row and may open the prompt, otherwise
 * the model is broadcast to another component. handleUpdateVersion uses the "isFirst" preference
 * and isHand to decide whether to prompt, and popUpdateInfo runs a DownFile task behind a progress
 * dialog. When isMain is true, setMain must run before the response arrives, since handleUpdate
 * writes to those views.
 */
package com.zalvilio.mobilemanager.business;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import base.UIButton;
import base.UILinearLayout;
import base.UITextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.asyncTask.DownFile;
import com.zalvilio.mobilemanager.model.UpdateClientModel;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.LogUtil;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.zalvilio.mobilemanager.view.MxgsaTagHandler;

import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class UpdateBusiness 
{
	/**
	 * Used for dialogs, preferences and broadcasts; the cancel button in popUpdateInfo casts it to
	 * Activity when isMain is false, so in that mode it has to be an Activity.
	 */
	private Context ctx;
	private boolean isMain = false;
	/**
	 * When true, handleUpdateVersion shows an optional update even after the first prompt was
	 * already recorded.
	 */
	private boolean isHand = false;
	private boolean isActive;
	
	private TextView tv_versionupdate;
	private UILinearLayout ll_versionUpdate;
	private AlertDialog alertDialog;
	private UIButton btn_yes;
	private UIButton btn_no;
	
	private UpdateClientModel model;

	/**
	 * Built with the no-argument constructor, so it binds to the looper of the thread that creates
	 * this object; what 1 is posted by popUpdateInfo when there is no SD card.
	 */
	private Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 1:				
					MethodUtil.showToast(ctx,"下载失败，请检查手机内存或者SD卡空间是否不足！");
						break;

				default:
					break;
			}
		}
	};
		
	public UpdateBusiness(Context ctx)
	{
		this.ctx = ctx;	
	}
	
	public void setHand(boolean isHand)
	{
		this.isHand = isHand;
	}
	
	/**
	 * Stores the views that handleUpdate writes to; isActive starts equal to isMain.
	 */
	public void setMain(boolean isMain,TextView tv_versionupdate,UILinearLayout ll_versionUpdate)
	{
		this.isMain = isMain;
		this.tv_versionupdate = tv_versionupdate;
		this.ll_versionUpdate = ll_versionUpdate;
		this.isActive = isMain;
	}
	
	/**
	 * Scans the running processes for one named like this package with foreground importance; a
	 * null process list counts as not in the foreground.
	 */
	public boolean isAppOnForeground() 
	{      
	    ActivityManager activityManager = (ActivityManager) ctx.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);   
	    String packageName = ctx.getApplicationContext().getPackageName();  
	    
	    List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();  
	    if (appProcesses == null)  
        {
            return false;  
        }
	         
	    for (RunningAppProcessInfo appProcess : appProcesses) 
	    {    
	        if (appProcess.processName.equals(packageName) 
	        		&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) 
	        {   
	            return true;  
	        }    
	    } 
	    
        return false;   
	} 
	         
	public void updateVersion()   //请求服务器检测更新
	{
		RequestDao reqDao = new RequestDao(ctx,new UICallBackDao()
		{
			@Override
			public void callBack(Object obj)
			{
				// Any exception while casting or handling the response is only printed, so the UI
				// stays unchanged.
				if(obj != null)
				{
					try
					{
						JSONObject allResponse = (JSONObject)obj;	
						if(ResponseData.responseStatus(allResponse))
						{	
							UpdateClientModel model = ResponseData.getVersion(allResponse);
							if(model!=null)
							{	
								judgeUpdateWay(model);
							}
							else if(isMain)
							{
								tv_versionupdate.setText("已是最新版本");
								tv_versionupdate.setTag(false);
								judgeUpdateWay(model);
							}			
						}
					} catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		});
	
		// The version name, not a version code, is what the server receives.
		String versionCode = MethodUtil.getVersionName(ctx);	
		PreferenceStore sp = new PreferenceStore(ctx);
        List<NameValuePair> params = RequestData.getVersion(versionCode, sp);
        try 
        {
        	// Exceptions thrown while issuing the request are only logged; results arrive later
        	// through the callback above.
        	reqDao.requestUrlPost(Constants.server("http://203.0.113.54:99") + "/agent/1/version/get.json", params,false,false);
		} catch (Exception ex) {
			LogUtil.logError("updateVersion", ex);
		}    
	}
	
	/**
	 * A non-main caller never touches the views; the model goes out as an extra on a broadcast
	 * instead.
	 */
	private void judgeUpdateWay(UpdateClientModel model) //判断更新方式
	{
		if(isMain)
		{
			handleUpdate(model);
		}
		else
		{
			Intent intent = new Intent("com.cndata.updateVersion");
			intent.putExtra("model", model);
			ctx.sendBroadcast(intent);		
		}	
	}
	
	/**
	 * The boolean tag on tv_versionupdate is the state the click listener reads later, and setting
	 * isHand when a model exists makes handleUpdateVersion always prompt in main mode.
	 */
	private void handleUpdate(final UpdateClientModel model)
	{
		if(model!=null)
		{
			tv_versionupdate.setText("发现最新版本，请更新");
			tv_versionupdate.setTag(true);
			isHand=true;
		}
		else
		{
			tv_versionupdate.setText("已是最新版本");
			tv_versionupdate.setTag(false);
		}
		
		// Replaces any earlier listener, so a click always acts on the latest model.
		ll_versionUpdate.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				boolean isUpdate = (Boolean)tv_versionupdate.getTag();
				if(isUpdate)
				{
					isHand=true;
					handleUpdateVersion(model);
				}	
				else
				{
					Toast.makeText(ctx,"已是最新版本",Toast.LENGTH_SHORT).show();
				}				
			}
		});
		// Offers the prompt at once, without waiting for a click.
		handleUpdateVersion(model);
	}
	
	private void recordIsFirstNeed(boolean isFirstNeed)
	{
		PreferenceStore sp = new PreferenceStore(ctx);
		sp.putBoolean("isFirst", isFirstNeed);
	}
	
	/**
	 * Defaults to true when nothing has been stored yet.
	 */
	private boolean getIsFirstNeed()
	{
		PreferenceStore sp = new PreferenceStore(ctx);
		return sp.getBoolean("isFirst", true);
	}
	
	/**
	 * Example: optional update with isFirst true stores false and prompts; the next optional check
	 * finds false and returns unless isHand is set; a mandatory update stores true and prompts, so
	 * the next optional update is shown once more.
	 */
	private void handleUpdateVersion(final UpdateClientModel model)
	{	
		if(model!=null)
		{
			if(!model.isMustUpdate() && getIsFirstNeed())
			{
				recordIsFirstNeed(false);
			}
			else if(model.isMustUpdate())
			{
				recordIsFirstNeed(true);
			}
			else if(!isHand)
			{
				return;
			}
			
			final String latestVersion = model.getVersion();	
			final AlertDialog updateialog = new AlertDialog.Builder(ctx).create();
			
			LayoutInflater apkInflater = LayoutInflater.from(ctx);
			final View dialogView = apkInflater.inflate(R.layout.down_updatetip, null);
			TextView tv_content = (TextView) dialogView.findViewById(R.id.tv_content);
			final UITextView tv_version = (UITextView) dialogView.findViewById(R.id.tv_version);
			tv_version.setText("发现新版本 :V" + latestVersion +"，是否立即更新？");
			
			// The description is rendered as HTML only when it is non-null, non-empty and not the
			// literal text "null"; otherwise the layout's own text stays.
			if(model.getUpdateDesc()!=null && !(model.getUpdateDesc()).equals("null") && !(model.getUpdateDesc()).equals("")) 
			{
				tv_content.setText(Html.fromHtml(model .getUpdateDesc(),null,new MxgsaTagHandler(ctx)));
			}
			 
			UIButton btn_yes = (UIButton) dialogView.findViewById(R.id.btn_yes);
			btn_yes.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					updateialog.dismiss();
					popUpdateInfo(model.getUrl(), model.getVersion());	
				}					 
			});		
			// A mandatory update hides the decline row, leaving only the confirm button.
			if (model.isMustUpdate()) 
			{
				((LinearLayout)dialogView.findViewById(R.id.ll_no)).setVisibility(View.GONE) ;
				
			} 
			else 
			{
				UIButton btn_no = (UIButton) dialogView.findViewById(R.id.btn_no);
				btn_no.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v)
					{				
						updateialog.cancel();	
					}	
				});
			}
			updateialog.show();
	
		    // The content view is set after show() because the dialog installs its own layout when
		    // first shown and would overwrite an earlier one.
		    Window window = updateialog.getWindow();
		    window.setContentView(dialogView);
		 }
	}
	
	/**
	 * Without an SD card the failure toast goes through messageHandler; otherwise the download
	 * starts and its progress views are handed to DownFile.
	 */
	public void popUpdateInfo(String downloadUrl,String latestVersion)  //下载更新包
	{  		
		if (!MethodUtil.hasSDCard())  
		{
            Message msg = messageHandler.obtainMessage();
            msg.what = 1;
            messageHandler.sendMessage(msg);
        }
		else
		{
			final AlertDialog dialog = new AlertDialog.Builder(ctx).create();
			LayoutInflater apkInflater = LayoutInflater.from(ctx);
			final View dialogView = apkInflater.inflate(R.layout.down_progressbar, null);
			ProgressBar pb = (ProgressBar)dialogView.findViewById(R.id.pb_down); 
			TextView tv_tipInfo = (TextView)dialogView.findViewById(R.id.tv_tipInfo);
			TextView tv_down_speed = (TextView)dialogView.findViewById(R.id.tv_down_speed);
			TextView tv_package = (TextView)dialogView.findViewById(R.id.tv_package);
			UIButton btn_cancel = (UIButton)dialogView.findViewById(R.id.btn_cancel);
	        
			// The task gets the application context, while the dialog and views stay tied to ctx.
			final DownFile downApk = new DownFile(ctx.getApplicationContext(),downloadUrl,latestVersion,dialog,pb,tv_tipInfo,tv_down_speed,tv_package);
			downApk.execute();
								
			dialog.show();
			Window window = dialog.getWindow();
		    window.setContentView(dialogView);    
			     
			// Cancelling interrupts the task, also calls cancelDown, closes the dialog, and
			// outside main mode finishes the host Activity.
			btn_cancel.setOnClickListener(new OnClickListener() 
		    {	
				@Override
				public void onClick(View v) 
				{
					downApk.cancel(true);
					downApk.cancelDown();
					dialog.dismiss();
					if(!isMain)
					{
						((Activity)ctx).finish();
					}						
				}
			});    
		}	
	}

	/**
	 * Closes alertDialog if it is showing, and clears isActive when the app is no longer in the
	 * foreground.
	 */
	public void setUpdateDialog()
	{ 
		if(alertDialog!=null && alertDialog.isShowing())
		{
			alertDialog.dismiss();
		}
		if(!isAppOnForeground())
		{
			isActive=false;
		}
	}
}
