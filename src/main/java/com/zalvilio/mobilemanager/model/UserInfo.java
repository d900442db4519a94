/*
 * Holds a logged-in user's session: token, passport code, area, expiry and server time, the
 * broadband account list, the account picked for switching and the values used for checks. The
 * JSONObject constructor fills it from a login reply. getCurrentBrandAccountItem finds the active
 * broadband account, first from the PreferenceStore through BandAccountBussiness and otherwise
 * from a brand list, and caches it. getCurrentFamilyBandAccount reads that cache, so it returns
 * null until a lookup has stored a value.
 */
package com.zalvilio.mobilemanager.model;

import com.zalvilio.mobilemanager.util.MethodUtil;
import com.zalvilio.mobilemanager.util.PreferenceStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import com.zalvilio.mobilemanager.business.BandAccountBussiness;

public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	// 客户端登录类型 =1 使用移动宽带账号登录（隐藏） =2 使用接入号登录（隐藏） =3 使用登录号登录 =4 使用手机号码登录 =5
	// 使用邮箱账号登录 =6 使用身份证号码登录 =7 使用固定电话登录
	// =8 使用社交网络(QQ)登录
	private int loginTypeTel = 0;
	// 用户名
	private String account = "";

	// 令牌
	private String token = "";

	// 业务用户ID
	private String passportCode = "";

	// 验证失效时间
	private long failTime = 0;
	// 当前时间
	private long currentTime = 0;

	// 归属地区编码
	private String areaCode = "";

	// 归属地区名称
	private String areaName = "";

	/**
	 * Cache written by getCurrentBrandAccountItem and read by getCurrentFamilyBandAccount; it is
	 * null until the first lookup that yields an item.
	 */
	private BrandAccountItem currentBrandAccountItem;

	// 宽带列表
	private List<BrandAccount> brandList = new ArrayList<BrandAccount>();

	// 背景宽带
	private List<BrandAccount> broadbandList;

	// 选定的宽带账号(切换账号页面写入)及其 iTV 账号、状态、接入号、会话
	private String bandAccount;
	private String itvAccount;
	private String status;
	private String accessNumber;
	private String sessionId;
	// 校验用的宽带账号、接入号与会话
	private String checkBandAccount;
	private String checkAccessNumber;
	private String checkSessionId;

	/**
	 * Leaves account, token, passportCode, areaCode and areaName as empty strings, the selected
	 * and check fields as null, and brandList as an empty list.
	 */
	public UserInfo() {

	}
	
	/**
	 * optString turns missing keys into empty strings, so token, passportCode, areaCode and
	 * areaName are never null after this constructor.
	 */
	public UserInfo(JSONObject object){
		this.token = object.optString("token");
		this.passportCode = object.optString("passportCode");
		this.areaCode = object.optString("areaCode");
		this.areaName = object.optString("areaName");
		
		// optJSONArray gives null when the key is missing or is not an array. That case and an
		// empty array both take the placeholder branch.
		JSONArray brandAccountsArray = object.optJSONArray("brandAccounts");
		if(brandAccountsArray != null&&brandAccountsArray.length()>0){
			
			for(int i=0;i<brandAccountsArray.length();i++){
				// Each element has its own try, so an element that is not a JSON object (the cast
				// throws) is logged and skipped while the others are still added.
				try{
					JSONObject obj =(JSONObject) brandAccountsArray.opt(i);
					BrandAccount model = new BrandAccount();
					
					model.setProId(obj.optString("proId"));
					model.setStatus(obj.optString("status"));
					model.setLackMoney(obj.optString("lackMoney"));
					model.setNetAccount(obj.optString("netAccount"));
					model.setName(obj.optString("name"));
					model.setProdSpecId(obj.optString("prodSpecId"));
					model.setAreaCode(obj.optString("areaCode"));
					model.setRoleName(obj.optString("roleName"));
					model.setAccessNumber(obj.optString("accessNumber"));
					model.setAreaId(obj.optString("areaId"));
					model.setBandwidth(obj.optString("bandwidth"));
					model.setAddress(obj.optString("address"));
					
					this.brandList.add(model);
				}catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}else{
			// Placeholder made of empty strings, so brandList holds one entry even when the reply
			// lists no accounts.
			BrandAccount model = new BrandAccount();
			
			model.setProId("");
			model.setStatus("");
			model.setLackMoney("");
			model.setNetAccount("");
			model.setName("");
			model.setProdSpecId("");
			model.setRoleName("");
			model.setAccessNumber("");
			model.setAreaId("");
			model.setBandwidth("");
			
			this.brandList.add(model);
		}
		
		// The pattern has no separator between the day and the hour. When strToCalendar returns
		// null, failTime keeps its default of 0.
		Calendar failtimeCalendar = MethodUtil.strToCalendar("yyyy-MM-ddHH:mm:ss",object.optString("failtime"));
		if(failtimeCalendar != null) {
			this.failTime = failtimeCalendar.getTimeInMillis();
		}
		// Parsed the same way; currentTime also stays 0 when parsing yields null.
		Calendar currentTimeCalendar = MethodUtil.strToCalendar("yyyy-MM-ddHH:mm:ss", object.optString("currentTime"));
		if(currentTimeCalendar != null) {
			this.currentTime = currentTimeCalendar.getTimeInMillis();
		}
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public int getLoginTypeTel() {
		return loginTypeTel;
	}

	public void setLoginTypeTel(int loginType) {
		this.loginTypeTel = loginType;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPassportCode() {
		return passportCode;
	}

	public void setPassportCode(String passportCode) {
		this.passportCode = passportCode;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public List<BrandAccount> getBrandList() {
		return brandList;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list show through getBrandList.
	 */
	public void setBrandList(List<BrandAccount> brandList) {
		this.brandList = brandList;
	}

	/**
	 * Asks BandAccountBussiness for the item saved in the store. If that gives null, it scans the
	 * brand list of the userInfo passed in, not this object's own list, and copies account, access
	 * number, status and area code from the first BrandAccount whose prodSpecId is "9". An empty
	 * list returns null. If no entry matches, a new empty item is cached and returned. Any
	 * exception is caught, and the last cached value is returned.
	 */
	public BrandAccountItem getCurrentBrandAccountItem(PreferenceStore store,UserInfo userInfo) {
		try {
			currentBrandAccountItem = BandAccountBussiness.getCurrentBrandAccountItem(store);
			if(currentBrandAccountItem == null ) {
			 	List<BrandAccount> brList = userInfo.getBrandList();
				if (userInfo == null || brList == null || brList.size() < 1)
					return currentBrandAccountItem;
				// Created before the scan, so when no entry matches the caller gets this empty
				// item rather than null.
				currentBrandAccountItem = new BrandAccountItem();
				for (Iterator<BrandAccount> iter = brList.iterator(); iter.hasNext();) {
					BrandAccount ba = (BrandAccount) iter.next();
					// Only the exact string "9" matches; " 9" or "09" do not.
					if (ba.getProdSpecId().equals("9")) {
						currentBrandAccountItem.setBandAccount(ba.getNetAccount());
						currentBrandAccountItem.setAccessNumber(ba.getAccessNumber());
						currentBrandAccountItem.setStatus(ba.getStatus());
						currentBrandAccountItem.setAreaCode(ba.getAreaCode());
						return currentBrandAccountItem;
					}
				}
			}
		} catch (Exception e) {
		}
		return currentBrandAccountItem;
	}

	/**
	 * 当前(家长控制所用)宽带账号: 最近一次 getCurrentBrandAccountItem 得到的账号, 没有时为 null
	 */
	public String getCurrentFamilyBandAccount() {
		return currentBrandAccountItem == null ? null : currentBrandAccountItem.getBandAccount();
	}

	public String getBandAccount() {
		return bandAccount;
	}

	public void setBandAccount(String bandAccount) {
		this.bandAccount = bandAccount;
	}

	public String getITVAccount() {
		return itvAccount;
	}

	public void setITVAccount(String itvAccount) {
		this.itvAccount = itvAccount;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAccessNumber() {
		return accessNumber;
	}

	public void setAccessNumber(String accessNumber) {
		this.accessNumber = accessNumber;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setCheckBandAccount(String checkBandAccount) {
		this.checkBandAccount = checkBandAccount;
	}

	public String getCheckAccessNumber() {
		return checkAccessNumber;
	}

	public void setCheckAccessNumber(String checkAccessNumber) {
		this.checkAccessNumber = checkAccessNumber;
	}

	public String getCheckSessionId() {
		return checkSessionId;
	}

	public void setCheckSessionId(String checkSessionId) {
		this.checkSessionId = checkSessionId;
	}
}
