/*
 * Stores welcome-ad records in one SQLite table and converts rows to and from AdInfo objects.
 * Instance methods write the object's own fields through insert, update or the smartUpdate upsert.
 * Static methods read or delete rows through the connection shared via DbModel. Every read goes
 * through query(), which orders rows by startTime descending and returns null when no connection
 * is open. Deletes first look up the affected rows so their image files can be removed. Times are
 * compared as epoch milliseconds from Date.getTime.
 */
package com.zalvilio.mobilemanager.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class AdInfo extends DbModel {
    private String adAddr,adId;
    private String adType;
    private String adCode;
    private String exeCode;
    private String adName;
    private String adAreaCode,adVersion;
    public static final String T_NAME = "welcomeAd" ;
    /**
     * adId is the primary key, so a second insert with the same id fails. The time columns are
     * declared int, but SQLite's integer affinity still keeps the full long millisecond values.
     */
    public static final String SQL_CREATE = "create table IF NOT EXISTS "
            + T_NAME
            + " (adId varchar(64) primary key, adAreaCode varchar(4), adVersion varchar(16), adAddr varchar(125) , imgPath varchar(256) ,"
            + " adType varchar(32) , adCode varchar(32) , adTime tinyint,"
            + " exeCode varchar(2048) , adName varchar(64) , updateTime int , startTime int , endTime int)";
    private long startTime, updateTime, endTime;
    private short adTime;
    private String imgPath;
    public static final String C_ADID_NAME = "adId";
    public static final String C_ADAREACODE_NAME = "adAreaCode";
    public static final String C_ADVERSION_NAME = "adVersion";
    public static final String C_ADADDR_NAME = "adAddr";
    public static final String C_IMGPATH_NAME = "imgPath";
    public static final String C_ADTYPE_NAME = "adType";
    public static final String C_ADCODE_NAME = "adCode";
    public static final String C_EXECODE_NAME = "exeCode";
    public static final String C_ADNAME_NAME = "adName";
    public static final String C_ADTIME_NAME = "adTime";
    public static final String C_UPDATETIME_NAME = "updateTime";
    public static final String C_STARTTIME_NAME = "startTime";
    public static final String C_ENDTIME_NAME = "endTime";
    /**
     * Comma-joined text column names that update(Map) checks keys against; intTypeC below does the
     * same for the numeric columns.
     */
    private static final String strTypeC=C_ADID_NAME+","+C_ADAREACODE_NAME+","+C_ADVERSION_NAME+","+C_ADADDR_NAME+","+C_IMGPATH_NAME+","+
    		C_ADTYPE_NAME+","+C_ADCODE_NAME+","+C_EXECODE_NAME+","+C_ADNAME_NAME;
    private static final String intTypeC=C_ADTIME_NAME+","+C_UPDATETIME_NAME+","+C_STARTTIME_NAME+","+C_ENDTIME_NAME;
    /**
     * Opens the shared connection only on first use; later instances reuse it.
     */
    public AdInfo(Context cx){
    	initDB(cx);
    }
    
    /**
     * Leaves the connection untouched and is used by getADFromCursor and JSON mapping, so db must
     * already be open before this object is persisted.
     */
    public AdInfo(){
    }
    
    /**
     * Returns true only when adId is not blank and SQLite returns a positive row id. A duplicate
     * adId or any other SQLException is swallowed and gives false. Assumes the connection is
     * already open.
     */
    public boolean insert(){
    	boolean result=false;
    	if(adId!=null&&!adId.trim().equals("")){
    		ContentValues cv = getContentValues() ;
    		// getContentValues leaves out the key, so it is added only here for inserts.
    		cv.put(C_ADID_NAME, adId);
    		try{
    			long insertId = db.insert(T_NAME,null,cv);
    			result=insertId>0 ;
    		}catch(SQLException e){
    		}
    	}
    	return result;
    }
    
    /**
     * Deletes every row whose id is in the comma-separated list and returns the number of rows
     * deleted. Blank input or no open connection returns 0.
     */
    public static int batchDelete(String ids){
    	int result=0;
    	if(ids!=null&&!ids.trim().equals("")){
    		if(isInited()){
	    		StringBuilder sb=new StringBuilder();
	    		String idArray[]=ids.split(",");
	    		int length=idArray.length;
	    		for(int i=0;i<length;i++)
	    			sb.append("?").append((i==length-1)?"":",");
	    		String where=C_ADID_NAME+" in("+sb+")";
	    		// Image paths are read before the delete, because once the rows are gone their
	    		// paths can no longer be found.
	    		clearAdImgs(query(where,idArray));
	    		result=db.delete( T_NAME , where , idArray ) ;
    		}
    	}
    	return result ;
    }
    
    /**
     * Deletes ads whose endTime is at or before the given millisecond value and removes their
     * image files first. Returns the deleted row count, or 0 when nothing matches or no connection
     * is open.
     */
    public static int batchDelete(Long endTime){
    	int result=0;
    	List<AdInfo> result0=query(C_ENDTIME_NAME+" <= ? ",new String[]{endTime+""});
    	// an empty list would produce an invalid "in()" clause
    	if(result0!=null&&!result0.isEmpty()){
    		clearAdImgs(result0);
	    	StringBuilder sb=new StringBuilder();
	    	int length=result0.size();
	    	// Ids are collected into an array and bound one per placeholder, in the same shape as
	    	// batchDelete(String).
	    	String idArray[]=new String[length];
	    	Iterator<AdInfo> it=result0.iterator();
	    	int idx=0;
	    	while(it.hasNext()){
	    		idArray[idx]=it.next().getAdId();
				sb.append("?").append((idx==length-1)?"":",");
				idx++;
	    	}
	    	String where=C_ADID_NAME+" in("+sb+")";
	        result=db.delete( T_NAME ,where , idArray ) ;
    	}
    	return result ;
    }

    /**
     * Copies every column except adId, so update() can never change the key. The numeric columns
     * always write a value, 0 when unset.
     */
    private ContentValues getContentValues(){
    	ContentValues cv=new ContentValues();
    	cv.put(C_ADAREACODE_NAME, adAreaCode);
    	cv.put(C_ADVERSION_NAME, adVersion);
    	cv.put(C_ADADDR_NAME, adAddr);
    	cv.put(C_IMGPATH_NAME, imgPath);
    	cv.put(C_ADTYPE_NAME, adType);
    	cv.put(C_ADCODE_NAME, adCode);
    	cv.put(C_ADTIME_NAME, adTime);
    	cv.put(C_EXECODE_NAME, exeCode);
    	cv.put(C_ADNAME_NAME, adName);
    	cv.put(C_UPDATETIME_NAME, updateTime);
    	cv.put(C_STARTTIME_NAME, startTime);
    	cv.put(C_ENDTIME_NAME, endTime);
    	return cv;
    }
    
    /**
     * Overwrites all columns of the row with this adId and returns the affected row count. The
     * count is 0 for a blank id, a closed connection or a missing row.
     */
    public int update(){
    	int affectRows=0;
    	if(adId!=null&&!adId.trim().equals("")&&isInited()){
    		ContentValues cv=getContentValues();
    		affectRows=db.update(T_NAME,cv,C_ADID_NAME+"=?",new String[]{adId});
    	}
    	return affectRows;
    }
    
    /**
     * Writes only the columns named in args. A text-column key's value is cast to String. A
     * numeric-column value is stored as a Long when it is one and is otherwise cast to Integer, so
     * any other type throws ClassCastException. Keys in neither list are skipped; for example,
     * {adName:"x", endTime:5L} sets just two columns.
     */
    public int update(Map<String, Object> args){
    	int affectRows=0;
    	if(adId!=null&&!adId.trim().equals("")&&isInited()){
    	       ContentValues cv = new ContentValues();
    	        for (String key : args.keySet()){
    	            if(strTypeC.indexOf(key)>-1)
    	            	cv.put(key, (String)args.get(key));
    	            else if(intTypeC.indexOf(key)>-1&&args.get(key) instanceof Long)
    	            	cv.put(key, (Long)args.get(key));
    	            else if(intTypeC.indexOf(key)>-1)
    	            	cv.put(key, (Integer)args.get(key));
    	        }
    	    affectRows=db.update(T_NAME,cv,C_ADID_NAME+"=?",new String[]{adId});
    	}
    	return affectRows;
    }

    /**
     * Looks the id up and inserts when it is absent, otherwise overwrites all columns. Does
     * nothing for a blank id or a closed connection.
     */
    public void smartUpdate(){
    	if(adId!=null&&!adId.trim().equals("")&&isInited()){
    		AdInfo ad=queryById(adId);
    		if(ad==null)
    			this.insert();
    		else
    			this.update();
    	}
    }
    
    /**
     * Returns the matching row or null. Assumes db is open, and the cursor is closed even if
     * mapping throws.
     */
    public static AdInfo queryById(String id){
		Cursor cr = db.query(T_NAME, null, C_ADID_NAME+"=?", new String[]{id}, null, null, null) ;
		try{
			return (cr.moveToNext())?getADFromCursor(cr):null;
		}finally{
			cr.close();
		}
    }
    
    public static List<AdInfo> queryAll(){
    	return query(null,null);
    }
    
    /**
     * Shared reader for all list queries. Rows come newest startTime first, so callers that take
     * get(0) get the latest-starting ad. Returns null, not an empty list, when no connection
     * exists.
     */
    private static List<AdInfo> query(String where,String[] args){
    	List<AdInfo> result=null;
    	if(isInited()){
	    	result = new ArrayList<AdInfo>();
	    	Cursor cr = db.query(T_NAME, null, where, args, null, null, C_STARTTIME_NAME+" desc") ;
	    	try{
	    		while(cr.moveToNext())
	    			result.add(getADFromCursor(cr));
	    	}finally{
	    		cr.close();
	    	}
    	}
		return result;
    }
    
    /**
     * Picks the ad to show now: the current millis must fall in [startTime, endTime), and the
     * row's area code and version must equal the given values or be null. A blank argument is
     * bound as an empty string, so it matches only rows whose column is null or equally empty. At
     * now=1000 the bound arguments are ["1000","1000",area,version], and the arrays grow by
     * copying so they stay in placeholder order.
     */
    public static AdInfo queryCurAd(String adAreaCode,String version){
    	String curStr=new Date().getTime()+"";
    	String[] argArray=new String[]{curStr,curStr};
    	String where=C_ENDTIME_NAME+" > ? and "+C_STARTTIME_NAME+" <= ? ";
    	adAreaCode=(adAreaCode==null||adAreaCode.trim().length()==0)?"":adAreaCode;
    	where+=" and ("+C_ADAREACODE_NAME+"=? or "+C_ADAREACODE_NAME+" is null )";
    	String[] newArray=new String[argArray.length+1];
    	System.arraycopy(argArray, 0, newArray, 0, argArray.length);
    	newArray[argArray.length]=adAreaCode;
        version=(version==null||version.trim().length()==0)?"":version;
    	where+=" and ("+C_ADVERSION_NAME+"=? or "+C_ADVERSION_NAME+" is null)";
    	String[] newArray2=new String[newArray.length+1];
    	System.arraycopy(newArray, 0, newArray2, 0, newArray.length);
		newArray2[newArray.length]=version;
		List<AdInfo> result=query(where,newArray2);
		return result!=null&&result.size()>0?result.get(0):null;
    }

    /**
     * Returns every ad whose endTime is after now, including ones that have not started yet,
     * newest start first. Returns null when no connection is open.
     */
    public static List<AdInfo> queryEffectAds(){
    	return query(C_ENDTIME_NAME+" > ? ",new String[]{(new Date().getTime())+""});
    }
    
    /**
     * 清理广告图片
     * @param ads 要清理的广告
     */
    private static void clearAdImgs(List<AdInfo> ads){
    	// A null list or a null imgPath is skipped. A missing file is ignored, and the result of
    	// delete is not checked.
    	if(ads!=null){
	    	Iterator<AdInfo> it=ads.iterator();
	    	while(it.hasNext()){
	    		AdInfo adInfo=it.next();
	    		if(adInfo.getImgPath()==null)
	    			continue;
		    	File file=new File(adInfo.getImgPath());
		    	if(file.exists())
		    		file.delete();
	    	}
    	}
    }
    
    /**
     * 将Cursor转换为Ad对象
     * @param cr Cursor对象
     * @return Ad对象
     */
    private static AdInfo getADFromCursor(Cursor cr) {
    	// Columns are looked up by name, which relies on the queries selecting all columns through
    	// a null projection.
    	AdInfo ad = new AdInfo() ;
    	ad.setAdId(cr.getString(cr.getColumnIndex(C_ADID_NAME)));
    	ad.setAdAddr(cr.getString(cr.getColumnIndex(C_ADADDR_NAME)));
    	ad.setAdAreaCode(cr.getString(cr.getColumnIndex(C_ADAREACODE_NAME)));
    	ad.setAdVersion(cr.getString(cr.getColumnIndex(C_ADVERSION_NAME)));
    	ad.setImgPath(cr.getString(cr.getColumnIndex(C_IMGPATH_NAME)));
    	ad.setAdType(cr.getString(cr.getColumnIndex(C_ADTYPE_NAME)));
    	ad.setAdCode(cr.getString(cr.getColumnIndex(C_ADCODE_NAME)));
    	ad.setAdTime(cr.getShort(cr.getColumnIndex(C_ADTIME_NAME)));
    	String exe=cr.getString(cr.getColumnIndex(C_EXECODE_NAME));
    	// Each single quote is turned into a backslash followed by a double quote, for example a'b
    	// becomes a\"b. This happens only when reading, so the stored text keeps its quotes.
    	ad.setExeCode(exe==null?null:exe.replace("'", "\\\""));
    	ad.setAdName(cr.getString(cr.getColumnIndex(C_ADNAME_NAME)));
    	ad.setUpdateTime(cr.getLong(cr.getColumnIndex(C_UPDATETIME_NAME)));
    	ad.setStartTime(cr.getLong(cr.getColumnIndex(C_STARTTIME_NAME)));
    	ad.setEndTime(cr.getLong(cr.getColumnIndex(C_ENDTIME_NAME)));
    	return ad ;
    }
	public String getAdAddr() {
		return adAddr;
	}




	public void setAdAddr(String adAddr) {
		this.adAddr = adAddr;
	}




	public String getAdId() {
		return adId;
	}




	public void setAdId(String adId) {
		this.adId = adId;
	}




	public String getAdType() {
		return adType;
	}




	public void setAdType(String adType) {
		this.adType = adType;
	}




	public String getAdCode() {
		return adCode;
	}




	public void setAdCode(String adCode) {
		this.adCode = adCode;
	}




	public String getExeCode() {
		return exeCode;
	}




	public void setExeCode(String exeCode) {
		this.exeCode = exeCode;
	}




	public String getAdName() {
		return adName;
	}




	public void setAdName(String adName) {
		this.adName = adName;
	}




	public long getStartTime() {
		return startTime;
	}




	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}




	public long getUpdateTime() {
		return updateTime;
	}




	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}




	public long getEndTime() {
		return endTime;
	}




	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}




	public short getAdTime() {
		return adTime;
	}




	public void setAdTime(short adTime) {
		this.adTime = adTime;
	}




	public String getImgPath() {
		return imgPath;
	}




	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}




	public String getAdAreaCode() {
		return adAreaCode;
	}




	public void setAdAreaCode(String adAreaCode) {
		this.adAreaCode = adAreaCode;
	}




	public String getAdVersion() {
		return adVersion;
	}




	public void setAdVersion(String adVersion) {
		this.adVersion = adVersion;
	}
}
