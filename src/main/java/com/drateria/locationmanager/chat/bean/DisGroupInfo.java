/*
 * Plain holder for three strings, groupid, model and nm, each with a getter and setter and no
 * other logic.
 */
package com.drateria.locationmanager.chat.bean;

public class DisGroupInfo {
	private String groupid;
	private String model;
	private String nm;
	public String getGroupid() {
		return groupid;
	}
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getNm() {
		return nm;
	}
	public void setNm(String nm) {
		this.nm = nm;
	}

}
