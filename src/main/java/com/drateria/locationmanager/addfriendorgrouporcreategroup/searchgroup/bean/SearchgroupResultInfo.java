/*
 * Plain data holder that pairs a SearchgroupResult (info) with a ResMsg (msg) and an int code
 * (rt); it has no logic beyond reading and writing these three values.
 */
package com.drateria.locationmanager.addfriendorgrouporcreategroup.searchgroup.bean;

import com.drateria.locationmanager.chat.bean.ResMsg;

public class SearchgroupResultInfo {

	private SearchgroupResult info;
	private ResMsg msg;
	private int rt;
	public int getRt() {
		return rt;
	}
	public void setRt(int rt) {
		this.rt = rt;
	}
	public SearchgroupResult getInfo() {
		return info;
	}
	public void setInfo(SearchgroupResult info) {
		this.info = info;
	}
	public ResMsg getMsg() {
		return msg;
	}
	public void setMsg(ResMsg msg) {
		this.msg = msg;
	}
	
}
