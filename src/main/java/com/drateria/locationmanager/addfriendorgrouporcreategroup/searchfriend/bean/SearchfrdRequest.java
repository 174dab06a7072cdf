/*
 * Body of the user search request, serialised by Gson: who searches, the key and value to match,
 * and the page of results. Unset fields stay null, and Gson leaves null fields out by default.
 */
package com.drateria.locationmanager.addfriendorgrouporcreategroup.searchfriend.bean;

import com.drateria.locationmanager.addfriendorgrouporcreategroup.bean.SearchKeyBean;
import com.drateria.locationmanager.chat.bean.Page;

/**
 * Request of f=searchuser:
 * {"uid":"...","data":{"keynm":"UID|NM|PHONENUM","value":"..."},"page":{"pcount":20,"index":1}}.
 */
public class SearchfrdRequest {
	/** 用户uid */
	private String uid;
	/** 搜索条件 */
	private SearchKeyBean data;
	/** 分页 */
	private Page page;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setData(SearchKeyBean data) {
		this.data = data;
	}

	public void setPage(Page page) {
		this.page = page;
	}
}
