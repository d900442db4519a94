/*
 * Stores and reads rows of the declaration table on the connection of a shared DataBase, mapping
 * them to DeclarationList objects. Writes go straight to the connection, while the read methods
 * catch exceptions, close their cursor and return 0 or an empty list on failure.
 */
package com.zalvilio.mobilemanager.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalvilio.mobilemanager.model.DeclarationList;
import com.zalvilio.mobilemanager.util.MethodUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 申报说明数据库操作
 */
public class DeclarationListDao {
	
	private final DataBase db;
	
	public DeclarationListDao(DataBase db){
		this.db = db;
	}
	
	/**
	 * 插入一行新纪录
	 */
	public long insert(DeclarationList declist){
		ContentValues cv = new ContentValues();
		cv.put("title", declist.getTitle());
		cv.put("flag", declist.getFlag());
		// datetime is always put, so the table's CURRENT_TIMESTAMP default never applies to these
		// inserts; a null time is stored as NULL.
		cv.put("datetime", declist.getTime());
		cv.put("result", declist.getResult());
		return db.getsQLiteDatabase().insert(TableLibrary.TABLE_NAME_DECLARATION, "_id", cv);
	}
	
	/**
	 * 将主键相同的记录的result设为2
	 */
	public void modifyIsDone(int id){
		ContentValues cv = new ContentValues();
		// Only the result column changes; the updated-row count is discarded, so an unknown id
		// passes without any sign.
		cv.put("result", 2);
		String whereClause = "_id=?";
		String[] whereArgs = {String.valueOf(id)};
		db.getsQLiteDatabase().update(TableLibrary.TABLE_NAME_DECLARATION, cv, whereClause, whereArgs);
	}
	
	/**
	 * 删除一行记录
	 */
	public int delete(int id){
		String whereClause = "_id=?";
		String[] whereArgs = {String.valueOf(id)};
		return db.getsQLiteDatabase().delete(TableLibrary.TABLE_NAME_DECLARATION, whereClause, whereArgs);
	}
	
	/**
	 * 读取数据表中的条数
	 */
	public int getDeclarationCount(){
		// Fetches every row only to read getCount; stays 0 when the query throws or the cursor
		// check fails.
		int num = 0;
		Cursor cursor = null;
		String sql = "select * from " + TableLibrary.TABLE_NAME_DECLARATION; //$NON-NLS-1$
		try {
			cursor = db.getsQLiteDatabase().rawQuery(sql, null);
			if (MethodUtil.judgeCursorIsNotNull(cursor)) {
				num = cursor.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return num;
	}
	
	/**
	 * 读取所有记录，以List形式返回。
	 */
	public List<DeclarationList> queryAll(){
		List<DeclarationList> list = new ArrayList<DeclarationList>();
		Cursor cursor = null;
		String sql = "select * from " + TableLibrary.TABLE_NAME_DECLARATION; //$NON-NLS-1$
		try {
			cursor = db.getsQLiteDatabase().rawQuery(sql, null);
			if (MethodUtil.judgeCursorIsNotNull(cursor)) {
				// Walks from the last row back, so the list comes out in reverse of the query's
				// row order, e.g. rows 1,2,3 become 3,2,1.
				cursor.moveToLast();
				int count = cursor.getCount();
				for (int i = 0; i < count; i++) {
					DeclarationList declarationList = new DeclarationList();
					declarationList.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					declarationList.setFlag(cursor.getInt(cursor.getColumnIndex("flag")));
					declarationList.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					declarationList.setTime(cursor.getString(cursor.getColumnIndex("datetime")));
					declarationList.setResult(cursor.getInt(cursor.getColumnIndex("result")));
					cursor.moveToPrevious();
					list.add(declarationList);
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
}
