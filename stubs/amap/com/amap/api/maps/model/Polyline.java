// Stand-in for the AMap SDK's com.amap.api.maps.model.Polyline: a line drawn on the map.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline
{
	private final ArrayList<LatLng> points;
	private final BitmapDescriptor texture;

	/** Made by the map (AMap.addPolyline) from a snapshot of the options. */
	public Polyline(PolylineOptions options)
	{
		this.points = new ArrayList<>(options.getPoints());
		this.texture = options.getCustomTexture();
	}

	public List<LatLng> getPoints()
	{
		return new ArrayList<>(points);
	}

	public BitmapDescriptor getCustomTexture()
	{
		return texture;
	}
}
