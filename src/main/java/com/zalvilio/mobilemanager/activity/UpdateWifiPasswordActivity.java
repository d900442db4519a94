/*
 * Lets the user set a new home-gateway WiFi password: the two fields are checked locally, a
 * confirmation dialog is shown, and only a confirmed change is sent to the server. Control runs
 * from UpdateWifiPasswordClickListener through checkNewPasswordFilled and validatePasswords to
 * showConfirmDialog, then from WifiPasswordConfirmListener to submitPasswordChange. The reply
 * reaches WifiPasswordRequestCallback and, on success, showResultDialog. The static nested
 * listeners hold the activity and the dialog they close, and messageView is the one shared place
 * for validation messages.
 */
package com.zalvilio.mobilemanager.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.ResponseListener;
import com.zalvilio.mobilemanager.business.UserInfoLoader;
import com.zalvilio.mobilemanager.util.Constants;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import java.util.List;

import org.apache.http.NameValuePair;
import com.zalvilio.mobilemanager.business.RequestData;

public class UpdateWifiPasswordActivity extends SuperActivity
{
  /**
   * Package-private so the static nested listeners can compare clicked views against these fields.
   */
  EditText confirmPasswordEdit;
  Button confirmButton;
  EditText newPasswordEdit;
  PreferenceStore infoHelper;
  View backButton;
  TextView messageView;
  /**
   * Initialized with the field, before onCreate, so bindViews can attach this one instance to both
   * the back and confirm views.
   */
  private final View.OnClickListener clickListener = new UpdateWifiPasswordClickListener(this);

