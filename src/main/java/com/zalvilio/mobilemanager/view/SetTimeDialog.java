package com.zalvilio.mobilemanager.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.activity.ParentsControlActivity;

/**
 * A two-step dialog that picks a start time and then an end time with a 24-hour TimePicker. With
 * position 0 the confirm button formats the start as HH:MM, dismisses, and opens a second
 * SetTimeDialog with position 1 carrying that string. With position 1 it writes "start-end" into
 * the shared TextView and calls sureTime on the hosting activity.
 */
public class SetTimeDialog extends Dialog {

	private TimePicker timePick1;
	private Button buttone1;
	private Button buttone2;
	private int position;
	private Context context;
	private TextView startTime;
	private String time = "";

	public SetTimeDialog(Context context, int position, TextView startTime,
			String time) {
		super(context);
		this.position = position;
		this.context = context;
		this.startTime = startTime;
		this.time = time;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settimedialog);

		timePick1 = (TimePicker) findViewById(R.id.timePic1);
		buttone1 = (Button) findViewById(R.id.buttone1);
		buttone2 = (Button) findViewById(R.id.buttone2);
		if (position == 0) {
			buttone2.setText("下一步");
		} else if (position == 1) {
			buttone2.setText("确定");
		}

		timePick1.setIs24HourView(true);// 设置为24小时制

		// Button的点击事件
		buttone1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes the dialog without touching startTime.
				SetTimeDialog.this.dismiss();
			}
		});

		buttone2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int h = timePick1.getCurrentHour();
				int m = timePick1.getCurrentMinute();

				// Zero-pads each part: 9 h 5 min gives "09:05", and 17 h 30 min gives "17:30".
				if (position == 0) {
					if (h < 10 && m < 10) {
						time = "0" + h + ":" + "0" + m;
					} else if (h < 10 && m >= 10) {
						time = "0" + h + ":" + m;
					} else if (h >= 10 && m < 10) {
						time = h + ":" + 0 + m;

					} else {
						time = h + ":" + m;
					}
					SetTimeDialog.this.dismiss();
					SetTimeDialog s = new SetTimeDialog(context, 1, startTime,
							time);
					s.setTitle("结束时间设置");
					s.show();
				} else if (position == 1) {
					// Appends the end time to the carried start, e.g. start "09:05" with 17:30
					// gives "09:05-17:30" in startTime.
					if (h < 10 && m < 10) {
						startTime.setText(time + "-" + 0 + h + ":" + 0 + m);
					} else if (h < 10 && m >= 10) {
						startTime.setText(time + "-" + 0 + h + ":" + m);
					} else if (h >= 10 && m < 10) {
						startTime.setText(time + "-" + h + ":" + 0 + m);
					} else {
						startTime.setText(time + "-" + h + ":" + m);
					}
					// The context passed in must be a ParentsControlActivity, because the cast
					// after dismissing throws otherwise.
					SetTimeDialog.this.dismiss();

					((ParentsControlActivity) context).sureTime();
				}
			}
		});

	}
}
