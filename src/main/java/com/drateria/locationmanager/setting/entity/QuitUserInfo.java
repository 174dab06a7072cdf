/*
 * Filled only through its three setters and read back here only by toString.
 */
package com.drateria.locationmanager.setting.entity;

/**
 * Request of f=logout: {"phonenum":"...","passwd":"<md5 hex>","uid":"..."}.
 */
public class QuitUserInfo {
	/** 手机号 */
	private String phonenum;
	/** 密码的 md5 */
	private String passwd;
	/** 用户uid */
	private String uid;

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}

	/**
	 * Expects the md5 hex already computed, because the setter stores whatever string it receives.
	 */
	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public String toString() {
		return "QuitUserInfo [phonenum=" + phonenum + ", passwd=" + passwd
				+ ", uid=" + uid + "]";
	}
}
