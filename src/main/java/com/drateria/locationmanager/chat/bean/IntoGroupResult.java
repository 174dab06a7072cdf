package com.drateria.locationmanager.chat.bean;

/**
 * Reply of f=intogroup: {"rt":1,"info":{"status":"1"}}; status "1" waiting for approval,
 * "2" already a member, "3" refused. info is read before rt, so it must be present even when rt
 * is 0.
 */
public class IntoGroupResult {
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
		/** 申请结果 */
		private String status;

		public String getStatus() {
			return status;
		}
	}
}
