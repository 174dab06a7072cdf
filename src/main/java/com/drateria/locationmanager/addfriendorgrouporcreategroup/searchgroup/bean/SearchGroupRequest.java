/*
 * Body of the group search request, serialised by Gson and filled through setters; unlike the user
 * search it carries no paging object.
 */
package com.drateria.locationmanager.addfriendorgrouporcreategroup.searchgroup.bean;

import com.drateria.locationmanager.addfriendorgrouporcreategroup.bean.SearchKeyBean;

/**
 * Request of f=searchgroup: {"uid":"...","data":{"keynm":"ID|NM|UNM","value":"..."}}.
 */
public class SearchGroupRequest {
	/** 用户uid */
	private String uid;
	/** 搜索条件 */
	private SearchKeyBean data;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setData(SearchKeyBean data) {
		this.data = data;
	}
}
