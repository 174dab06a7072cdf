package com.drateria.locationmanager.chat.bean;

/**
 * Request of f=acceptintogroup (the owner answers an application to join):
 * {"agree":"1"|"0","groupid":"...","uid":"<owner>","requid":"<applicant>"}.
 */
public class ReqAddToGroup {
	/** "1" 同意，"0" 拒绝 */
	private String agree;
	/** 群ID */
	private String groupid;
	/** 当前用户uid */
	private String uid;
	/** 申请者uid */
	private String requid;

	public void setAgree(String agree) {
		this.agree = agree;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setRequid(String requid) {
		this.requid = requid;
	}

	@Override
	public String toString() {
		return "ReqAddToGroup [agree=" + agree + ", groupid=" + groupid
				+ ", uid=" + uid + ", requid=" + requid + "]";
	}
}
