package com.drateria.locationmanager.chat.bean;

/**
 * Reply of f=uploadres for a group chat file: {"rt":1,"info":{"resurl":"..."},"msg":{...}}.
 * resurl is the download address that goes into the message.
 */
public class ChartGrpResult {
	private int rt;
	private ResInfo info;
	private ResMsg msg;

	public int getRt() {
		return rt;
	}

	public ResInfo getInfo() {
		return info;
	}

	public ResMsg getMsg() {
		return msg;
	}

	/**
	 * The info object of the reply.
	 */
	public static class ResInfo {
		/** 资源地址 */
		private String resurl;

		public String getResurl() {
			return resurl;
		}
	}
}
