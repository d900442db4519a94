/*
 * A 24-hour TimePicker dialog used in two steps. In step 0 the positive button opens a second
 * dialog that carries the chosen start time, and in step 1 the positive button joins both times
 * into a range. The range then either overwrites the given ModelTime and refreshes the adapter, or
 * is appended to the list as a new ModelTime, after which the context, which must be a
 * ParentsControlAdd, refreshes its list.
 */
package com.zalvilio.mobilemanager.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.BaseAdapter;
import android.widget.TimePicker;

import com.zalvilio.mobilemanager.activity.ParentsControlAdd;
import com.zalvilio.mobilemanager.model.ModelTime;

import java.util.List;
import java.util.Locale;

/**
 * 两步选择一个上网时段(position 为时段在列表中的位置, 新时段为负数): 第 0 步选起始时间, 确定后打开第 1 步选结束时间, 得到 "HH:mm-HH:mm"。
 * 给了时段(item)时改写它并刷新 adapter; 否则加入 list 作为新时段, 由 ParentsControlAdd 重排列表。
 */
public class TimePickerDialog2 extends AlertDialog implements DialogInterface.OnClickListener {
	private final Context context;
	private final int step;
	private final ModelTime item;
	private final List<ModelTime> list;
	private final BaseAdapter adapter;
	/**
	 * Set only on the step 1 dialog created from step 0; the public constructor passes null.
	 */
	private final String startTime;
	private final TimePicker picker;

	public TimePickerDialog2(Context context, int step, ModelTime item, List<ModelTime> list,
			BaseAdapter adapter, int position) {
		this(context, step, item, list, adapter, null);
	}

	private TimePickerDialog2(Context context, int step, ModelTime item, List<ModelTime> list,
			BaseAdapter adapter, String startTime) {
		super(context);
		this.context = context;
		this.step = step;
		this.item = item;
		this.list = list;
		this.adapter = adapter;
		this.startTime = startTime;
		picker = new TimePicker(context);
		picker.setIs24HourView(true);
		setView(picker);
		setButton(BUTTON_POSITIVE, step == 0 ? "下一步" : "确定", this);
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Locale.US keeps ASCII digits, and 8:05 becomes 08:05.
		String time = String.format(Locale.US, "%02d:%02d", picker.getCurrentHour(), picker.getCurrentMinute());
		if (step == 0) {
			TimePickerDialog2 end = new TimePickerDialog2(context, 1, item, list, adapter, time);
			end.setTitle("结束时间设置");
			end.show();
			return;
		}
		// Example: a start of 08:05 and an end of 22:30 give 08:05-22:30.
		String value = startTime + "-" + time;
		if (item != null) {
			item.setTimeValue(value);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else {
			ModelTime added = new ModelTime();
			added.setTimeValue(value);
			list.add(added);
			((ParentsControlAdd) context).refreshTimeList();
		}
	}
}
