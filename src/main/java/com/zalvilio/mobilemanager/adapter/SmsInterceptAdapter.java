/*
 * Backs the list of intercepted text messages shown by InterceptActivity. getView binds each
 * InterceptSms to a recycled row and tags every action button with its list position, and one
 * shared click listener reads that tag to find the item. Delete and restore go through
 * confirmation dialogs, then remove the message from the local store through InterceptSmsDao and
 * from the in-memory list before refreshing. Reporting sends the item through RequestDao and, on
 * success, marks it reported in the store and in memory. If the server reports an expired token,
 * autoLogin hands off to LoginBusiness, and invokBusinss replays the report using the button saved
 * in the report field.
 */
package com.zalvilio.mobilemanager.adapter;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.business.ILogin;
import com.zalvilio.mobilemanager.business.LoginBusiness;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.RequestData;
import com.zalvilio.mobilemanager.business.ResponseData;
import com.zalvilio.mobilemanager.business.UICallBackDao;
import com.zalvilio.mobilemanager.database.DataBase;
import com.zalvilio.mobilemanager.database.InterceptSmsDao;
import com.zalvilio.mobilemanager.intercept.AddBlacklistActivity;
import com.zalvilio.mobilemanager.intercept.AddWhitelistActivity;
import com.zalvilio.mobilemanager.intercept.InterceptActivity;
import com.zalvilio.mobilemanager.model.BlackList;
import com.zalvilio.mobilemanager.model.InterceptSms;
import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Implements ILogin and passes itself to LoginBusiness, so it supplies the invokBusinss and
 * autoLogin hooks used around the report request.
 */
public class SmsInterceptAdapter extends BaseAdapter implements ILogin {

	/**
	 * Stored by reference, so rows removed or flagged here change the same list object the caller
	 * passed in.
	 */
	private List<InterceptSms> mInterceptSmsList;
	private LayoutInflater mInflater;
	/**
	 * Must be an InterceptActivity because the delete path calls its setCount. It is also the
	 * Context for dialogs, intents, the database and toasts.
	 */
	private InterceptActivity mContext;
	private LoginBusiness login;
	/**
	 * The report button clicked last. requestData reads its position tag and climbs from it to the
	 * row view, so it must be set by a report click before requestData runs. It stays set
	 * afterwards, which lets invokBusinss replay the same report.
	 */
	private View report;
	
	public SmsInterceptAdapter(InterceptActivity context,List<InterceptSms> list){
		
		this.mContext = context;
		login = new LoginBusiness(this, mContext);
		this.mInflater = LayoutInflater.from(context);
		this.mInterceptSmsList = list;
		
	}
	
