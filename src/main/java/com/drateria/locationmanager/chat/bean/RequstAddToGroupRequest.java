package com.drateria.locationmanager.chat.bean;

/**
 * Request of f=reqaddtogroup (the invitee answers an invitation):
 * {"agree":"1"|"0","groupid":"...","uid":"<invitee>"}.
 */
public class RequstAddToGroupRequest {
	/** "1" 同意，"0" 拒绝 */
	private String agree;
	/** 群ID */
	private String groupid;
	/** 当前用户uid */
	private String uid;

	public void setAgree(String agree) {
		this.agree = agree;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
