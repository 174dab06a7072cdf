package com.drateria.locationmanager.view.clipImageLayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.drateria.locationmanager.view.TouchImageView;

/**
 * 头像裁剪控件: shows a picture under a square frame (the rest dimmed); the user zooms and moves
 * the picture, which always covers the frame, and {@link #clip()} returns what lies inside it.
 */
public class ClipImageLayout extends RelativeLayout
{
	private static final int FRAME_MARGIN_DP = 20;  //裁剪框左右边距

	private final TouchImageView imageView;
	private final FrameView frameView;
	private final RectF frame = new RectF();

	public ClipImageLayout(Context context)
	{
		this(context, null);
	}

	public ClipImageLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		imageView = new TouchImageView(context);
		frameView = new FrameView(context);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(frameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 设置要裁剪的图片 */
	public void setImageBitmap(Bitmap bitmap)
	{
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * 裁剪: a new bitmap, frame-sized, of what the frame shows. Before the view has a size, the
	 * centre square of the picture; null when there is neither a size nor a picture.
	 */
	public Bitmap clip()
	{
		if (frame.isEmpty())
		{
			Drawable d = imageView.getDrawable();
			if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null)
			{
				return null;
			}
			Bitmap source = ((BitmapDrawable) d).getBitmap();
			// Always a new bitmap: callers recycle the result, which must not be the shown picture.
			int side = Math.min(source.getWidth(), source.getHeight());
			Bitmap square = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
			new Canvas(square).drawBitmap(source, -(source.getWidth() - side) / 2f, -(source.getHeight() - side) / 2f, null);
			return square;
		}
		Bitmap result = Bitmap.createBitmap(Math.round(frame.width()), Math.round(frame.height()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.translate(-frame.left, -frame.top);
		imageView.draw(canvas);
		return result;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		// The frame is kept in the coordinates of the two children, which cover the same area.
		int w = imageView.getWidth();
		int h = imageView.getHeight();
		int margin = Math.round(FRAME_MARGIN_DP * getResources().getDisplayMetrics().density);
		float side = Math.max(0, Math.min(w, h) - 2 * margin);
		RectF newFrame = new RectF((w - side) / 2f, (h - side) / 2f, (w + side) / 2f, (h + side) / 2f);
		if (!newFrame.equals(frame))
		{
			frame.set(newFrame);
			imageView.setFrame(frame, true);
			frameView.invalidate();
		}
	}

	/** 裁剪框: dims everything outside the frame and draws the frame's edge. */
	private class FrameView extends View
	{
		private final Paint shadePaint = new Paint();
		private final Paint edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Path outside = new Path();

		FrameView(Context context)
		{
			super(context);
			shadePaint.setColor(0xAA000000);
			edgePaint.setColor(Color.WHITE);
			edgePaint.setStyle(Paint.Style.STROKE);
			edgePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			if (frame.isEmpty())
			{
				return;
			}
			outside.reset();
			outside.addRect(frame, Path.Direction.CW);
			outside.setFillType(Path.FillType.INVERSE_WINDING);
			canvas.drawPath(outside, shadePaint);
			canvas.drawRect(frame, edgePaint);
		}
	}
}
