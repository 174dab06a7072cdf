package com.drateria.locationmanager.addfriendorgrouporcreategroup.searchfriend.bean;

import java.util.List;

/**
 * The info object of the searchuser reply: {"list":[{"uid","nm","avatar"},...]}.
 */
public class Searchinfo {
	/** 找到的用户 */
	private List<SearchUserResult> list;

	public List<SearchUserResult> getList() {
		return list;
	}
}