	@Override
	public int getCount() {
		return mInterceptSmsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mInterceptSmsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		// Rows are recycled. Child views are looked up only when a row is first inflated and are
		// cached in its tag; recycled rows reuse that holder.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.intercept_sms_listview_item, null);
			viewHolder = new ViewHolder();
			
			viewHolder.reportImg = (ImageView)convertView.findViewById(R.id.sms_item_report_img);
			viewHolder.foldLayout = (LinearLayout)convertView.findViewById(R.id.sms_item_fold_layout);
			viewHolder.explandLayout = (LinearLayout)convertView.findViewById(R.id.sms_item_expland_layout);
			
			viewHolder.numberText = (TextView)convertView.findViewById(R.id.sms_item_number_text);
			viewHolder.contentText = (TextView)convertView.findViewById(R.id.sms_item_content_text);
			viewHolder.numberExpendText = (TextView)convertView.findViewById(R.id.sms_item_expand_number_text);
			viewHolder.contentExpendText = (TextView)convertView.findViewById(R.id.sms_item_expand_content_text);
			viewHolder.reasonText = (TextView)convertView.findViewById(R.id.sms_item_intercept_reason_text);
			
			viewHolder.reportBtn = (Button)convertView.findViewById(R.id.sms_item_report_btn);
			viewHolder.addBlacklistBtn = (Button)convertView.findViewById(R.id.sms_item_add_blacklist_btn);
			viewHolder.deleteBtn = (Button)convertView.findViewById(R.id.sms_item_delete_btn);
			viewHolder.moreBtn = (Button)convertView.findViewById(R.id.sms_item_more_btn);
			
			convertView.setTag(viewHolder);
			
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		InterceptSms item = mInterceptSmsList.get(position);
		
		// Every bind resets the row to its folded state, so expansion left on a recycled row from
		// another item is cleared.
		viewHolder.foldLayout.setVisibility(View.VISIBLE);
		viewHolder.explandLayout.setVisibility(View.GONE);
		if(item.getIsReported()){
			viewHolder.reportImg.setVisibility(View.VISIBLE);
		}else{
			viewHolder.reportImg.setVisibility(View.GONE);
		}
		
		// Label priority is contact name, then number plus attribution joined by two spaces, then
		// the bare number. For example, number 12345 with attribution X shows as "12345  X".
		if(MethodUtil.judgeStringIsNotNull(item.getName())){
			viewHolder.numberText.setText(item.getName());
			viewHolder.numberExpendText.setText(item.getName());
		}else if(MethodUtil.judgeStringIsNotNull(item.getAttribution())){
			viewHolder.numberText.setText(new StringBuilder(String.valueOf(item.getNumber())).append("  ").append(item.getAttribution()).toString());
			viewHolder.numberExpendText.setText(new StringBuilder(String.valueOf(item.getNumber())).append("  ").append(item.getAttribution()).toString());
		}else{
			viewHolder.numberText.setText(item.getNumber());
			viewHolder.numberExpendText.setText(item.getNumber());
		}
		
		// The folded and expanded content lines get the same bracketed timestamp prefix.
		String strTime = MethodUtil.getFormatDate("yyyy/MM/dd HH:mm", item.getTime());
		viewHolder.contentText.setText("["+strTime+"] " +item.getContent());
		viewHolder.contentExpendText.setText("["+strTime+"] "+item.getContent());
		viewHolder.reasonText.setText(getSmsInterceptReason(item.getReason()));
		
		
		// All buttons share mOnClickListener, which tells items apart only by the position in each
		// button's tag. The tags must be rewritten on every bind, or a recycled row would act on
		// its previous item.
		viewHolder.addBlacklistBtn.setOnClickListener(mOnClickListener);
		viewHolder.deleteBtn.setOnClickListener(mOnClickListener);
		viewHolder.moreBtn.setOnClickListener(mOnClickListener);
		
		viewHolder.addBlacklistBtn.setTag(position);
		viewHolder.deleteBtn.setTag(position);
		viewHolder.reportBtn.setTag(position);
		viewHolder.moreBtn.setTag(position);
		
		// A reported item gets a grey button with no listener, so it can be reported only once.
		// The listener is put back for unreported items because the row may be recycled from a
		// reported one.
		if(item.getIsReported()){
			viewHolder.reportBtn.setBackgroundResource(R.drawable.common_button_gray);
			viewHolder.reportBtn.setOnClickListener(null);
		}else{
			viewHolder.reportBtn.setBackgroundResource(R.drawable.selector_common_button);
			viewHolder.reportBtn.setOnClickListener(mOnClickListener);
		}
		
		return convertView;
	}
	
