package com.drateria.locationmanager.view.swipemenulistview;

/**
 * 创建侧滑菜单: called once for every row view the list makes, to fill that row's menu.
 */
public interface SwipeMenuCreator
{
	void create(SwipeMenu menu);
}
