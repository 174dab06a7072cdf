/*
 * Holds a key name and a value as two plain string properties with getters and setters.
 */
package com.drateria.locationmanager.addfriendorgrouporcreategroup.bean;

public class SearchKeyBean {
	private String keynm;
	
	private String value;

	public String getKeynm() {
		return keynm;
	}

	public void setKeynm(String keynm) {
		this.keynm = keynm;
	}



	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	};
}
