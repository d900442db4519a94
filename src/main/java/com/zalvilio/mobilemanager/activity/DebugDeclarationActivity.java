/*
 * Fault report page that offers a call to the number in serviceNumber. Tapping the number text or
 * its icon opens a confirm dialog whose OK dials; the back button and the hardware back key both
 * open an end dialog whose OK finishes the activity. Both dialogs inflate the same alert_confirm
 * layout, and each is kept in a field so its button listeners can dismiss it.
 */
package com.zalvilio.mobilemanager.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;

/**
 * 故障申报页面
 */
public class DebugDeclarationActivity extends SuperActivity {
	private Context	context			= null;
	TextView	backButton		= null;
	TextView	callButton		= null;
	ImageView	callImage		= null;
	/**
	 * Dialed as given after "tel:"; only the confirm dialog's OK passes it to dial.
	 */
	String		serviceNumber	= "10000";
	AlertDialog	faultDialog		= null;
	AlertDialog	endDialog		= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.debug_declaration);
		context = this;
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes back-key presses so the activity only finishes through the end dialog's OK;
		// other keys get the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
			showEndDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initViews() {
		backButton = (TextView) findViewById(R.id.btn_back);
		callButton = (TextView) findViewById(R.id.debug_service_number);
		callImage = (ImageView) findViewById(R.id.debug_service_number_image);
		backButton.setOnClickListener(clickHandler);
		callButton.setOnClickListener(clickHandler);
		callImage.setOnClickListener(clickHandler);
	}

	/**
	 * A field initializer, so it exists before onCreate's initViews registers it on the three
	 * views.
	 */
	private View.OnClickListener	clickHandler	= new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													if (backButton == v) {
														showEndDialog();
													} else if (callButton == v || callImage == v) {
														showConfirmDialog();
													}
												}
											};

	/**
	 * The confirm dialog keeps the layout's own message text; only the end dialog replaces it.
	 * Touching outside does not close either dialog.
	 */
	final void showConfirmDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View layout = inflater.inflate(R.layout.alert_confirm, null);
		TextView cancelButton = (TextView) layout.findViewById(R.id.btn_cancel_button);
		TextView okButton = (TextView) layout.findViewById(R.id.btn_ok_button);
		// The listeners read faultDialog only when tapped, after builder.show() below has assigned
		// it.
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				faultDialog.dismiss();
				dial(serviceNumber);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				faultDialog.dismiss();
			}
		});
		builder.setView(layout);
		// show() both creates and displays the dialog; its return is kept so the buttons can
		// dismiss it.
		faultDialog = builder.show();
		faultDialog.setCanceledOnTouchOutside(false);
	}

	final void showEndDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View layout = inflater.inflate(R.layout.alert_confirm, null);

		TextView cancelButton = (TextView) layout.findViewById(R.id.btn_cancel_button);
		TextView okButton = (TextView) layout.findViewById(R.id.btn_ok_button);
		TextView content = (TextView) layout.findViewById(R.id.alert_confirm_content);
		content.setText("结束本次故障处理?");
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				endDialog.dismiss();
				DebugDeclarationActivity.this.finish();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				endDialog.dismiss();
			}
		});
		builder.setView(layout);
		endDialog = builder.show();
		endDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * With no ready SIM a short toast appears and nothing is dialed; otherwise the CALL action
	 * places the call directly instead of opening the dialer, which Android allows only with the
	 * CALL_PHONE permission.
	 */
	final void dial(String phoneNum) {
		if (!isSimReady()) {
			myToastShort("请确认手机有插SIM卡或者是否插好");
		} else {
			startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + phoneNum)));
		}
	}

	private boolean isSimReady() {
		TelephonyManager localTelephonyManager = (TelephonyManager) context.getSystemService("phone");
		// Ready only when getSimState returns exactly 5; any other value counts as not ready.
		return 5 == localTelephonyManager.getSimState();
	}
}
