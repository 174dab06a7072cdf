// Stand-in for the AMap SDK's com.amap.api.maps.CameraUpdateFactory.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class CameraUpdateFactory
{
	private CameraUpdateFactory()
	{
	}

	/** Moves the camera to the given position (target, zoom, tilt and bearing). */
	public static CameraUpdate newCameraPosition(CameraPosition position)
	{
		if (position == null)
		{
			throw new IllegalArgumentException("the camera position is null");
		}
		return new CameraUpdate(position, null);
	}

	/** Moves the camera's target to the given point, keeping zoom, tilt and bearing. */
	public static CameraUpdate changeLatLng(LatLng target)
	{
		if (target == null)
		{
			throw new IllegalArgumentException("the target is null");
		}
		return new CameraUpdate(null, target);
	}
}
