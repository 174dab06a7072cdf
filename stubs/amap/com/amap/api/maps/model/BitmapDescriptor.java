// Stand-in for the AMap SDK's com.amap.api.maps.model.BitmapDescriptor: the image of a marker or the
// texture of a line. It holds a bitmap or a drawable resource; one holding neither is the default marker.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor
{
	private final Bitmap bitmap;
	private final int resourceId;

	BitmapDescriptor(Bitmap bitmap, int resourceId)
	{
		this.bitmap = bitmap;
		this.resourceId = resourceId;
	}

	/** The bitmap given to BitmapDescriptorFactory.fromBitmap, or null. */
	public Bitmap getBitmap()
	{
		return bitmap;
	}

	/** The drawable resource given to BitmapDescriptorFactory.fromResource, or 0. */
	public int getResourceId()
	{
		return resourceId;
	}
}
