// Stand-in for the AMap SDK's com.amap.api.maps.LocationSource: the source of positions for the map's
// my-location layer. The map calls activate when the layer is switched on and deactivate when it is
// switched off or the map view is destroyed.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource
{
	void activate(OnLocationChangedListener listener);

	void deactivate();

	/** Given to activate: the source passes each new position to it. */
	interface OnLocationChangedListener
	{
		void onLocationChanged(Location location);
	}
}
