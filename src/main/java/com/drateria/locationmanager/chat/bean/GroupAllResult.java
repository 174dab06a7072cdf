/*
 * Response wrapper holding an int rt, a ResMsg msg and a GroupInfoResult info, each with a getter
 * and setter and no other logic.
 */
package com.drateria.locationmanager.chat.bean;

public class GroupAllResult {

	private int rt;
	private ResMsg msg;
	private GroupInfoResult info;//群组信息
	public int getRt() {
		return rt;
	}
	public void setRt(int rt) {
		this.rt = rt;
	}
	public ResMsg getMsg() {
		return msg;
	}
	public void setMsg(ResMsg msg) {
		this.msg = msg;
	}
	public GroupInfoResult getInfo() {
		return info;
	}
	public void setInfo(GroupInfoResult info) {
		this.info = info;
	}
	
	
	
	


}
