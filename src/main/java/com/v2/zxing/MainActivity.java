package com.v2.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class MainActivity extends Activity {
	private TextView resultText;
	private ImageView resultImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R2.layout.main);

		resultText = (TextView) this.findViewById(R2.id.scan_result);
		resultImage = (ImageView) this.findViewById(R2.id.qrcode_bitmap);

		Button scanBarCodeButton = (Button) this.findViewById(R2.id.scan_button);
		scanBarCodeButton.setOnClickListener(new ScanClickListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only request code 1 is handled; other results are ignored.
		case 1:
			if (resultCode == RESULT_OK) {
				// data is read only on RESULT_OK. If there is no "bitmap" extra, the image view
				// receives null and is cleared.
				Bundle bundle = data.getExtras();
				resultText.setText(bundle.getString("result"));
				/* 显示条形码图片 */
				resultImage.setImageBitmap((Bitmap) data
						.getParcelableExtra("bitmap"));
			}
			break;
		}
	}
}
