/*
 * Thin wrappers over android.util.Log: each level has a short and a long name, the long one
 * calling the short one, and log writes at info level.
 */
package com.drateria.base.util;

import android.util.Log;

/**
 * Log wrappers, one per level; every method takes (tag, message).
 */
public class Logger
{
	public static void log(String tag, String msg)
	{
		// String.valueOf turns a null message into the text "null" before it reaches Log.
		Log.i(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg)
	{
		Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg)
	{
		Log.d(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg)
	{
		d(tag, msg);
	}

	public static void i(String tag, String msg)
	{
		Log.i(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg)
	{
		i(tag, msg);
	}

	public static void w(String tag, String msg)
	{
		Log.w(tag, String.valueOf(msg));
	}

	public static void warn(String tag, String msg)
	{
		w(tag, msg);
	}

	public static void e(String tag, String msg)
	{
		Log.e(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg)
	{
		e(tag, msg);
	}
}
