/*
 * Stores intercepted call records in the telephone table and reads them back as InterceptTel
 * objects, keeping the model's reason in the flag column. Rows can be deleted one at a time or as
 * a batch of ids.
 */
package com.zalvilio.mobilemanager.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalvilio.mobilemanager.model.InterceptTel;
import com.zalvilio.mobilemanager.util.MethodUtil;

import java.util.ArrayList;
import java.util.List;

/**
* <p>标题：InterceptTelDao.java</p>
*
* <p>说明：拦截电话信息数据库操作</p>
 */
public class InterceptTelDao {
	
	/** 数据库对象 */
	private DataBase db;

	public InterceptTelDao(DataBase db){
		this.db = db;
	}

	/**
	 * 增加InterceptTel到数据库
	 * @param tel
	 * @return
	 */
	public long insert(InterceptTel tel) {
		ContentValues newValues = new ContentValues(); 
		newValues.put("attribution", tel.getAttribution());
		newValues.put("flag", tel.getReason());
		newValues.put("name", tel.getName());
		newValues.put("number", tel.getNumber());
		newValues.put("time", tel.getTime());
		// "_id" is the null column hack for rows with no values. Returns the new row id, or -1.
		return db.getsQLiteDatabase().insert("telephone", "_id", newValues); 
	}
	
	/**
	 * 删除InterceptTel
	 * @param id
	 * @return
	 */
	public int delete(int id){
		String where = "_id=?";
		String[] args = new String[] {String.valueOf(id)};
		return db.getsQLiteDatabase().delete("telephone", where, args); 
	}
	
	
	/**
	 * 批量删除
	 * @param ids
	 * @return int
	 */
	public int deleteBatch(List<Integer> ids) {
		// Turns [2, 9] into "2,9" by putting a comma before each id and dropping the first
		// character. An empty list makes substring(1) throw StringIndexOutOfBoundsException.
		String idStr = "";
		for (int i=0 ; i < ids.size() ; i++) {
			int groupId = ids.get(i);
			idStr += "," + groupId;
		}
		idStr = idStr.substring(1);
		String where = "_id in (" + idStr + ")";
		return db.getsQLiteDatabase().delete("telephone", where, null); 
	}
	
	/**
	 * 获取所有InterceptTel
	 * @return List<InterceptTel>
	 */
	public List<InterceptTel> queryAll() {
		List<InterceptTel> result = new ArrayList<InterceptTel>();
		Cursor cursor = null;
		InterceptTel tel;
		String sql = "select * from telephone";
		try {
			cursor = db.getsQLiteDatabase().rawQuery(sql, null);
			if(MethodUtil.judgeCursorIsNotNull(cursor)){
				// Starts at the last row and steps back, so the list is in reverse of the query
				// order. Returns an empty list when the query throws.
				cursor.moveToLast();
				int length = cursor.getCount();
				for (int i = 0; i < length; i++) {
					tel = new InterceptTel();
					tel.setAttribution(cursor.getString(cursor.getColumnIndex("attribution")));
					tel.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					tel.setName(cursor.getString(cursor.getColumnIndex("name")));
					tel.setNumber(cursor.getString(cursor.getColumnIndex("number")));
					tel.setReason(cursor.getInt(cursor.getColumnIndex("flag")));
					tel.setTime(cursor.getLong(cursor.getColumnIndex("time")));
				
				    cursor.moveToPrevious();
				    result.add(tel);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

}
