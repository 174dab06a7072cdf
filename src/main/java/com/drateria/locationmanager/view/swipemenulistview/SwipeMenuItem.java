package com.drateria.locationmanager.view.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 侧滑菜单项: a button of the given width (pixels) showing a title on a background.
 */
public class SwipeMenuItem
{
	private final Context context;
	private Drawable background;
	private int width;
	private String title;
	private int titleSize = 14;  //sp
	private int titleColor = Color.WHITE;

	public SwipeMenuItem(Context context)
	{
		this.context = context;
	}

	public void setBackground(Drawable background)
	{
		this.background = background;
	}

	/** 宽度, 像素 */
	public void setWidth(int width)
	{
		this.width = width;
	}

	int getWidth()
	{
		return width;
	}

	public void setTitle(int resId)
	{
		title = context.getString(resId);
	}

	/** 文字大小, sp */
	public void setTitleSize(int titleSize)
	{
		this.titleSize = titleSize;
	}

	public void setTitleColor(int titleColor)
	{
		this.titleColor = titleColor;
	}

	/** The button that shows this item in a row's menu. */
	TextView createView(Context viewContext)
	{
		TextView view = new TextView(viewContext);
		view.setGravity(Gravity.CENTER);
		view.setText(title);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
		view.setTextColor(titleColor);
		view.setBackground(background);
		return view;
	}

	@Override
	public String toString()
	{
		return "SwipeMenuItem[title=" + title + ", width=" + width + "]";
	}
}
