package com.drateria.locationmanager.addfriendorgrouporcreategroup.searchgroup.bean;

import com.drateria.locationmanager.chat.bean.GroupListResult;

import java.util.List;

/**
 * The info object of the searchgroup reply: {"list":[<GroupListResult>,...]}.
 */
public class SearchgroupResult {
	/** 找到的群 */
	private List<GroupListResult> list;

	public List<GroupListResult> getList() {
		return list;
	}
}
