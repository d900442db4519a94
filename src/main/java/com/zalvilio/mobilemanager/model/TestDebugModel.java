/*
 * Groups debug entries into a network child list, an iTV child list and a group list. The fields
 * are public, so callers can reach them directly or through the accessors. Both child lists start
 * as null.
 */
package com.zalvilio.mobilemanager.model;

import com.zalvilio.peace.mobilemanager.entity.Debug_Child_Entity;
import com.zalvilio.peace.mobilemanager.entity.Debug_Group_Entity;

import java.io.Serializable;
import java.util.List;

public class TestDebugModel implements Serializable{
	
	public List<Debug_Child_Entity> netWorkList = null;
	public List<Debug_Child_Entity> iTVList =null;
	public List<Debug_Group_Entity> debug_Group_List ;
	public List<Debug_Child_Entity> getNetWorkList() {
		return netWorkList;
	}
	public void setNetWorkList(List<Debug_Child_Entity> netWorkList) {
		this.netWorkList = netWorkList;
	}
	public List<Debug_Child_Entity> getiTVList() {
		return iTVList;
	}
	public void setiTVList(List<Debug_Child_Entity> iTVList) {
		this.iTVList = iTVList;
	}
}
