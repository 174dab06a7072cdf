package com.drateria.locationmanager.bean;

/**
 * The logged-in user as the application keeps it in memory (WhereApplication.getUserInfo()).
 * Filled by LoginActivity from the login reply; passwd holds the XXTEA-encrypted password, not
 * the plain one.
 */
public class UserInfoInApp {
	/** 用户uid */
	private String uid;
	/** 用户昵称 */
	private String uname;
	/** 头像地址 */
	private String avatar;
	/** 手机号 */
	private String phoneNum;
	/** 密码（XXTEA 加密后的十六进制串） */
	private String passwd;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	@Override
	public String toString() {
		return "UserInfoInApp [uid=" + uid + ", uname=" + uname + ", avatar="
				+ avatar + ", phoneNum=" + phoneNum + ", passwd=" + passwd + "]";
	}
}
