package com.drateria.locationmanager.chat.bean;

/**
 * Request of f=groupinfo: {"uid":"...","groupid":"..."}.
 */
public class GroupInfoResquest {
	/** 用户uid */
	private String uid;
	/** 群ID */
	private String groupid;

	public GroupInfoResquest(String uid, String groupid) {
		this.uid = uid;
		this.groupid = groupid;
	}
}
