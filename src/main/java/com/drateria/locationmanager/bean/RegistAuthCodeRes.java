package com.drateria.locationmanager.bean;

/**
 * Request of f=authcode sent by RegisterActivity: {"phonenum":"...","type":"0"}.
 */
public class RegistAuthCodeRes {
	/** 手机号 */
	private String phonenum;
	/** 验证码类型，注册为 "0" */
	private String type;

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}

	public void setType(String type) {
		this.type = type;
	}
}
