/*
 * Friend record for the local database: uid, display name, avatar, remark, and a pinyin form of
 * the name. The pinyin is computed once, in the constructor, through PinyinConverter.toPinyin.
 * setNm does not recompute it, so after a rename the caller must also call setPinYinName. Equality
 * uses avatar, id and uid, not the name or remark.
 */
package com.drateria.locationmanager.chat.bean;

import com.drateria.locationmanager.util.PinyinConverter;

import java.io.Serializable;

/**
 *@desc 本地数据库实体类使用
 */
public class FriendInfo implements Serializable {
	private static final long serialVersionUID = -5808874613492111234L;

	private String id;
	
	/**
	 * 好友的名称
	 */
	private String nm;
	/**
	 * 好友uid
	 */
	private String uid;

	/**
	 * 好友的头像地址
	 */
	private String avatar;
	/**
	 * 拼音名字
	 */
	private String pinYinName;
	/**
	 * 备注信息
	 */
	private String mark;

	public FriendInfo(String uid, String nm, String avatar, String mark) {
		super();
		// Sets id to an empty string rather than null; equals treats "" and null as different ids.
		this.id = "";
		this.nm = nm;
		this.uid = uid;
		this.avatar = avatar;
		this.mark = mark;
		// Derived from nm at construction only; later calls to setNm leave it unchanged.
		pinYinName = PinyinConverter.toPinyin(this.nm);
	}

	public FriendInfo(String id, String uid, String nm, String avatar, String mark) {
		super();
		this.id = id;
		this.nm = nm;
		this.uid = uid;
		this.avatar = avatar;
		this.mark = mark;
		pinYinName = PinyinConverter.toPinyin(this.nm);
	}

	public String getNm() {
		return nm;
	}

	/**
	 * Does not update pinYinName.
	 */
	public void setNm(String nm) {
		this.nm = nm;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPinYinName() {
		return pinYinName;
	}

	public void setPinYinName(String pinYinName) {
		this.pinYinName = pinYinName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String pic) {
		this.avatar = pic;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	/**
	 * Hashes the same three fields that equals compares (avatar, id, uid), so the two stay
	 * consistent.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((avatar == null) ? 0 : avatar.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((uid == null) ? 0 : uid.hashCode());
		return result;
	}

	/**
	 * Because avatar takes part, the same friend with a changed avatar no longer equals its
	 * earlier copy.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FriendInfo other = (FriendInfo) obj;
		if (avatar == null) {
			if (other.avatar != null)
				return false;
		} else if (!avatar.equals(other.avatar))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (uid == null) {
			if (other.uid != null)
				return false;
		} else if (!uid.equals(other.uid))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "FriendInfo{" +
				"id='" + id + '\'' +
				", nm='" + nm + '\'' +
				", uid='" + uid + '\'' +
				", avatar='" + avatar + '\'' +
				", pinYinName='" + pinYinName + '\'' +
				", mark='" + mark + '\'' +
				'}';
	}
}
