// Stand-in for the AMap SDK's com.amap.api.maps.MapView: a plain map view without tiles. It draws a
// graticule around the camera target, the lines, the markers and the my-location dot of its AMap, plus
// the zoom buttons, the my-location button, the scale bar and the logo that the UiSettings ask for.
// A drag pans the map, a tap on a marker goes to the AMap's OnMarkerClickListener, every touch goes to
// its OnMapTouchListener; OnMapLoadedListener hears once that the view has its size.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.List;
import java.util.Locale;

public class MapView extends FrameLayout
{
	private static final float DEFAULT_MARKER_DP = 20f;
	private static final float DEFAULT_ICON_DP = 32f;
	private static final float BUTTON_DP = 36f;
	private static final float MARGIN_DP = 8f;

	private final AMap map;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final SparseArray<Drawable> drawables = new SparseArray<>();
	private final float[] point = new float[2];
	private final RectF rect = new RectF();
	private final int touchSlop;
	private boolean created;
	private boolean destroyed;
	private boolean loadPosted;
	private float downX;
	private float downY;
	private float lastX;
	private float lastY;
	private boolean dragging;

	public MapView(Context context)
	{
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		setWillNotDraw(false);
		setClickable(true);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		textPaint.setTextSize(12 * density());
		textPaint.setColor(Color.DKGRAY);
		map = new AMap(this);
	}

	/** The map of this view: the same object on every call. */
	public AMap getMap()
	{
		return map;
	}

	// ---- lifecycle, forwarded by the activity or fragment ----

	public void onCreate(Bundle savedInstanceState)
	{
		created = true;
		destroyed = false;
		map.restoreState(savedInstanceState);
		postMapLoaded();
	}

	/**
	 * This stub only schedules a redraw here, while the SDK's MapView also resumes its map
	 * rendering here.
	 */
	public void onResume()
	{
		invalidate();
	}

	/**
	 * The SDK's MapView pauses its map rendering here; this stub's body is empty.
	 */
	public void onPause()
	{
		// Nothing runs in the background of this plain map.
	}

	public void onSaveInstanceState(Bundle outState)
	{
		if (outState != null)
		{
			map.saveState(outState);
		}
	}

	public void onDestroy()
	{
		destroyed = true;
		mainHandler.removeCallbacksAndMessages(null);
		map.destroy();
		drawables.clear();
		invalidate();
	}

	float density()
	{
		return getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		postMapLoaded();
	}

