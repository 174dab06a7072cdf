/*
 * Lazily created singleton whose one check returns false for a null context, a missing
 * connectivity service or no active network.
 */
package com.drateria.locationmanager.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device has a connected network.
 */
public class NetworkChecker
{
	private static NetworkChecker instance;

	private NetworkChecker()
	{
	}

	public static synchronized NetworkChecker getInstance()
	{
		if (instance == null)
		{
			instance = new NetworkChecker();
		}
		return instance;
	}

	/**
	 * 网络是否可用
	 */
	public boolean isNetworkAvailable(Context context)
	{
		if (context == null)
		{
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null)
		{
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A network that is still connecting counts as unavailable, because only isConnected
		// returning true gives true.
		return info != null && info.isConnected();
	}
}
