package com.v2.menu;

/**
 * 动态菜单更新后的回调
 */
public interface MenuCallback {
	/** 菜单已从服务器更新 */
	void onMenuRefresh();

	/** 重新显示当前页面 */
	void refreshContent();
}
