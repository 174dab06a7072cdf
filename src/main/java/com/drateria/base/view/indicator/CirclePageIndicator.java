/*
 * Draws one circle per page of an attached ViewPager, filling the current page's circle, and
 * redraws when the pager reports a new page. Colours, stroke width and radius come from styled
 * attributes with resource defaults. The view registers itself on the pager and forwards every
 * pager callback to one optional outside listener, so callers set that listener here, not on the
 * pager.
 */
package com.drateria.base.view.indicator;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.drateria.resources.ResourceIds;

/**
 * A row of circles, one per page of a ViewPager, the current page's filled.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener
{
	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;

	public CirclePageIndicator(Context context)
	{
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs)
	{
		// Without an explicit style, the theme's vpiCirclePageIndicatorStyle attribute supplies
		// the default style.
		this(context, attrs, ResourceIds.Attr.vpiCirclePageIndicatorStyle);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		Resources res = getResources();
		TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.CirclePageIndicator, defStyle, 0);
		pagePaint.setStyle(Paint.Style.FILL);
		pagePaint.setColor(a.getColor(ResourceIds.Styleable.CirclePageIndicator_pageColor, res.getColor(ResourceIds.Color2.default_circle_indicator_page_color)));
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(a.getColor(ResourceIds.Styleable.CirclePageIndicator_strokeColor, res.getColor(ResourceIds.Color2.default_circle_indicator_stroke_color)));
		strokePaint.setStrokeWidth(a.getDimension(ResourceIds.Styleable.CirclePageIndicator_strokeWidth, res.getDimension(ResourceIds.Dimen.default_circle_indicator_stroke_width)));
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(a.getColor(ResourceIds.Styleable.CirclePageIndicator_fillColor, res.getColor(ResourceIds.Color2.default_circle_indicator_fill_color)));
		radius = a.getDimension(ResourceIds.Styleable.CirclePageIndicator_radius, res.getDimension(ResourceIds.Dimen.default_circle_indicator_radius));
		// Recycled once every value is read; no attribute may be read from it after this.
		a.recycle();
	}

	public void setViewPager(ViewPager view)
	{
		// Detaching from the earlier pager first keeps that pager from still driving this view.
		if (viewPager != null)
		{
			viewPager.removeOnPageChangeListener(this);
		}
		viewPager = view;
		viewPager.addOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
	{
		this.listener = listener;
	}

	public void setCurrentItem(int item)
	{
		// Needs a pager from setViewPager first, or this throws NullPointerException.
		viewPager.setCurrentItem(item);
		currentPage = item;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Height fits one circle: diameter plus stroke width plus vertical padding plus one pixel.
		// For example, radius 3, stroke 1 and no padding give (int)(6+1+0+1)=8. Width takes the
		// suggested minimum or what the parent offers.
		int height = (int) (2 * radius + strokePaint.getStrokeWidth() + getPaddingTop() + getPaddingBottom() + 1);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// No pager or no adapter counts as zero pages, and nothing is drawn.
		int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
		if (count == 0)
		{
			return;
		}
		float spacing = radius * 3;
		// Centres are three radii apart and the row is centred. With width 100, radius 4 and 3
		// pages, spacing is 12 and the centres are at (100-24)/2=38, then 50 and 62.
		float left = (getWidth() - spacing * (count - 1)) / 2f;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++)
		{
			float cx = left + i * spacing;
			canvas.drawCircle(cx, cy, radius, i == currentPage ? fillPaint : pagePaint);
			// The stroke is drawn over each fill so every circle gets an outline.
			canvas.drawCircle(cx, cy, radius, strokePaint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		if (listener != null)
		{
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position)
	{
		currentPage = position;
		invalidate();
		if (listener != null)
		{
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
		if (listener != null)
		{
			listener.onPageScrollStateChanged(state);
		}
	}
}
