package com.drateria.locationmanager.chat.bean;

import java.util.List;

/**
 * The info object of the groupinfo reply: the member list {"list":[{"uid","avatar","nm","mark"}]}
 * and the group's own fields.
 */
public class GroupInfoResult {
	/** 群主uid */
	private String master;
	/** 入群模式 */
	private String model;
	/** 群头像 */
	private String avatar;
	/** 群名称（十六进制编码） */
	private String name;
	/** 群ID */
	private String groupid;
	/** 群成员 */
	private List<FridInfoResult> list;

	public String getMaster() {
		return master;
	}

	public String getModel() {
		return model;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getName() {
		return name;
	}

	public String getGroupid() {
		return groupid;
	}

	public List<FridInfoResult> getList() {
		return list;
	}
}
