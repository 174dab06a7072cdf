/*
 * Plain holder of one group-info update request: the three setters fill uid, gid and ginfo, and
 * nothing in the class reads them back.
 */
package com.drateria.locationmanager.chat.bean;

/**
 * Request of f=updategroupinfo: {"uid":"...","gid":"...","ginfo":{"model":"...","name":"..."}}.
 */
public class UpdateGroupInfoRequest {
	/** 群主uid */
	private String uid;
	/** 群ID */
	private String gid;
	/** 新的群信息 */
	private UpdateGroupInfo ginfo;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	/**
	 * ginfo is stored as the given reference, and its model and name form the nested object of the
	 * request.
	 */
	public void setGinfo(UpdateGroupInfo ginfo) {
		this.ginfo = ginfo;
	}
}
