/*
 * Lists HotLineItem hotlines with a name, a number and a time text, and lets the user call a
 * number from its row. getView reuses the offered view if there is one. initWidgets then looks up
 * the widgets into adapter fields, fills them and calls addListener with the trimmed number.
 * Tapping the call icon opens a confirmation dialog: only the confirm button starts an ACTION_CALL
 * intent for that number, while cancel just closes the dialog.
 */
package com.zalvilio.mobilemanager.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.model.HotLineItem;
import com.zalvilio.mobilemanager.util.MethodUtil;

import java.util.List;

public class HotLineAdapter extends BaseAdapter
{
	private LayoutInflater mInflater = null;
	private List<HotLineItem> mlist = null;
	private Context mcontext = null;
	/**
	 * These widget fields are reassigned on every bind and hold only the last bound row's views.
	 * Each listener captures its own number, so the shared fields do not change which number a
	 * click dials.
	 */
	private TextView hotline_name = null;
	private TextView hotline_number= null;
	private ImageView hotline_call = null;
	private TextView tv_time;
	public HotLineAdapter(Context context, List<HotLineItem> listItems)
	{
		this.mInflater = LayoutInflater.from(context);
		this.mlist = listItems;
		mcontext = context;
	}
	@Override
	public int getCount()
	{
		return mlist.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		HotLineItem setting = mlist.get(position);
		// 如果控件为空就new一个
		if (convertView == null)
		{
			// 引入兼容xml布局
			convertView = mInflater.inflate(R.layout.hotline_item, null);
		}
		 initWidgets(setting, convertView);
		return convertView;
	}
	private void initWidgets(HotLineItem setting, View convertView) {
		// 初始化控件
		hotline_name = (TextView) convertView
				.findViewById(R.id.textView_hotline_name);
		hotline_number = (TextView) convertView
				.findViewById(R.id.textView_hotline_number);
		hotline_call = (ImageView) convertView
				.findViewById(R.id.imageView_hotline_call);

		hotline_name.setText(setting.getName());
		hotline_number.setText(setting.getNumber());

		tv_time=(TextView) convertView.findViewById(R.id.tv_time);
		tv_time.setText(setting.getTimeChanger());

		// Trimming removes surrounding spaces before the number goes into the tel: URI; for
		// example, " 12345 " becomes tel:12345.
		String phoneNumber=setting.getNumber().trim();
		
		addListener(phoneNumber);
	}
	public void addListener(final String phonenumber) {
		// The listener is replaced on each bind, so a recycled row's icon dials the number of the
		// item now shown, not the one it showed before.
		if (hotline_call != null) {
			hotline_call.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// When MethodUtil.judgeStringIsNotNull rejects the number, no dialog appears
					// and the click does nothing.
					if(MethodUtil.judgeStringIsNotNull(phonenumber)){
						final AlertDialog resumeDialog = new AlertDialog.Builder(mcontext).create();
						LayoutInflater factory = LayoutInflater.from(mcontext);
						final View dialogView = factory.inflate(R.layout.dialog_login_reminder, null);
						// 标题
						TextView title = (TextView) dialogView.findViewById(R.id.dialog_title_text);
						title.setText("操作确认");
						// 内容
						TextView content = (TextView) dialogView.findViewById(R.id.dialog_content_text);
						content.setText("您确认要拨打电话？");
						// 确定
						Button sureBtn = (Button) dialogView.findViewById(R.id.dialog_sure_btn);
						sureBtn.setText("确认");
						View.OnClickListener sureListener = new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (resumeDialog != null) {
									resumeDialog.dismiss();
								}
								// ACTION_CALL dials immediately instead of opening the dialer, and
								// Android allows it only when the app holds the CALL_PHONE
								// permission.
								Intent phoneIntent = new Intent("android.intent.action.CALL", 
										Uri.parse("tel:" + phonenumber));
								mcontext.startActivity(phoneIntent);
							}
						};
						sureBtn.setOnClickListener(sureListener);
						// 取消
						Button DownBtn = (Button) dialogView.findViewById(R.id.dialog_cancle_btn);
						DownBtn.setText("取消");
						View.OnClickListener DownListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (resumeDialog != null) {
									resumeDialog.dismiss();
								}
							}
						};
						DownBtn.setOnClickListener(DownListener);
						resumeDialog.show();
						// The window content is replaced after show(), so the custom layout with
						// its own buttons takes the place of the dialog's default layout.
						resumeDialog.getWindow().setContentView(dialogView);
						
					}
					
					
				}
			});
		}

	}

}
