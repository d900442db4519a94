/*
 * Shows a scan button that opens V2_ZXingCaptureActivity for a result with request code 1. On an
 * OK result it puts the returned text, and any bitmap extra, into the views.
 */
package com.v2.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;

public class MainActivity extends Activity {
	private TextView resultText;
	private ImageView resultImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		resultText = (TextView) this.findViewById(R.id.scan_result);
		resultImage = (ImageView) this.findViewById(R.id.qrcode_bitmap);

		Button scanBarCodeButton = (Button) this.findViewById(R.id.scan_button);
		scanBarCodeButton.setOnClickListener(new ScanClickListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only request code 1 is handled; a cancelled result leaves both views unchanged.
		case 1:
			if (resultCode == RESULT_OK) {
				// An OK result from the capture screen always comes with an intent holding a
				// "result" string.
				Bundle bundle = data.getExtras();
				resultText.setText(bundle.getString("result"));
				/* 显示条形码图片 */
				resultImage.setImageBitmap((Bitmap) data
						.getParcelableExtra("bitmap"));
			}
			break;
		}
	}

	/** 打开扫描页, 结果以请求码 1 交回 */
	static class ScanClickListener implements View.OnClickListener {
		final MainActivity activity;

		ScanClickListener(MainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The request code here must match the case handled in onActivityResult.
			activity.startActivityForResult(new Intent(activity, V2_ZXingCaptureActivity.class), 1);
		}
	}
}
