package com.amap.api.maps;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.List;

/** What a user sees on the AMap stand-in's map view, and his tap on a marker (for tests). */
public final class MapProbe
{
	private MapProbe()
	{
	}

	public static List<Marker> markers(MapView view)
	{
		return view.getMap().markers();
	}

	public static List<Polyline> lines(MapView view)
	{
		return view.getMap().polylines();
	}

	/** Pans the map to the marker, then taps just above its position (its image stands on it). */
	public static void tap(MapView view, Marker marker)
	{
		view.getMap().moveCamera(CameraUpdateFactory.changeLatLng(marker.getPosition()));
		float[] p = new float[2];
		view.getMap().toScreen(marker.getPosition().latitude, marker.getPosition().longitude, view.getWidth(), view.getHeight(), p);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1] - 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p[0], p[1] - 2, 0));
	}
}