	/**
	 * Dispatches on the clicked view's id. Every case reads the item position from the tag set in
	 * getView.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			final int vid = v.getId();
			
			switch(vid){
			case R.id.sms_item_report_btn://举报
				// Stores the button itself, not just its position, because requestData also needs
				// the view to reach the row.
				report = v;
				requestData();
				
				break;
			case R.id.sms_item_add_blacklist_btn://添加黑名单
				// Only the number and name are copied into a new BlackList sent as the "black"
				// extra. The list item itself is not changed here.
				int bPos = (Integer)v.getTag();
				InterceptSms bSms = mInterceptSmsList.get(bPos);
				BlackList black = new BlackList();
				black.setNumber(bSms.getNumber());
				black.setName(bSms.getName());
				
				Intent intent = new Intent(mContext,AddBlacklistActivity.class);
				intent.putExtra("black", black);
				mContext.startActivity(intent);
				
				break;
			case R.id.sms_item_delete_btn://删除
				
				// Position and id are captured when the dialog opens; the confirm handler later
				// removes the entry at dPos.
				final int dPos = (Integer)v.getTag();
				final int smsId = mInterceptSmsList.get(dPos).getId();
				
				// The dialog is shown first, and then its window content is replaced with the
				// inflated layout. Every dialog in this adapter uses the same pattern.
				final AlertDialog resumeDialog = new AlertDialog.Builder(mContext).create();
				View dView = mInflater.inflate(R.layout.dialog_login_reminder, null);
				TextView tText = (TextView)dView.findViewById(R.id.dialog_title_text);
				tText.setText("操作确认");
				TextView contentText = (TextView)dView.findViewById(R.id.dialog_content_text);
				contentText.setText("您确认删除此信息?");
				Button sureBtn = (Button)dView.findViewById(R.id.dialog_sure_btn);
				sureBtn.setText("确认");
				sureBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						if(resumeDialog != null){
							resumeDialog.dismiss();
						}
						
						DataBase db = new DataBase(mContext);
						InterceptSmsDao dao = new InterceptSmsDao(db);
						// delete returns the number of affected rows. Only a positive count
						// removes the item from the list and updates the activity's count, so a
						// failed delete leaves the screen unchanged.
						int result = dao.delete(smsId);
						if(result > 0){
							MethodUtil.showToast(mContext, "删除成功");
							mInterceptSmsList.remove(dPos);
							notifyDataSetChanged();
							
							mContext.setCount(mInterceptSmsList.size());
							
						}else{
							MethodUtil.showToast(mContext, "删除失败");
						}
					}
				});
				Button cancelBtn = (Button)dView.findViewById(R.id.dialog_cancle_btn);
				cancelBtn.setText("取消");
				cancelBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(resumeDialog != null){
							resumeDialog.dismiss();
						}
					}
				});
				
				resumeDialog.show();
				resumeDialog.getWindow().setContentView(dView);
				
				
				break;
			case R.id.sms_item_more_btn://更多
				
				// Kept final so the nested listeners can still use the item after this click
				// handler returns.
				final int  position = (Integer)v.getTag();
				final InterceptSms sms = mInterceptSmsList.get(position);
				
				final AlertDialog moreDialog = new AlertDialog.Builder(mContext).create();
				View dialogView = mInflater.inflate(R.layout.dialog_intercept_sms_more, null);
				final TextView titleText = (TextView)dialogView.findViewById(R.id.dialog_title_text);
				titleText.setText(sms.getNumber());
				TextView resumeText = (TextView)dialogView.findViewById(R.id.dialog_resume_text);
				TextView addWhitelistText = (TextView)dialogView.findViewById(R.id.dialog_add_whitelist_text);
				TextView addAddresslistText = (TextView)dialogView.findViewById(R.id.dialog_add_addresslist_text);
				TextView replyText = (TextView)dialogView.findViewById(R.id.dialog_reply_text);
				TextView forwardText = (TextView)dialogView.findViewById(R.id.dialog_forward_text);
				TextView callText = (TextView)dialogView.findViewById(R.id.dialog_call_text);
				
				// Restoring asks for a second confirmation: the menu dialog is dismissed, then a
				// new confirm dialog is shown.
				resumeText.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						if(moreDialog != null){
							moreDialog.dismiss();
						}
						
						final AlertDialog resumeDialog = new AlertDialog.Builder(mContext).create();
						View dialogView = mInflater.inflate(R.layout.dialog_login_reminder, null);
						TextView tText = (TextView)dialogView.findViewById(R.id.dialog_title_text);
						tText.setText("操作确认");
						TextView contentText = (TextView)dialogView.findViewById(R.id.dialog_content_text);
						contentText.setText("您确认将此条信息恢复到手机收件箱?");
						Button sureBtn = (Button)dialogView.findViewById(R.id.dialog_sure_btn);
						sureBtn.setText("确认");
						sureBtn.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								if(resumeDialog != null){
									resumeDialog.dismiss();
								}
								
								// Builds a received, unread inbox row from the stored message. It
								// keeps the message's original time, not the time of the restore.
								ContentValues values = new ContentValues();
								values.put("address", sms.getNumber());//手机号码   
								values.put("date", sms.getTime());//短信时间    
								values.put("read", 0);//是否阅读0未读，1已读  
								values.put("status", -1);//短信状态-1接收，0complete,64pending,128failed
								values.put("type", 1);//短信类型1是接收到的，2是已发出  
								values.put("body", sms.getContent());//短信内容   
								
								// insert returns null on failure. Only a non-null uri leads to
								// deleting the intercepted copy, so a failed insert never removes
								// the message from the list or the store.
								Uri inserted = mContext.getContentResolver().insert(Uri.parse("content://sms"), values);// 插入  
								if(inserted != null){
									DataBase db = new DataBase(mContext);
									InterceptSmsDao dao = new InterceptSmsDao(db);
									dao.delete(sms.getId());
									
									MethodUtil.showToast(mContext, "恢复成功");
									mInterceptSmsList.remove(position);
									notifyDataSetChanged();
									
								}else{
									MethodUtil.showToast(mContext, "恢复失败");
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
						
						resumeDialog.show();
						resumeDialog.getWindow().setContentView(dialogView);
						
					}
				});
				
				addWhitelistText.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						if(moreDialog != null){
							moreDialog.dismiss();
						}
						
						Intent intent = new Intent(mContext,AddWhitelistActivity.class);
						intent.putExtra("whitelistNumber", sms.getNumber());
						intent.putExtra("name", sms.getName());
						mContext.startActivity(intent);
					}
				});
				
				addAddresslistText.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						if(moreDialog != null){
							moreDialog.dismiss();
						}
						
						// Each setType call replaces the one before, so the intent is sent with
						// the last type set.
						Intent intent = new Intent(Intent.ACTION_INSERT);
						intent.setType("vnd.android.cursor.dir/person");
						intent.setType("vnd.android.cursor.dir/contact");
						intent.setType("vnd.android.cursor.dir/raw_contact");
						intent.putExtra("phone_type", 17);
						intent.putExtra("phone",sms.getNumber());
						mContext.startActivity(intent);
					}
				});
				
				replyText.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						if(moreDialog != null){
							moreDialog.dismiss();
						}
						
						// Opens the messaging screen addressed to the sender through the "address"
						// extra.
						Intent intent = new Intent(Intent.ACTION_VIEW); 
						intent.putExtra("address", sms.getNumber());  
						intent.setType("vnd.android-dir/mms-sms");  
						mContext.startActivity(intent);  
					}
				});
				
				forwardText.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						if(moreDialog != null){
							moreDialog.dismiss();
						}
						
						// Opens the messaging screen with the body prefilled through "sms_body"
						// and no recipient.
						Intent intent = new Intent(Intent.ACTION_VIEW); 
						intent.putExtra("sms_body", sms.getContent());  
						intent.setType("vnd.android-dir/mms-sms");  
						mContext.startActivity(intent);  
					}
				});
				
				callText.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						if(moreDialog != null){
							moreDialog.dismiss();
						}
						
						Uri uri = Uri.parse("tel:" + sms.getNumber());
						// ACTION_DIAL opens the dialer with the number filled in; it does not
						// place the call.
						Intent intent = new Intent(Intent.ACTION_DIAL,uri);
						mContext.startActivity(intent);
					}
				});
				
				moreDialog.show();
				moreDialog.getWindow().setContentView(dialogView);
				
				break;
			default:;
			}
		}
	};
	
	/**
	 * Maps the stored reason code to its label. Codes 1 to 6 each have a fixed string, and any
	 * other value returns the empty string, which leaves the reason line blank.
	 */
	private String getSmsInterceptReason(int reasonFlag){
		
		String result = "";
		
		switch (reasonFlag) {
		case 1:
			result = "关键字拦截";
			break;
		case 2:
			result = "黑名单拦截";
			break;
		case 3:
			result = "智能拦截";
			break;
		case 4:
			result = "拦截模式-白名单放行";
			break;
		case 5:
			result = "拦截模式-通讯录放行";
			break;
		case 6:
			result = "已举报信息";
			break;
		default:;
		}
		
		return result;
	}
	
