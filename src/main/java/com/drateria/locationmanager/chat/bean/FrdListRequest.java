package com.drateria.locationmanager.chat.bean;

/**
 * Request of f=frdlist sent by the invite screen: {"uid":"..."} (without a page object).
 */
public class FrdListRequest {
	/** 用户uid */
	private String uid;

	public void setUid(String uid) {
		this.uid = uid;
	}
}
