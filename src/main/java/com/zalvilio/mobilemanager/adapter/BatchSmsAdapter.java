/*
 * Lists intercepted text messages for batch handling, with a hideable checkbox on each row and at
 * most one expanded row that can show a report button. Checked rows are tracked as positions in
 * mCheckedPos. That set is changed by checkbox clicks and by checkAll, cancelCheckAll and
 * setCheckHidden, and each checkbox click tells CheckBoxChangeListener whether all rows are
 * checked. setItemReport picks the expanded row in itemClickPost; when checkboxes are hidden and
 * noNetWork is true, that row also shows the report layout, whose button calls clickReport with
 * the row position. getView resets every visual state on each bind, so recycled rows do not keep
 * another row's state.
 */
package com.zalvilio.mobilemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.model.InterceptSms;
import com.zalvilio.mobilemanager.util.MethodUtil;

import java.util.ArrayList;
import java.util.List;

public class BatchSmsAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private CheckBoxChangeListener mCheckChange;
	private boolean flagCheckStatus = true;// 选择框隐藏状态（true隐藏；false显示）
	private List<Integer> mCheckedPos = null;
	private List<InterceptSms> mInterceptSmsList = null;

	/**
	 * Position of the expanded row, or -1 for none; getView also ignores values outside
	 * 0..getCount()-1, so an index left over after the list shrinks expands nothing.
	 */
	private int itemClickPost = -1;
	/**
	 * Only decides whether the expanded row shows the report layout; setNoNetWork does not refresh
	 * the list by itself.
	 */
	private boolean noNetWork = false;

	public BatchSmsAdapter(Context context, List<InterceptSms> mList) {
		mInflater = LayoutInflater.from(context);
		mInterceptSmsList = mList;
		mCheckedPos = new ArrayList<Integer>();
	}

	public int getCount() {
		return mInterceptSmsList.size();
	}

	public Object getItem(int position) {
		return mInterceptSmsList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_report_sms, null);
			viewHolder = new ViewHolder();
			viewHolder.numberText = (TextView) convertView
					.findViewById(R.id.id_tv_telphone);
			viewHolder.contentText = (TextView) convertView
					.findViewById(R.id.id_tv_content);
			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.id_img_select);
			viewHolder.cardText = (TextView) convertView
					.findViewById(R.id.id_tv_card);
			viewHolder.lay_reprot = (LinearLayout) convertView
					.findViewById(R.id.id_llay_report);
			viewHolder.bt_report = (Button) convertView
					.findViewById(R.id.id_bt_report);
			viewHolder.img_reportStatus = (ImageView) convertView
					.findViewById(R.id.id_img_reportstatus);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Reset to two lines on every bind, because a recycled view may still carry the ten-line
		// limit set for the expanded row further down.
		viewHolder.contentText.setMaxLines(2);
		
		final InterceptSms interceptSms = mInterceptSmsList.get(position);
		// Shows the contact name when present; otherwise the number followed by two spaces and its
		// attribution, or the bare number when there is no attribution.
		if (MethodUtil.judgeStringIsNotNull(interceptSms.getName()))
			viewHolder.numberText.setText(interceptSms.getName());
		else {
			if (MethodUtil.judgeStringIsNotNull(interceptSms.getAttribution())) {
				viewHolder.numberText
						.setText(interceptSms.getNumber()
								+ "  "
								+ interceptSms.getAttribution());
			} else {
				viewHolder.numberText.setText(interceptSms.getNumber());
			}
		}
		
		String strTime=MethodUtil.getFormatDate("yyyy/MM/dd HH:mm",
				interceptSms.getTime());
		viewHolder.contentText.setText("["+strTime+"] "
				+ interceptSms.getContent());
		
		if (mCheckedPos.contains(position)) {
			viewHolder.checkBox.setChecked(true);
		} else {
			viewHolder.checkBox.setChecked(false);
		}

		final int pos = position;
		viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox item = (CheckBox) v;
				if (item.isChecked()) {
					mCheckedPos.add(pos);
				} else {
					// The cast makes remove drop the value pos rather than the element at index
					// pos: with checked positions [1, 5], unchecking row 5 removes the value 5
					// instead of reaching for index 5 of a two-element list.
					mCheckedPos.remove((Integer) pos);
				}
				// A listener must be registered through setmCheckChange before any checkbox is
				// clicked; it receives true only when the number of checked positions equals the
				// row count.
				if (mCheckedPos.size() == getCount()) {
					mCheckChange.checkChange(true);
				} else {
					mCheckChange.checkChange(false);
				}
			}
		});

		if (flagCheckStatus) {
			viewHolder.checkBox.setVisibility(View.GONE);
			viewHolder.checkBox.setVisibility(View.GONE);

			// The report layout appears only when checkboxes are hidden, noNetWork is set and this
			// row is the expanded one; the button's tag, set below, carries the holder whose
			// position is passed to clickReport.
			if (noNetWork && (itemClickPost >= 0)
					&& itemClickPost < getCount() && itemClickPost == position) {
				viewHolder.lay_reprot.setVisibility(View.VISIBLE);
				viewHolder.bt_report.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ViewHolder holder = (ViewHolder) v.getTag();
						mCheckChange.clickReport(holder.position);
					}
				});
			} else {
				viewHolder.lay_reprot.setVisibility(View.GONE);
			}
		} else {
			viewHolder.lay_reprot.setVisibility(View.GONE);
			viewHolder.checkBox.setVisibility(View.VISIBLE);
		}

		// Tags are refreshed on every bind, so a reused button reports the row it now shows, not
		// the row it was created for.
		viewHolder.position = position;
		viewHolder.lay_reprot.setTag(viewHolder);
		viewHolder.bt_report.setTag(viewHolder);

		// Runs after the visibility block so a reported message always hides the report layout and
		// the checkbox, overriding what was set above.
		if (interceptSms.getIsReported()) {
			viewHolder.img_reportStatus.setVisibility(View.VISIBLE);
			viewHolder.lay_reprot.setVisibility(View.GONE);
			viewHolder.checkBox.setVisibility(View.GONE);
		} else {
			// INVISIBLE rather than GONE keeps the status icon's space, so reported and unreported
			// rows line up.
			viewHolder.img_reportStatus.setVisibility(View.INVISIBLE);
		}

		if ((itemClickPost >= 0) && (itemClickPost < getCount())
				&& (itemClickPost == position)) {
			viewHolder.contentText.setMaxLines(10);
		}

		return convertView;
	}

	private class ViewHolder {
		LinearLayout lay_reprot = null;
		TextView numberText;
		TextView cardText;
		TextView contentText;
		CheckBox checkBox;
		Button bt_report = null;
		ImageView img_reportStatus = null;
		int position = 0;
	}

	public void setmCheckChange(CheckBoxChangeListener mCheckChange) {
		this.mCheckChange = mCheckChange;
	}

	public List<Integer> getmCheckedPos() {
		return mCheckedPos;
	}

	/**
	 * Selecting all also collapses the expanded row; positions 0..size-1 are rebuilt from an empty
	 * set, so repeated calls leave exactly one entry per row. The listener is not called here.
	 */
	public void checkAll() {
		itemClickPost = -1;
		mCheckedPos.clear();
		for (int i = 0; i < mInterceptSmsList.size(); i++) {
			mCheckedPos.add(i);
		}
		notifyDataSetChanged();
	}

	public void cancelCheckAll() {
		mCheckedPos.clear();
		notifyDataSetChanged();
	}

	/**
	 * Hiding the checkboxes clears every selection, and showing them selects every row; both paths
	 * refresh the list.
	 */
	public void setCheckHidden(boolean flag) {
		itemClickPost = -1;
		flagCheckStatus = flag;
		if (flagCheckStatus) {
			cancelCheckAll();
		} else {
			checkAll();
		}
	}

	/**
	 * Toggles the expanded row: passing the current expanded position collapses it, and any other
	 * position moves the expansion there.
	 */
	public void setItemReport(int pos) {
		if (pos == itemClickPost) {
			itemClickPost = -1;
		} else {
			itemClickPost = pos;
		}
		notifyDataSetChanged();
	}

	public boolean isNoNetWork() {
		return noNetWork;
	}

	public void setNoNetWork(boolean noNetWork) {
		this.noNetWork = noNetWork;
	}

	public interface CheckBoxChangeListener {
		public void checkChange(boolean value);

		public void clickReport(int position);
	}
}