  @Override
  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    setTitle("修改家庭网关WiFi密码");
    setContentView(R.layout.update_wifipassword);
    bindViews();
    addMoni(4, 409);
  }

  private void bindViews() {
    this.backButton = findViewById(R.id.leftBackLayout);
    this.backButton.setOnClickListener(this.clickListener);
    this.confirmButton = ((Button)findViewById(R.id.id_confirmModify));
    this.newPasswordEdit = ((EditText)findViewById(R.id.id_wifiNewPassword));
    this.confirmPasswordEdit = ((EditText)findViewById(R.id.id_configNewPassword));
    this.confirmButton.setOnClickListener(this.clickListener);
    this.messageView = ((TextView)findViewById(R.id.id_updateMessage));
  }

  /**
   * Expects both fields to be non-empty, which the click listener guarantees by calling
   * checkNewPasswordFilled first. Mismatch is checked before length, so "abc" against "abd"
   * reports the mismatch. "abcdefgh" entered twice (8 characters) passes, while "abcdefg" (7)
   * fails. Lengths count the untrimmed text.
   */
  final boolean validatePasswords() {
    boolean valid = false;
    String newPassword = this.newPasswordEdit.getText().toString();
    String confirmPassword = this.confirmPasswordEdit.getText().toString();
    if (!newPassword.equals(confirmPassword))
    {
      this.messageView.setText("两次密码不一致！");
    }
    else
    {
      this.messageView.setText("");
      if (newPassword.length() < 8)
      {
        this.messageView.setText("请输入至少8位的密码！");
      }
      else
      {
        this.messageView.setText("");
        valid = true;
      }
    }
    return valid;
  }

  /**
   * Checks the new field before the confirm field, so with both empty only the new-password prompt
   * appears. Returns true only when both hold at least one character, and spaces count as
   * characters.
   */
  final boolean checkNewPasswordFilled()
  {
    boolean filled = false;
    String newPassword = this.newPasswordEdit.getText().toString();

    if (newPassword.length() == 0)
    {
      this.messageView.setText("请输入新密码！");
    }
    else
    {
      this.messageView.setText("");

      String confirmPassword = this.confirmPasswordEdit.getText().toString();
      if (confirmPassword.length() == 0)
      {
        this.messageView.setText("请确认新密码！");
      }
      else
      {
        this.messageView.setText("");
        filled = true;
      }
    }
    return filled;
  }

  /**
   * The dialog is created first so both button listeners can receive it and dismiss it. The
   * inflated layout is set on the dialog's window after show(), once that window is set up, so it
   * replaces the standard AlertDialog content.
   */
  public void showConfirmDialog()
  {
    AlertDialog dialog = new android.app.AlertDialog.Builder(this).create();
    LayoutInflater inflater = LayoutInflater.from(this);
    View dialogView = inflater.inflate(R.layout.confirm_dialog, null);
    TextView titleView = (TextView)dialogView.findViewById(R.id.title);
    titleView.setText("无线密码修改");
    ((TextView)dialogView.findViewById(R.id.section)).setText(R.string.is_update_wifipassword);
    TextView confirmView = (TextView)dialogView.findViewById(R.id.confirm_btn);
    confirmView.setText(R.string.confirm);
    TextView cancelView = (TextView)dialogView.findViewById(R.id.cancel_btn);

    confirmView.setOnClickListener(new WifiPasswordConfirmListener(this, dialog));

    cancelView.setText(R.string.cancel);
    cancelView.setOnClickListener(new WifiPasswordCancelListener(this, dialog));
    dialog.show();
    dialog.getWindow().setContentView(dialogView);
  }

  /**
   * Runs only from the confirm dialog's positive button. Sends the trimmed new password with the
   * user info loaded from preferences, and the reply is handled by WifiPasswordRequestCallback.
   */
  final void submitPasswordChange()
  {
    RequestDao dao = new RequestDao(this, new WifiPasswordRequestCallback(this));
    this.infoHelper = new PreferenceStore(this);
    List<NameValuePair> params = RequestData.getGateWayPasswordParam(UserInfoLoader.load(this.infoHelper), this.newPasswordEdit.getText().toString().trim(), this.infoHelper);
    dao.requestUrlWithDefaultTimeout(Constants.URL_GATEWAYWIFIPASSWORD, params, true, false, 30000);
  }

  /**
   * Reuses the confirm_dialog layout but hides cancel (visibility 8 is View.GONE), leaving one
   * button that dismisses the dialog and finishes the activity.
   */
  public void showResultDialog()
  {
    AlertDialog dialog = new android.app.AlertDialog.Builder(this).create();
    LayoutInflater inflater = LayoutInflater.from(this);
    View dialogView = inflater.inflate(R.layout.confirm_dialog, null);
    TextView titleView = (TextView)dialogView.findViewById(R.id.title);
    titleView.setText("密码修改结果");
    ((TextView)dialogView.findViewById(R.id.section)).setText(R.string.update_wifipassword_result);
    TextView confirmView = (TextView)dialogView.findViewById(R.id.confirm_btn);
    confirmView.setText(R.string.confirm);
    TextView cancelView = (TextView)dialogView.findViewById(R.id.cancel_btn);
    cancelView.setVisibility(8);
    confirmView.setOnClickListener(new WifiPasswordResultListener(this, dialog));
    dialog.show();
    dialog.getWindow().setContentView(dialogView);
  }

  /**
   * 返回关闭页面; 确认修改时两次输入都填写且有效才弹出确认框
   */
  static class UpdateWifiPasswordClickListener implements View.OnClickListener
  {
    private final UpdateWifiPasswordActivity activity;

    UpdateWifiPasswordClickListener(UpdateWifiPasswordActivity activity)
    {
      this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
      if (v == activity.backButton)
      {
        activity.finish();
      }
      else if (v == activity.confirmButton && activity.checkNewPasswordFilled() && activity.validatePasswords())
      {
        // The && order means validatePasswords runs only after both fields are filled, so its
        // messages never replace the empty-field prompts.
        activity.showConfirmDialog();
      }
    }
  }

  static class WifiPasswordConfirmListener implements View.OnClickListener
  {
    private final UpdateWifiPasswordActivity activity;
    private final AlertDialog dialog;

    WifiPasswordConfirmListener(UpdateWifiPasswordActivity activity, AlertDialog dialog)
    {
      this.activity = activity;
      this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
      // Dismissed before submitting so the same dialog cannot start a second request.
      this.dialog.dismiss();
      this.activity.submitPasswordChange();
    }
  }

  static class WifiPasswordCancelListener implements View.OnClickListener
  {
    private final AlertDialog dialog;

    WifiPasswordCancelListener(UpdateWifiPasswordActivity activity, AlertDialog dialog)
    {
      this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
      this.dialog.dismiss();
    }
  }

  /**
   * 修改密码的回复: 成功时显示结果框, 否则提示回复的说明
   */
  static class WifiPasswordRequestCallback extends ResponseListener
  {
    private final UpdateWifiPasswordActivity activity;

    WifiPasswordRequestCallback(UpdateWifiPasswordActivity activity)
    {
      this.activity = activity;
    }

    @Override
    public void onSuccess(int what, Object result)
    {
      // If replySucceeded returns false, no result dialog appears and the page stays open for
      // another attempt.
      if (this.activity.replySucceeded(result))
      {
        this.activity.showResultDialog();
      }
    }
  }

  /**
   * 结果框的确定: 关闭结果框与页面
   */
  static class WifiPasswordResultListener implements View.OnClickListener
  {
    private final UpdateWifiPasswordActivity activity;
    private final AlertDialog dialog;

    WifiPasswordResultListener(UpdateWifiPasswordActivity activity, AlertDialog dialog)
    {
      this.activity = activity;
      this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
      this.dialog.dismiss();
      this.activity.finish();
    }
  }
}
