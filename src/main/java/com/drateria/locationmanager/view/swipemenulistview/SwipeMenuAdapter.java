/*
 * Wraps each row view from the given adapter in a SwipeMenuLayout that carries that row's menu,
 * and passes every other call straight to the wrapped adapter. A recycled row keeps the menu it
 * was built with, so the creator runs only for new rows. Each getView stores the position and
 * closes the row at once, so a reused row starts closed.
 */
package com.drateria.locationmanager.view.swipemenulistview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Wraps the adapter given to a {@link SwipeMenuListView}: every row view is put into a
 * {@link SwipeMenuLayout} that carries the row's menu; everything else is the wrapped adapter's.
 */
class SwipeMenuAdapter implements WrapperListAdapter
{
	private final ListAdapter adapter;
	private final SwipeMenuListView listView;

	SwipeMenuAdapter(ListAdapter adapter, SwipeMenuListView listView)
	{
		this.adapter = adapter;
		this.listView = listView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		SwipeMenuLayout row;
		// A recycled row hands its inner view back to the wrapped adapter as convertView;
		// setContent swaps views only if a different one comes back.
		if (convertView instanceof SwipeMenuLayout)
		{
			row = (SwipeMenuLayout) convertView;
			row.setContent(adapter.getView(position, row.getContent(), parent));
		}
		else
		{
			SwipeMenu menu = new SwipeMenu();
			// With no creator the menu stays empty, its width is zero, and the list never starts a
			// swipe on this row.
			if (listView.getMenuCreator() != null)
			{
				listView.getMenuCreator().create(menu);
			}
			row = new SwipeMenuLayout(listView.getContext(), menu, listView);
			row.setContent(adapter.getView(position, null, parent));
		}
		// The position is reported back as the adapter position when a menu item is clicked.
		row.setPosition(position);
		row.closeNow();
		return row;
	}

	@Override
	public ListAdapter getWrappedAdapter()
	{
		return adapter;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return adapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position)
	{
		return adapter.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer)
	{
		adapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer)
	{
		adapter.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount()
	{
		return adapter.getCount();
	}

	@Override
	public Object getItem(int position)
	{
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position)
	{
		return adapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds()
	{
		return adapter.hasStableIds();
	}

	@Override
	public int getItemViewType(int position)
	{
		return adapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount()
	{
		return adapter.getViewTypeCount();
	}

	@Override
	public boolean isEmpty()
	{
		return adapter.isEmpty();
	}
}
