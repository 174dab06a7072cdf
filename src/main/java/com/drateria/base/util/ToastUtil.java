/*
 * Shows toasts of short or long length from a text or a string resource id. show and showSuccess
 * use the short length, showFailure the long one.
 */
package com.drateria.base.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short and long toasts from a text or a string resource.
 */
public class ToastUtil
{
	public static void showShort(Context context, String msg)
	{
		// makeText only builds the toast; show queues it for display.
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showShort(Context context, int resId)
	{
		// The int overload takes its text from the resource id through the context's resources.
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showLong(Context context, String msg)
	{
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void showLong(Context context, int resId)
	{
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}

	public static void show(Context context, String msg)
	{
		showShort(context, msg);
	}

	public static void show(Context context, int resId)
	{
		showShort(context, resId);
	}

	public static void showSuccess(Context context, String msg)
	{
		showShort(context, msg);
	}

	public static void showFailure(Context context, String msg)
	{
		showLong(context, msg);
	}
}
