// Stand-in for the AMap SDK's com.amap.api.maps.CameraUpdate: a change of the camera, made by
// CameraUpdateFactory and applied by AMap.moveCamera / animateCamera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class CameraUpdate
{
	private final CameraPosition position;
	private final LatLng target;

	CameraUpdate(CameraPosition position, LatLng target)
	{
		this.position = position;
		this.target = target;
	}

	/** The camera after this update is applied to the given one. */
	CameraPosition applyTo(CameraPosition current)
	{
		if (position != null)
		{
			return position;
		}
		return new CameraPosition(target, current.zoom, current.tilt, current.bearing);
	}
}
