package com.drateria.locationmanager.location.bean;

/**
 * The last uploaded position of one group member (item of the getlastlbsinfoforgu info array).
 * tm is in seconds.
 */
public class GroupMemberLastLbs {
	/** 成员uid */
	private String uid;
	/** 定位类型 */
	private String type;
	/** 上传时间（秒） */
	private long tm;
	/** 纬度 */
	private double latitude;
	/** 经度 */
	private double longitude;
	/** 海拔 */
	private double altitude;
	/** 位置描述 */
	private String desc;

	public GroupMemberLastLbs(String uid, String type, long tm, double latitude,
			double longitude, double altitude, String desc) {
		this.uid = uid;
		this.type = type;
		this.tm = tm;
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.desc = desc;
	}

	public String getUid() {
		return uid;
	}

	public long getTm() {
		return tm;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getDesc() {
		return desc;
	}

	@Override
	public String toString() {
		return "GroupMemberLastLbs [uid=" + uid + ", type=" + type + ", tm="
				+ tm + ", latitude=" + latitude + ", longitude=" + longitude
				+ ", altitude=" + altitude + ", desc=" + desc + "]";
	}
}
