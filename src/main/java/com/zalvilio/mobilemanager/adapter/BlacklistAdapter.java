/*
 * Lists blacklist entries, each with a label for which kinds of traffic it blocks and a delete
 * icon. Tapping the icon opens a confirm dialog. Confirming deletes the entry from the database by
 * its id, tells the safety service through an intent that the blacklist changed, and removes the
 * row from the list this adapter shares with its caller before refreshing.
 */
package com.zalvilio.mobilemanager.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.database.BlackListDao;
import com.zalvilio.mobilemanager.database.DataBase;
import com.zalvilio.mobilemanager.model.BlackList;
import com.zalvilio.mobilemanager.util.MethodUtil;

import java.util.List;

public class BlacklistAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	private List<BlackList> mBlacklist;
	
	public BlacklistAdapter(Context context, List<BlackList> mList) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mBlacklist = mList;
	}
	
	@Override
	public int getCount() {
		return mBlacklist.size();
	}

	@Override
	public Object getItem(int position) {
		return mBlacklist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.intercept_blacklist_listview_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.number = (TextView) convertView
					.findViewById(R.id.blacklist_number_text);
			viewHolder.intercept = (TextView) convertView
					.findViewById(R.id.blacklist_intercept_text);
			viewHolder.delete = (ImageView) convertView
					.findViewById(R.id.blacklist_delete_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		BlackList blacklist = mBlacklist.get(position);
		String number = "";
		// With a name the row reads name(number), so a name A and number 123 give A(123);
		// otherwise it shows just the number.
		if (MethodUtil.judgeStringIsNotNull(blacklist.getName())) {
			number = blacklist.getName() + "(" + blacklist.getNumber() + ")";
		} else {
			number = blacklist.getNumber();
		}
		viewHolder.number.setText(number);
		
		String intercept = "";
		boolean interceptTel = blacklist.isInterceptTel();
		boolean interceptSms = blacklist.isInterceptSms();
		// Covers three of the four flag combinations; when neither flag is set the label stays
		// empty.
		if (interceptTel && interceptSms) {
			intercept = "拦截来电和短信";
		} else if (interceptTel && !interceptSms) {
			intercept = "只拦截来电";
		} else if (!interceptTel && interceptSms) {
			intercept = "只拦截短信";
		}
		viewHolder.intercept.setText(intercept);
		
		// id selects the database row to delete and index the list slot to drop; both are captured
		// at bind time, and notifyDataSetChanged after a removal rebinds the rows so later rows
		// get fresh indexes.
		final int id = blacklist.getId();
		final int index = position;
		viewHolder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final AlertDialog resumeDialog = new AlertDialog.Builder(mContext).create();
				View dialogView = mInflater.inflate(R.layout.dialog_login_reminder, null);
				TextView topText = (TextView) dialogView
						.findViewById(R.id.dialog_title_text);
				topText.setText("操作确认");
				TextView contentText = (TextView) dialogView
						.findViewById(R.id.dialog_content_text);
				contentText.setText("您确认删除此黑名单?");
				Button sureBtn = (Button) dialogView
						.findViewById(R.id.dialog_sure_btn);
				sureBtn.setText("确认");
				sureBtn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						if (resumeDialog != null) {
							resumeDialog.dismiss();
						}
						// 从数据库删除该黑名单
						DataBase db = new DataBase(mContext);
						BlackListDao dao = new BlackListDao(db);
						// The database is closed straight after the delete, before the result is
						// acted on.
						int result = dao.delete(id);
						db.close();
						// Only a positive count of deleted rows counts as success. The service is
						// started with model set to modifyBlackList so it can react to the changed
						// list, and setPackage limits the intent to this app's own package.
						if (result>0) {
							MethodUtil.showToast(mContext, "删除成功");
							Intent intent = new Intent(
									"com.zalvilio.mobilemanager.service.SAFESERVICE");
							intent.setPackage(mContext.getPackageName());
							intent.putExtra("model","modifyBlackList");
							mContext.startService(intent);
							
							// The list entry is removed only after the database delete succeeded,
							// so a failed delete leaves the row in place.
							mBlacklist.remove(index);
							notifyDataSetChanged();
						} else {
							MethodUtil.showToast(mContext, "删除失败");
						}
					}
				});
				Button cancelBtn = (Button) dialogView
						.findViewById(R.id.dialog_cancle_btn);
				cancelBtn.setText("取消");
				cancelBtn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						if (resumeDialog != null) {
							resumeDialog.dismiss();
						}
					}
				});
				// The custom view is installed after show() because the dialog sets up its own
				// layout when it is first shown, which would replace content set earlier.
				resumeDialog.show();
				resumeDialog.getWindow().setContentView(dialogView);
			}
		});
		return convertView;
	}

	private class ViewHolder{
		private TextView number;
		private TextView intercept;
		private ImageView delete;
	}
	
	
}
