/*
 * Fills the white list table from three sources and then tells SafeService the list changed: fixed
 * numbers, prefix entries, and every phone number in the device contacts. addWhiteList opens one
 * DataBase, shares it with the DAOs through addWhite, and always closes it in finally. Any number
 * already on the white list or on the black list is skipped, so running it again adds nothing
 * twice and never whitelists a blocked number.
 */
package com.zalvilio.mobilemanager.business;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;

import com.zalvilio.mobilemanager.database.BlackListDao;
import com.zalvilio.mobilemanager.database.DataBase;
import com.zalvilio.mobilemanager.database.WhiteListDao;
import com.zalvilio.mobilemanager.model.WhiteList;
import com.zalvilio.mobilemanager.service.SafeService;

import java.util.ArrayList;
import java.util.List;

public class WhiteBusiness {
	
	private Context ctx;
	
	public WhiteBusiness(Context ctx){
		this.ctx = ctx;
	}
	
	//默认白名单号码
	private List<String> packageWhiteList(){
		List<String> listWhite = new ArrayList<String>();
		listWhite.add("10000");
		listWhite.add("10001");
		return listWhite;
	}
	
	//类似的客服电话或者号码
	private List<String> packageWhiteLike(){
		List<String> listLikeWhite = new ArrayList<String>();
		listLikeWhite.add("95");
		listLikeWhite.add("96");
		listLikeWhite.add("118");
		listLikeWhite.add("12");
		listLikeWhite.add("1062");
		listLikeWhite.add("1066");
		listLikeWhite.add("10659");
		listLikeWhite.add("1530158");
		listLikeWhite.add("1533517");
		return listLikeWhite;
	}
	
	//获取本地通讯录列表
	private List<WhiteList> getContentList(){
		List<WhiteList> list = null;
		Cursor cur = null;
		try{
			list = new ArrayList<WhiteList>();
			ContentResolver cr = ctx.getContentResolver();// 内容解析者
			cur = cr.query(Phone.CONTENT_URI, null, null,null, "display_name ASC");//存放电话号码
	        while(cur.moveToNext())
	        {
	        	// 得到手机通讯录联系人姓名
				int nameFieldColumnIndex = cur.getColumnIndex(PhoneLookup.DISPLAY_NAME);
				String contact = cur.getString(nameFieldColumnIndex);
				// 得到手机通讯录联系人电话号码
				int numberFieldColumnIndex = cur.getColumnIndex(Phone.NUMBER);
				String number = cur.getString(numberFieldColumnIndex);
				
				WhiteList tel = new WhiteList();
				tel.setNumber(number);
				tel.setName(contact);
				list.add(tel);
	        }
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cur != null){
				cur.close();
			}
		}
		return list;
	}
	
	public void addWhiteList(){
		DataBase db = new DataBase(ctx);
		try{
			WhiteListDao dao = new WhiteListDao(db);
			List<String> listWhite = packageWhiteList();
			for(String str : listWhite){
				WhiteList white = new WhiteList();
				white.setName(str);
				white.setNumber(str);
				addWhite(dao,db,white);
			}
			List<String> listLikeWhite = packageWhiteLike();
			for(String str : listLikeWhite){
				WhiteList white = new WhiteList();
				white.setName(str);
				white.setNumber(str+"*");
				addWhite(dao,db,white);
			}
			List<WhiteList> listContent = getContentList();
			if(listContent != null){
				for(WhiteList white : listContent){
					addWhite(dao,db,white);
				}
			}
			// Reached only when every insert succeeded; an exception skips the notification.
			sendService();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.close();
		}
	}
	
	/**
	 * The white list check comes first, so the black list is queried only for numbers that are not
	 * yet whitelisted.
	 */
	private void addWhite(WhiteListDao dao,DataBase db,WhiteList white){
		boolean isExistWhite = dao.isExist(white.getNumber());
		if(!isExistWhite){
			BlackListDao blackDao = new BlackListDao(db);
			boolean isExistBlack = blackDao.isExist(white.getNumber());
			if(!isExistBlack){
				dao.insert(white);
			}
		}
	}
	
	private void sendService(){
		Intent intent = new Intent(ctx, SafeService.class);
		// The "model" extra tells the service which list changed.
		intent.putExtra("model", "modifyWhiteList");
		ctx.startService(intent);
	}

}
