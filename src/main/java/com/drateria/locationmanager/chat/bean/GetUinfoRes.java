/*
 * Serializable user profile: uid, avatar, cover picture, a long intime, phone number and user
 * name. It can be built empty and filled through setters, or built in one call with every field.
 * The fixed serialVersionUID keeps the serialized form stable across compatible changes.
 */
package com.drateria.locationmanager.chat.bean;

import java.io.Serializable;

/**
 * server 的用户信息
 */
public class GetUinfoRes implements Serializable{

	private static final long serialVersionUID = -9175624476639110833L;
	private String uid;//用户id
	private String avatar;//头像
	private String coverpic;//封面头像
	/**
	 * Stored as a long; the shown code never converts or formats it.
	 */
	private long intime;//注册时间
	private String phonenum;//手机号码
	private String uname;//用户昵称
	
	
	
	public String getAvatar() {
		return avatar;
	}

	/**
	 * Leaves every field null or 0 until the setters fill it.
	 */
	public GetUinfoRes() {
	}
	
	public GetUinfoRes(String uid, String avatar, String coverpic, long intime,
			String phonenum, String uname) {
		super();
		this.uid = uid;
		this.avatar = avatar;
		this.coverpic = coverpic;
		this.intime = intime;
		this.phonenum = phonenum;
		this.uname = uname;
	}

	/**
	 * Includes the phone number along with every other field.
	 */
	@Override
	public String toString() {
		return "GetUinfoRes [uid=" + uid + ", avatar=" + avatar + ", coverpic="
				+ coverpic + ", intime=" + intime + ", phonenum=" + phonenum
				+ ", uname=" + uname + "]";
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getCoverpic() {
		return coverpic;
	}
	public void setCoverpic(String coverpic) {
		this.coverpic = coverpic;
	}
	public long getIntime() {
		return intime;
	}
	public void setIntime(long intime) {
		this.intime = intime;
	}
	public String getPhonenum() {
		return phonenum;
	}
	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}
	public String getUname() {
		return uname;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	
	
	
}
