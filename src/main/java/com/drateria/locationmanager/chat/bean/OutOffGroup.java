package com.drateria.locationmanager.chat.bean;

/**
 * Request of f=outoffgroup (leave a group): {"uid":"...","groupid":"..."}.
 */
public class OutOffGroup {
	/** 用户uid */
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
