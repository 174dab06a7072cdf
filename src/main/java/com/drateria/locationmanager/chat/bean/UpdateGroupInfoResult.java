package com.drateria.locationmanager.chat.bean;

/**
 * Reply of f=updategroupinfo: {"rt":1}; only rt is read.
 */
public class UpdateGroupInfoResult {
	private int rt;

	public int getRt() {
		return rt;
	}
}
