package com.drateria.locationmanager.chat.bean;

/**
 * Paging of a list request: {"pcount":20,"index":1} (index counts from 1).
 */
public class Page {
	/** 每页条数 */
	private int pcount;
	/** 页码 */
	private int index;

	public void setPcount(int pcount) {
		this.pcount = pcount;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
