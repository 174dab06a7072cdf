package com.drateria.locationmanager.chat.bean;

/**
 * The ginfo object of f=updategroupinfo: {"model":"1","name":"<hex name>"}.
 */
public class UpdateGroupInfo {
	/** 入群模式 */
	private String model;
	/** 群名称（十六进制编码） */
	private String name;

	public void setModel(String model) {
		this.model = model;
	}

	public void setName(String name) {
		this.name = name;
	}
}
