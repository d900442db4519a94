/*
 * Puts intercepted messages back into the system SMS store as unread received messages. Then, only
 * if the whole batch was inserted, it removes them from the intercept table. The inserted row
 * count is returned to SuperAsyncTask.
 */
package com.zalvilio.mobilemanager.asyncTask;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.zalvilio.mobilemanager.database.DataBase;
import com.zalvilio.mobilemanager.database.InterceptSmsDao;
import com.zalvilio.mobilemanager.model.InterceptSms;

import java.util.ArrayList;
import java.util.List;

public class BatchResumeSmsTask extends SuperAsyncTask {
	public BatchResumeSmsTask(Context context, boolean isShowTips,
			boolean isCancleable, UICallBack uiCallBack) {
		super(context, isShowTips, isCancleable, uiCallBack);

	}

	protected void onPostExecute(Object result) {
		super.onPostExecute(result);

	}

	protected Integer doInBackground(Object... Keys) {
		List<InterceptSms> list = (List<InterceptSms>) Keys[0];
		// One ContentValues per message, filled by index, so the array has no null slots.
		ContentValues[] values = new ContentValues[list.size()];

		List<Integer> IDList = new ArrayList<Integer>();

		for (int i = 0; i < list.size(); i++) {
			InterceptSms interceptSms = list.get(i);
			ContentValues value = new ContentValues();
			// 向空值中存入短信对方的手机号码
			value.put("address", interceptSms.getNumber());
			// 向空值中存入短信时间，这里是毫秒值，我们可以用new Date(毫秒值)把它变成时间显示
			value.put("date", interceptSms.getTime());
			// 向空值中存入未读状态
			value.put("read", 0);
			// 向空值中存入短信状态
			value.put("status", -1);
			// 向空值中存入类型，只有1和2，其中1是接收到的，2是发出去的
			value.put("type", 1);
			// 向空值中存入短信内容
			value.put("body", interceptSms.getContent());
			values[i] = value;
			// Ids are collected alongside so exactly the messages resumed in this batch can be
			// deleted afterwards.
			IDList.add(interceptSms.getId());
		}

		// bulkInsert returns how many of the rows the SMS provider accepted.
		int resumeNum = context.getContentResolver()
				.bulkInsert(Uri.parse("content://sms"), values);

		// Intercept records are removed only if the provider inserted every row of the batch. An
		// empty list inserts nothing and deletes nothing.
		if (resumeNum > 0 && resumeNum == values.length) {
			DataBase db = new DataBase(context);
			InterceptSmsDao InterceptSmsDao = new InterceptSmsDao(db);
			InterceptSmsDao.deleteBatch(IDList);
		}

		// The insert count is returned even when the intercept records were kept.
		return resumeNum;
	}
}
