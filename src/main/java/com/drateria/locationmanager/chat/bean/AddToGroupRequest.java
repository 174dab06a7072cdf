/*
 * Built empty and filled through setters; with no getters, any field left unset stays null.
 */
package com.drateria.locationmanager.chat.bean;

import com.drateria.locationmanager.bean.UserInfo;

import java.util.List;

/**
 * Request of f=addtogroup and f=removeuser:
 * {"uid":"...","groupid":"...","users":[{"uid":"..."},...]}.
 */
public class AddToGroupRequest {
	/** 操作者uid */
	private String uid;
	/** 群ID */
	private String groupid;
	/** 被邀请或被移除的用户 */
	private List<UserInfo> users;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	/**
	 * Stores the caller's list itself, so later changes to it show in the request.
	 */
	public void setUsers(List<UserInfo> users) {
		this.users = users;
	}
}
