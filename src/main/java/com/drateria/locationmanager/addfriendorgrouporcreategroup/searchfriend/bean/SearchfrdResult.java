/*
 * Holds a parsed friend-search response made of an rt status code, a Searchinfo payload and a
 * ResMsg message. Each field has a plain getter and setter, and toString lists all three for
 * logging.
 */
package com.drateria.locationmanager.addfriendorgrouporcreategroup.searchfriend.bean;

import com.drateria.locationmanager.chat.bean.ResMsg;

public class SearchfrdResult {
	private int rt;
	private Searchinfo info;
	private ResMsg msg;
	
	@Override
	public String toString() {
		return "SearchfrdResult [rt=" + rt + ", info=" + info + ", msg=" + msg
				+ "]";
	}

	public int getRt() {
		return rt;
	}
	
	public void setRt(int rt) {
		this.rt = rt;
	}
	
	public Searchinfo getInfo() {
		return info;
	}
	
	public void setInfo(Searchinfo info) {
		this.info = info;
	}
	
	public ResMsg getMsg() {
		return msg;
	}
	
	public void setMsg(ResMsg msg) {
		this.msg = msg;
	}
	
}
