package com.drateria.locationmanager.chat.bean;

/**
 * Reply of f=disgroup: {"rt":1,"info":{"flag":"1"}}; flag "1" dissolved, "2" failed.
 */
public class DisGroupResult {
	private int rt;
	private FlagInfo info;

	public int getRt() {
		return rt;
	}

	public FlagInfo getInfo() {
		return info;
	}

	/**
	 * The info object of the reply.
	 */
	public static class FlagInfo {
		/** 解散结果 */
		private String flag;

		public String getFlag() {
			return flag;
		}
	}
}
