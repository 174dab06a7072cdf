package com.drateria.locationmanager.addfriendorgrouporcreategroup.creategroup.bean;

/**
 * The gpinfo object of f=creategroup: {"nm":"<hex name>","model":1}; model is the join mode
 * 1, 2 or 3 (0 when none was chosen), sent as a number.
 */
public class Gpinfo {
	/** 群名称（十六进制编码） */
	private String nm;
	/** 入群模式 */
	private int model;

	public Gpinfo(String nm, int model) {
		this.nm = nm;
		this.model = model;
	}
}
