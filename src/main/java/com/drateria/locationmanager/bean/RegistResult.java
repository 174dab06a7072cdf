package com.drateria.locationmanager.bean;

import com.drateria.locationmanager.chat.bean.ResMsg;

/**
 * Reply of f=register: {"rt":1|0,"msg":{"code":"...","txt":"..."}}; only rt and msg.txt are read.
 */
public class RegistResult {
	private int rt;
	private ResMsg msg;

	public int getRt() {
		return rt;
	}

	public ResMsg getMsg() {
		return msg;
	}

	@Override
	public String toString() {
		return "RegistResult [rt=" + rt + ", msg=" + msg + "]";
	}
}
