package com.drateria.locationmanager.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Pieces of file names (recordings, encrypted voice files, photos, picture thumbnails).
 */
public class CommonUtils
{
	/**
	 * The current time to the millisecond, e.g. "20240131235959123".
	 */
	public static String getTimeStamp()
	{
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
	}

	/**
	 * Prefix of a picture file name: "IMG_" and the time stamp.
	 */
	public static String getFileNamePrefix()
	{
		return "IMG_" + getTimeStamp();
	}
}
