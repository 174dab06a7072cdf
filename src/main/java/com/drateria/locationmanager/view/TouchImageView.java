package com.drateria.locationmanager.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片控件: shows its image fitted into the view, and lets the user zoom it with two
 * fingers or a double tap and move the zoomed image with one finger. While the zoomed image can
 * still move sideways it reports that it can scroll, so a surrounding ViewPager leaves the drag
 * to it.
 * <p>
 * With {@link #setFrame(RectF, boolean)} the image is kept on another rectangle than the whole
 * view; in cover mode the image always fills that rectangle (used by the clip view).
 */
public class TouchImageView extends ImageView
{
	private static final float MAX_ZOOM = 4f;  //最大放大倍数(相对初始大小)
	private static final float DOUBLE_TAP_ZOOM = 2f;

	private final Matrix imageMatrix = new Matrix();
	private final RectF imageRect = new RectF();
	private final float[] values = new float[9];
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	private RectF frame;  //图片要适配的区域, null为整个控件
	private boolean cover;  //true: 图片铺满区域; false: 图片完整显示在区域内
	private float baseScale = 1f;

	public TouchImageView(Context context)
	{
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
			{
				if (!scaleDetector.isInProgress())
				{
					imageMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				if (currentScale() > baseScale * 1.01f)
				{
					fitImage();
				}
				else
				{
					zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				return performClick();
			}
		});
	}

	/**
	 * Sets the rectangle (in this view's coordinates) the image is fitted to and kept on.
	 * cover true: the image fills the rectangle at least; false: the whole image fits in it.
	 */
	public void setFrame(RectF frame, boolean cover)
	{
		this.frame = frame == null ? null : new RectF(frame);
		this.cover = cover;
		fitImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	public void setImageResource(int resId)
	{
		super.setImageResource(resId);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!hasImage())
		{
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		if (event.getPointerCount() > 1 && getParent() != null)
		{
			// Two fingers zoom the picture; the pager must not take the gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}

	@Override
	public boolean canScrollHorizontally(int direction)
	{
		if (!hasImage())
		{
			return false;
		}
		RectF bounds = frameRect();
		mapImageRect();
		return direction < 0 ? imageRect.left < bounds.left - 0.5f : imageRect.right > bounds.right + 0.5f;
	}

	private boolean hasImage()
	{
		Drawable d = getDrawable();
		return d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0;
	}

	private RectF frameRect()
	{
		return frame != null ? frame : new RectF(0, 0, getWidth(), getHeight());
	}

	/** 初始显示: 图片按区域缩放并居中 */
	private void fitImage()
	{
		if (!hasImage())
		{
			return;
		}
		Drawable d = getDrawable();
		RectF bounds = frameRect();
		float sx = bounds.width() / d.getIntrinsicWidth();
		float sy = bounds.height() / d.getIntrinsicHeight();
		baseScale = cover ? Math.max(sx, sy) : Math.min(sx, sy);
		imageMatrix.setScale(baseScale, baseScale);
		imageMatrix.postTranslate(bounds.centerX() - d.getIntrinsicWidth() * baseScale / 2f,
				bounds.centerY() - d.getIntrinsicHeight() * baseScale / 2f);
		applyMatrix();
	}

	private void zoomBy(float factor, float focusX, float focusY)
	{
		if (!hasImage())
		{
			return;
		}
		float scale = currentScale();
		float target = Math.max(baseScale, Math.min(baseScale * MAX_ZOOM, scale * factor));
		imageMatrix.postScale(target / scale, target / scale, focusX, focusY);
		applyMatrix();
	}

	private float currentScale()
	{
		imageMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private void mapImageRect()
	{
		Drawable d = getDrawable();
		imageRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		imageMatrix.mapRect(imageRect);
	}

	/** Keeps the image on the frame (centred where smaller, edges not pulled inside where larger), then shows it. */
	private void applyMatrix()
	{
		RectF bounds = frameRect();
		mapImageRect();
		float dx = 0;
		float dy = 0;
		if (imageRect.width() <= bounds.width())
		{
			dx = bounds.centerX() - imageRect.centerX();
		}
		else if (imageRect.left > bounds.left)
		{
			dx = bounds.left - imageRect.left;
		}
		else if (imageRect.right < bounds.right)
		{
			dx = bounds.right - imageRect.right;
		}
		if (imageRect.height() <= bounds.height())
		{
			dy = bounds.centerY() - imageRect.centerY();
		}
		else if (imageRect.top > bounds.top)
		{
			dy = bounds.top - imageRect.top;
		}
		else if (imageRect.bottom < bounds.bottom)
		{
			dy = bounds.bottom - imageRect.bottom;
		}
		imageMatrix.postTranslate(dx, dy);
		setImageMatrix(imageMatrix);
	}
}
