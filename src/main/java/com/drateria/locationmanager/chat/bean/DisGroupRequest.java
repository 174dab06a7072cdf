package com.drateria.locationmanager.chat.bean;

/**
 * Request of f=disgroup (the owner dissolves his group):
 * {"uid":"...","gpinfo":{"groupid":"...","model":"1","nm":"<hex name>"}}.
 */
public class DisGroupRequest {
	/** 群主uid */
	private String uid;
	/** 群信息 */
	private DisGroupInfo gpinfo;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setGpinfo(DisGroupInfo gpinfo) {
		this.gpinfo = gpinfo;
	}
}