	/**
	 * 举报短信
	 * @param list
	 */
	private void reportSms(final View convertView,final List<InterceptSms> list,final String idStr){
		
		// The callback receives the parsed JSON, or null when the request failed; null only shows
		// a generic error.
		RequestDao reqDao = new RequestDao(mContext, new UICallBackDao() {
			
			@Override
			public void callBack(Object responseJson) {
				if(responseJson == null){
					
					ResponseData.showError(mContext);
					
				}else{
					try {
						JSONObject respJson = (JSONObject)responseJson;
        				// The token check comes first. An expired token triggers autoLogin and
        				// skips the status check, so nothing is marked reported on that response.
        				boolean isAlive = ResponseData.isTokenAlive(respJson);
                    	if(!isAlive){
                    		autoLogin();
                    	}else{
                    		boolean isSuccess = ResponseData.responseStatus(respJson);
                        	if(!isSuccess){
                        		ResponseData.showResponseError(respJson,mContext);
                        	}else{
                        		// On success the store is updated by the id string. The in-memory
                        		// items are flagged only if that update changed rows, which keeps
                        		// the list and the store in step.
                        		DataBase db = new DataBase(mContext);
                        		InterceptSmsDao dao = new InterceptSmsDao(db);
                        		int result = dao.modifyIsReported(idStr);
                        		db.close();
                        		if(result > 0){
                        			MethodUtil.showToast(mContext, "举报成功");
                        			((ImageView)convertView.findViewById(R.id.sms_item_report_img)).setVisibility(View.VISIBLE);
                        			// requestData always passes one item, and it is the same
                        			// object held in mInterceptSmsList. notifyDataSetChanged
                        			// therefore redraws that row with the badge and the grey
                        			// button.
                        			for(InterceptSms reported : list){
                        				reported.setIsReported(true);
                        			}
                        			notifyDataSetChanged();
                        			
                        		}else{
                        			MethodUtil.showToast(mContext, "举报失败");
                        		}
                        	}
                    	}
					} catch (Exception e) {
						// Any exception from parsing or the update is only printed, and the item
						// stays unreported.
						e.printStackTrace();
					}
				}
				
			}
		});
		PreferenceStore util = new PreferenceStore(mContext);
		// Request parameters are built from the items plus values read through PreferenceStore.
		List<NameValuePair> requestData = RequestData.reportSms(list,null,util);
		reqDao.requestUrl(MethodUtil.resolveUrl("http://203.0.113.54:99/agent/2/complain/sms_update.json"), requestData,true,false);
		
	}
	
