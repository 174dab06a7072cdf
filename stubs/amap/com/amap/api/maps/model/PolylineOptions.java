// Stand-in for the AMap SDK's com.amap.api.maps.model.PolylineOptions: what a line is made from.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PolylineOptions
{
	private final ArrayList<LatLng> points = new ArrayList<>();
	private BitmapDescriptor customTexture;

	public PolylineOptions()
	{
	}

	public PolylineOptions add(LatLng... latLngs)
	{
		Collections.addAll(points, latLngs);
		return this;
	}

	public PolylineOptions setCustomTexture(BitmapDescriptor texture)
	{
		this.customTexture = texture;
		return this;
	}

	public List<LatLng> getPoints()
	{
		return Collections.unmodifiableList(points);
	}

	public BitmapDescriptor getCustomTexture()
	{
		return customTexture;
	}
}
