/*
 * Pairs a user id with a Gpinfo for a create-group request; the no-argument constructor followed
 * by the setters gives the same object as the two-argument constructor.
 */
package com.drateria.locationmanager.addfriendorgrouporcreategroup.creategroup.bean;

public class Creategroup {
	private String uid;
	private Gpinfo gpinfo;
	public Creategroup() {
	}

	public Creategroup(String uid, Gpinfo gpinfo) {
		this.uid = uid;
		this.gpinfo = gpinfo;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public Gpinfo getGpinfo() {
		return gpinfo;
	}
	public void setGpinfo(Gpinfo gpinfo) {
		this.gpinfo = gpinfo;
	}
}
