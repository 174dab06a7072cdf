// Stand-in for PullToRefresh's com.handmark.pulltorefresh.library.PullToRefreshBase: a vertical layout
// around a scrollable view. Dragging down while that view is at its top pulls out an indicator; let go
// past the threshold, the indicator stays and the OnRefreshListener is told; onRefreshComplete folds
// the indicator away again. Where the indicator sits is up to the subclass (a header row of a list).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout
{
	public interface OnRefreshListener<V extends View>
	{
		/** The user pulled far enough: load the new content, then call onRefreshComplete. */
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final float FRICTION = 2.0f;
	private static final float THRESHOLD_DP = 64f;
	private static final String TEXT_PULL = "\u4e0b\u62c9\u5237\u65b0";
	private static final String TEXT_RELEASE = "\u677e\u5f00\u5237\u65b0";
	private static final String TEXT_REFRESHING = "\u6b63\u5728\u5237\u65b0\u2026";

	private final T refreshableView;
	private final Indicator indicator;
	private final int touchSlop;
	private final int threshold;
	private OnRefreshListener<T> onRefreshListener;
	private boolean pullToRefreshEnabled = true;
	private boolean refreshing;
	private boolean beingDragged;
	private float downX;
	private float downY;
	private float startY;

	public PullToRefreshBase(Context context)
	{
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (THRESHOLD_DP * context.getResources().getDisplayMetrics().density);
		indicator = new Indicator(context);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addIndicator(refreshableView, indicator);
	}

	/** Makes the view that scrolls and is refreshed. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Puts the indicator into the refreshable view (it starts with height 0). */
	protected abstract void addIndicator(T view, View indicator);

	/** True when the refreshable view shows its very top, so a drag down pulls. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView()
	{
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener)
	{
		onRefreshListener = listener;
	}

	/** Switches the pull gesture on or off (it starts on). */
	public void setPullToRefreshEnabled(boolean enabled)
	{
		pullToRefreshEnabled = enabled;
		if (!enabled && !refreshing)
		{
			indicator.setVisibleHeight(0);
		}
	}

	/** True from the moment a pull is released past the threshold until onRefreshComplete. */
	public final boolean isRefreshing()
	{
		return refreshing;
	}

	/** The new content is there: folds the indicator away. */
	public final void onRefreshComplete()
	{
		refreshing = false;
		beingDragged = false;
		indicator.setText(TEXT_PULL);
		indicator.setVisibleHeight(0);
	}

	public ILoadingLayout getLoadingLayoutProxy()
	{
		return indicator;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (!pullToRefreshEnabled || refreshing)
		{
			return false;
		}
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				beingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = event.getY() - downY;
				float dx = event.getX() - downX;
				if (!beingDragged && dy > touchSlop && dy > Math.abs(dx) && isReadyForPull())
				{
					beingDragged = true;
					startY = event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				beingDragged = false;
				break;
			default:
				break;
		}
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!pullToRefreshEnabled || refreshing)
		{
			return false;
		}
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				// Only a drag that began over the refreshable view and was taken from it comes here.
				return false;
			case MotionEvent.ACTION_MOVE:
				if (beingDragged)
				{
					int pulled = (int) Math.max(0, (event.getY() - startY) / FRICTION);
					indicator.setVisibleHeight(pulled);
					indicator.setText(pulled >= threshold ? TEXT_RELEASE : TEXT_PULL);
					return true;
				}
				return false;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (beingDragged)
				{
					beingDragged = false;
					int pulled = (int) Math.max(0, (event.getY() - startY) / FRICTION);
					if (event.getActionMasked() == MotionEvent.ACTION_UP && pulled >= threshold)
					{
						startRefreshing();
					}
					else
					{
						indicator.setVisibleHeight(0);
					}
					return true;
				}
				return false;
			default:
				return false;
		}
	}

	private void startRefreshing()
	{
		refreshing = true;
		indicator.setText(TEXT_REFRESHING);
		indicator.setVisibleHeight(threshold);
		if (onRefreshListener != null)
		{
			onRefreshListener.onRefresh(this);
		}
	}

	/** The indicator: a line of state text and an optional line with the last-updated label. */
	private static final class Indicator extends LinearLayout implements ILoadingLayout
	{
		private final TextView text;
		private final TextView lastUpdated;

		Indicator(Context context)
		{
			super(context);
			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
			setPadding(padding, 0, padding, padding);
			text = new TextView(context);
			text.setText(TEXT_PULL);
			text.setGravity(Gravity.CENTER);
			lastUpdated = new TextView(context);
			lastUpdated.setGravity(Gravity.CENTER);
			lastUpdated.setTextSize(12);
			lastUpdated.setTextColor(Color.GRAY);
			lastUpdated.setVisibility(GONE);
			addView(text);
			addView(lastUpdated);
		}

		void setText(CharSequence value)
		{
			text.setText(value);
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label)
		{
			lastUpdated.setText(label);
			lastUpdated.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
		}

		void setVisibleHeight(int height)
		{
			android.view.ViewGroup.LayoutParams params = getLayoutParams();
			if (params != null && params.height != height)
			{
				params.height = height;
				setLayoutParams(params);
			}
		}
	}
}
