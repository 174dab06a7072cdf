// Stand-in for the AMap SDK's com.amap.api.maps.UiSettings: which controls the map view shows.
// The map view of this stand-in draws the zoom buttons, the my-location button, the scale bar and the
// logo; the gesture flags and the compass are kept (this plain map is never tilted or rotated).
package com.amap.api.maps;

public final class UiSettings
{
	int logoPosition;
	boolean zoomControlsEnabled = true;
	int zoomPosition;
	boolean myLocationButtonEnabled;
	boolean tiltGesturesEnabled = true;
	boolean rotateGesturesEnabled = true;
	boolean scaleControlsEnabled;
	boolean compassEnabled;
	private final Runnable onChange;

	UiSettings(Runnable onChange)
	{
		this.onChange = onChange;
	}

	/** 0 bottom left, 1 bottom centre, 2 bottom right. */
	public void setLogoPosition(int position)
	{
		logoPosition = position;
		onChange.run();
	}

	public void setZoomControlsEnabled(boolean enabled)
	{
		zoomControlsEnabled = enabled;
		onChange.run();
	}

	/** 1 puts the zoom buttons at the middle of the right edge, any other value at its bottom. */
	public void setZoomPosition(int position)
	{
		zoomPosition = position;
		onChange.run();
	}

	public void setMyLocationButtonEnabled(boolean enabled)
	{
		myLocationButtonEnabled = enabled;
		onChange.run();
	}

	public void setTiltGesturesEnabled(boolean enabled)
	{
		tiltGesturesEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled)
	{
		rotateGesturesEnabled = enabled;
	}

	public void setScaleControlsEnabled(boolean enabled)
	{
		scaleControlsEnabled = enabled;
		onChange.run();
	}

	public void setCompassEnabled(boolean enabled)
	{
		compassEnabled = enabled;
		onChange.run();
	}
}
