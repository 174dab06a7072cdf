package com.drateria.locationmanager.chat.audio;

import android.annotation.SuppressLint;

import com.drateria.base.util.CheckUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public final class DateFormatter {
	private static DateFormatter instance = new DateFormatter();

	public static DateFormatter getInstance() {
		return instance;
	}

	private int currentDay;
	private int currentMonth;
	private int currentYear;
	private Date scratchDate;
	private SimpleDateFormat slashDateTimeFormat;
	private SimpleDateFormat dashDateTimeFormat;
	private SimpleDateFormat minuteFormat;
	private SimpleDateFormat timeFormat;
	private SimpleDateFormat dateFormat;

	/**
	 * Today's date is taken on each formatRelativeTime call, so isToday and isThisYear compare
	 * against the current day.
	 */
	private DateFormatter() {
		scratchDate = new Date();
		slashDateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		dashDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		timeFormat = new SimpleDateFormat("HH:mm:ss");
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	}

	public String formatTimestamp(String timeStampStr) {
		String str = null;
		try {
			long timeStamp = Long.parseLong(timeStampStr);
			str = slashDateTimeFormat.format(new Date(timeStamp));
		} catch (Exception e) {
			e.printStackTrace();
			// Any unparseable input formats the current time instead of failing.
			str = slashDateTimeFormat.format(new Date(System
					.currentTimeMillis()));
		}
		return str;
	}

	public String formatMinute(Long timeStamp) {
		String str = null;
		try {
			str = minuteFormat.format(new Date(timeStamp));
		} catch (Exception e) {
			e.printStackTrace();
			// A null timeStamp fails on unboxing and also falls back to now.
			str = minuteFormat
					.format(new Date(System.currentTimeMillis()));
		}
		return str;
	}

	/**
	 * Formats a timestamp in milliseconds since the epoch: "刚刚" if it is less
	 * than two seconds before now, the time of day if it is today, the date if
	 * it is in the current year, otherwise the full date and time.
	 * 
	 * @param timeStampStr
	 *            a string representing the time, in the format returned by
	 *            {@link System#currentTimeMillis()}
	 */
	public String formatRelativeTime(String timeStampStr) {
		if (CheckUtils.isEmpty(timeStampStr)) {
			return "时间格式错误";
		}

		// 时间戳长度不能小于13位，小于13位则后面加0
		while (timeStampStr.length() < 13) {
			timeStampStr = timeStampStr + "0";
		}
		long timeStamp = 0;
		long currentTime = System.currentTimeMillis();
		Date now = new Date(currentTime);
		currentDay = now.getDate();
		currentMonth = now.getMonth();
		currentYear = now.getYear();

		try {
			timeStamp = Long.parseLong(timeStampStr);
			long msSinceStartOfDay = currentTime - timeStamp;
			// This is time elapsed since the stamp, so any future timestamp also returns "刚刚".
			if (msSinceStartOfDay < 2000) {
				return "刚刚";
			}
			if (isToday(timeStamp)) {
				return timeFormat.format(new Date(timeStamp));
			}

			if (isThisYear(timeStamp)) {
				return dateFormat.format(new Date(timeStamp));
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		// This is reached for older years and after a parse failure. In the failure case, parsing
		// fails again and the current time is shown.
		String str = null;
		try {
			str = dashDateTimeFormat.format(new Date(Long
					.parseLong(timeStampStr)));
		} catch (Exception e) {
			e.printStackTrace();
			str = dashDateTimeFormat.format(new Date(System
					.currentTimeMillis()));
		}
		return str;
	}

	private boolean isToday(long when) {
		scratchDate.setTime(when);
		return scratchDate.getYear() == currentYear
				&& scratchDate.getMonth() == currentMonth
				&& scratchDate.getDate() == currentDay;
	}

	private boolean isThisYear(long when) {
		scratchDate.setTime(when);
		return scratchDate.getYear() == currentYear;
	}
}
