/*
 * Manages keywords in the keyword table, where each row holds an _id and its word. Words can be
 * added, changed or deleted by id, and listed either as Keyword objects or as plain strings. The
 * two isExist overloads answer different questions: whether a word is stored at all, and whether
 * it is stored under a different id, so a row that keeps its own word is not counted as a
 * duplicate.
 */
package com.zalvilio.mobilemanager.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalvilio.mobilemanager.model.Keyword;
import com.zalvilio.mobilemanager.util.MethodUtil;

import java.util.ArrayList;
import java.util.List;

/**
* <p>标题：KeywordDao.java</p>
*
* <p>说明：关键字数据库操作</p>
 */
public class KeywordDao {
	
	/** 数据库对象 */
	private DataBase db;

	public KeywordDao(DataBase db){
		this.db = db;
	}

	/**
	 * 增加Keyword到数据库
	 * @param word
	 * @return
	 */
	public long insert(Keyword word) {
		ContentValues newValues = new ContentValues(); 
		newValues.put("keyword", word.getWord());
		// Inserts the word as given without checking for an existing copy. Returns the new row id,
		// or -1.
		return db.getsQLiteDatabase().insert("keyword", "_id", newValues); 
	}
	
	/**
	 * 删除Keyword
	 * @param id
	 * @return
	 */
	public int delete(int id){
		String where = "_id=?";
		String[] args = new String[] {String.valueOf(id)};
		return db.getsQLiteDatabase().delete("keyword", where, args); 
	}
	
	/**
	 * 更新Keyword
	 * @param word
	 * @return
	 */
	public int update(Keyword word) {
		ContentValues updatedValues = new ContentValues(); 
		updatedValues.put("keyword", word.getWord());
		
		String where = "_id=?";
		// The row is found by the object's id, so only its word changes.
		String[] args = new String[] {String.valueOf(word.getId())};
		return db.getsQLiteDatabase().update("keyword", updatedValues, where, args); 
	}
	
	
	/**
	 * 获取所有Keyword
	 * @return List<Keyword>
	 */
	public List<Keyword> queryAll() {
		List<Keyword> result = new ArrayList<Keyword>();
		Keyword word;
		Cursor cursor = null;
		String sql = "select * from keyword";
		try {
			cursor = db.getsQLiteDatabase().rawQuery(sql, null);
			if(MethodUtil.judgeCursorIsNotNull(cursor)){
				// Walks backwards, so the list runs from the last queried row to the first.
				cursor.moveToLast();
				int length = cursor.getCount();
				for (int i = 0; i < length; i++) {
					word = new Keyword();
					word.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					word.setWord(cursor.getString(cursor.getColumnIndex("keyword")));
				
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
	
	/**
	 * 查询所有keyword
	 * @return List<String>
	 */
	public List<String> queryAllWord() { 
		List<String> result = new ArrayList<String>();
		String word;
		Cursor cursor = null;
		String sql = "select * from keyword";
		try {
			cursor = db.getsQLiteDatabase().rawQuery(sql, null);
			if(MethodUtil.judgeCursorIsNotNull(cursor)){
				// Uses the same backward walk as queryAll but collects only the keyword strings.
				cursor.moveToLast();
				int length = cursor.getCount();
				for (int i = 0; i < length; i++) {
					word = cursor.getString(cursor.getColumnIndex("keyword"));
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
	
	/**
	 * 查询是否存在当前keyword
	 * @param word
	 * @return boolean
	 */
	public boolean isExist(String word){
		String sql = "select * from keyword where keyword=?";
		// Matches the whole stored word, and the cursor is closed before the result is returned.
		Cursor c = db.getsQLiteDatabase().rawQuery(sql, new String[] {String.valueOf(word)});
		boolean flag = MethodUtil.judgeCursorIsNotNull(c);
		if (c != null) {
			c.close();
		}
		return flag;
	}
	
	/**
	 * 查询是否存在当前keyword对象
	 * @param keywordObj
	 * @return
	 */
	public boolean isExist(Keyword keywordObj){
		// True only when the word belongs to a different id. Example: with "a" stored under _id 4,
		// an object with id 4 gives false and one with id 9 gives true.
		boolean flag = false;
		String sql = "select * from keyword where keyword=?";
		Cursor c = db.getsQLiteDatabase().rawQuery(sql, new String[] {String.valueOf(keywordObj.getWord())});
		if (c != null && c.getCount() > 0) {
			// Only the first matching row's id is compared.
			c.moveToFirst();
			// The id is read as text and compared with the object's id as text, for example "4"
			// against String.valueOf(4).
			String keyId = c.getString(c.getColumnIndex("_id"));
			flag = keyId.equals(String.valueOf(keywordObj.getId())) ? false : true;
		}
		if (c != null) {
			c.close();
		}
		return flag;
	}

}
