/*
 * Holds a group name gNm and a long eTm, both set by the only constructor; there is no no-argument
 * constructor, so every instance starts with both values.
 */
package com.drateria.locationmanager.addfriendorgrouporcreategroup.creategroup.bean;

public class TGInfo {
	private String gNm;
     private long eTm ;
	public String getgNm() {
		return gNm;
	}
	public void setgNm(String gNm) {
		this.gNm = gNm;
	}
	public long geteTm() {
		return eTm;
	}
	public void seteTm(long eTm) {
		this.eTm = eTm;
	}
	public TGInfo(String gNm, long eTm) {
		this.gNm = gNm;
		this.eTm = eTm;
	}
}
