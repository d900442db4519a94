/*
 * Reads and writes rows of the blacklist table through the shared connection of the given
 * DataBase, mapping each row to a BlackList with its number, name and two intercept flags.
 * Single-row writes go straight to the connection, while insertAll wraps a batch in one
 * transaction and uses isExist to skip numbers already stored. Every query walks its cursor from
 * the last row back to the first, closes the cursor in finally, and on an exception returns
 * whatever it had collected so far.
 */
package com.zalvilio.mobilemanager.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalvilio.mobilemanager.model.BlackList;
import com.zalvilio.mobilemanager.util.MethodUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 黑名单数据库操作
 */
public class BlackListDao {

	/**
	 * Shared wrapper whose connection every method uses; insertAll reaches its public
	 * sqliteDatabase field directly, the same object getsQLiteDatabase returns, so the inserts
	 * inside the loop join the open transaction.
	 */
	private DataBase db;

	public BlackListDao(DataBase db){
		this.db = db;
	}

	/**
	 * 插入一行新纪录
	 */
	public long insert(BlackList black) {
		// SQLite stores the boolean flags as 1 or 0 in integer columns, which the query methods
		// turn back with a greater-than-zero test; _id is left out so SQLite assigns it, and the
		// return is the new row id or -1 when the insert fails.
		ContentValues cv = new ContentValues();
		cv.put("number", black.getNumber());
		cv.put("name", black.getName());
		cv.put("intercept_sms", black.isInterceptSms());
		cv.put("intercept_tel", black.isInterceptTel());
		return db.getsQLiteDatabase().insert("blacklist", "_id", cv);
	}

	/**
	 * 插入多行纪录，已存在的号码跳过
	 */
	public boolean insertAll(List<BlackList> blackList) {
		boolean result = false;
		// All inserts commit together: if anything throws before setTransactionSuccessful,
		// endTransaction rolls back the whole batch and false is returned. isExist runs on the
		// same connection and so also sees rows inserted earlier in this loop, meaning a number
		// repeated in the list is stored once: [A:123, B:123] with 123 not stored inserts A and
		// skips B.
		db.sqliteDatabase.beginTransaction();
		try {
			for (BlackList black : blackList) {
				String number = black.getNumber();
				if (!isExist(number))
					insert(black);
			}
			db.sqliteDatabase.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			result = false;
		} finally {
			db.sqliteDatabase.endTransaction();
		}
		return result;
	}

	/**
	 * 删除一行记录
	 */
	public int delete(int id) {
		String whereClause = "_id=?";
		String[] whereArgs = { String.valueOf(id) };
		return db.getsQLiteDatabase().delete("blacklist", whereClause, whereArgs);
	}

	/**
	 * 修改一行纪录
	 */
	public int update(BlackList black) {
		ContentValues cv = new ContentValues();
		cv.put("number", black.getNumber());
		cv.put("name", black.getName());
		cv.put("intercept_sms", black.isInterceptSms());
		cv.put("intercept_tel", black.isInterceptTel());
		// Matches by id, so the stored number itself may change; the return is the count of
		// updated rows, 0 for an unknown id.
		String whereClause = "_id=?";
		String[] whereArgs = { String.valueOf(black.getId()) };
		return db.getsQLiteDatabase().update("blacklist", cv, whereClause, whereArgs);
	}

