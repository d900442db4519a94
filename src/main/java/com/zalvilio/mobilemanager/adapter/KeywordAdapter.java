/*
 * Lists Keyword entries as rows showing the word and a delete icon, and lets the user edit or
 * remove each one. Tapping a row opens a small dialog whose update text starts AddKeywordActivity
 * with that Keyword as an extra. Tapping the delete icon asks for confirmation, then deletes the
 * keyword by id through KeywordDao. On success it asks the SAFESERVICE service to reload keywords,
 * removes the item from the caller's list and calls notifyDataSetChanged. The ViewHolder caches
 * the word text and the delete icon, while both click listeners are rebuilt on every bind.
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
import com.zalvilio.mobilemanager.database.DataBase;
import com.zalvilio.mobilemanager.database.KeywordDao;
import com.zalvilio.mobilemanager.intercept.AddKeywordActivity;
import com.zalvilio.mobilemanager.model.Keyword;
import com.zalvilio.mobilemanager.util.MethodUtil;

import java.util.List;

/**
 * Adapter</br> 功能：关键字Adapter</br> 类名：KeywordAdapter
 */
public class KeywordAdapter extends BaseAdapter
{
	// 声明内部类ViewHolder
	private class ViewHolder
	{
		private TextView word;
		private ImageView delete;
	}

	/**
	 * This context is used to build the dialogs, open the database, show toasts and start the
	 * service and the activity.
	 */
	private Context mContext;
	// 创建列表数据的List
	private List<Keyword> mKeywordlist;
	// 声明带有关联上下文内容的LayoutInflater对象
	private LayoutInflater mInflater;

	/*
	 * 构造方法
	 */
	public KeywordAdapter(Context context, List<Keyword> list)
	{
		mContext = context;
		// 初始化LayoutInflater对象
		this.mInflater = LayoutInflater.from(context);
		// 保存列表数据
		this.mKeywordlist = list;
	}

	@Override
	public int getCount()
	{
		return mKeywordlist.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mKeywordlist.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// 声明ViewHolder
		ViewHolder holder;
		// 如果未定义（只在初始化时触发进入）
		if (null == convertView)
		{
			// 绑定显示布局
			convertView = mInflater.inflate(R.layout.intercept_whitelist_listview_item, null);
			// 实例化ViewHolder
			holder = new ViewHolder();
			// 实例化关键字布局
			holder.word = (TextView) convertView.findViewById(R.id.whitelist_number_text);
			// 实例化删除布局
			holder.delete = (ImageView) convertView.findViewById(R.id.whitelist_delete_img);
			// 保存ViewHolder
			convertView.setTag(holder);
		}
		else
		{
			// 获取holder
			holder = (ViewHolder) convertView.getTag();
		}
		// 获取关键字对象
		final Keyword keyword = mKeywordlist.get(position);
		// Listeners are set on each bind rather than once at inflation, because a recycled row
		// must act on the Keyword now at this position, not the one it first showed.
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updateKeyword(keyword);
			}
		});
		// 获取关键字ID
		final int id = keyword.getId();
		// The position is captured when the row is bound and used later to remove the item.
		// Removal relies on the list still holding this keyword at that index when confirm is
		// clicked.
		final int index = position;
		// 获取关键字内容
		String word = keyword.getWord();
		// 显示关键字
		holder.word.setText(word);
		holder.delete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final AlertDialog resumeDialog = new AlertDialog.Builder(mContext).create();
				final View dialogView = mInflater.inflate(R.layout.dialog_login_reminder, null);
				// 标题
				TextView title = (TextView) dialogView.findViewById(R.id.dialog_title_text);
				title.setText("操作确认");
				// 内容
				TextView content = (TextView) dialogView.findViewById(R.id.dialog_content_text);
				content.setText("您确认删除此关键字?");
				// 确定
				Button sureBtn = (Button) dialogView.findViewById(R.id.dialog_sure_btn);
				sureBtn.setText("确认");
				View.OnClickListener sureListener = new View.OnClickListener()
				{

					@Override
					public void onClick(View view)
					{
						if (resumeDialog != null)
						{
							resumeDialog.dismiss();
						}
						// 删除
						DataBase database = new DataBase(mContext);
						KeywordDao mKeywordDao = new KeywordDao(database);
						// 删除该关键字
						int result = mKeywordDao.delete(id);
						database.close();
						// delete returns a count, and only a positive count updates the service,
						// the list and the view. On 0 the row stays shown and only the failure
						// toast appears.
						if (result > 0)
						{
							MethodUtil.showToast(mContext, "删除成功");
							// 启动更新关键字服务
							Intent i_service = new Intent("com.zalvilio.mobilemanager.service.SAFESERVICE");
							// setPackage keeps this action-based service intent within the app,
							// which Android requires before it will start a service from an intent
							// that names only an action.
							i_service.setPackage(mContext.getPackageName());
							i_service.putExtra("model", "modifyKeywrod");
							mContext.startService(i_service);
							// 更新列表
							mKeywordlist.remove(index);
							// 通知列表更新
							notifyDataSetChanged();
						}
						else
						{
							MethodUtil.showToast(mContext, "删除失败");
						}
					}
				};
				sureBtn.setOnClickListener(sureListener);
				// 取消
				Button DownBtn = (Button) dialogView.findViewById(R.id.dialog_cancle_btn);
				DownBtn.setText("取消");
				View.OnClickListener DownListener = new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						if (resumeDialog != null)
						{
							resumeDialog.dismiss();
						}
					}
				};
				DownBtn.setOnClickListener(DownListener);
				resumeDialog.show();
				resumeDialog.getWindow().setContentView(dialogView);
			}
		});
		return convertView;
	}

	private void updateKeyword(final Keyword keyword)
	{
		final AlertDialog addDialog = new AlertDialog.Builder(mContext).create();
		View dialogView = LayoutInflater.from(mContext).inflate(R.layout.keyword_dialog, null);
		// 标题
		TextView title = (TextView) dialogView.findViewById(R.id.dialog_title_text);
		title.setText("关键字");
		TextView tv_update = (TextView) dialogView.findViewById(R.id.tv_update);
		tv_update.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(mContext, AddKeywordActivity.class);
				intent.putExtra("keyword", keyword);
				mContext.startActivity(intent);
				// The dialog is dismissed after the activity is started, so it does not remain
				// open when the user returns.
				addDialog.dismiss();
			}
		});
		addDialog.show();
		// Here setContentView is called on the dialog itself after show(), replacing its layout
		// with keyword_dialog.
		addDialog.setContentView(dialogView);
	}

}
