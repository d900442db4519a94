/*
 * Serializable second-level node of the troubleshooting tree. It holds a trouble name and id, two
 * integer type codes and an optional list of TroubleSceneCode entries. copy() builds an
 * independent node, and clone() returns the same copy.
 */
package com.zalvilio.peace.mobilemanager.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Debug_Child_Entity implements Serializable{

	@Override
	public Object clone() throws CloneNotSupportedException {
		// clone never calls super.clone(), so it works even though the class does not implement
		// Cloneable, and it returns the same deep copy as copy().
		return copy();
	}
	private String troubleName = "";
	private String troubleId = "";
	
	//操作类型
	private int businesssType = 0;
	
	//特权类型
	private int privilageType = 0;
	
	/**
	 * Stays null until setTroubleSceneCodeList is called; the no-argument constructor also leaves
	 * both names empty and both codes at 0.
	 */
	private List<TroubleSceneCode> troubleSceneCodeList = null;
	
	public Debug_Child_Entity(String name, String id, int businesssType, int privilageType)
	{
		this.troubleName = name;
		this.troubleId = id;
		this.businesssType = businesssType;
		this.privilageType = privilageType;
	}
	
	public Debug_Child_Entity()
	{
		
	}
	
	
	/**
	 * @return the troubleName
	 */
	public String getTroubleName() {
		return troubleName;
	}
	
	/**
	 * @return the troubleId
	 */
	public String getTroubleId() {
		return troubleId;
	}
	
	/**
	 * @return the businesssType
	 */
	public int getBusinesssType() {
		return businesssType;
	}
	
	/**
	 * @return the privilageType
	 */
	public int getPrivilageType() {
		return privilageType;
	}
	
	/**
	 * @param privilageType the privilageType to set
	 */
	public void setPrivilageType(int privilageType) {
		this.privilageType = privilageType;
	}
	
	/**
	 * 复制这个二级节点
	 */
	public Debug_Child_Entity copy()
	{
		Debug_Child_Entity child = new Debug_Child_Entity(troubleName, troubleId, businesssType, privilageType);
		// Only a non-empty list is copied; a null or empty list leaves the copy's list null, so an
		// empty list becomes null in the copy.
		if (troubleSceneCodeList != null && troubleSceneCodeList.size() > 0)
		{
			List<TroubleSceneCode>list = new ArrayList<TroubleSceneCode>();
			int listSize = troubleSceneCodeList.size();
			for (int i = 0; i < listSize; i++)
			{
				// Each element is copied through its own copy(), so editing the copy's scene codes
				// leaves this node's list untouched.
				list.add(troubleSceneCodeList.get(i).copy());
			}
			child.setTroubleSceneCodeList(list);
		}
		
		return child;
	}
	
	
	public List<TroubleSceneCode> getTroubleSceneCodeList() {
		return troubleSceneCodeList;
	}

	public void setTroubleSceneCodeList(List<TroubleSceneCode> troubleSceneCodeList) {
		this.troubleSceneCodeList = troubleSceneCodeList;
	}

	
	
}
