/*
 * Stores Tip records in a single SQLite table and maps rows back to Tip objects. Most methods use
 * the sqlliteDatabase field, which open(), query() or delete() assign, so one of these must run
 * first. The default constructor uses the tips schema. The second constructor takes the database
 * name, version, create statement and table name from the caller. onUpgrade changes nothing, so a
 * version bump keeps the old schema.
 */
package com.zalvilio.mobilemanager.roam;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TipDatabaseHelper extends SQLiteOpenHelper {
	
	private static final int DB_VERSION = 1;
	private static final String DB_NAME = "tips_db.db";
	/**
	 * The select methods read the columns id, title, content, rate, tripdate, date and other by
	 * name. A create statement passed to the second constructor needs the same columns.
	 */
	private String dbCreate = "create table if not exists tips(id integer primary key,title string,content string,rate integer,tripdate long,date long,other varchar)";
	private String dbTable = "tips";

	private SQLiteDatabase sqlliteDatabase;
	private Cursor cursor;

	public TipDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	public TipDatabaseHelper(Context context,String dbName, int dbVersion, String dbCreateStr, String dbtableName) {
		super(context, dbName, null, dbVersion);
		this.dbCreate = dbCreateStr;
		this.dbTable = dbtableName;
	}
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(dbCreate);
		Log.v("database", "onCreate");
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		System.out.println("**********************ss");
	}

	/**
	 * Runs the create-if-not-exists statement again, so the table exists even when the database
	 * file was created earlier. It also sets the field that the other methods use.
	 */
	public void open() throws SQLException {
		sqlliteDatabase = this.getWritableDatabase();
		sqlliteDatabase.execSQL(dbCreate);
		Log.v("database", "open");
	}

	/**
	 * Returns a cursor over all rows and also stores it in a field. Nothing in this class closes
	 * it.
	 */
	public Cursor query() {
		sqlliteDatabase = this.getReadableDatabase();
		cursor = sqlliteDatabase.query(dbTable, null, null, null, null,
				null, null);
		return cursor;

	}

	/**
	 * With no wildcard in id, LIKE matches only equal text, ignoring ASCII case.
	 */
	public void delete(String id) {
		sqlliteDatabase = this.getWritableDatabase();
		sqlliteDatabase.delete(dbTable, "ID like ?",
				new String[] { id });
	}

    /*	添加一条记录	*/
	public long insertData(Tip tip) {
		String sql="insert into "+dbTable+" values(null,'"+tip.getTitle()+"','"+tip.getContent()+"',"+tip.getRate()+",'"+tip.getTripdate()+"','"+tip.getDate()+"','"+tip.getOther()+"')";
		ContentValues contentValue = new ContentValues();
        contentValue.put("title", tip.getTitle());
        contentValue.put("content", tip.getContent());
        contentValue.put("rate", tip.getRate());
        contentValue.put("tripdate", tip.getTripdate());
        contentValue.put("date", tip.getDate());
        contentValue.put("other", tip.getOther());
		// id is left out, so the integer primary key gets the next rowid. SQLiteDatabase.insert
		// returns -1 on failure.
		long rowid=sqlliteDatabase.insert(dbTable, "id", contentValue);
		return rowid;
	}

	/*	查询所有记录	*/
	public List<Tip> selectAll() {
		String sql="select * from "+dbTable;
		Cursor cursor= sqlliteDatabase.rawQuery(sql,null);
		if(cursor!=null){
			List<Tip> tips=new ArrayList<Tip>();
			// Returns an empty list for an empty table. null is returned only if rawQuery yields
			// no cursor.
			while(cursor.moveToNext()){
				Tip tip=new Tip();
				tip.setId(cursor.getLong(cursor.getColumnIndex("id")));
				tip.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				tip.setContent(cursor.getString(cursor.getColumnIndex("content")));
				tip.setRate(cursor.getInt(cursor.getColumnIndex("rate")));
				tip.setTripdate(cursor.getLong(cursor.getColumnIndex("tripdate")));
				tip.setDate(cursor.getLong(cursor.getColumnIndex("date")));
				tip.setOther(cursor.getString(cursor.getColumnIndex("other")));
				tips.add(tip);
			}
			cursor.close();
			return tips;
		}
		return null;
	}

	/*	根据关键字查询	*/
	public List<Tip> selectByKey(String str) {
		String sql="select * from "+dbTable+" where title like ? or content like ?";
		// str is bound unchanged as the LIKE pattern for both title and content, so callers add %
		// themselves for substring matches.
		Cursor cursor= sqlliteDatabase.rawQuery(sql,new String[]{str,str});
		if(cursor!=null){
			List<Tip> tips=new ArrayList<Tip>();
			while(cursor.moveToNext()){
				Tip tip=new Tip();
				tip.setId(cursor.getLong(cursor.getColumnIndex("id")));
				tip.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				tip.setContent(cursor.getString(cursor.getColumnIndex("content")));
				tip.setRate(cursor.getInt(cursor.getColumnIndex("rate")));
				tip.setTripdate(cursor.getLong(cursor.getColumnIndex("tripdate")));
				tip.setDate(cursor.getLong(cursor.getColumnIndex("date")));
				tip.setOther(cursor.getString(cursor.getColumnIndex("other")));
				tips.add(tip);
			}
			cursor.close();
			return tips;
		}
		return null;
	}

	/*	根据ID查询	*/
	public Tip selectById(long id) {
		Cursor cursor = null;
		String sql="select * from "+dbTable+" where id="+id;
		
		// A blank Tip is returned when no row matches or the query throws, so the result is never
		// null.
		Tip tip = new Tip();
		try {
			cursor		 = sqlliteDatabase.rawQuery(sql, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				tip.setId(cursor.getLong(cursor.getColumnIndex("id")));
				tip.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				tip.setContent(cursor.getString(cursor.getColumnIndex("content")));
				tip.setRate(cursor.getInt(cursor.getColumnIndex("rate")));
				tip.setTripdate(cursor.getLong(cursor.getColumnIndex("tripdate")));
				tip.setDate(cursor.getLong(cursor.getColumnIndex("date")));
				tip.setOther(cursor.getString(cursor.getColumnIndex("other")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		
		return tip;
	}

	/*	更新一条记录 	*/
	public boolean updata(Tip tip) {
		Long id=tip.getId();
		String title=tip.getTitle();
		String con=tip.getContent();
		Long tripdate=tip.getTripdate();
		Long date=tip.getDate();
		String other=tip.getOther();
		
		ContentValues args = new ContentValues();
        args.put("title", title);
        args.put("content", con);
        args.put("rate", tip.getRate());
        args.put("tripdate", tripdate);
        args.put("date", date);
        args.put("other", other);
        // Overwrites every column except id, null values included. Returns true when at least one
        // row changed.
        return sqlliteDatabase.update(dbTable, args, "id=" + id, null) >0;
	}


	/*	刪除一条记录	*/
	public boolean deleteById(long id) {
		// Returns true when a row with that id was removed.
		return sqlliteDatabase.delete(dbTable, "id="+id, null)>0;
	}
	/*	删除表	*/
	public void dropTable(String tableName){
		// Drops the table named by the argument, which need not be dbTable. If dbTable is dropped,
		// open() creates it again.
		sqlliteDatabase.execSQL("drop table if exists "+tableName);
	}

}
