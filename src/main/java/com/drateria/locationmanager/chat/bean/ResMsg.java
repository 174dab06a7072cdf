package com.drateria.locationmanager.chat.bean;

/**
 * The msg object of every server reply: {"code":"...","txt":"..."}. code is compared as a
 * string ("90001", "80002", "9996"); txt is the text shown to the user.
 */
public class ResMsg {
	private String code;
	private String txt;

	public String getCode() {
		return code;
	}

	public String getTxt() {
		return txt;
	}

	@Override
	public String toString() {
		return "ResMsg [code=" + code + ", txt=" + txt + "]";
	}
}
