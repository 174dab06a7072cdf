package com.drateria.locationmanager.bean;

/**
 * One member entry of a group request (addtogroup, removeuser): Gson writes it as {"uid":"..."}.
 */
public class UserInfo {
	/** 用户uid */
	private String uid;

	public void setUid(String uid) {
		this.uid = uid;
	}
}
