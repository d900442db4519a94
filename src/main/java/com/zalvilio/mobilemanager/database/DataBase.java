/*
 * Opens one writable SQLite connection to mobilemanager.db when constructed and hands it to the
 * DAO classes through getsQLiteDatabase or the public field. The inner SQLiteOpenHelper builds the
 * schema: onCreate runs when the file does not yet exist and onUpgrade when its stored version is
 * below DB_VERSION, and both issue the same CREATE TABLE IF NOT EXISTS statements for nine tables.
 * close releases the connection and then the helper, after which every DAO holding this instance
 * is left with a closed database.
 */
package com.zalvilio.mobilemanager.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBase {

	/**
	 * 数据库名
	 */
	private static final String DB_NAME = "mobilemanager.db"; //$NON-NLS-1$

	/**
	 * 数据库版本号
	 */
	private static final int DB_VERSION = 2;

	private DatabaseHelper databaseHelper=null;

	/**
	 * Stays null if getWritableDatabase throws in the constructor, and then getsQLiteDatabase
	 * hands null to every DAO.
	 */
	public SQLiteDatabase sqliteDatabase=null;

	public DataBase(Context context){
		databaseHelper=new DatabaseHelper(context);
		try{
			if (sqliteDatabase == null) {
				// The helper creates or upgrades the file inside this call, so onCreate or
				// onUpgrade runs here when the file is new or its stored version is below
				// DB_VERSION.
				sqliteDatabase = databaseHelper.getWritableDatabase();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public SQLiteDatabase getsQLiteDatabase(){
		return sqliteDatabase;
	}


	/**
	 * 关闭数据库
	 */
	public void close() {
		try {
			// The connection is closed before the helper; both share one try, so if the first
			// close throws, the helper is not closed.
			sqliteDatabase.close();
			databaseHelper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes the name and version to SQLiteOpenHelper, which compares that version with the one
	 * stored in the file to choose between onCreate, onUpgrade or neither.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			StringBuilder blacklist = new StringBuilder();
			// The column names here are the keys the DAOs read and write, such as intercept_sms
			// and intercept_tel in BlackListDao, so renaming one here breaks those lookups.
			blacklist.append("create table IF NOT EXISTS ").append("blacklist").append("(").append("_id").append(" integer primary key autoincrement,").append("number").append(" text,").append("name").append(" text,").append("intercept_sms").append(" integer,").append("intercept_tel").append(" integer").append(")");
			db.execSQL(blacklist.toString());

			StringBuilder keyword = new StringBuilder();
			keyword.append("create table IF NOT EXISTS ").append("keyword").append("(").append("_id").append(" integer primary key autoincrement,").append("keyword").append(" text").append(")");
			db.execSQL(keyword.toString());

			StringBuilder sms = new StringBuilder();
			sms.append("create table IF NOT EXISTS ").append("sms").append("(").append("_id").append(" integer primary key autoincrement,").append("attribution").append(" text,").append("content").append(" text,").append("flag").append(" integer,").append("name").append(" text,").append("number").append(" text,").append("report").append(" integer,").append("time").append(" string").append(")");
			db.execSQL(sms.toString());

			StringBuilder speed = new StringBuilder();
			speed.append("create table IF NOT EXISTS ").append("speed").append("(").append("_id").append(" integer primary key autoincrement,").append("date").append(" date,").append("flag").append(" integer,").append("rate").append(" double").append(")");
			db.execSQL(speed.toString());

			StringBuilder telephone = new StringBuilder();
			telephone.append("create table IF NOT EXISTS ").append("telephone").append("(").append("_id").append(" integer primary key autoincrement,").append("attribution").append(" text,").append("flag").append(" integer,").append("name").append(" text,").append("number").append(" text,").append("time").append(" string").append(")");
			db.execSQL(telephone.toString());

			StringBuilder whitelist = new StringBuilder();
			whitelist.append("create table IF NOT EXISTS ").append("whitelist").append("(").append("_id").append(" integer primary key autoincrement,").append("number").append(" text,").append("name").append(" text").append(")");
			db.execSQL(whitelist.toString());

			// The CURRENT_TIMESTAMP default fills in the UTC time as YYYY-MM-DD HH:MM:SS only when
			// an insert leaves the column out; an explicitly put null is stored as NULL.
			db.execSQL("create table IF NOT EXISTS "+TableLibrary.TABLE_NAME_DECLARATION+"(_id integer primary key autoincrement,"+
					"title text,"+
					"flag integer,"+
					"datetime datetime DEFAULT CURRENT_TIMESTAMP,"+
					"result integer, "+
					"text)");

			db.execSQL("create table IF NOT EXISTS "+TableLibrary.TABLE_NAME_AUTOANSWERSMS+"(_id integer primary key autoincrement,"+
					"flag integer,"+
					"datetime datetime DEFAULT CURRENT_TIMESTAMP,"+
					"content text)");

			// Keyed by the text code rather than an autoincrement _id, so inserting a code that
			// already exists fails the primary key constraint.
			db.execSQL("create table IF NOT EXISTS "+TableLibrary.TABLE_NAME_FEATURE+"(code text primary key ," +
					"feature_type integer," +
					"feature_phone text," +
					"feature_msg text," +
					"feature_begin text," +
					"feature_end text,"+
					"status integer)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Repeats onCreate's statements; IF NOT EXISTS leaves tables that already exist, with
			// their rows and old columns, untouched and only adds missing ones, so a version 1
			// file opened at version 2 gains just the tables it lacked.
			StringBuilder blacklist = new StringBuilder();
			blacklist.append("create table IF NOT EXISTS ").append("blacklist").append("(").append("_id").append(" integer primary key autoincrement,").append("number").append(" text,").append("name").append(" text,").append("intercept_sms").append(" integer,").append("intercept_tel").append(" integer").append(")");
			db.execSQL(blacklist.toString());

			StringBuilder keyword = new StringBuilder();
			keyword.append("create table IF NOT EXISTS ").append("keyword").append("(").append("_id").append(" integer primary key autoincrement,").append("keyword").append(" text").append(")");
			db.execSQL(keyword.toString());

			StringBuilder sms = new StringBuilder();
			sms.append("create table IF NOT EXISTS ").append("sms").append("(").append("_id").append(" integer primary key autoincrement,").append("attribution").append(" text,").append("content").append(" text,").append("flag").append(" integer,").append("name").append(" text,").append("number").append(" text,").append("report").append(" integer,").append("time").append(" string").append(")");
			db.execSQL(sms.toString());

			StringBuilder speed = new StringBuilder();
			speed.append("create table IF NOT EXISTS ").append("speed").append("(").append("_id").append(" integer primary key autoincrement,").append("date").append(" date,").append("flag").append(" integer,").append("rate").append(" double").append(")");
			db.execSQL(speed.toString());

			StringBuilder telephone = new StringBuilder();
			telephone.append("create table IF NOT EXISTS ").append("telephone").append("(").append("_id").append(" integer primary key autoincrement,").append("attribution").append(" text,").append("flag").append(" integer,").append("name").append(" text,").append("number").append(" text,").append("time").append(" string").append(")");
			db.execSQL(telephone.toString());

			StringBuilder whitelist = new StringBuilder();
			whitelist.append("create table IF NOT EXISTS ").append("whitelist").append("(").append("_id").append(" integer primary key autoincrement,").append("number").append(" text,").append("name").append(" text").append(")");
			db.execSQL(whitelist.toString());

			db.execSQL("create table IF NOT EXISTS "+TableLibrary.TABLE_NAME_DECLARATION+"(_id integer primary key autoincrement,"+
					"title text,"+
					"flag integer,"+
					"datetime datetime DEFAULT CURRENT_TIMESTAMP,"+
					"result integer, "+
					"text)");

			db.execSQL("create table IF NOT EXISTS "+TableLibrary.TABLE_NAME_AUTOANSWERSMS+"(_id integer primary key autoincrement,"+
					"flag integer,"+
					"datetime datetime DEFAULT CURRENT_TIMESTAMP,"+
					"content text)");

			db.execSQL("create table IF NOT EXISTS "+TableLibrary.TABLE_NAME_FEATURE+"(code text primary key ," +
					"feature_type integer," +
					"feature_phone text," +
					"feature_msg text," +
					"feature_begin text," +
					"feature_end text,"+
					"status integer)");
		}
	}
}
