/*
 * Stores and reads SMS feature records in the feature table of the shared DataBase. insert writes
 * every column, update rewrites all of them except code for the row with that code, and insertAll
 * uses isExist to pick one or the other for each record, so code acts as the record's key.
 * queryAllWord returns the feature_msg text of enabled type-0 records whose time window contains a
 * given time.
 */
package com.zalvilio.mobilemanager.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalvilio.mobilemanager.model.FeatureMsg;
import com.zalvilio.mobilemanager.util.MethodUtil;

import java.util.ArrayList;
import java.util.List;

/**
* <p>标题：FeatureMsgDao.java</p>
*
* <p>说明：短信特征码库数据库操作</p>
 */
public class FeatureMsgDao {
	/** 数据库对象 */
	private DataBase db;
	
	public FeatureMsgDao(DataBase db){
		this.db = db;
	}

	/**
	 * 增加FeatureMsg到数据库
	 * @param feature
	 * @return
	 */
	public long insert(FeatureMsg feature) {
		ContentValues newValues = new ContentValues(); 
		newValues.put("code", feature.getCode());
		newValues.put("feature_type", feature.getFeatureType());
		newValues.put("feature_phone", feature.getFeaturePhone());
		newValues.put("feature_msg", feature.getFeatureMsg());
		newValues.put("feature_begin", feature.getFeatureBegin());
		newValues.put("feature_end", feature.getFeatureEnd());
		newValues.put("status", feature.getStatus());
		// Returns the new row id, or -1 when SQLiteDatabase.insert rejects the row.
		return db.getsQLiteDatabase().insert(TableLibrary.TABLE_NAME_FEATURE, null, newValues); 
	}
	
	/**
	 * 批量新增
	 * @param list FeatureMsg的List
	 * @return boolean 是否成功
	 */
	public boolean insertAll(List<FeatureMsg> list){
		// The whole list shares one transaction. An exception skips setTransactionSuccessful, so
		// endTransaction in finally rolls everything back and the method returns false.
		db.sqliteDatabase.beginTransaction();  
		try{ 
		    for(FeatureMsg mb : list){
		    	String code  = mb.getCode();
		    	// A code that is already stored is updated in place instead of inserted again, so
		    	// loading the same list twice still leaves one row per code.
		    	if(isExist(code) == false){
		    		insert(mb);
		    	} else {
		    		update(mb);
		    	}
		    }	
		    db.sqliteDatabase.setTransactionSuccessful();  
	    }catch(Exception e){ 
	    	return false;
	    } finally {
	        db.sqliteDatabase.endTransaction(); 
	    }
	    return true;
	}	
	
	/**
	 * 更新特征码库
	 * @param feature
	 * @return
	 */
	public int update(FeatureMsg feature) {
		ContentValues updatedValues = new ContentValues(); 
		updatedValues.put("feature_type", feature.getFeatureType());
		updatedValues.put("feature_phone", feature.getFeaturePhone());
		updatedValues.put("feature_msg", feature.getFeatureMsg());
		updatedValues.put("feature_begin", feature.getFeatureBegin());
		updatedValues.put("feature_end", feature.getFeatureEnd());
		updatedValues.put("status", feature.getStatus());
		
		// Rows are matched by code, and the code itself is never changed here.
		String where = "code=?";
		String[] args = new String[] {String.valueOf(feature.getCode())};
		return db.getsQLiteDatabase().update(TableLibrary.TABLE_NAME_FEATURE, updatedValues, where, args); 
	}
	
	/**
	 * 当前code是否已存在
	 * @param code
	 * @return boolean
	 */
	public boolean isExist(String code){
		// Starts as true, so if the query throws, the code is reported as existing and insertAll
		// takes the update path.
		boolean flag = true;
		String sql = "select * from " + TableLibrary.TABLE_NAME_FEATURE + " where code=?";
		Cursor c = null;
		try {
			c = db.getsQLiteDatabase().rawQuery(sql, new String[] {String.valueOf(code)});
			flag = MethodUtil.judgeCursorIsNotNull(c);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (c != null) {
				c.close();
			}
		}
		return flag;
	}
	
	/**
	 * 查询符合条件的featureMsg
	 * @param currentTime
	 * @return 
	 */
	public List<String> queryAllWord(String currentTime) { 
		List<String> result = new ArrayList<String>();
		String word;
		Cursor cursor = null;
		// Keeps status 1, feature_type 0 rows whose begin and end strictly enclose currentTime;
		// the same value fills both placeholders.
		String sql = "select * from " + TableLibrary.TABLE_NAME_FEATURE + " where feature_msg is not null and status = 1 and feature_type = 0 and feature_begin < ? and feature_end > ?";
		try {
			cursor = db.getsQLiteDatabase().rawQuery(sql, new String[] {String.valueOf(currentTime), String.valueOf(currentTime)});
			if(MethodUtil.judgeCursorIsNotNull(cursor)){
				// Reads from the last row backwards, so the list comes out in reverse of the
				// cursor order.
				cursor.moveToLast();
				int length = cursor.getCount();
				for (int i = 0; i < length; i++) {
					word = cursor.getString(cursor.getColumnIndex("feature_msg"));
				    cursor.moveToPrevious();
				    result.add(word);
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
