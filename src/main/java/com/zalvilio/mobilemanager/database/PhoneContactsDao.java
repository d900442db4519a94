/*
 * Reads the device's phone contacts into a map keyed by display name, and writes lists of contacts
 * back through the contacts provider. queryALL walks the phone rows. For each new name it gathers
 * every number stored under that name, plus the family and middle names. insertContacts keeps that
 * map in listExistContacts, then gives each unknown name a new raw contact with a name row and
 * phone rows. Known names go to insertByDisplayName, which adds only the numbers that
 * isExistByNumber does not already find under that name. insertByDisplayName reads
 * listExistContacts, so it depends on insertContacts having set it first.
 */
package com.zalvilio.mobilemanager.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts.Phones;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.zalvilio.mobilemanager.model.PhoneLabel_NumberList;
import com.zalvilio.mobilemanager.model.PhonePeopleInfoList;
import com.zalvilio.mobilemanager.util.MethodUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhoneContactsDao {
	/**
	 * Snapshot of queryALL taken by insertContacts; it stays null until insertContacts runs with a
	 * non-empty list.
	 */
	private  HashMap<String, PhonePeopleInfoList> listExistContacts =null;
	private final Context mContext;
	
	public PhoneContactsDao(Context context) {
		this.mContext= context;
	}
	
	/**
	 * 获取手机通讯录联系人
	 * 
	 * @return
	 */
	public HashMap<String, PhonePeopleInfoList> queryALL() {
		// Keyed by display name, so two contacts with the same name end up as one entry whose
		// number list holds the numbers of both.
		HashMap<String, PhonePeopleInfoList> contacts=new HashMap<String, PhonePeopleInfoList>();
		ContentResolver cr = mContext.getContentResolver();  
		// Cursor over every phone row; a name with several numbers appears several times, and the
		// containsKey check below lets only its first row do any work.
		Cursor cursor = cr.query(Phones.CONTENT_URI, null, null, null, null);  
		if (cursor.moveToFirst() == true) {
			do {
				String id=cursor.getString(cursor.getColumnIndex(android.provider.BaseColumns._ID));
				PhonePeopleInfoList contactitem=new PhonePeopleInfoList();
				//获取联系人用户名
				String disPlayName = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
				if(!contacts.containsKey(disPlayName)){
					Log.i("username", disPlayName);
					// Looks up every number stored under this exact display name, in any contact.
					Cursor phones =  mContext.getContentResolver().query(
							Phone.CONTENT_URI, //电话号码的内容栏
							null,
							Phone.DISPLAY_NAME + " = ?",
							new String[]{ disPlayName+"" },
							null);
					ArrayList<PhoneLabel_NumberList> phoneLabel_NumberList=new ArrayList<PhoneLabel_NumberList>();
					if(phones.moveToFirst()==true){
						do {
							PhoneLabel_NumberList item=new PhoneLabel_NumberList();
							//获取联系人手机号码
							String number = phones.getString(phones.getColumnIndex(Phone.NUMBER));
							//获取联系人手机号码码类型ID
							String numberTypeID = phones.getString(phones.getColumnIndex(Phone.TYPE));
							int	type = phones.getInt(phones.getColumnIndex(Phone.TYPE));
							// Converts the numeric type into a label from the app resources,
							// passing an empty custom label.
							String label = Phone.getTypeLabel(mContext.getResources(), type,"").toString();
							System.out.println(label+":"+number);
							item.setLabel(label);
							item.setType(type);
							item.setNumber(number);
							phoneLabel_NumberList.add(item);
						} while (phones.moveToNext() == true);
					}
					contactitem.setLabel_Number_List(phoneLabel_NumberList);
					phones.close();
					Cursor StruCur =  mContext.getContentResolver().query(
							Data.CONTENT_URI,
							null,
							Data.DISPLAY_NAME + " = ? AND " + "mimetype"+" = ?" ,
							new String[]{ disPlayName,StructuredName.CONTENT_ITEM_TYPE},
							null);
					// Both names default to "-" and keep it when no structured-name row matches or
					// the field is empty.
					String firstname="-";
					String middlename="-";
					// With several matching rows the last one wins; name, first and middle name
					// are set only inside this loop, so a contact with no structured-name row is
					// stored with no name set.
					while(StruCur.moveToNext()){  
						   // The family name column is what gets stored as the first name.
						   firstname = StruCur.getString(StruCur.getColumnIndex(StructuredName.FAMILY_NAME));//Firstname,
						   middlename = StruCur.getString(StruCur.getColumnIndex(StructuredName.MIDDLE_NAME));

						    if(MethodUtil.judgeStringIsNotNull(firstname)==false){
						    	firstname="-";
						    }
						    if(MethodUtil.judgeStringIsNotNull(middlename)==false){
						    	middlename="-";
						    }
						    contactitem.setName(disPlayName);
						    contactitem.setFistName(firstname);
						    contactitem.setMiddleName(middlename);
					}
					StruCur.close();
					System.out.println(disPlayName+"("+"/"+firstname+"/"+middlename+")");
					contacts.put(disPlayName, contactitem);
				}
			} while (cursor.moveToNext() == true);
		}
		cursor.close();
		return contacts;
	}
	/**
	 * 按照姓名单个插入
	 * @param name
	 * @param label_numberList
	 */
	public void insertByDisplayName(String name,List<PhoneLabel_NumberList> label_numberList){
		// Returns without inserting for a blank name or an empty list.
		if(MethodUtil.judgeStringIsNotNull(name)==false ||label_numberList.isEmpty()==true){
			return;
		}
		Log.i("insert", "byDisplayName");
		// Each number not yet stored under this name gets its own new raw contact carrying the
		// same display name, so one name can end up spread over several raw contacts.
		for (int k = 0; k < label_numberList.size(); k++) {
		PhoneLabel_NumberList item=  label_numberList.get(k);
		// Requires listExistContacts to be set and to contain name; insertContacts calls here only
		// when both hold.
		PhonePeopleInfoList itemExist=listExistContacts.get(name);
		ArrayList<PhoneLabel_NumberList> numberExist=itemExist.getLabel_Number_List();
		// Skips a number when a phone row with this display name and the exact same number string
		// already exists; the same number written with other formatting counts as different.
		if(isExistByNumber(name, item.getNumber())==true){
			continue;
		}else{
			ContentValues values = new ContentValues();
			// Inserting empty values creates a bare raw contact; the id parsed from the returned
			// URI links the name row and the phone row inserted next.
			Uri rawContactUri = mContext.getContentResolver().insert(RawContacts.CONTENT_URI, values); 
			 long rawContactId = ContentUris.parseId(rawContactUri);  
			 values.clear();
	        values.put(Data.RAW_CONTACT_ID, rawContactId);
	        values.put(Data.MIMETYPE, "vnd.android.cursor.item/name");//内容类型
	        values.put(StructuredName.DISPLAY_NAME, name);
			    mContext.getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
			    values.clear();
			    values.put(Data.RAW_CONTACT_ID, rawContactId);
			    values.put(Data.MIMETYPE,Phone.CONTENT_ITEM_TYPE);
			    values.put(Phone.NUMBER, label_numberList.get(k).getNumber());
			    values.put(Phone.TYPE, label_numberList.get(k).getType());
			    values.put(Phone.LABEL, label_numberList.get(k).getLabel());
			    mContext.getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
		}
		}
	}
	/**
	 * 向手机联系人列表插入(多个条目)
	 * @param contactList
	 */
	public void insertContacts(List<PhonePeopleInfoList> contactList){
		// Null or empty input returns before the provider is queried at all.
		if(contactList==null||contactList.isEmpty()==true){
			return;
		}
		// Existing contacts are read once up front and names added in this loop are not put into
		// the map, so a name repeated later in contactList takes the new-contact branch again and
		// gets a second raw contact.
		HashMap<String, PhonePeopleInfoList> listExistHashMap=this.queryALL();
		listExistContacts=listExistHashMap;
		for (int i = 0; i < contactList.size(); i++) {
			PhonePeopleInfoList contact=contactList.get(i);
			String NAME=contact.getName();
			ArrayList<PhoneLabel_NumberList> LabelNumberList=new ArrayList<PhoneLabel_NumberList>();
			LabelNumberList=contact.getLabel_Number_List();
					if(listExistHashMap.containsKey(NAME) == false){
						Log.i("insertContacts", "no name");
						Log.i(NAME, "pass");
						ContentValues values = new ContentValues();
						// The raw contact is created before the name check, so a blank NAME leaves
						// a raw contact with no data rows.
						Uri rawContactUri = mContext.getContentResolver().insert(RawContacts.CONTENT_URI, values); 
						 long rawContactId = ContentUris.parseId(rawContactUri);  
						if(MethodUtil.judgeStringIsNotNull(NAME)){
							values.clear();
						    values.put(Data.RAW_CONTACT_ID, rawContactId);
						    values.put(Data.MIMETYPE, "vnd.android.cursor.item/name");//内容类型
						    values.put(StructuredName.DISPLAY_NAME, NAME);
						    mContext.getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
						    // One phone data row per entry, each with its number, type and label,
						    // all tied to the same raw contact id.
						    if(LabelNumberList.isEmpty()==false){
						    	for (int j = 0; j < LabelNumberList.size(); j++) {
						    	values.clear();
						    	values.put(Data.RAW_CONTACT_ID, rawContactId);
						    	values.put(Data.MIMETYPE,Phone.CONTENT_ITEM_TYPE);
						    	values.put(Phone.NUMBER, LabelNumberList.get(j).getNumber());
						    	values.put(Phone.TYPE, LabelNumberList.get(j).getType());
						    	values.put(Phone.LABEL, LabelNumberList.get(j).getLabel());
						    	mContext.getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
						    	}	
						}
					}
				}else{
					// The name already exists, so only its numbers not yet stored are added, each
					// under a new raw contact.
					insertByDisplayName(NAME, LabelNumberList);
					/*通过用户名再次添加新号码*/
					Log.i(NAME, " has number");
				}
		}
	}
	/**
	 * 用户名是否存在
	 * @param name 
	 * @return
	 */
	public boolean isExistByName(String name) {
		// True when at least one phone row has exactly this display name; a null cursor counts as
		// not found.
		ContentResolver cr = mContext.getContentResolver(); 
		Cursor cursor = cr.query(Phones.CONTENT_URI, 
				new String[] { Phones._ID }, 
				Phones.DISPLAY_NAME + " = ?" , new String[] { name },null);
		if(cursor!=null) {
			boolean exists = cursor.getCount() > 0;
			cursor.close();
			return exists; 
		} else {
			return false;
		}
	}
			
	/**
	 * 电话号码是否存在
	 * @param name
	 * @param number
	 * @return
	 */
	public boolean isExistByNumber(String name,String number) {
		ContentResolver cr = mContext.getContentResolver(); 
		// Name and number must both match exactly, e.g. "13800000000" does not match a stored "138
		// 0000 0000".
		Cursor cursor = cr.query(Phones.CONTENT_URI, 
				new String[] { Phones._ID }, 
				Phones.DISPLAY_NAME + " = ? AND " + Phones.NUMBER+ " = ?",
				new String[] { name, number }, null);
				if(cursor!=null) {
					boolean exists = cursor.getCount() > 0;
					cursor.close();
					return exists;
				} else {
					return false;
				}
	}		

}
