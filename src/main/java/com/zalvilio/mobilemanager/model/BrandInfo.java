/*
 * Holds a broadband line's access type, brand, access number, states and repair-menu flag, and
 * turns the raw codes into Chinese display text.
 */
package com.zalvilio.mobilemanager.model;

import java.io.Serializable;

public class BrandInfo implements Serializable{
	private static final long serialVersionUID = 12458904552324L;
	
	private String accessType;//ADSL;FTTB;[FTTH;]
	private String brandName;
	private String accessNumber;
	private String functionState;
	private String downloadBrand;
	private String terminalAttr;
	private int payState;
	private boolean hasRepairedMenu;
	
	
	
	
	public String getFunctionState() {
		return functionState;
	}
	public boolean isHasRepairedMenu() {
		return hasRepairedMenu;
	}
	
	public String getDownloadBrand() {
		return downloadBrand;
	}
	/**
	 * Ignores payState and hasRepairedMenu, so a newly created instance counts as empty.
	 */
	public boolean isEmpty(){
		return brandName==null&&accessNumber==null&&functionState==null&&downloadBrand==null&&accessType==null;
	};
	
	/**
	 * Only 0 gives 正常; any other value, for example 1, gives the arrears label 欠费.
	 */
	public String getPayStateString() {
		return payState==0?"正常":"欠费";
	}
	
	/**
	 * Unknown codes, and null, are returned unchanged.
	 */
	public String getAccessTypeString() {
		
		if("FTTH".equals(accessType)){
			return "光纤到户";
		}else if("FTTB".equals(accessType)){
			return "光纤到楼";
		}else if("ADSL".equals(accessType)){
			return "铜缆";
		}
		return accessType;
	}
	
	
}
