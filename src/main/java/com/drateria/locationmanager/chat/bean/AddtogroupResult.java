package com.drateria.locationmanager.chat.bean;

/**
 * Reply of f=addtogroup and f=removeuser: {"rt":1,"info":{"status":1}}; status 1 means done.
 */
public class AddtogroupResult {
	private int rt;
	private StatusInfo info;

	public int getRt() {
		return rt;
	}

	public StatusInfo getInfo() {
		return info;
	}

	/**
	 * The info object of the reply.
	 */
	public static class StatusInfo {
		/** 操作结果，1 为成功 */
		private int status;

		public int getStatus() {
			return status;
		}
	}
}
