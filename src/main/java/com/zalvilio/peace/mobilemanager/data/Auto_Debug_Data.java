/*
 * Supplies debug group data for the auto-debug screen, keeping the activity passed at
 * construction.
 */
package com.zalvilio.peace.mobilemanager.data;

import com.zalvilio.peace.mobilemanager.entity.Debug_Group_Entity;
import com.zalvilio.peace.mobilemanager.ui.AutoDebugActivity;

import java.util.ArrayList;
import java.util.List;

public class Auto_Debug_Data {
	AutoDebugActivity autoDebugActivity;

	public Auto_Debug_Data(AutoDebugActivity autoDebugActivity) {
		this.autoDebugActivity = autoDebugActivity;
	}
//	调试分组数据
	public List<Debug_Group_Entity> getInitData() {
		// Each call builds a new list that nothing fills, so callers receive an empty, modifiable
		// list.
		List<Debug_Group_Entity> debug_Group_List = new ArrayList<Debug_Group_Entity>();				
		return debug_Group_List;
	}

}
