package com.drateria.base.view;

import android.app.Dialog;
import android.content.Context;

/**
 * The app's dialogs: a Dialog with the theme each subclass gives.
 */
public class CustomDialog extends Dialog
{
	public CustomDialog(Context context, int themeResId)
	{
		super(context, themeResId);
	}
}
