/*
 * Deletes intercepted SMS records by id on SuperAsyncTask's background thread. The number of
 * deleted rows is returned, and onPostExecute hands it to the base class.
 */
package com.zalvilio.mobilemanager.asyncTask;

import android.content.Context;

import com.zalvilio.mobilemanager.database.DataBase;
import com.zalvilio.mobilemanager.database.InterceptSmsDao;

import java.util.List;

public class BatchDeleteSmsTask extends SuperAsyncTask {
	public BatchDeleteSmsTask(Context context, boolean isShowTips,
			boolean isCancleable, UICallBack uiCallBack) {
		super(context, isShowTips, isCancleable, uiCallBack);

	}

	protected void onPostExecute(Object result) {
		super.onPostExecute(result);

	}

	protected Integer doInBackground(Object... Keys) {
		// Keys[0] must be a List<Integer> of record ids; anything else fails the unchecked cast.
		// The database is opened for this call only and closed after the delete.
		List<Integer> IDList = (List<Integer>) Keys[0];
		DataBase db = new DataBase(context);
		InterceptSmsDao InterceptSmsDao = new InterceptSmsDao(db);
		int delNum = InterceptSmsDao.deleteBatch(IDList);
		db.close();
		return delNum;
	}
}
