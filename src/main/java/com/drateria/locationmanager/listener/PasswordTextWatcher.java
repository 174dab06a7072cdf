package com.drateria.locationmanager.listener;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;

import com.drateria.base.util.ToastUtil;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.util.Validator;

/**
 * Keeps a password field to letters, digits and '_': any other character typed or pasted is
 * removed again and the user is told.
 */
public class PasswordTextWatcher implements TextWatcher
{
	private final Activity activity;

	/** true while this watcher edits the text itself */
	private boolean editing;

	public PasswordTextWatcher(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		if (editing || Validator.isAlphanumeric(s.toString()))
		{
			return;
		}
		editing = true;
		for (int i = s.length() - 1; i >= 0; i--)
		{
			if (!Validator.isAlphanumeric(String.valueOf(s.charAt(i))))
			{
				s.delete(i, i + 1);
			}
		}
		editing = false;
		ToastUtil.showShort(activity, R.string.the_password_is_not_legitimate);
	}
}
