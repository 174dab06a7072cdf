package com.drateria.locationmanager.bean;

import com.drateria.locationmanager.chat.bean.ResMsg;

/**
 * Reply of f=authcode: {"rt":1,"info":{"tcount":"1"},"msg":{"code":"...","txt":"..."}}. tcount is
 * how many codes this phone number has been sent; "5" disables the code button.
 */
public class RegistAuthCodeResult {
	private int rt;
	private AuthCodeInfo info;
	private ResMsg msg;

	public int getRt() {
		return rt;
	}

	public AuthCodeInfo getInfo() {
		return info;
	}

	public ResMsg getMsg() {
		return msg;
	}

	@Override
	public String toString() {
		return "RegistAuthCodeResult [rt=" + rt + ", info=" + info + ", msg="
				+ msg + "]";
	}

	/**
	 * The info object of the reply.
	 */
	public static class AuthCodeInfo {
		/** 已发送验证码的次数 */
		private String tcount;

		public String getTcount() {
			return tcount;
		}

		@Override
		public String toString() {
			return "AuthCodeInfo [tcount=" + tcount + "]";
		}
	}
}
