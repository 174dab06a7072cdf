package com.drateria.locationmanager.util;

import android.content.Context;

/**
 * dp to pixels (the same conversion as DensityUtil.dip2px).
 */
public class DensityUtils
{
	/**
	 * dp转px（四舍五入）
	 */
	public static int dip2px(Context context, float dp)
	{
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	public static int dpToPx(Context context, float dp)
	{
		return dip2px(context, dp);
	}
}