	/**
	 * 读取所有记录，以List形式返回。
	 */
	public List<BlackList> queryAll() {
		List<BlackList> list = new ArrayList<BlackList>();
		Cursor cursor = null;
		String sql = "select * from blacklist"; //$NON-NLS-1$
		try {
			cursor = db.getsQLiteDatabase().rawQuery(sql, null);
			if (MethodUtil.judgeCursorIsNotNull(cursor)) {
				// Starting at the last row and stepping back turns rows returned as 1,2,3 into a
				// list of 3,2,1; the loop runs count times, so the final moveToPrevious leaves the
				// cursor before the first row, which is never read.
				cursor.moveToLast();
				int count = cursor.getCount();
				for (int i = 0; i < count; i++) {
					BlackList black = new BlackList();
					black.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					black.setNumber(cursor.getString(cursor.getColumnIndex("number")));
					black.setName(cursor.getString(cursor.getColumnIndex("name")));
					int intercept_sms = cursor.getInt(cursor.getColumnIndex("intercept_sms"));
					black.setInterceptSms(intercept_sms > 0);
					int intercept_tel = cursor.getInt(cursor.getColumnIndex("intercept_tel"));
					black.setInterceptTel(intercept_tel > 0);
					cursor.moveToPrevious();
					list.add(black);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 读取所有记录中的号码
	 */
	public HashSet<String> queryAllNumber(){
		HashSet<String> hashSet = new HashSet<String>();
		Cursor cursor = null;
		String sql = "select number from blacklist"; //$NON-NLS-1$
		try {
			cursor = db.getsQLiteDatabase().rawQuery(sql, null);
			if (MethodUtil.judgeCursorIsNotNull(cursor)) {
				cursor.moveToLast();
				int count = cursor.getCount();
				for (int i = 0; i < count; i++) {
					String number = cursor.getString(cursor.getColumnIndex("number"));
					cursor.moveToPrevious();
					hashSet.add(number);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return hashSet;
	}

	/**
	 * 获取所有末尾带有'*'号的号码
	 */
	public List<String> queryWildcardNumber(){
		List<String> list = new ArrayList<String>();
		Cursor cursor = null;
		// In LIKE, '*' is not a wildcard, so this matches numbers whose last character is a
		// literal asterisk, such as 1380*; '%' allows any prefix, including none.
		String sql = "select number from blacklist where number like '%*'";
		try {
			cursor = db.getsQLiteDatabase().rawQuery(sql, null);
			if (MethodUtil.judgeCursorIsNotNull(cursor)) {
				cursor.moveToLast();
				int count = cursor.getCount();
				for (int i = 0; i < count; i++) {
					String number = cursor.getString(cursor.getColumnIndex("number"));
					cursor.moveToPrevious();
					list.add(number);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 读取所有记录，以Hashmap形式返回。
	 */
	public HashMap<String, BlackList> queryAllForHashMap() {
		HashMap<String, BlackList> map = new HashMap<String, BlackList>();
		Cursor cursor = null;
		String sql = "select * from blacklist";  //$NON-NLS-1$
		try {
			cursor = db.getsQLiteDatabase().rawQuery(sql, null);
			if (MethodUtil.judgeCursorIsNotNull(cursor)) {
				cursor.moveToLast();
				int count = cursor.getCount();
				for (int i = 0; i < count; i++) {
					BlackList black = new BlackList();
					black.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					String number = cursor.getString(cursor.getColumnIndex("number"));
					black.setNumber(number);
					black.setName(cursor.getString(cursor.getColumnIndex("name")));
					int intercept_sms = cursor.getInt(cursor.getColumnIndex("intercept_sms"));
					black.setInterceptSms(intercept_sms > 0);
					int intercept_tel = cursor.getInt(cursor.getColumnIndex("intercept_tel"));
					black.setInterceptTel(intercept_tel > 0);
					cursor.moveToPrevious();
					// When several rows share a number, later puts overwrite earlier ones; because
					// the walk runs backwards, the row SQLite returns first is kept, e.g. ids 1
					// and 5 both holding 123, returned in that order, leave id 1 in the map.
					map.put(number, black);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return map;
	}

	/**
	 * 判断某个号码的是否存在
	 */
	public boolean isExist(String number) {
		// Starts true and keeps that value if the query throws, so a failed lookup reports the
		// number as present and insertAll skips it; otherwise the result is whatever
		// judgeCursorIsNotNull says of the cursor.
		boolean flag = true;
		Cursor cursor = null;
		try {
			String sql = "select * from blacklist where number=?"; //$NON-NLS-1$
			cursor = db.getsQLiteDatabase().rawQuery(sql, new String[] { String.valueOf(number) });
			flag = MethodUtil.judgeCursorIsNotNull(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return flag;
	}
	
	/**
	 * 根据电话号码查询查询黑名单
	 */
	public BlackList getBlackListByNumber(String number){
		// Stays null when nothing matches or the query fails; if several rows share the number,
		// only the first row SQLite returns is mapped.
		BlackList blacklist = null;
		Cursor cursor = null;
		String sql = "select * from blacklist where number = ?";
		try{
			cursor = db.getsQLiteDatabase().rawQuery(sql, new String[] { String.valueOf(number) });
			if(MethodUtil.judgeCursorIsNotNull(cursor)){//判断游标是否包含数据
				cursor.moveToFirst();//游标移动到第一个
				int cout = cursor.getCount();//得到数据个数
				if(cout > 0){//判断是否有数据
					blacklist = new BlackList();
					blacklist.setId(cursor.getInt(cursor.getColumnIndex("_id")));//得到主键值
					blacklist.setNumber(cursor.getString(cursor.getColumnIndex("number")));//得到黑名单号码
					blacklist.setName(cursor.getString(cursor.getColumnIndex("name")));//得到黑名单姓名
					int intercept_sms = cursor.getInt(cursor.getColumnIndex("intercept_sms"));//得到是否拦截短信
					blacklist.setInterceptSms(intercept_sms > 0);
					int intercept_tel = cursor.getInt(cursor.getColumnIndex("intercept_tel"));//得到是否拦截电话
					blacklist.setInterceptTel(intercept_tel > 0);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return blacklist;
	}
}
