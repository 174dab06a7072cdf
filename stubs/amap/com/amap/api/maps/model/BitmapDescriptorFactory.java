// Stand-in for the AMap SDK's com.amap.api.maps.model.BitmapDescriptorFactory.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory
{
	private BitmapDescriptorFactory()
	{
	}

	/** The image of a drawable resource; the map view that draws it resolves it. */
	public static BitmapDescriptor fromResource(int resourceId)
	{
		return new BitmapDescriptor(null, resourceId);
	}

	/** The given bitmap; a null bitmap gives the default image. */
	public static BitmapDescriptor fromBitmap(Bitmap bitmap)
	{
		return new BitmapDescriptor(bitmap, 0);
	}

	static BitmapDescriptor defaultMarker()
	{
		return new BitmapDescriptor(null, 0);
	}
}
