/*
 * Self-service troubleshooting screen that shows an expandable list of Debug_Group_Entity nodes.
 * Auto_Debug_Data supplies the groups, and Auto_Debug_Business_Ui builds the views and binds the
 * listeners. This activity receives the click and expand/collapse callbacks. A group click stores
 * the clicked row so that the next expand or collapse callback can swap its arrow icon.
 */
package com.zalvilio.peace.mobilemanager.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.business.UserInfoLoader;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.peace.mobilemanager.business.ui.Auto_Debug_Business_Ui;
import com.zalvilio.peace.mobilemanager.data.Auto_Debug_Data;
import com.zalvilio.peace.mobilemanager.entity.Debug_Group_Entity;
import com.zalvilio.mobilemanager.util.LogUtil;

import java.util.List;

public class AutoDebugActivity extends SuperActivity implements View.OnClickListener,
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener {

	private static String TITLE = "自助排障";
	public List<Debug_Group_Entity> groupList; // 节点组集合
	private String logTag = AutoDebugActivity.class.getSimpleName();
	com.zalvilio.mobilemanager.util.PreferenceStore helper;
	public UserInfo userInfo = null;
	Auto_Debug_Business_Ui presenter;
	Auto_Debug_Data dataManager;
	/**
	 * Set by onGroupClick and cleared by the next expand or collapse callback after it uses the
	 * view. When the list expands or collapses without a group click, this is null and the icon
	 * stays as it is.
	 */
	View lastGroupView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitle(TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.debug_expandablelistview);

		helper = new com.zalvilio.mobilemanager.util.PreferenceStore(this);
		userInfo = UserInfoLoader.load(helper);

		presenter = new Auto_Debug_Business_Ui(this);
		dataManager = new Auto_Debug_Data(this);
		// 取出节点组数据
		groupList = dataManager.getInitData();
		// groupList is loaded just above, before the presenter, which was given this activity,
		// builds the views and binds events; keep that order.
		presenter.initView();
		// 绑定事件
		presenter.initControl();
		
		
		addMoni(6, 601);
	}

	protected void onResume() {
		super.onResume();

		if (helper == null) {
			helper = new com.zalvilio.mobilemanager.util.PreferenceStore(this);
		}

		// Reloads user info on each resume, so changes made elsewhere, such as a login, are picked
		// up.
		userInfo = UserInfoLoader.load(helper);

	};

	@Override
	public void onClick(View v) {

		// Views are matched by identity against the presenter's fields, so only the back text and
		// the history text react here.
		if (v == presenter.top_back_text) {
			// 返回
			finish();

		} else if (v == presenter.debug_history_text) {
			// 诊断历史记录
			presenter.changeActivity(this, DebugHistoryActivity.class);
		}
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		if (lastGroupView != null) {
			ImageView imageIv = (ImageView) lastGroupView
					.findViewById(R.id.group_image);
			imageIv.setBackgroundResource(R.drawable.debug_right_arrow);
			lastGroupView = null;
		}
		LogUtil.log(logTag, "onGroupCollapse");
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		if (lastGroupView != null) {
			ImageView imageIv = (ImageView) lastGroupView
					.findViewById(R.id.group_image);
			imageIv.setBackgroundResource(R.drawable.debug_down_arrow);
			lastGroupView = null;
		}
		LogUtil.log(logTag, "onGroupExpand");
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		myToastShort("onChildClick");

		// Returning false lets the list's default child-click handling continue after the toast.
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {

		lastGroupView = v;

		LogUtil.log(logTag, "onGroupClick");

		// A true result consumes the click, so ExpandableListView neither expands nor collapses
		// the group. No arrow swap follows, and lastGroupView stays set until the next expand or
		// collapse.
		boolean ret = presenter.testCheck(groupPosition);

		return ret;
	}

	@Override
	public void finish() {
		// Records monitoring entry (6, 606) on every finish, including the one from the back text.
		addMoni(6, 606);
		super.finish();
	}

}
