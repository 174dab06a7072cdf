package com.drateria.locationmanager.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.drateria.locationmanager.R;

/**
 * 圆形头像控件: draws its image (any drawable, after the usual scale type, centerCrop by default)
 * cut to the largest circle that fits the view, over an optional fill colour, inside a border ring.
 * XML attributes (R.styleable.CircleImageView): border_width, border_color, background_color.
 */
public class CircleImageView extends ImageView
{
	private int borderWidth;
	private int borderColor = Color.BLACK;
	private int fillColor = Color.TRANSPARENT;

	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path outsideCircle = new Path();

	public CircleImageView(Context context)
	{
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		if (attrs != null)
		{
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
			borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
			borderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
			fillColor = a.getColor(R.styleable.CircleImageView_background_color, Color.TRANSPARENT);
			a.recycle();
		}
		if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "scaleType") == null)
		{
			setScaleType(ScaleType.CENTER_CROP);
		}
		borderPaint.setStyle(Paint.Style.STROKE);
		fillPaint.setStyle(Paint.Style.FILL);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	/** 设置边框宽度 (pixels) */
	public void setBorderWidth(int borderWidth)
	{
		if (this.borderWidth != borderWidth)
		{
			this.borderWidth = borderWidth;
			invalidate();
		}
	}

	/** 设置边框颜色 (ARGB colour) */
	public void setBorderColor(int borderColor)
	{
		if (this.borderColor != borderColor)
		{
			this.borderColor = borderColor;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int width = getWidth();
		int height = getHeight();
		if (width == 0 || height == 0)
		{
			return;
		}
		float cx = width / 2f;
		float cy = height / 2f;
		float radius = Math.min(width, height) / 2f;
		float innerRadius = Math.max(0f, radius - borderWidth);

		// The image and the fill are drawn into a layer, and everything outside the inner circle
		// is then cleared from that layer.
		int layer = canvas.saveLayer(0, 0, width, height, null);
		if (Color.alpha(fillColor) != 0)
		{
			fillPaint.setColor(fillColor);
			canvas.drawCircle(cx, cy, innerRadius, fillPaint);
		}
		super.onDraw(canvas);
		outsideCircle.reset();
		outsideCircle.addCircle(cx, cy, innerRadius, Path.Direction.CW);
		outsideCircle.setFillType(Path.FillType.INVERSE_WINDING);
		canvas.drawPath(outsideCircle, clearPaint);
		canvas.restoreToCount(layer);

		if (borderWidth > 0)
		{
			borderPaint.setColor(borderColor);
			borderPaint.setStrokeWidth(borderWidth);
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}
}
