package com.drateria.base.adapter;

import android.support.v4.view.PagerAdapter;

import com.drateria.base.util.CheckUtils;

/**
 * A pager adapter with the app's checks.
 */
public abstract class BasePagerAdapter extends PagerAdapter
{
	public boolean isNull(Object o)
	{
		return CheckUtils.isNull(o);
	}

	public boolean isEmpty(String s)
	{
		return CheckUtils.isEmpty(s);
	}
}
