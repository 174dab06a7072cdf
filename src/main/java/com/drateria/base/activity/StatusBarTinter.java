/*
 * Adds a plain view to the top of the activity's decor view, sized to the status bar height, so a
 * colour can show behind a translucent status bar. The view starts hidden. Later calls only show
 * or hide it and change its colour.
 */
package com.drateria.base.activity;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Colours a view laid behind the translucent status bar.
 */
public class StatusBarTinter
{
	private final View tintView;

	public StatusBarTinter(Activity activity)
	{
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// When the platform dimension status_bar_height isn't found, the id is 0 and the view gets
		// height 0, so tinting shows nothing.
		int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
		tintView = new View(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		params.gravity = Gravity.TOP;
		tintView.setLayoutParams(params);
		tintView.setVisibility(View.GONE);
		decor.addView(tintView);
	}

	public void setStatusBarTintEnabled(boolean enabled)
	{
		tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public int getStatusBarHeight()
	{
		return tintView.getLayoutParams().height;
	}

	public void setStatusBarTintColor(int color)
	{
		tintView.setBackgroundColor(color);
	}
}
