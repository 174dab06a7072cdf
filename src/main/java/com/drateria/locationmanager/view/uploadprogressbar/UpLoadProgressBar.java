package com.drateria.locationmanager.view.uploadprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 文件上传进度条: a round progress (ring and percentage) over a chat item while its file is
 * being uploaded. Progress runs from 0 to getMax() (100 unless set); nothing is drawn before the
 * upload starts (0) or after it ends (max).
 */
public class UpLoadProgressBar extends ProgressBar
{
	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF ring = new RectF();

	public UpLoadProgressBar(Context context)
	{
		this(context, null);
	}

	public UpLoadProgressBar(Context context, AttributeSet attrs)
	{
		// The horizontal style is the determinate one: the default round style ignores progress.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		float density = getResources().getDisplayMetrics().density;
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(3 * density);
		trackPaint.setColor(0x66FFFFFF);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(3 * density);
		arcPaint.setColor(Color.WHITE);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(11 * density);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas)
	{
		int max = getMax();
		int progress = getProgress();
		if (max <= 0 || progress <= 0 || progress >= max)
		{
			return;
		}
		float stroke = arcPaint.getStrokeWidth();
		float side = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) - stroke;
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		ring.set(cx - side / 2f, cy - side / 2f, cx + side / 2f, cy + side / 2f);
		canvas.drawOval(ring, trackPaint);
		canvas.drawArc(ring, -90, 360f * progress / max, false, arcPaint);
		String percent = (progress * 100 / max) + "%";
		canvas.drawText(percent, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
	}
}
