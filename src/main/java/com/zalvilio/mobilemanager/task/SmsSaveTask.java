/*
 * Inserts intercepted SMS records off the UI thread through one InterceptSmsDao over a DataBase
 * opened for this run only. The finally block closes that DataBase whether or not an insert
 * throws.
 */
package com.zalvilio.mobilemanager.task;

import android.content.Context;
import android.os.AsyncTask;

import com.zalvilio.mobilemanager.database.DataBase;
import com.zalvilio.mobilemanager.database.InterceptSmsDao;
import com.zalvilio.mobilemanager.model.InterceptSms;

/**
 * 后台保存拦截的短信记录
 */
public class SmsSaveTask extends AsyncTask<InterceptSms, Integer, Long> {
	private final Context context;

	public SmsSaveTask(Context context) {
		this.context = context;
	}

	@Override
	protected Long doInBackground(InterceptSms... records) {
		DataBase db = new DataBase(context);
		long id = -1;
		try {
			InterceptSmsDao dao = new InterceptSmsDao(db);
			for (InterceptSms record : records) {
				id = dao.insert(record);
			}
		} finally {
			db.close();
		}
		// Holds the last insert's id, or stays -1 when execute was given no records.
		return id;
	}
}
