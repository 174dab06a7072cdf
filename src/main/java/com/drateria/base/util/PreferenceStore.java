/*
 * Reads and writes typed values in the private preferences file named config. Each getInstance
 * call builds a new wrapper over that same file. Each put commits at once, so the value is on disk
 * when the call returns.
 */
package com.drateria.base.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file. A missing string is null, a missing number 0.
 */
public class PreferenceStore
{
	private final SharedPreferences preferences;

	private PreferenceStore(Application application)
	{
		preferences = application.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public static PreferenceStore getInstance(Application application)
	{
		return new PreferenceStore(application);
	}

	public String getString(String key)
	{
		return preferences.getString(key, null);
	}

	public String getVoiceString(String key)
	{
		return getString(key);
	}

	public void putString(String key, String value)
	{
		// commit writes synchronously on the calling thread; its success flag is not returned to
		// the caller.
		preferences.edit().putString(key, value).commit();
	}

	/** Unset switches read as on. */
	public boolean getBoolean(String key)
	{
		return getBoolean(key, true);
	}

	public boolean getBoolean(String key, boolean defValue)
	{
		return preferences.getBoolean(key, defValue);
	}

	public void putBoolean(String key, Boolean value)
	{
		// The boxed value is unboxed for putBoolean, so a null value throws NullPointerException;
		// the same holds for putInt, putFloat and putLong.
		preferences.edit().putBoolean(key, value).commit();
	}

	public Integer getInt(String key)
	{
		return preferences.getInt(key, 0);
	}

	public void putInt(String key, Integer value)
	{
		preferences.edit().putInt(key, value).commit();
	}

	public Float getFloat(String key)
	{
		return preferences.getFloat(key, 0f);
	}

	public void putFloat(String key, Float value)
	{
		preferences.edit().putFloat(key, value).commit();
	}

	public Long getLong(String key)
	{
		return preferences.getLong(key, 0L);
	}

	public void putLong(String key, Long value)
	{
		preferences.edit().putLong(key, value).commit();
	}
}
