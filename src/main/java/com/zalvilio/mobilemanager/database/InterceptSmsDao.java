/*
 * Stores intercepted SMS records in the sms table and reads them back as InterceptSms objects. The
 * model's reason goes into the flag column and its reported state goes into report as 1 or 0, and
 * both queryAll methods map those columns back the same way. Rows can be removed by one id, by a
 * list of ids or by flag value. modifyIsReported marks a comma-separated list of ids as reported,
 * and getReportedCount then counts those rows.
 */
package com.zalvilio.mobilemanager.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalvilio.mobilemanager.model.InterceptSms;
import com.zalvilio.mobilemanager.util.MethodUtil;

import java.util.ArrayList;
import java.util.List;

/**
* <p>标题：InterceptSmsDao.java</p>
*
* <p>说明：拦截短信信息数据库操作</p>
 */
public class InterceptSmsDao {

	/** 数据库对象 */
	private DataBase db;

	public InterceptSmsDao(DataBase db){
		this.db = db;
	}
	
	/**
	 * 增加InterceptSms到数据库
	 * @param sms
	 * @return
	 */
	public long insert(InterceptSms sms) {
		ContentValues newValues = new ContentValues(); 
		newValues.put("attribution", sms.getAttribution());
		newValues.put("content", sms.getContent());
		newValues.put("flag", sms.getReason());
		newValues.put("name", sms.getName());
		newValues.put("number", sms.getNumber());
		// The boolean is stored as an integer, and the queryAll methods treat any value above 0 as
		// reported.
		newValues.put("report", sms.getIsReported() ? 1 : 0);
		newValues.put("time", sms.getTime());
		// "_id" is the null column hack, so a row can be inserted even when every value is null.
		// Returns the new row id, or -1.
		return db.getsQLiteDatabase().insert("sms", "_id", newValues); 
	}
	
	/**
	 * 批量新增
	 * @param list InterceptSms的List
	 * @return
	 */
	public boolean insertAll(List<InterceptSms> list){
		// Either every item in the list is inserted or none is. An exception skips
		// setTransactionSuccessful, endTransaction rolls back, and the method returns false.
		db.sqliteDatabase.beginTransaction();  
		try{ 
		    for(InterceptSms sms : list){
		    	insert(sms);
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
	 * 删除InterceptSms
	 * @param id
	 * @return
	 */
	public int delete(int id){
		String where = "_id=?";
		String[] args = new String[] {String.valueOf(id)};
		return db.getsQLiteDatabase().delete("sms", where, args); 
	}
	
	/**
	 * 删除InterceptSms
	 * @param reason
	 * @return
	 */
	public int deleteAll(String reason){
		// Removes every message whose flag column equals the given reason text and returns how
		// many rows were deleted.
		return db.getsQLiteDatabase().delete("sms", "flag=?", new String[]{reason});
	}
	
	/**
	 * 批量删除
	 * @param ids
	 * @return int
	 */
	public int deleteBatch(List<Integer> ids) {
		// Turns [4, 7] into ",4,7", then drops the leading comma to get "_id in (4,7)". With an
		// empty list the string stays "", and substring(1) throws StringIndexOutOfBoundsException.
		String idStr = "";
		for (int i=0 ; i < ids.size() ; i++) {
			int groupId = ids.get(i);
			idStr += "," + groupId;
		}
		idStr = idStr.substring(1);
		String where = "_id in (" + idStr + ")";
		return db.getsQLiteDatabase().delete("sms", where, null); 
	}
	
	/**
	 * 修改InterceptSms的report为1
	 * @param ids
	 */
	public int modifyIsReported(String ids){
		ContentValues updatedValues = new ContentValues(); 
		updatedValues.put("report", 1);	
		
		// Example: "3, 5,7" splits into three parts, which are trimmed to "3", "5" and "7" with
		// marks "?,?,?", so each id is bound as its own argument. Returns the number of rows
		// updated.
		String[] args = String.valueOf(ids).split(",");
		String marks = "";
		for (int i = 0; i < args.length; i++) {
			args[i] = args[i].trim();
			marks += (i == 0) ? "?" : ",?";
		}
		String where = "_id in (" + marks + ")";
		return db.getsQLiteDatabase().update("sms", updatedValues, where, args);
	}
	
	/**
	 * 获取已经上报数量
	 * @return int
	 */
	public int getReportedCount(){
		// Stays 0 when the query throws or when MethodUtil.judgeCursorIsNotNull does not accept
		// the cursor.
		Cursor cursor = null;
		int count = 0;
		String sql = "select * from sms where report =1 ";
		try {			
			cursor = db.getsQLiteDatabase().rawQuery(sql,null);
			if(MethodUtil.judgeCursorIsNotNull(cursor)){
			    count = cursor.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return count;
	}
	
	/**
	 * 获取所有InterceptSms
	 * @return List<InterceptSms>
	 */
	public List<InterceptSms> queryAll() {
		List<InterceptSms> result = new ArrayList<InterceptSms>();
		Cursor cursor = null;
		InterceptSms sms;
		String sql = "select * from sms";
		try {
			cursor = db.getsQLiteDatabase().rawQuery(sql, null);
			if(MethodUtil.judgeCursorIsNotNull(cursor)){
				// Reads from the last row backwards, so the list is in reverse of the query order.
				cursor.moveToLast();
				int length = cursor.getCount();
				for (int i = 0; i < length; i++) {
					sms = new InterceptSms();
					sms.setAttribution(cursor.getString(cursor.getColumnIndex("attribution")));
					sms.setContent(cursor.getString(cursor.getColumnIndex("content")));
					sms.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					int flag = cursor.getInt(cursor.getColumnIndex("report"));
					sms.setIsReported(flag > 0);
					sms.setName(cursor.getString(cursor.getColumnIndex("name")));
					sms.setNumber(cursor.getString(cursor.getColumnIndex("number")));
					sms.setReason(cursor.getInt(cursor.getColumnIndex("flag")));
					sms.setTime(cursor.getLong(cursor.getColumnIndex("time")));
				
				    cursor.moveToPrevious();
				    result.add(sms);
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
	
	/**
	 *
	 * 获取num类型的InterceptSms
	 * @param num String
	 * @return List<InterceptSms> 
	 */
	public List<InterceptSms> queryAll(String num) {
		List<InterceptSms> result = new ArrayList<InterceptSms>();
		Cursor cursor = null;
		InterceptSms sms;
		// The query sorts newest first, but the backward walk below reverses it: times 30, 20 and
		// 10 come out as a list ordered 10, 20, 30.
		String sql = "select * from sms where flag=? order by time desc";
		try {
			cursor = db.getsQLiteDatabase().rawQuery(sql, new String[] {String.valueOf(num)});
			if(MethodUtil.judgeCursorIsNotNull(cursor)){
				cursor.moveToLast();
				int length = cursor.getCount();
				for (int i = 0; i < length; i++) {
					sms = new InterceptSms();
					sms.setAttribution(cursor.getString(cursor.getColumnIndex("attribution")));
					sms.setContent(cursor.getString(cursor.getColumnIndex("content")));
					sms.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					int flag = cursor.getInt(cursor.getColumnIndex("report"));
					sms.setIsReported(flag > 0);
					sms.setName(cursor.getString(cursor.getColumnIndex("name")));
					sms.setNumber(cursor.getString(cursor.getColumnIndex("number")));
					sms.setReason(cursor.getInt(cursor.getColumnIndex("flag")));
					sms.setTime(cursor.getLong(cursor.getColumnIndex("time")));
					
				    cursor.moveToPrevious();
				    result.add(sms);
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
