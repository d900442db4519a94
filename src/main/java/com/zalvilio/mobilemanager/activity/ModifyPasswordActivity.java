/*
 * Shows a change-password form with phone, old password and new password fields. A
 * "UserPhoneNumber" extra prefills the phone field and moves focus to the old password. Submit
 * runs onConfirm only when isFormValid passes, while cancel and back both finish the screen.
 */
package com.zalvilio.mobilemanager.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.util.MethodUtil;

public class ModifyPasswordActivity extends SuperActivity
{

	private Button submitButton = null;
	private Button cancelButton = null;
	private Button backButton = null;
	EditText oldPasswordInput = null;
	EditText newPasswordInput = null;

	private EditText phoneNumberInput = null;
	String phoneNumber = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		initViews();
		bindListeners();
	}

	private void initViews()
	{
		submitButton = (Button)findViewById(R.id.modify_submit);
		cancelButton = (Button)findViewById(R.id.modify_cancel);
		oldPasswordInput = (EditText)findViewById(R.id.modify_old_password);
		newPasswordInput = (EditText)findViewById(R.id.modify_new_password);

		backButton = (Button) findViewById(R.id.modify_back);
		phoneNumberInput = (EditText)findViewById(R.id.modify_phone);


		//获取主函数传参
		Bundle bn = getIntent().getExtras();
		// Focus goes to the phone field when there are no extras or when judgeStringIsNotNull
		// rejects the account.
		if(bn != null)
		{
			String account = bn.getString("UserPhoneNumber");
			if(!MethodUtil.judgeStringIsNotNull(account))
			{
				phoneNumberInput.requestFocus();
			}
			else
			{
				phoneNumberInput.setText(account);
				oldPasswordInput.requestFocus();
			}
		}
		else
		{
			phoneNumberInput.requestFocus();
		}
	}

	private void bindListeners()
	{
		submitButton.setOnClickListener(new SubmitClickListener(this));
		cancelButton.setOnClickListener(new CancelClickListener(this));
		backButton.setOnClickListener(new BackClickListener(this));
	}

	final void onConfirm()
	{
	}

	final boolean isFormValid()
	{
		return true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs after onCreate and on every resume, so focus ends on the phone field even when
		// initViews moved it to the old password. The soft keyboard is then hidden for that
		// field's window.
		phoneNumberInput.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(phoneNumberInput.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.log_in, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Only the settings item opens a screen; true is returned for every item, handled or not.
		switch (item.getItemId())
		{
			case R.id.action_settings:
				startActivity(new Intent(this, SettingsActivity.class));
				break;
			default:
				break;
		}

		return true;
	}

	/**
	 * 提交: 表单有效时确认修改
	 */
	static class SubmitClickListener implements View.OnClickListener
	{
		private final ModifyPasswordActivity activity;

		SubmitClickListener(ModifyPasswordActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			if (activity.isFormValid())
			{
				activity.onConfirm();
			}
		}
	}

	/**
	 * 取消与返回都关闭页面
	 */
	static class CancelClickListener implements View.OnClickListener
	{
		private final ModifyPasswordActivity activity;

		CancelClickListener(ModifyPasswordActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			activity.finish();
		}
	}

	/**
	 * Adds nothing, so the back button behaves exactly like cancel.
	 */
	static class BackClickListener extends CancelClickListener
	{
		BackClickListener(ModifyPasswordActivity activity)
		{
			super(activity);
		}
	}
}
