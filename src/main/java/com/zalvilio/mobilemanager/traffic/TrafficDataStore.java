/*
 * Wraps a SQLite table of per-day upload and download byte counts. Callers pick insert or update
 * themselves, queries match a uid, type and day key, and sums are computed in SQL. Nothing here
 * enforces one row per key, so duplicate rows would add into the sums. Days are stored as
 * yyyy-MM-dd text so that month queries can match by prefix.
 */
package com.zalvilio.mobilemanager.traffic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 流量记录: 每个 uid、每种类型、每天一行, 记上传与下载的字节数. 类型 0 为各应用经手机网络的流量,
 * 类型 1 为手机网络的总流量(记在 uid 0 下). 用前 open(), 用后 close().
 */
public class TrafficDataStore {
	private static final String TABLE = "traffic";
	private static final String BY_DAY = "uid=? and type=? and day=?";

	private final SQLiteOpenHelper helper;
	private SQLiteDatabase db;

	public TrafficDataStore(Context context) {
		helper = new SQLiteOpenHelper(context, "traffic.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table " + TABLE + " (uid integer, type integer, day text, upload integer, download integer)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public void open() {
		// Must run before any query or write, and again after close, since every method uses db.
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	public long insertTraffic(int uid, long upload, long download, int type, Date date) {
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("type", type);
		values.put("day", day(date));
		values.put("upload", upload);
		values.put("download", download);
		return db.insert(TABLE, null, values);
	}

	public void updateTraffic(int uid, long upload, long download, int type, Date date) {
		ContentValues values = new ContentValues();
		values.put("upload", upload);
		values.put("download", download);
		db.update(TABLE, values, BY_DAY, args(uid, type, day(date)));
	}

	public void deleteTraffic(int uid, int type) {
		db.delete(TABLE, "uid=? and type=?", args(uid, type));
	}

	/** 该 uid 当天的记录, 由调用者关闭 */
	public Cursor queryTraffic(int uid, int type, Date date) {
		return db.query(TABLE, null, BY_DAY, args(uid, type, day(date)), null, null, null);
	}

	public long getUploadBytes(int uid, int type, Date date) {
		return sum("upload", BY_DAY, args(uid, type, day(date)));
	}

	public long getDownloadBytes(int uid, int type, Date date) {
		return sum("download", BY_DAY, args(uid, type, day(date)));
	}

	/** 某月(1 至 12)该类型的上传与下载之和 */
	public long getMonthTraffic(int year, int month, int type) {
		return sum("upload + download", "type=? and day like ?",
				args(type, String.format(Locale.ROOT, "%04d-%02d-%%", year, month)));
	}

	public long getDayTraffic(int year, int month, int day, int type) {
		return sum("upload + download", "type=? and day=?",
				args(type, String.format(Locale.ROOT, "%04d-%02d-%02d", year, month, day)));
	}

	private long sum(String column, String where, String[] args) {
		// SQLite total() yields 0 rather than NULL when no row matches, so an empty day or month
		// reads as 0.
		Cursor cursor = db.rawQuery("select total(" + column + ") from " + TABLE + " where " + where, args);
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}

	private static String day(Date date) {
		// A new formatter per call avoids sharing SimpleDateFormat state across threads.
		// Locale.ROOT keeps ASCII digits, and the default time zone decides where a day starts.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(date);
	}

	private static String[] args(Object... values) {
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			// Bind arguments must be strings, so ints become their decimal text.
			args[i] = String.valueOf(values[i]);
		}
		return args;
	}
}
