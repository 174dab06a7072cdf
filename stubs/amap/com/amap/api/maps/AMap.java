// Stand-in for the AMap SDK's com.amap.api.maps.AMap: the controller of one MapView. It keeps the
// camera (a Web-Mercator view around a target point at a zoom level), the markers and lines, the
// my-location layer fed by a LocationSource, and the map's listeners; the MapView draws what it keeps.
package com.amap.api.maps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.location.Location;
import android.os.Bundle;
import android.view.MotionEvent;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap
{
	public interface OnMapTouchListener
	{
		void onTouch(MotionEvent event);
	}

	public interface OnMapLoadedListener
	{
		void onMapLoaded();
	}

	public interface OnMarkerClickListener
	{
		/** Returns true when the click is handled; false lets the map centre on the marker. */
		boolean onMarkerClick(Marker marker);
	}

	public interface CancelableCallback
	{
		void onFinish();

		void onCancel();
	}

	static final float MIN_ZOOM = 3f;
	static final float MAX_ZOOM = 19f;
	/** Width in dp of the whole world at zoom 0. */
	static final float WORLD_DP = 256f;
	private static final long DEFAULT_ANIMATION_MS = 250;
	private static final String STATE_LAT = "amap.camera.lat";
	private static final String STATE_LNG = "amap.camera.lng";
	private static final String STATE_ZOOM = "amap.camera.zoom";

	private final MapView view;
	private final UiSettings uiSettings;
	private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);
	private final ArrayList<Marker> markers = new ArrayList<>();
	private final ArrayList<Polyline> polylines = new ArrayList<>();
	private OnMapTouchListener mapTouchListener;
	private OnMapLoadedListener mapLoadedListener;
	private OnMarkerClickListener markerClickListener;
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private boolean locationSourceActive;
	private Location myLocation;
	private ValueAnimator animator;
	private boolean mapLoaded;
	private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener()
	{
		@Override
		public void onLocationChanged(Location location)
		{
			if (locationSourceActive && location != null)
			{
				myLocation = new Location(location);
				redraw();
			}
		}
	};

	AMap(MapView view)
	{
		this.view = view;
		this.uiSettings = new UiSettings(this::redraw);
	}

	public UiSettings getUiSettings()
	{
		return uiSettings;
	}

	// ---- camera ----

	public CameraPosition getCameraPosition()
	{
		return camera;
	}

	public void moveCamera(CameraUpdate update)
	{
		cancelAnimation();
		setCamera(update.applyTo(camera));
	}

	public void animateCamera(CameraUpdate update)
	{
		animateCamera(update, DEFAULT_ANIMATION_MS, null);
	}

	/** Moves the camera over durationMs; the callback (may be null) hears the end or the cancel. */
	public void animateCamera(CameraUpdate update, long durationMs, final CancelableCallback callback)
	{
		cancelAnimation();
		final CameraPosition from = camera;
		final CameraPosition to = clamp(update.applyTo(camera));
		if (durationMs <= 0)
		{
			setCamera(to);
			if (callback != null)
			{
				callback.onFinish();
			}
			return;
		}
		final ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
		a.setDuration(durationMs);
		a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				float f = (Float) animation.getAnimatedValue();
				setCamera(interpolate(from, to, f));
			}
		});
		a.addListener(new AnimatorListenerAdapter()
		{
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation)
			{
				cancelled = true;
				if (callback != null)
				{
					callback.onCancel();
				}
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				if (animator == a)
				{
					animator = null;
				}
				if (!cancelled)
				{
					setCamera(to);
					if (callback != null)
					{
						callback.onFinish();
					}
				}
			}
		});
		animator = a;
		a.start();
	}

	private void cancelAnimation()
	{
		ValueAnimator a = animator;
		animator = null;
		if (a != null)
		{
			a.cancel();
		}
	}

	private void setCamera(CameraPosition position)
	{
		camera = clamp(position);
		redraw();
	}

	private static CameraPosition clamp(CameraPosition p)
	{
		float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, p.zoom));
		if (zoom == p.zoom)
		{
			return p;
		}
		return new CameraPosition(p.target, zoom, p.tilt, p.bearing);
	}

	private static CameraPosition interpolate(CameraPosition from, CameraPosition to, float f)
	{
		double lat = from.target.latitude + (to.target.latitude - from.target.latitude) * f;
		double dLng = to.target.longitude - from.target.longitude;
		if (dLng > 180)
		{
			dLng -= 360;
		}
		else if (dLng < -180)
		{
			dLng += 360;
		}
		double lng = from.target.longitude + dLng * f;
		return new CameraPosition(new LatLng(lat, lng), from.zoom + (to.zoom - from.zoom) * f,
				from.tilt + (to.tilt - from.tilt) * f, from.bearing + (to.bearing - from.bearing) * f);
	}

	// ---- markers and lines ----

	public Marker addMarker(MarkerOptions options)
	{
		Marker marker = new Marker(options, this::redraw);
		markers.add(marker);
		redraw();
		return marker;
	}

	/** Adds the markers in the list's order; with moveToCenter the camera then shows them all. */
	public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter)
	{
		ArrayList<Marker> added = new ArrayList<>();
		for (MarkerOptions o : options)
		{
			added.add(addMarker(o));
		}
		if (moveToCenter)
		{
			showAll(added);
		}
		return added;
	}

	public Polyline addPolyline(PolylineOptions options)
	{
		Polyline line = new Polyline(options);
		polylines.add(line);
		redraw();
		return line;
	}

	/** Removes every marker and line (the my-location layer stays). */
	public void clear()
	{
		markers.clear();
		polylines.clear();
		redraw();
	}

	private void showAll(List<Marker> shown)
	{
		double minX = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;
		int count = 0;
		for (Marker m : shown)
		{
			LatLng p = m.getPosition();
			if (p == null)
			{
				continue;
			}
			double x = worldX(p.longitude);
			double y = worldY(p.latitude);
			minX = Math.min(minX, x);
			maxX = Math.max(maxX, x);
			minY = Math.min(minY, y);
			maxY = Math.max(maxY, y);
			count++;
		}
		if (count == 0)
		{
			return;
		}
		LatLng centre = new LatLng(latitudeOf((minY + maxY) / 2), longitudeOf((minX + maxX) / 2));
		float zoom = camera.zoom;
		double worldPx = WORLD_DP * view.density();
		double spanX = maxX - minX;
		double spanY = maxY - minY;
		if (count > 1 && view.getWidth() > 0 && view.getHeight() > 0 && (spanX > 0 || spanY > 0))
		{
			// The largest zoom at which the markers fit into 80 % of the view.
			double zx = spanX > 0 ? log2(view.getWidth() * 0.8 / (spanX * worldPx)) : MAX_ZOOM;
			double zy = spanY > 0 ? log2(view.getHeight() * 0.8 / (spanY * worldPx)) : MAX_ZOOM;
			zoom = (float) Math.min(zx, zy);
		}
		cancelAnimation();
		setCamera(new CameraPosition(centre, zoom, camera.tilt, camera.bearing));
	}

	// ---- listeners ----

	public void setOnMapTouchListener(OnMapTouchListener listener)
	{
		mapTouchListener = listener;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener)
	{
		mapLoadedListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener)
	{
		markerClickListener = listener;
	}

	// ---- my-location layer ----

	/** Sets where the my-location layer gets its positions; it is activated when the layer is on. */
	public void setLocationSource(LocationSource source)
	{
		if (source == locationSource)
		{
			return;
		}
		deactivateSource();
		locationSource = source;
		if (myLocationEnabled)
		{
			activateSource();
		}
	}

	/** Switches the my-location layer: on activates the location source, off deactivates it. */
	public void setMyLocationEnabled(boolean enabled)
	{
		myLocationEnabled = enabled;
		if (enabled)
		{
			activateSource();
		}
		else
		{
			deactivateSource();
			myLocation = null;
			redraw();
		}
	}

	private void activateSource()
	{
		if (locationSource != null && !locationSourceActive)
		{
			locationSourceActive = true;
			locationSource.activate(myLocationListener);
		}
	}

	private void deactivateSource()
	{
		if (locationSource != null && locationSourceActive)
		{
			locationSourceActive = false;
			locationSource.deactivate();
		}
	}

	// ---- used by the MapView ----

	List<Marker> markers()
	{
		return markers;
	}

	List<Polyline> polylines()
	{
		return polylines;
	}

	Location myLocation()
	{
		return myLocation;
	}

	boolean hasLocationSource()
	{
		return locationSource != null;
	}

	void dispatchTouch(MotionEvent event)
	{
		if (mapTouchListener != null)
		{
			mapTouchListener.onTouch(event);
		}
	}

	void dispatchMarkerClick(Marker marker)
	{
		boolean handled = markerClickListener != null && markerClickListener.onMarkerClick(marker);
		if (!handled && marker.getPosition() != null)
		{
			animateCamera(CameraUpdateFactory.changeLatLng(marker.getPosition()));
		}
	}

	void dispatchMapLoaded()
	{
		if (!mapLoaded)
		{
			mapLoaded = true;
			if (mapLoadedListener != null)
			{
				mapLoadedListener.onMapLoaded();
			}
		}
	}

	void myLocationButtonClicked()
	{
		if (myLocation != null)
		{
			animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())));
		}
		else
		{
			setMyLocationEnabled(true);
		}
	}

	void zoomBy(float delta)
	{
		CameraPosition c = camera;
		animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(c.target, c.zoom + delta, c.tilt, c.bearing)));
	}

	/** Moves the target by the given screen distance in pixels (a drag). */
	void panBy(float dxPx, float dyPx)
	{
		cancelAnimation();
		double scale = worldPixels();
		double x = worldX(camera.target.longitude) + dxPx / scale;
		double y = worldY(camera.target.latitude) + dyPx / scale;
		y = Math.max(0, Math.min(1, y));
		setCamera(new CameraPosition(new LatLng(latitudeOf(y), longitudeOf(x)), camera.zoom, camera.tilt, camera.bearing));
	}

	/** Screen position in pixels of a point, for a view of the given size. */
	void toScreen(double latitude, double longitude, int width, int height, float[] out)
	{
		// Only target and zoom place a point on the screen here; the camera's tilt and bearing are
		// kept but never used, so this stub's map is always flat and north-up, while the AMap SDK
		// draws the map tilted and rotated by them.
		double scale = worldPixels();
		double dx = worldX(longitude) - worldX(camera.target.longitude);
		if (dx > 0.5)
		{
			dx -= 1;
		}
		else if (dx < -0.5)
		{
			dx += 1;
		}
		double dy = worldY(latitude) - worldY(camera.target.latitude);
		out[0] = (float) (width / 2.0 + dx * scale);
		out[1] = (float) (height / 2.0 + dy * scale);
	}

	/** The width of the whole world in screen pixels at the current zoom. */
	double worldPixels()
	{
		return WORLD_DP * view.density() * Math.pow(2, camera.zoom);
	}

	/** Metres on the ground per screen pixel at the camera's target. */
	double metresPerPixel()
	{
		return Math.cos(Math.toRadians(camera.target.latitude)) * 2 * Math.PI * 6378137.0 / worldPixels();
	}

	void saveState(Bundle out)
	{
		out.putDouble(STATE_LAT, camera.target.latitude);
		out.putDouble(STATE_LNG, camera.target.longitude);
		out.putFloat(STATE_ZOOM, camera.zoom);
	}

	void restoreState(Bundle in)
	{
		if (in != null && in.containsKey(STATE_LAT))
		{
			setCamera(new CameraPosition(new LatLng(in.getDouble(STATE_LAT), in.getDouble(STATE_LNG)),
					in.getFloat(STATE_ZOOM, camera.zoom), 0f, 0f));
		}
	}

	void destroy()
	{
		cancelAnimation();
		deactivateSource();
		markers.clear();
		polylines.clear();
		myLocation = null;
	}

	private void redraw()
	{
		view.invalidate();
	}

	// ---- Web Mercator, in fractions of the world (0..1) ----

	static double worldX(double longitude)
	{
		return (longitude + 180.0) / 360.0;
	}

	static double worldY(double latitude)
	{
		double s = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	static double longitudeOf(double worldX)
	{
		return worldX * 360.0 - 180.0;
	}

	static double latitudeOf(double worldY)
	{
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
	}

	private static double log2(double v)
	{
		return Math.log(v) / Math.log(2);
	}
}
