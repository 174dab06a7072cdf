package com.drateria.locationmanager.chat.bean;

/**
 * Request of f=intogroup (apply to join a group): {"uid":"...","groupid":"..."}.
 */
public class InToGroup {
	/** 申请者uid */
	private String uid;
	/** 群ID */
	private String groupid;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
}
