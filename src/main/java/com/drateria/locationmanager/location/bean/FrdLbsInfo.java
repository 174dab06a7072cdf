/*
 * Value object of one friend position whose constructor sets all six fields. There are no setters,
 * and altitude and type have no getters, so they surface only through toString.
 */
package com.drateria.locationmanager.location.bean;

import java.io.Serializable;

/**
 * One uploaded position of a friend (item of getfrdlbsinfo info.list). tm is in seconds.
 */
public class FrdLbsInfo implements Serializable {

	/**
	 * A fixed serial version keeps serialized instances readable as long as the field set stays
	 * the same.
	 */
	private static final long serialVersionUID = 1L;

	/** 位置描述 */
	private String desc;
	/** 经度 */
	private double longitude;
	/** 纬度 */
	private double latitude;
	/** 海拔 */
	private double altitude;
	/** 上传时间（秒） */
	private long tm;
	/** 定位类型 */
	private String type;

	public FrdLbsInfo(String desc, double longitude, double latitude,
			double altitude, long tm, String type) {
		this.desc = desc;
		this.longitude = longitude;
		this.latitude = latitude;
		this.altitude = altitude;
		this.tm = tm;
		this.type = type;
	}

	public String getDesc() {
		return desc;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	/**
	 * Seconds, not milliseconds: multiply by 1000 before building a java.util.Date, or 1700000000
	 * lands in January 1970.
	 */
	public long getTm() {
		return tm;
	}

	@Override
	public String toString() {
		return "FrdLbsInfo [desc=" + desc + ", longitude=" + longitude
				+ ", latitude=" + latitude + ", altitude=" + altitude + ", tm="
				+ tm + ", type=" + type + "]";
	}
}
