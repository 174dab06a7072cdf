/*
 * Holds one row's menu items in the order added; getMenuItems returns the live list, not a copy.
 */
package com.drateria.locationmanager.view.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单: its items, from left to right.
 */
public class SwipeMenu
{
	private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

	SwipeMenu()
	{
	}

	public void addMenuItem(SwipeMenuItem item)
	{
		menuItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems()
	{
		return menuItems;
	}
}