	/** The map counts as loaded once it is created and has a size; the listener hears it later on the main looper. */
	private void postMapLoaded()
	{
		if (!created || destroyed || loadPosted || getWidth() <= 0 || getHeight() <= 0)
		{
			return;
		}
		loadPosted = true;
		mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (!destroyed)
				{
					map.dispatchMapLoaded();
				}
			}
		});
	}

	// ---- drawing ----

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		if (w <= 0 || h <= 0)
		{
			return;
		}
		canvas.drawColor(Color.rgb(242, 239, 233));
		drawGraticule(canvas, w, h);
		drawLines(canvas, w, h);
		drawMyLocation(canvas, w, h);
		drawMarkers(canvas, w, h);
		drawControls(canvas, w, h);
	}

	/** Lines along the tile edges of the current zoom, so that panning and zooming can be seen. */
	private void drawGraticule(Canvas canvas, int w, int h)
	{
		double world = map.worldPixels();
		double tile = world / Math.pow(2, Math.floor(map.getCameraPosition().zoom));
		LatLng target = map.getCameraPosition().target;
		double cx = AMap.worldX(target.longitude) * world;
		double cy = AMap.worldY(target.latitude) * world;
		double left = cx - w / 2.0;
		double top = cy - h / 2.0;
		paint.setShader(null);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(Color.rgb(220, 215, 205));
		for (double x = Math.ceil(left / tile) * tile; x < left + w; x += tile)
		{
			float sx = (float) (x - left);
			canvas.drawLine(sx, 0, sx, h, paint);
		}
		for (double y = Math.ceil(top / tile) * tile; y < top + h; y += tile)
		{
			float sy = (float) (y - top);
			canvas.drawLine(0, sy, w, sy, paint);
		}
	}

	private void drawLines(Canvas canvas, int w, int h)
	{
		paint.setStyle(Paint.Style.STROKE);
		// Every line gets this fixed 4 dp width, and the fixed blue below when it has no texture;
		// the SDK draws a line with the width and colour set in its PolylineOptions.
		paint.setStrokeWidth(4 * density());
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		for (Polyline line : map.polylines())
		{
			List<LatLng> points = line.getPoints();
			if (points.size() < 2)
			{
				continue;
			}
			Path path = new Path();
			for (int i = 0; i < points.size(); i++)
			{
				LatLng p = points.get(i);
				map.toScreen(p.latitude, p.longitude, w, h, point);
				if (i == 0)
				{
					path.moveTo(point[0], point[1]);
				}
				else
				{
					path.lineTo(point[0], point[1]);
				}
			}
			BitmapDescriptor texture = line.getCustomTexture();
			Bitmap bitmap = texture == null ? null : texture.getBitmap();
			if (bitmap != null)
			{
				paint.setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
			}
			else
			{
				paint.setShader(null);
				paint.setColor(Color.rgb(38, 112, 222));
			}
			canvas.drawPath(path, paint);
		}
		paint.setShader(null);
	}

	private void drawMyLocation(Canvas canvas, int w, int h)
	{
		Location location = map.myLocation();
		if (location == null)
		{
			return;
		}
		map.toScreen(location.getLatitude(), location.getLongitude(), w, h, point);
		float d = density();
		paint.setShader(null);
		if (location.hasAccuracy() && location.getAccuracy() > 0)
		{
			float radius = (float) (location.getAccuracy() / map.metresPerPixel());
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.argb(40, 38, 112, 222));
			canvas.drawCircle(point[0], point[1], radius, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(point[0], point[1], 8 * d, paint);
		paint.setColor(Color.rgb(38, 112, 222));
		canvas.drawCircle(point[0], point[1], 6 * d, paint);
	}

	private void drawMarkers(Canvas canvas, int w, int h)
	{
		for (Marker marker : map.markers())
		{
			if (!iconBounds(marker, w, h, rect))
			{
				continue;
			}
			BitmapDescriptor icon = marker.getIcon();
			Bitmap bitmap = icon == null ? null : icon.getBitmap();
			Drawable drawable = icon == null ? null : drawableOf(icon.getResourceId());
			if (bitmap != null)
			{
				canvas.drawBitmap(bitmap, null, rect, null);
			}
			else if (drawable != null)
			{
				drawable.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
				drawable.draw(canvas);
			}
			else
			{
				paint.setShader(null);
				paint.setStyle(Paint.Style.FILL);
				// A marker without an icon is drawn as a red disc with a white ring here, while
				// the SDK shows its default marker image.
				paint.setColor(Color.rgb(230, 60, 50));
				canvas.drawOval(rect, paint);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(2 * density());
				paint.setColor(Color.WHITE);
				canvas.drawOval(rect, paint);
			}
		}
	}

	private void drawControls(Canvas canvas, int w, int h)
	{
		UiSettings ui = map.getUiSettings();
		float d = density();
		paint.setShader(null);
		textPaint.setTextAlign(Paint.Align.CENTER);
		if (ui.zoomControlsEnabled)
		{
			drawButton(canvas, zoomInBounds(w, h, rect), "+");
			drawButton(canvas, zoomOutBounds(w, h, rect), "\u2212");
		}
		if (ui.myLocationButtonEnabled && map.hasLocationSource())
		{
			drawButton(canvas, myLocationButtonBounds(w, rect), "\u25ce");
		}
		float bottom = h - MARGIN_DP * d;
		// The logo is drawn as plain text, where the SDK shows a logo image.
		String logo = "AMap";
		float logoWidth = textPaint.measureText(logo);
		float logoX;
		switch (ui.logoPosition)
		{
			case 1:
				logoX = w / 2f;
				break;
			case 2:
				logoX = w - MARGIN_DP * d - logoWidth / 2;
				break;
			default:
				logoX = MARGIN_DP * d + logoWidth / 2;
				break;
		}
		canvas.drawText(logo, logoX, bottom, textPaint);
		if (ui.scaleControlsEnabled)
		{
			drawScale(canvas, bottom - textPaint.getTextSize() - 4 * d);
		}
	}

	private void drawButton(Canvas canvas, RectF bounds, String label)
	{
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.argb(230, 255, 255, 255));
		canvas.drawRect(bounds, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(Color.GRAY);
		canvas.drawRect(bounds, paint);
		float size = textPaint.getTextSize();
		textPaint.setTextSize(bounds.height() * 0.6f);
		canvas.drawText(label, bounds.centerX(), bounds.centerY() + textPaint.getTextSize() / 3, textPaint);
		textPaint.setTextSize(size);
	}

	/** A bar of a round length of about a fifth of the view's width, labelled in m or km. */
	private void drawScale(Canvas canvas, float y)
	{
		float d = density();
		double metresPerPixel = map.metresPerPixel();
		double wanted = getWidth() / 5.0 * metresPerPixel;
		double step = Math.pow(10, Math.floor(Math.log10(wanted)));
		double metres = wanted >= 5 * step ? 5 * step : wanted >= 2 * step ? 2 * step : step;
		float length = (float) (metres / metresPerPixel);
		float x = MARGIN_DP * d;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * d);
		paint.setColor(Color.DKGRAY);
		canvas.drawLine(x, y, x + length, y, paint);
		String label = metres >= 1000 ? String.format(Locale.US, "%.0f km", metres / 1000) : String.format(Locale.US, "%.0f m", metres);
		textPaint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(label, x, y - 4 * d, textPaint);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	private RectF zoomInBounds(int w, int h, RectF out)
	{
		float d = density();
		float size = BUTTON_DP * d;
		float right = w - MARGIN_DP * d;
		float top = map.getUiSettings().zoomPosition == 1 ? h / 2f - size : h - MARGIN_DP * d - 2 * size - 24 * d;
		out.set(right - size, top, right, top + size);
		return out;
	}

	private RectF zoomOutBounds(int w, int h, RectF out)
	{
		zoomInBounds(w, h, out);
		out.offset(0, out.height());
		return out;
	}

	private RectF myLocationButtonBounds(int w, RectF out)
	{
		float d = density();
		float size = BUTTON_DP * d;
		float right = w - MARGIN_DP * d;
		float top = MARGIN_DP * d;
		out.set(right - size, top, right, top + size);
		return out;
	}

	/** Where the marker's image is drawn; false when it has no position. */
	private boolean iconBounds(Marker marker, int w, int h, RectF out)
	{
		LatLng position = marker.getPosition();
		if (position == null)
		{
			return false;
		}
		map.toScreen(position.latitude, position.longitude, w, h, point);
		float d = density();
		float iw;
		float ih;
		BitmapDescriptor icon = marker.getIcon();
		Bitmap bitmap = icon == null ? null : icon.getBitmap();
		Drawable drawable = icon == null ? null : drawableOf(icon.getResourceId());
		if (bitmap != null)
		{
			iw = bitmap.getWidth();
			ih = bitmap.getHeight();
		}
		else if (drawable != null)
		{
			iw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : DEFAULT_ICON_DP * d;
			ih = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DEFAULT_ICON_DP * d;
		}
		else
		{
			iw = DEFAULT_MARKER_DP * d;
			ih = DEFAULT_MARKER_DP * d;
		}
		float left = point[0] - iw * marker.getAnchorU();
		float top = point[1] - ih * marker.getAnchorV();
		out.set(left, top, left + iw, top + ih);
		return true;
	}

	private Drawable drawableOf(int resourceId)
	{
		if (resourceId == 0)
		{
			return null;
		}
		Drawable drawable = drawables.get(resourceId);
		if (drawable == null)
		{
			try
			{
				drawable = getContext().getDrawable(resourceId);
			}
			catch (RuntimeException e)
			{
				drawable = null;
			}
			if (drawable != null)
			{
				drawables.put(resourceId, drawable);
			}
		}
		return drawable;
	}

	// ---- touch ----

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		map.dispatchTouch(event);
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				downX = x;
				downY = y;
				lastX = x;
				lastY = y;
				dragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop)
				{
					dragging = true;
					if (getParent() != null)
					{
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				}
				if (dragging)
				{
					map.panBy(lastX - x, lastY - y);
					lastX = x;
					lastY = y;
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (!dragging)
				{
					tap(x, y);
					performClick();
				}
				dragging = false;
				return true;
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				return true;
			// Any other action, such as a second pointer, is only consumed: this stub has no pinch
			// zoom, double-tap zoom or rotation gesture, all of which the SDK's MapView handles by
			// default.
			default:
				return true;
		}
	}

	@Override
	public boolean performClick()
	{
		return super.performClick();
	}

	private void tap(float x, float y)
	{
		int w = getWidth();
		int h = getHeight();
		UiSettings ui = map.getUiSettings();
		if (ui.zoomControlsEnabled)
		{
			if (zoomInBounds(w, h, rect).contains(x, y))
			{
				map.zoomBy(1);
				return;
			}
			if (zoomOutBounds(w, h, rect).contains(x, y))
			{
				map.zoomBy(-1);
				return;
			}
		}
		if (ui.myLocationButtonEnabled && map.hasLocationSource() && myLocationButtonBounds(w, rect).contains(x, y))
		{
			map.myLocationButtonClicked();
			return;
		}
		// The marker drawn last is on top, so it gets the tap first.
		List<Marker> markers = map.markers();
		float slack = 4 * density();
		for (int i = markers.size() - 1; i >= 0; i--)
		{
			Marker marker = markers.get(i);
			if (iconBounds(marker, w, h, rect))
			{
				rect.inset(-slack, -slack);
				if (rect.contains(x, y))
				{
					map.dispatchMarkerClick(marker);
					return;
				}
			}
		}
	}
}
