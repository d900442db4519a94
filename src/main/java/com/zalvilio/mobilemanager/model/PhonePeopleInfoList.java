/*
 * Describes a phone contact as a name and a list of label/number entries. Equality and hashing are
 * built so contacts can be compared or deduplicated in hash-based collections.
 */
package com.zalvilio.mobilemanager.model;

import java.util.ArrayList;

public class PhonePeopleInfoList {
	private String name;//电话联系人名称
	private String firstname;
	private String middlename;
	private ArrayList<PhoneLabel_NumberList> label_numberList ;//存放电话联系人号码列表
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setFistName(String firstname) {
		this.firstname = firstname;
	}
	public String getFirstName() {
		return firstname;
	}
	public void setMiddleName(String middlename) {
		this.middlename = middlename;
	}
	public String getMiddleName() {
		return middlename;
	}
	public void setLabel_Number_List(ArrayList<PhoneLabel_NumberList> label_numberList) {
		this.label_numberList = label_numberList;
	}
	public ArrayList<PhoneLabel_NumberList> getLabel_Number_List() {
		return label_numberList;
	}
	@Override
	public boolean equals(Object object) {
		boolean isEquel = false;
		if(object!=null&&(object instanceof PhonePeopleInfoList)) {
			PhonePeopleInfoList item = (PhonePeopleInfoList)object;
			String tempname = item.getName();
			ArrayList<PhoneLabel_NumberList> label_numberItme = item.getLabel_Number_List();		
			if (tempname.equals(name)) {
				if (label_numberItme.size()==label_numberList.size()) {
					for (int i=0;i<label_numberItme.size();i++) {
						isEquel = label_numberItme.get(i).equals(label_numberList.get(i));
						if (!isEquel) {
							break;
						}
					}
				}
			}
		}
		return isEquel;
	}
	@Override
	public String toString() {
		// Produces name:[...] with the list entries' toString outputs joined with no separator.
		String str = name+":"+"[";
		for (int i=0;i<label_numberList.size();i++) {
			str += label_numberList.get(i);
		}
		str += "]";
		return str;
	}
	@Override
	public int hashCode() {
		return name.hashCode();
	}
	
}
