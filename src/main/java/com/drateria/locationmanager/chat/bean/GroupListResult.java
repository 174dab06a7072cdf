package com.drateria.locationmanager.chat.bean;

import java.io.Serializable;

/**
 * One group as the server lists it (ingrouplist, searchgroup: items of info.list) and as the
 * contacts table stores it. nm is the hex-encoded name, model "1", "2" or "3". Passed between
 * screens in the extras "grpinfo" / "GrpInfo".
 */
public class GroupListResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 群ID */
	private String gid;
	/** 群主uid */
	private String cuid;
	/** 创建时间 */
	private String ctime;
	/** 群名称（十六进制编码） */
	private String nm;
	/** 入群模式 */
	private String model;
	/** 群头像 */
	private String avatar;

	public GroupListResult() {
	}

	public GroupListResult(String gid, String cuid, String ctime, String nm,
			String model, String avatar) {
		this.gid = gid;
		this.cuid = cuid;
		this.ctime = ctime;
		this.nm = nm;
		this.model = model;
		this.avatar = avatar;
	}

	public String getGid() {
		return gid;
	}

	public String getCuid() {
		return cuid;
	}

	public String getCtime() {
		return ctime;
	}

	public String getNm() {
		return nm;
	}

	public void setNm(String nm) {
		this.nm = nm;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	@Override
	public String toString() {
		return "GroupListResult [gid=" + gid + ", cuid=" + cuid + ", ctime="
				+ ctime + ", nm=" + nm + ", model=" + model + ", avatar="
				+ avatar + "]";
	}
}
