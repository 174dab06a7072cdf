package com.drateria.locationmanager.chat.bean;

/**
 * A friend or group member in a selection list ({"uid","avatar","nm","mark"} items of
 * frdlist/groupinfo info.list). selectd is the local check state. Two entries are equal when
 * their uid is equal, so a member parsed from one reply removes the same friend parsed from
 * another.
 */
public class FridInfoResult {
	/** 用户uid */
	private String uid;
	/** 头像地址 */
	private String avatar;
	/** 昵称 */
	private String nm;
	/** 备注 */
	private String mark;
	/** 是否选中 */
	private boolean selectd;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNm() {
		return nm;
	}

	public void setNm(String nm) {
		this.nm = nm;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public boolean isSelectd() {
		return selectd;
	}

	public void setSelectd(boolean selectd) {
		this.selectd = selectd;
	}

	@Override
	public int hashCode() {
		return (uid == null) ? 0 : uid.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		FridInfoResult other = (FridInfoResult) obj;
		if (uid == null) {
			return other.uid == null;
		}
		return uid.equals(other.uid);
	}

	@Override
	public String toString() {
		return "FridInfoResult [uid=" + uid + ", avatar=" + avatar + ", nm="
				+ nm + ", mark=" + mark + ", selectd=" + selectd + "]";
	}
}