	/**
	 * Caches a row's child views in the row's tag, so getView looks them up only when a row is
	 * inflated.
	 */
	private class ViewHolder{
		
		ImageView reportImg;
		LinearLayout foldLayout;
		LinearLayout explandLayout;
		
		TextView numberText;
		TextView contentText;
		TextView numberExpendText;
		TextView contentExpendText;
		TextView reasonText;
		
		Button reportBtn;
		Button addBlacklistBtn;
		Button deleteBtn;
		Button moreBtn;
		
	}

	@Override
	public void invokBusinss() {
		requestData();
	}

	@Override
	public void autoLogin() {
		login.autologIn();
	}
	
	private void requestData(){
		// The position is read at call time from the button's tag, not from the moment of the
		// click.
		int rPos = (Integer)report.getTag();
		InterceptSms rSms = mInterceptSmsList.get(rPos);
		
		List<InterceptSms> list = new ArrayList<InterceptSms>();
		list.add(rSms);
		
		// The id is turned into a string for modifyIsReported and reportSms.
		String idStr = new StringBuilder().append(rSms.getId()).toString();
					
		// Climbs four parents from the button to the view that contains sms_item_report_img, which
		// reportSms updates directly. This depends on the button sitting at that depth in
		// intercept_sms_listview_item.
		reportSms((View)report.getParent().getParent().getParent().getParent(), list,idStr);
		
	}
}
