/*
 * Holds five registration fields as plain strings: phone number, nickname, password, platform type
 * and verification code. They are filled either through the all-argument constructor or one setter
 * at a time. No field is checked or defaulted, so any of them stays null until it is set. toString
 * joins every field, each labelled with its name, into one bracketed line.
 */
package com.drateria.locationmanager.bean;

public class RegistUserInfo {
	/** 手机号*/
	private String phonenum;
	/** 用户昵称*/
	private String uname;
	/** 用户密码*/
	private String passwd;
	/** 平台类型*/
	private String plattype;
	/** 验证码*/
	private String authcode;

	public RegistUserInfo() {
		super();
	}
	
	/**
	 * Arguments are taken in declaration order. Because all five share the String type, two
	 * swapped arguments still compile without any warning.
	 */
	public RegistUserInfo(String phonenum, String uname, String passwd,
			String plattype, String authcode) {
		super();
		this.phonenum = phonenum;
		this.uname = uname;
		this.passwd = passwd;
		this.plattype = plattype;
		this.authcode = authcode;
	}

	@Override
	public String toString() {
		return "RegistUserInfo [phonenum=" + phonenum + ", uname=" + uname
				+ ", passwd=" + passwd + ", plattype=" + plattype
				+ ", authcode=" + authcode + "]";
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

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getPlattype() {
		return plattype;
	}

	public void setPlattype(String plattype) {
		this.plattype = plattype;
	}

	public String getAuthcode() {
		return authcode;
	}

	public void setAuthcode(String authcode) {
		this.authcode = authcode;
	}
}
