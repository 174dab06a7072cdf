package com.drateria.locationmanager.addfriendorgrouporcreategroup.creategroup.bean;

/**
 * The info object of the creategroup reply: {"gid":"<new group id>"}.
 */
public class CreateResultInfo {
	/** 新群的ID */
	private String gid;

	public String getGid() {
		return gid;
	}
}
