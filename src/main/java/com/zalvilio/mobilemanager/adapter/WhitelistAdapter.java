/*
 * Lists whitelist entries, showing "name(number)" when a name is present and otherwise just the
 * number. Each row's delete icon opens a confirmation dialog. On confirm, the dialog deletes the
 * entry by its database id through WhiteListDao and then, on success, notifies the app's
 * SAFESERVICE intent with model "modifyWhiteList". It also removes the row from the in-memory list
 * and refreshes the view.
 */
package com.zalvilio.mobilemanager.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.database.DataBase;
import com.zalvilio.mobilemanager.database.WhiteListDao;
import com.zalvilio.mobilemanager.model.WhiteList;
import com.zalvilio.mobilemanager.util.MethodUtil;

import java.util.List;

public class WhitelistAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	
	private List<WhiteList> mWhitelist;
	
	/**
	 * Used for the dialog, the database helper, toasts and starting the service.
	 */
	private Context mContext;
	
	public WhitelistAdapter(Context context, List<WhiteList> whitelist){
		
		this.mContext = context;
		
		mInflater = LayoutInflater.from(context);
		
		mWhitelist = whitelist;
		
	}
	
	@Override
	public int getCount() {
		return mWhitelist.size();
	}

	@Override
	public Object getItem(int position) {
		return mWhitelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		if(convertView == null){
			
			convertView = mInflater.inflate(R.layout.intercept_whitelist_listview_item, null);
			
			holder = new ViewHolder();
			
			holder.number = (TextView)convertView.findViewById(R.id.whitelist_number_text);
			
			holder.delete = (ImageView)convertView.findViewById(R.id.whitelist_delete_img);
			
			convertView.setTag(holder);
			
		}else{
			
			holder = (ViewHolder)convertView.getTag();
			
		}
		
		WhiteList whitelist = mWhitelist.get(pos);
		
		String number;
		
		// With a name present the row reads like "Alice(12345)"; with none it is the bare number.
		if(MethodUtil.judgeStringIsNotNull(whitelist.getName())){
			
			number = whitelist.getName() + "(" + whitelist.getNumber() + ")";
			
		}else{
			
			number = whitelist.getNumber();
			
		}
		
		holder.number.setText(number);
		
		// The database id and the list index are fixed at bind time; the delete path uses the id
		// for the table row and the index for the in-memory list.
		final int id = whitelist.getId();
		
		final int index = pos;
		
		holder.delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The dialog body is inflated from dialog_login_reminder and its title, message
				// and button texts are set in code.
				final AlertDialog resumeDialog = new AlertDialog.Builder(mContext).create();
				
				View dialogView = mInflater.inflate(R.layout.dialog_login_reminder, null);
				
				((TextView)dialogView.findViewById(R.id.dialog_title_text)).setText("操作确认");
				((TextView)dialogView.findViewById(R.id.dialog_content_text)).setText("您确认删除此白名单?");
				
				Button sureBtn = (Button)dialogView.findViewById(R.id.dialog_sure_btn);
				
				sureBtn.setText("确认");
				
				sureBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						if(resumeDialog != null){
							
							// The dialog is dismissed before the database work, so it closes
							// whether or not the delete succeeds.
							resumeDialog.dismiss();
							
						}
						
						// A fresh DataBase is opened per delete and closed straight after the
						// single dao.delete call.
						DataBase db = new DataBase(mContext);
						
						WhiteListDao dao = new WhiteListDao(db);
						
						int result = dao.delete(id);
						
						db.close();
						
						// A positive count means at least one row was deleted; zero or less only
						// shows the failure toast and leaves the list untouched.
						if(result > 0){
							
							MethodUtil.showToast(mContext, "删除成功");
							
							Intent intent = new Intent("com.zalvilio.mobilemanager.service.SAFESERVICE");
							// Setting the package limits the intent to this app's own service.
							intent.setPackage(mContext.getPackageName());
							
							intent.putExtra("model", "modifyWhiteList");
							
							mContext.startService(intent);
							
							// Removes by the captured index, then notifyDataSetChanged rebinds the
							// remaining rows to their new positions.
							mWhitelist.remove(index);
							
							notifyDataSetChanged();
							
						}else{
							
							MethodUtil.showToast(mContext, "删除失败");
							
						}
						
					}
				});
				
				Button cancelBtn = (Button)dialogView.findViewById(R.id.dialog_cancle_btn);
				
				cancelBtn.setText("取消");
				
				cancelBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						if(resumeDialog != null){
							
							resumeDialog.dismiss();
							
						}
						
					}
				});
				
				// show() comes first because the dialog builds its default layout when first
				// shown; setting the content afterwards replaces that layout with dialogView.
				resumeDialog.show();
				
				resumeDialog.getWindow().setContentView(dialogView);
				
			}
		});
		
		return convertView;
	}

	private class ViewHolder{
		
		private TextView number;
		
		private ImageView delete;
		
	}
	
}
