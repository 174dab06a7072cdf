package com.drateria.locationmanager.view.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;

import com.drateria.locationmanager.view.xlistview.XListView;

/**
 * 侧滑菜单列表: an {@link XListView} (pull-down refresh; pull-up loading is off) whose rows slide
 * left under the finger to show the menu that {@link #setMenuCreator(SwipeMenuCreator)} makes.
 * Released past half the menu width the row stays open; a tap on a menu item calls
 * {@link OnMenuItemClickListener#onMenuItemClick(int, SwipeMenu, int)} with the adapter position
 * (no header counted) and closes the row; any other touch first closes an open row.
 */
public class SwipeMenuListView extends XListView
{
	/** 侧滑菜单项点击: position in the adapter, the row's menu, index of the item in the menu */
	public interface OnMenuItemClickListener
	{
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private final int touchSlop;
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	private SwipeMenuLayout touchedRow;
	private SwipeMenuLayout openRow;
	private float downX;
	private float downY;
	private int startOffset;
	private boolean swiping;
	private boolean scrolling;
	private boolean swallowGesture;

	public SwipeMenuListView(Context context)
	{
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs)
	{
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setPullLoadEnable(false);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator)
	{
		this.menuCreator = menuCreator;
	}

	SwipeMenuCreator getMenuCreator()
	{
		return menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener)
	{
		menuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter, this));
	}

	void onMenuItemClicked(SwipeMenuLayout row, int index)
	{
		row.smoothClose();
		openRow = null;
		if (menuItemClickListener != null)
		{
			menuItemClickListener.onMenuItemClick(row.getPosition(), row.getMenu(), index);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				downX = x;
				downY = y;
				swiping = false;
				scrolling = false;
				swallowGesture = false;
				touchedRow = rowAt(x, y);
				if (openRow != null && openRow.isOpen() && (openRow != touchedRow || !openRow.isInMenu(x)))
				{
					// A touch anywhere but on the open row's menu only closes that row.
					openRow.smoothClose();
					openRow = null;
					swallowGesture = true;
					return true;
				}
				startOffset = touchedRow == null ? 0 : touchedRow.getOffset();
				break;
			case MotionEvent.ACTION_MOVE:
				if (swallowGesture)
				{
					return true;
				}
				float dx = Math.abs(x - downX);
				float dy = Math.abs(y - downY);
				if (!swiping && !scrolling)
				{
					if (touchedRow != null && touchedRow.getMenuWidth() > 0 && dx > touchSlop && dx > dy)
					{
						swiping = true;
						// The list and the row's views get a cancel: no click, scroll or pull.
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(cancel);
						cancel.recycle();
						if (getParent() != null)
						{
							getParent().requestDisallowInterceptTouchEvent(true);
						}
					}
					else if (dy > touchSlop)
					{
						scrolling = true;
					}
				}
				if (swiping)
				{
					touchedRow.setOffset(Math.round(startOffset + downX - x));
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (swallowGesture)
				{
					swallowGesture = false;
					return true;
				}
				if (swiping)
				{
					swiping = false;
					if (ev.getActionMasked() == MotionEvent.ACTION_UP && touchedRow.getOffset() > touchedRow.getMenuWidth() / 2)
					{
						touchedRow.smoothOpen();
						openRow = touchedRow;
					}
					else
					{
						touchedRow.smoothClose();
					}
					return true;
				}
				break;
			default:
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private SwipeMenuLayout rowAt(float x, float y)
	{
		int position = pointToPosition((int) x, (int) y);
		if (position == INVALID_POSITION)
		{
			return null;
		}
		View child = getChildAt(position - getFirstVisiblePosition());
		return child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
	}
}
