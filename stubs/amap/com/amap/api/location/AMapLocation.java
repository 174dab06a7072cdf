// Stand-in for the AMap location SDK's com.amap.api.location.AMapLocation: a fix (an android Location)
// with an address. Made from a fix of Android's LocationManager: its extras always hold the String
// "desc", the fix's own extras "desc" when it has one, else the coordinates written out. A failed fix
// has time 0 and an AMapLocException with a non-zero code.
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

import java.util.Locale;

public class AMapLocation extends Location
{
	static final String EXTRA_DESC = "desc";

	private final AMapLocException exception;

	/** A good fix made from a fix of Android's LocationManager. */
	public AMapLocation(Location fix)
	{
		super(fix);
		Bundle extras = fix.getExtras() == null ? new Bundle() : new Bundle(fix.getExtras());
		String desc = extras.getString(EXTRA_DESC);
		if (desc == null || desc.isEmpty())
		{
			extras.putString(EXTRA_DESC, describe(fix.getLatitude(), fix.getLongitude()));
		}
		setExtras(extras);
		exception = new AMapLocException(AMapLocException.ERROR_CODE_NONE, "success");
	}

	/** A failed fix: no position, time 0, the error in getAMapException. */
	AMapLocation(String provider, int errorCode, String message)
	{
		super(provider);
		setTime(0);
		Bundle extras = new Bundle();
		extras.putString(EXTRA_DESC, "");
		extras.putString("errorInfo", message);
		setExtras(extras);
		exception = new AMapLocException(errorCode, message);
	}

	/** The place as text: the "desc" extra. */
	public String getAddress()
	{
		return extra(EXTRA_DESC);
	}

	public String getAdCode()
	{
		return extra("adcode");
	}

	public String getDistrict()
	{
		return extra("district");
	}

	public String getFloor()
	{
		return extra("floor");
	}

	public String getPoiName()
	{
		return extra("poiname");
	}

	public AMapLocException getAMapException()
	{
		return exception;
	}

	private String extra(String key)
	{
		Bundle extras = getExtras();
		String value = extras == null ? null : extras.getString(key);
		return value == null ? "" : value;
	}

	/** e.g. "北纬30.274085° 东经120.155070°". */
	static String describe(double latitude, double longitude)
	{
		return String.format(Locale.US, "%s%.6f\u00b0 %s%.6f\u00b0",
				latitude >= 0 ? "\u5317\u7eac" : "\u5357\u7eac", Math.abs(latitude),
				longitude >= 0 ? "\u4e1c\u7ecf" : "\u897f\u7ecf", Math.abs(longitude));
	}
}
