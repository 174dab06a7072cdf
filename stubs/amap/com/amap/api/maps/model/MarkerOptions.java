// Stand-in for the AMap SDK's com.amap.api.maps.model.MarkerOptions: what a marker is made from.
package com.amap.api.maps.model;

public final class MarkerOptions
{
	private LatLng position;
	private BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker();
	private float anchorU = 0.5f;
	private float anchorV = 1.0f;
	private boolean flat;
	private boolean perspective;
	private boolean draggable;

	public MarkerOptions()
	{
	}

	public MarkerOptions position(LatLng position)
	{
		this.position = position;
		return this;
	}

	/** Sets the image; null means the default marker. */
	public MarkerOptions icon(BitmapDescriptor icon)
	{
		this.icon = icon == null ? BitmapDescriptorFactory.defaultMarker() : icon;
		return this;
	}

	/** The point of the image (fractions of its width and height) that sits on the position. */
	public MarkerOptions anchor(float u, float v)
	{
		this.anchorU = u;
		this.anchorV = v;
		return this;
	}

	public MarkerOptions setFlat(boolean flat)
	{
		this.flat = flat;
		return this;
	}

	public MarkerOptions perspective(boolean perspective)
	{
		this.perspective = perspective;
		return this;
	}

	public MarkerOptions draggable(boolean draggable)
	{
		this.draggable = draggable;
		return this;
	}

	public LatLng getPosition()
	{
		return position;
	}

	public BitmapDescriptor getIcon()
	{
		return icon;
	}

	public float getAnchorU()
	{
		return anchorU;
	}

	public float getAnchorV()
	{
		return anchorV;
	}

	MarkerOptions copy()
	{
		MarkerOptions c = new MarkerOptions();
		c.position = position;
		c.icon = icon;
		c.anchorU = anchorU;
		c.anchorV = anchorV;
		c.flat = flat;
		c.perspective = perspective;
		c.draggable = draggable;
		return c;
	}
}
