/*
 * Holds one static SQLite connection shared by every model. initDB opens it only once, and closeDB
 * releases it and clears both fields so initDB can reopen it.
 */
package com.zalvilio.mobilemanager.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zalvilio.mobilemanager.DBManager;

public class DbModel {
	public static SQLiteDatabase db=null;
	public static DBManager dbm=null ;
	
	public static boolean isInited(){
		return db!=null;
	}
	
	public static void initDB(Context cx){
		if(db==null){
			dbm = new DBManager(cx);
			db = dbm.getSQLiteDatabase();
		}
	}
	
	public static void closeDB(){
		if(db!=null){
			dbm.close();
			db=null;
			dbm=null;
		}
	}
}
