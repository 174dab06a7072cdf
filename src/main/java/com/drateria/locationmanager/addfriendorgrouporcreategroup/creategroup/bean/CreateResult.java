/*
 * Holds a create-group response: an integer code rt, a CreateResultInfo payload and a ResMsg
 * message, each read and written through plain getters and setters.
 */
package com.drateria.locationmanager.addfriendorgrouporcreategroup.creategroup.bean;

import com.drateria.locationmanager.chat.bean.ResMsg;

public class  CreateResult {
	private int rt;
	private CreateResultInfo info;
	private ResMsg msg;
	public int getRt() {
		return rt;
	}
	public void setRt(int rt) {
		this.rt = rt;
	}
	public CreateResultInfo getInfo() {
		return info;
	}
	public void setInfo(CreateResultInfo info) {
		this.info = info;
	}
	public ResMsg getMsg() {
		return msg;
	}
	public void setMsg(ResMsg msg) {
		this.msg = msg;
	}
}
