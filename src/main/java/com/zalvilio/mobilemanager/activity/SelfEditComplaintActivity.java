/*
 * Lets the user type a signal complaint and submit it. The click listener checks the trimmed text,
 * calls submitComplaint and closes the screen. submitComplaint sends the request, saves a local
 * DeclarationList record and shows the accepted toast without waiting for the reply. The reply may
 * reach SelfEditComplaintRequestCallback after the screen has closed, so the callback holds only
 * the application context and shows a failure toast when the reply is not a JSON object or its
 * status check fails.
 */
package com.zalvilio.mobilemanager.activity;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.UIApplication;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.ResponseData;
import com.zalvilio.mobilemanager.business.ResponseListener;
import com.zalvilio.mobilemanager.model.DeclarationList;
import com.zalvilio.mobilemanager.database.DeclarationListDao;
import com.zalvilio.mobilemanager.database.DataBase;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;
import com.zalvilio.mobilemanager.business.RequestData;

import org.json.JSONObject;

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

    /**
     * Coordinates come from the application's location, with 0 used when there is none or when a
     * coordinate equals Double.MIN_VALUE; the cell id is always 00001.
     */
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
        	myLatitute = bdLocation.getLatitude();
        
	        if (myLontitute == Double.MIN_VALUE) {
	            myLontitute = 0;
	        }
	
	        if (myLatitute == Double.MIN_VALUE) {
	            myLatitute = 0;
	        }
        }
       
        // The request goes out before the local record is written, and the record is saved
        // whatever the outcome of the request.
        dao.requestUrl(
                Constants.server("http://203.0.113.54") + "/agent/1/3g/signal_complain.json",
                RequestData.selfComplaint(2, myLontitute, myLatitute,content, cellId,sp),
                false, false);
        
        // The local record stores flag 2, result 2, the current time as yyyy/MM/dd HH:mm and the
        // content as its title; the helper is closed right after the insert.
        DataBase helper = new DataBase(this);
        DeclarationListDao comDao = new DeclarationListDao(helper);
        
        DeclarationList record = new DeclarationList();
        record.setFlag(2);
        record.setResult(2);
        record.setTime(MethodUtil.getFormatDate("yyyy/MM/dd HH:mm",
                System.currentTimeMillis()));
        record.setTitle(content);
        comDao.insert(record);
        helper.close();
        MethodUtil.showToast(this, "申告已经受理");
    }

    /**
     * 返回与取消关闭页面; 提交时内容不为空才受理
     */
    static class SelfEditComplaintClickListener implements View.OnClickListener {
        private final SelfEditComplaintActivity activity;

        SelfEditComplaintClickListener(SelfEditComplaintActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Text that is empty after trimming keeps the screen open with a prompt; otherwise the
            // complaint is submitted and the screen closes. Back and cancel both just close it.
            if (v == activity.submitButton) {
                String content = activity.complaintContent.getText().toString().trim();
                if (!MethodUtil.judgeStringIsNotNull(content)) {
                    MethodUtil.showToast(activity, "请输入申告内容");
                } else {
                    activity.submitComplaint(content);
                    activity.finish();
                }
            } else {
                activity.finish();
            }
        }
    }

    /**
     * 申告的回复: 失败时提示(记录已保存在本机)
     */
    static class SelfEditComplaintRequestCallback extends ResponseListener {
        private final Context context;

        SelfEditComplaintRequestCallback(SelfEditComplaintActivity activity) {
            // Keeps the application context rather than the activity, because the activity
            // finishes right after submitting and the failure toast must still be shown.
            this.context = activity.getApplicationContext();
        }

        @Override
        public void onSuccess(int what, Object result) {
            if (!(result instanceof JSONObject) || !ResponseData.responseStatus((JSONObject) result)) {
                MethodUtil.showToast(context, "申告提交失败，请稍后重试");
            }
        }
    }
}
