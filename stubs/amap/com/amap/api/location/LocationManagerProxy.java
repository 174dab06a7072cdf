// Stand-in for the AMap location SDK's com.amap.api.location.LocationManagerProxy: reads fixes from
// Android's LocationManager and hands them as AMapLocation to AMapLocationListeners, always later on
// the main looper. The provider "lbs" is the network provider, plus GPS while GPS is enabled
// (setGpsEnable); an Android provider name ("gps", "network", "passive") is used as it is. A request
// first hands over the newest last-known fix of those providers, then each new fix. Without a location
// permission the listener gets one failed fix (time 0, error code 12) instead.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy
{
	private static final String LBS = "lbs";
	private static LocationManagerProxy instance;

	private final Context context;
	private final LocationManager locationManager;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Request> requests = new LinkedHashMap<>();
	private boolean gpsEnabled = true;

	private LocationManagerProxy(Context context)
	{
		this.context = context;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The proxy of the application; a new one after destory() or for another application. */
	public static synchronized LocationManagerProxy getInstance(Context context)
	{
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app)
		{
			instance = new LocationManagerProxy(app);
		}
		return instance;
	}

	/** Whether the "lbs" provider also uses GPS fixes; it does until this says otherwise. */
	public void setGpsEnable(boolean enable)
	{
		gpsEnabled = enable;
	}

	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener)
	{
		requestLocationUpdates(provider, minTime, minDistance, listener);
	}

	/** Starts (or restarts) handing fixes to the listener: at most one per minTime ms and minDistance m. */
	public void requestLocationUpdates(String provider, long minTime, float minDistance, AMapLocationListener listener)
	{
		if (listener == null)
		{
			throw new IllegalArgumentException("the listener is null");
		}
		removeUpdates(listener);
		Request request = new Request(listener, provider);
		requests.put(listener, request);
		if (!hasLocationPermission())
		{
			request.postFailure(AMapLocException.ERROR_CODE_NO_PERMISSION, "\u7f3a\u5c11\u5b9a\u4f4d\u6743\u9650");
			return;
		}
		if (locationManager == null)
		{
			request.postFailure(AMapLocException.ERROR_CODE_FAILURE, "\u5b9a\u4f4d\u670d\u52a1\u4e0d\u53ef\u7528");
			return;
		}
		List<String> providers = providersFor(provider);
		try
		{
			for (String p : providers)
			{
				locationManager.requestLocationUpdates(p, minTime, minDistance, request, Looper.getMainLooper());
			}
		}
		catch (SecurityException | IllegalArgumentException e)
		{
			locationManager.removeUpdates(request);
			request.postFailure(AMapLocException.ERROR_CODE_FAILURE, String.valueOf(e.getMessage()));
			return;
		}
		Location last = null;
		for (String p : providers)
		{
			Location l = locationManager.getLastKnownLocation(p);
			if (l != null && (last == null || l.getTime() > last.getTime()))
			{
				last = l;
			}
		}
		if (last != null)
		{
			request.postFix(last);
		}
	}

	public void removeUpdates(AMapLocationListener listener)
	{
		Request request = requests.remove(listener);
		if (request != null)
		{
			request.stop();
		}
	}

	/** Stops every request; the next getInstance makes a new proxy. (Spelled as the SDK spells it.) */
	public void destory()
	{
		for (Request request : new ArrayList<>(requests.values()))
		{
			request.stop();
		}
		requests.clear();
		synchronized (LocationManagerProxy.class)
		{
			if (instance == this)
			{
				instance = null;
			}
		}
	}

	private List<String> providersFor(String provider)
	{
		List<String> providers = new ArrayList<>();
		if (provider == null || LBS.equals(provider))
		{
			providers.add(LocationManager.NETWORK_PROVIDER);
			if (gpsEnabled)
			{
				providers.add(LocationManager.GPS_PROVIDER);
			}
		}
		else
		{
			providers.add(provider);
		}
		return providers;
	}

	private boolean hasLocationPermission()
	{
		int pid = Process.myPid();
		int uid = Process.myUid();
		return context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, pid, uid) == PackageManager.PERMISSION_GRANTED
				|| context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, pid, uid) == PackageManager.PERMISSION_GRANTED;
	}

	/** One listener's request: Android's listener for it, turning fixes into AMapLocations. */
	private final class Request implements LocationListener
	{
		private final AMapLocationListener target;
		private final String provider;
		private boolean active = true;

		Request(AMapLocationListener target, String provider)
		{
			this.target = target;
			this.provider = provider == null ? LBS : provider;
		}

		void postFix(final Location fix)
		{
			final Location copy = new Location(fix);
			mainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					onLocationChanged(copy);
				}
			});
		}

		void postFailure(final int code, final String message)
		{
			mainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (active)
					{
						target.onLocationChanged(new AMapLocation(provider, code, message));
					}
				}
			});
		}

		void stop()
		{
			active = false;
			if (locationManager != null)
			{
				locationManager.removeUpdates(this);
			}
		}

		@Override
		public void onLocationChanged(Location location)
		{
			if (active && location != null)
			{
				target.onLocationChanged(new AMapLocation(location));
			}
		}

		@Override
		@SuppressWarnings("deprecation")
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
			if (active)
			{
				target.onStatusChanged(provider, status, extras);
			}
		}

		@Override
		public void onProviderEnabled(String provider)
		{
			if (active)
			{
				target.onProviderEnabled(provider);
			}
		}

		@Override
		public void onProviderDisabled(String provider)
		{
			if (active)
			{
				target.onProviderDisabled(provider);
			}
		}
	}
}
