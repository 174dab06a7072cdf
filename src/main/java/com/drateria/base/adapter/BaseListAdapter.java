/*
 * Base for list adapters over a list the caller passes in: counting and item lookup go straight to
 * that list, and the helpers pass checks, logging and toasts on to CheckUtils, Logger and
 * ToastUtil.
 */
package com.drateria.base.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.drateria.base.util.CheckUtils;
import com.drateria.base.util.Logger;
import com.drateria.base.util.ToastUtil;

import java.util.List;

/**
 * A list adapter over the list it is given; subclasses make the rows.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter
{
	protected Context context;
	protected List<? extends T> list;

	public BaseListAdapter(Context context, List<? extends T> list)
	{
		this.context = context;
		// The list is held by reference, not copied.
		this.list = list;
	}

	@Override
	public int getCount()
	{
		// A null list counts as zero rows, so the list view shows nothing. getItem still needs a
		// non-null list.
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public boolean isNull(Object o)
	{
		return CheckUtils.isNull(o);
	}

	public boolean isEmpty(String s)
	{
		return CheckUtils.isEmpty(s);
	}

	public boolean isEmptyList(List<?> l)
	{
		return CheckUtils.isEmpty(l);
	}

	public void log(String tag, String msg)
	{
		Logger.log(tag, msg);
	}

	public void showToast(Context context, String msg)
	{
		ToastUtil.showShort(context, msg);
	}
}
