package com.zalvilio.mobilemanager.activity;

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
import com.zalvilio.mobilemanager.model.ComplaintRecord;
import com.zalvilio.mobilemanager.report.ComplaintRecordDao;
import com.zalvilio.mobilemanager.report.DatabaseHelper;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.zalvilio.mobilemanager.business.RequestData;

public class SelfEditComplaintActivity extends SuperActivity {
    
    private TextView backButton;

    private Button submitButton;
    
    private Button cancelButton;
    
    EditText complaintContent;
    
    private final View.OnClickListener clickListener = new SelfEditComplaintClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.self_edit_reportcomplaint);
        bindViews();
    }

    private void bindViews() {
        backButton = (TextView) findViewById(R.id.back_button);

        submitButton = (Button) findViewById(R.id.submit_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        
        complaintContent = (EditText) findViewById(R.id.edit_text);

        backButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }

    final void submitComplaint(String content) {
        final RequestDao dao = new RequestDao(this, new SelfEditComplaintRequestCallback(this));
        
        final PreferenceStore sp = new PreferenceStore(this);
        UIApplication app=(UIApplication) getApplication();
    	Location bdLocation=app.getLocation();
    
        double myLontitute = 0;
        double myLatitute = 0;
        String cellId = "00001";

    	if(bdLocation!=null){
        	myLontitute = bdLocation.getLongitude();
        	myLatitute = bdLocation.getAltitude();
        
	        if (myLontitute == Double.MIN_VALUE) {
	            myLontitute = 0;
	        }
	
	        if (myLatitute == Double.MIN_VALUE) {
	            myLatitute = 0;
	        }
        }
       
        dao.requestUrl(
                "http://203.0.113.54/agent/1/3g/signal_complain.json",
                RequestData.selfComplaint(2, myLontitute, myLatitute,content, cellId,sp),
                false, false);
        
        DatabaseHelper helper = new DatabaseHelper(this);
        ComplaintRecordDao comDao = new ComplaintRecordDao(helper);
        
        ComplaintRecord record = new ComplaintRecord();
        record.setFlag(2);
        record.setResult(2);
        record.setTime(MethodUtil.getFormatDate("yyyy/MM/dd HH:mm",
                System.currentTimeMillis()));
        record.setTitle(content);
        comDao.insert(record);
        helper.closeDatabase();
        MethodUtil.showToast(this, "申告已经受理");
    }
}
