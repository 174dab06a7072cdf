// Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationListener: an Android
// LocationListener that LocationManagerProxy gives its AMapLocation fixes to.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener
{
	void onLocationChanged(AMapLocation location);
}
