/*
 * Inserts intercepted call records in the background. A fresh DataBase is opened for each run,
 * each record goes through InterceptTelDao, and the database is closed in finally even when an
 * insert throws.
 */
package com.zalvilio.mobilemanager.task;

import android.content.Context;
import android.os.AsyncTask;

import com.zalvilio.mobilemanager.database.DataBase;
import com.zalvilio.mobilemanager.database.InterceptTelDao;
import com.zalvilio.mobilemanager.model.InterceptTel;

/**
 * 后台保存拦截的来电记录
 */
public class CallSaveTask extends AsyncTask<InterceptTel, Integer, Long> {
	private final Context context;

	public CallSaveTask(Context context) {
		this.context = context;
	}

	@Override
	protected Long doInBackground(InterceptTel... records) {
		DataBase db = new DataBase(context);
		long id = -1;
		try {
			InterceptTelDao dao = new InterceptTelDao(db);
			for (InterceptTel record : records) {
				id = dao.insert(record);
			}
		} finally {
			db.close();
		}
		// The id from the last insert, or -1 when the task was executed with no records.
		return id;
	}
}
