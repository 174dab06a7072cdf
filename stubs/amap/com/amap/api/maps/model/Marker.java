// Stand-in for the AMap SDK's com.amap.api.maps.model.Marker: a marker placed on the map. It keeps a
// copy of the options it was added with, so later changes to those options do not move it.
package com.amap.api.maps.model;

public final class Marker
{
	private final MarkerOptions options;
	private final Runnable onChange;
	private LatLng position;

	/** Made by the map (AMap.addMarker); onChange redraws the map. */
	public Marker(MarkerOptions options, Runnable onChange)
	{
		this.options = options.copy();
		this.position = options.getPosition();
		this.onChange = onChange;
	}

	public void setPosition(LatLng position)
	{
		this.position = position;
		if (onChange != null)
		{
			onChange.run();
		}
	}

	/** The position, or null for a marker that was added without one (it is not drawn). */
	public LatLng getPosition()
	{
		return position;
	}

	public BitmapDescriptor getIcon()
	{
		return options.getIcon();
	}

	public float getAnchorU()
	{
		return options.getAnchorU();
	}

	public float getAnchorV()
	{
		return options.getAnchorV();
	}
}
