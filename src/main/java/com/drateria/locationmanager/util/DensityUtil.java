/*
 * Lazily created singleton that pairs regex checks on strings with display helpers reading
 * metrics; both Pattern fields are compiled once and shared by every call.
 */
package com.drateria.locationmanager.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Screen sizes, dp conversion, and checks of phone numbers and digit strings.
 */
public class DensityUtil
{
	/** 中国大陆手机号：1开头，第二位3-9，共11位 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * The + requires at least one digit, so the empty string fails; Java's \d matches only ASCII
	 * 0-9 here.
	 */
	private static final Pattern DIGITS = Pattern.compile("^\\d+$");

	private static DensityUtil instance;

	private DensityUtil()
	{
	}

	/**
	 * This is synchronized so that two threads arriving first cannot each create an instance.
	 */
	public static synchronized DensityUtil getInstance()
	{
		if (instance == null)
		{
			instance = new DensityUtil();
		}
		return instance;
	}

	/**
	 * 是否为合法的手机号
	 */
	public boolean isValidPhone(String phone)
	{
		// For example, 13812345678 matches, while 12812345678 fails on its second digit, and a
		// leading + or any space fails too.
		return phone != null && PHONE.matcher(phone).matches();
	}

	/**
	 * 是否全为数字（空串不是）
	 */
	public boolean isNumeric(String str)
	{
		return str != null && DIGITS.matcher(str).matches();
	}

	/**
	 * 屏幕尺寸（像素）："screenWidth"、"screenHeight"
	 */
	public Map<String, Integer> getScreenSize(Activity activity)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Map<String, Integer> size = new HashMap<String, Integer>();
		size.put("screenWidth", metrics.widthPixels);
		size.put("screenHeight", metrics.heightPixels);
		return size;
	}

	/**
	 * dp转px
	 */
	public int dip2px(Context context, int dp)
	{
		// The int dp widens to float and rounds to the nearest pixel: 10 dp at density 1.5 gives
		// (int) 15.5, which is 15.
		return DensityUtils.dip2px(context, dp);
	}
}
