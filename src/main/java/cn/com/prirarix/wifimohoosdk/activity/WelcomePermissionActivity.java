/*
 * Gate screen that checks the coarse location and external storage write permissions. When both
 * are already granted, it opens WifiCheckActivity and finishes at once. Otherwise it requests
 * both, and its callback either opens WifiCheckActivity or shows a long toast and finishes.
 */
package cn.com.prirarix.wifimohoosdk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import cn.com.prirarix.wifimohoosdk.R;

public class WelcomePermissionActivity extends Activity {

    /**
     * Links the request to its result, because onRequestPermissionsResult ignores any other code.
     */
    final int requestCode = 7;
    private final String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.in_alpha, R.anim.out_alpha);
        setContentView(R.layout.activity_welcome);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(this, WifiCheckActivity.class);
            startActivity(intent);
            finish();
        } else
            ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == this.requestCode) {
            // an interrupted request delivers an empty result array
            if (grantResults.length < 2 || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "很抱歉，由于权限被禁止，相关功能无法正常工作。请前往系统设置的权限管理授予权限", Toast.LENGTH_LONG).show();
                // Finishing without opening the check screen ends the flow. The user has to grant
                // the permissions in system settings and start again.
                finish();
            } else {
                Intent intent = new Intent(this, WifiCheckActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }
}
