/*
 * Screen for entering complaint text. onCreate reads the complaint type and signal level from the
 * starting intent, and ComplaintClickListener, attached to the header and both buttons, drives the
 * actions. submitComplaint sends the text with the signal level, the last known location and
 * stored preference data through RequestDao. It then stores a local ComplaintRecord and shows a
 * toast without waiting for the response.
 */
package com.zalvilio.mobilemanager.speed;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.UIApplication;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.db.ComplaintDao;
import com.zalvilio.mobilemanager.db.DBHelper;
import com.zalvilio.mobilemanager.model.ComplaintRecord;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.zalvilio.mobilemanager.business.RequestData;

/**
 * 投诉界面
 */
public class EditComplaintActivity extends SuperActivity {

	private TextView headerText;
	private Button submitButton;
	private Button cancelButton;

	EditText complaintInput;

	int complaintType;// 投诉类型
	private TextView typeLabel;
	/**
	 * Filled only for complaint type 1; otherwise it stays 0 and is sent as 0.
	 */
	private int signalLevel;//信号强度 
	private final View.OnClickListener buttonClickListener = new ComplaintClickListener(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.indexfour_complaint_edit);
		initViews();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			complaintType = extras.getInt("complaintType");
			// Type 1 reads the signal level, and 3 keeps the layout's default label. Any other
			// value, for example 2, becomes 1 with signalLevel left at 0. With no extras at all,
			// complaintType stays 0.
			switch (complaintType) {
			case 1:
				typeLabel.setText(2131230846);
				this.signalLevel=extras.getInt("signalLevel");
				break;
			case 3:
				break;
			default:// 默认为第一个投诉
				complaintType = 1;
				typeLabel.setText(2131230846);
				break;

			}
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		headerText = (TextView) findViewById(R.id.indexthree_complaint_tv_header);
		submitButton = (Button) findViewById(R.id.complaint_submit);
		cancelButton = (Button) findViewById(R.id.complaint_cancel);
		complaintInput = (EditText) findViewById(R.id.complaint_input);
		typeLabel = (TextView) findViewById(R.id.indexthree_complaint_tv_typename);

		// One shared listener handles all three views, so it must tell them apart itself.
		headerText.setOnClickListener(buttonClickListener);
		submitButton.setOnClickListener(buttonClickListener);
		cancelButton.setOnClickListener(buttonClickListener);		
	}
	
	final void submitComplaint(String content){//提交信号申报
		RequestDao rd=new RequestDao(this,new ComplaintRequestCallback(this));
    	//主要 位置信息 以及上传的参数信息
    	PreferenceStore s=new PreferenceStore(this);
    	Location location=((UIApplication)this.getApplication()).getLocation();//获取定位的位置信息
        double longitude=0;
        double altitude=0;
    	// Without a location both coordinates are sent as 0; a coordinate equal to
    	// Double.MIN_VALUE, the smallest positive double, is also sent as 0.
    	if(location!=null){
    		longitude=location.getLongitude();
    		altitude=location.getLatitude();
    		if(longitude==Double.MIN_VALUE){
    			longitude=0;
    		}
    		if(altitude==Double.MIN_VALUE){
    			altitude=0;
    		}
    	}
    	String url="http://203.0.113.54/agent/1/3g/signal_complain.json";
    	rd.requestUrl(url, RequestData.selfComplaint(this.signalLevel, longitude, altitude,content,"00001",s), false, false);
    	//存入数据库
    	DBHelper dbHelper=new DBHelper(this);
    	//保存投诉记录
    	ComplaintDao crd=new ComplaintDao(dbHelper);
    	// The request above is only started here, so this record is saved whether or not the
    	// request succeeds; the time is stored in the yyyy/MM/dd HH:mm pattern.
    	ComplaintRecord complian=new ComplaintRecord();
    	complian.setFlag(1);
    	complian.setResult(2);
		complian.setTime(MethodUtil.getFormatDate("yyyy/MM/dd HH:mm", System.currentTimeMillis()));
		complian.setTitle(content);
		crd.insert(complian);
		dbHelper.close();//关闭数据库
    	MethodUtil.showToast(this, "申告已经受理");
	}
	
}
