/*
 * Both fields start null and are filled through setters; the page is kept as given.
 */
package com.drateria.locationmanager.chat.bean;

/**
 * Request of f=ingrouplist: {"uid":"...","page":{"pcount":100,"index":1}}.
 */
public class InGroupList {
	/** 用户uid */
	private String uid;
	/** 分页 */
	private Page page;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setPage(Page page) {
		this.page = page;
	}
}
