/*
 * Stores whitelist entries (number and name) in an SQLite table through the shared DataBase
 * wrapper, and reads them back as objects, as a set of numbers or as trailing-wildcard patterns.
 * Insert, delete and update each act on one row, with delete and update choosing it by id.
 * insertAll batches inserts in one transaction and uses isExist to skip numbers already stored.
 * The list queries walk their cursors from the last row to the first and close them in finally
 * blocks.
 */
package com.zalvilio.mobilemanager.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalvilio.mobilemanager.database.TableLibrary.WhitelistTable;
import com.zalvilio.mobilemanager.model.WhiteList;
import com.zalvilio.mobilemanager.util.MethodUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class WhiteListDao {
	/**
	 * Wrapper whose database every method here uses; this class neither opens nor closes it.
	 */
	private DataBase db;

	public WhiteListDao(DataBase db) {
		this.db = db;
	}
	
	public long insert(WhiteList whitenumber) {

		ContentValues values = new ContentValues();
		values.put(WhitelistTable.WHITE_NUMBER, whitenumber.getNumber());
		values.put(WhitelistTable.WHITE_NAME, whitenumber.getName());

		// WHITE_ID is passed as the null-column hack; the result is the new row id, or -1 when
		// SQLite's insert fails.
		return db.getsQLiteDatabase().insert(TableLibrary.TABLE_NAME_WHITELIST,WhitelistTable.WHITE_ID, values);

	}
	
	public boolean insertAll(List<WhiteList> whiteNumberList) {
		boolean isSuccess = false;
		db.sqliteDatabase.beginTransaction();  //手动设置开始事务
		try {
			String number;
			// A number already in the table is skipped; a null list throws inside the try and ends
			// in false.
			for (WhiteList nb : whiteNumberList) {
				number = nb.getNumber();
				// 判断是否已经保存，已经保存则遍历下一个号码
				if (!isExist(number))
					insert(nb); 
			}
			db.sqliteDatabase.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交
			isSuccess = true;
		} catch (Exception e) {
		} finally {
			db.sqliteDatabase.endTransaction(); //处理完成
		}
		// False means something threw, so endTransaction ran without the success flag and rolled
		// back every insert made in this call.
		return isSuccess;
	}
	
	// 根据id删除
	public int delete(int id) {
		// Returns the count of rows removed, 0 when no row has this id.
		String whereClause = WhitelistTable.WHITE_ID + "=?";
		String[] whereArgs = { String.valueOf(id) };
		return db.getsQLiteDatabase().delete(
				TableLibrary.TABLE_NAME_WHITELIST, whereClause, whereArgs);
	}

	// 根据id来修改表记录
	public int update(WhiteList whitenumber) {

		ContentValues values = new ContentValues();
		values.put(WhitelistTable.WHITE_NUMBER, whitenumber.getNumber());
		values.put(WhitelistTable.WHITE_NAME, whitenumber.getName());

		String whereClause = WhitelistTable.WHITE_ID + "=?";
		// The row is chosen by getId, so the object must carry the id read from the table.
		String[] whereArgs = { String.valueOf(whitenumber.getId()) };

		return db.getsQLiteDatabase().update(TableLibrary.TABLE_NAME_WHITELIST,
				values, whereClause, whereArgs);
	}

	public List<WhiteList> queryAll() {
		Cursor cursor = null;
		List<WhiteList> whiteNumberList = new ArrayList<WhiteList>();
		// 执行的sql语句
		String sql = "select * from " + TableLibrary.TABLE_NAME_WHITELIST;
		try {
			cursor = db.getsQLiteDatabase().rawQuery(sql, null);
			if (MethodUtil.judgeCursorIsNotNull(cursor)) {
				WhiteList whitenumber;
				// Reading starts at the last row and steps back, so the list is in reverse of the
				// query's row order, e.g. rows A, B, C come back as C, B, A.
				cursor.moveToLast();
				int num = cursor.getCount();
				for (int i = 0; i < num; i++) {
					whitenumber = new WhiteList();
					whitenumber.setId(cursor.getInt(cursor.getColumnIndex(WhitelistTable.WHITE_ID)));
					whitenumber.setNumber(cursor.getString(cursor
							.getColumnIndex(WhitelistTable.WHITE_NUMBER)));
					whitenumber.setName(cursor.getString(cursor.getColumnIndex(WhitelistTable.WHITE_NAME)));
					cursor.moveToPrevious();
					whiteNumberList.add(whitenumber);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return whiteNumberList;
	}

	// 增将白名单所有号码放入set
	public HashSet<String> queryAllNumber() {
		Cursor cursor = null;
		// A set, so a number stored in several rows appears once.
		HashSet<String> whiteNumberList = new HashSet<String>();
		// 执行的sql语句
		String sql = "select " + WhitelistTable.WHITE_NUMBER + " from " + TableLibrary.TABLE_NAME_WHITELIST;
		try {
			cursor = db.getsQLiteDatabase().rawQuery(sql, null);
			if (MethodUtil.judgeCursorIsNotNull(cursor)) {
				String whitenumber;
				cursor.moveToLast();
				int num = cursor.getCount();
				for (int i = 0; i < num; i++) {
					whitenumber = cursor.getString(cursor.getColumnIndex(WhitelistTable.WHITE_NUMBER));
					cursor.moveToPrevious();
					whiteNumberList.add(whitenumber);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return whiteNumberList;
	}

	// 增将白名单所有带*号的号码放入list
	public List<String> queryWildcardNumber() {
		Cursor cursor = null;
		List<String> whiteNumberList = new ArrayList<String>();
		// 执行的sql语句
		String sql = "select " + WhitelistTable.WHITE_NUMBER + " from " + TableLibrary.TABLE_NAME_WHITELIST 
				+ " where " + WhitelistTable.WHITE_NUMBER + " like '%*'";
		// LIKE '%*' matches numbers ending in '*', e.g. "138*" but not "13*8".
		try {
			cursor = db.getsQLiteDatabase().rawQuery(sql, null);
			if (MethodUtil.judgeCursorIsNotNull(cursor)) {
				String whitenumber;
				cursor.moveToLast();
				int num = cursor.getCount();
				for (int i = 0; i < num; i++) {
					whitenumber = cursor.getString(cursor.getColumnIndex(WhitelistTable.WHITE_NUMBER));
					cursor.moveToPrevious();
					whiteNumberList.add(whitenumber);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return whiteNumberList;
	}
	public boolean isExist(String number) {
		boolean isExist = false;
		Cursor cursor = null;
		String sql = "select * from " + TableLibrary.TABLE_NAME_WHITELIST + " where " 
				+ WhitelistTable.WHITE_NUMBER +"=?";
		try {
			// String.valueOf turns a null number into the text "null", so the query then looks for
			// that literal.
			cursor = db.getsQLiteDatabase().rawQuery(sql, new String[] { String.valueOf(number) });
			isExist = MethodUtil.judgeCursorIsNotNull(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isExist;
	}
	
	// 根据号码返回单个白名单记录
	public WhiteList getWhiteListByNumber(String number) {
	    String sql = "select * from " + TableLibrary.TABLE_NAME_WHITELIST
	 	        + " where " + WhitelistTable.WHITE_NUMBER + " = ?";

	    WhiteList whitelist = null;
	 	 
	 	    Cursor cursor = null;
	 	    try {
	 	        cursor = db.getsQLiteDatabase().rawQuery(sql, new String[] { String.valueOf(number) });
	 	        if (MethodUtil.judgeCursorIsNotNull(cursor)) {

	 	            // Only the first matching row is read when several rows share the number.
	 	            cursor.moveToFirst();
	 	            int count = cursor.getCount();
	 	            if (count <= 0) {
	 	                return whitelist;
	 	            }
	 	            whitelist = new WhiteList();
	 	            whitelist.setId(cursor.getInt(cursor.getColumnIndex(WhitelistTable.WHITE_ID)));
	 	            whitelist.setNumber(cursor.getString(cursor.getColumnIndex(WhitelistTable.WHITE_NUMBER)));
	 	            whitelist.setName(cursor.getString(cursor.getColumnIndex(WhitelistTable.WHITE_NAME)));
	 	        }
	 	        // Returns null when nothing matches; the finally block still closes the cursor
	 	        // before the method returns.
	 	        return whitelist;
	 	    } catch (Exception ex) {
	 	        ex.printStackTrace();
	 	    } finally {
	 	        if (cursor != null) {
	 	            cursor.close();
	 	        }
	 	    }
	 	    // Reached only after an exception, returning null or whatever was already filled in.
	 	    return whitelist;
	 	}
}
