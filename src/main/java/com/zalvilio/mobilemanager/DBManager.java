/*
 * Opens the local SQLite database zksh.db when constructed and hands its writable handle to
 * callers through getSQLiteDatabase. The inner helper creates the welcomeAd table for cached
 * launch ads and empties it whenever the stored schema version differs from the current one.
 * Because that version is the build's VERSION_CODE, each new build clears the ad cache. Callers
 * must call close when finished, which closes the handle before the helper.
 */
package com.zalvilio.mobilemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Description:本地数据库操作类
 */
public final class DBManager {
	private static final String DB_NAME = "zksh.db";
	private DatabaseHelper databaseHelper = null;
	private SQLiteDatabase sqliteDatabase = null;

	public DBManager(Context context) {
		databaseHelper = new DatabaseHelper(context);
		try {
			if (sqliteDatabase == null) {
				// If opening fails, the error is only printed, the handle stays null and
				// getSQLiteDatabase returns null.
				sqliteDatabase= databaseHelper.getWritableDatabase();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			// The schema version is the app's VERSION_CODE, so installing a build with a higher
			// code triggers onUpgrade.
			super(context, DB_NAME, null, BuildConfig.VERSION_CODE);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table IF NOT EXISTS welcomeAd (adId varchar(64) primary key," +
					" adAreaCode varchar(4)," +
					" adVersion varchar(16)," +
					" adAddr varchar(125) ," +
					" imgPath varchar(256) ," +
					" adType varchar(32) ," +
					" adCode varchar(32) ," +
					" adTime tinyint," +
					" exeCode varchar(2048) ," +
					" adName varchar(64) ," +
					" updateTime int ," +
					" startTime int ," +
					" endTime int)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An empty where clause deletes every row, so an upgrade only clears the cached ads.
			db.delete("welcomeAd", "", new String[]{});
		}

	}

	public SQLiteDatabase getSQLiteDatabase() {
		return sqliteDatabase;
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		try {
			sqliteDatabase.close();
			databaseHelper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
