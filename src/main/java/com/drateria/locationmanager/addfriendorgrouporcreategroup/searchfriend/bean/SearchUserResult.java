package com.drateria.locationmanager.addfriendorgrouporcreategroup.searchfriend.bean;

/**
 * One found user (item of searchuser info.list): {"uid":"...","nm":"...","avatar":"..."}.
 */
public class SearchUserResult {
	/** 用户uid */
	private String uid;
	/** 昵称 */
	private String nm;
	/** 头像地址 */
	private String avatar;

	public String getUid() {
		return uid;
	}

	public String getNm() {
		return nm;
	}

	public String getAvatar() {
		return avatar;
	}
}
