package com.drateria.locationmanager.view.swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * One row of a {@link SwipeMenuListView}: the adapter's row view, with the row's menu laid out
 * just beyond its right edge. Swiping moves both left by the offset (0 = closed, menu width = open).
 */
class SwipeMenuLayout extends ViewGroup
{
	private static final int SLIDE_MS = 200;

	private final SwipeMenu menu;
	private final LinearLayout menuView;
	private View content;
	private int position;
	private int offset;
	private ValueAnimator animator;

	SwipeMenuLayout(Context context, SwipeMenu menu, final SwipeMenuListView listView)
	{
		super(context);
		this.menu = menu;
		menuView = new LinearLayout(context);
		menuView.setOrientation(LinearLayout.HORIZONTAL);
		List<SwipeMenuItem> items = menu.getMenuItems();
		for (int i = 0; i < items.size(); i++)
		{
			final int index = i;
			TextView itemView = items.get(i).createView(context);
			itemView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					listView.onMenuItemClicked(SwipeMenuLayout.this, index);
				}
			});
			menuView.addView(itemView, new LinearLayout.LayoutParams(items.get(i).getWidth(), LayoutParams.MATCH_PARENT));
		}
		addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	View getContent()
	{
		return content;
	}

	/** Puts the adapter's row view in, replacing the previous one if the adapter made a new view. */
	void setContent(View view)
	{
		if (view == content)
		{
			return;
		}
		if (content != null)
		{
			removeView(content);
		}
		content = view;
		LayoutParams params = view.getLayoutParams();
		int height = params != null && params.height >= 0 ? params.height : LayoutParams.WRAP_CONTENT;
		addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, height));
	}

	SwipeMenu getMenu()
	{
		return menu;
	}

	int getPosition()
	{
		return position;
	}

	void setPosition(int position)
	{
		this.position = position;
	}

	int getMenuWidth()
	{
		return menuView.getMeasuredWidth();
	}

	int getOffset()
	{
		return offset;
	}

	boolean isOpen()
	{
		return offset > 0;
	}

	/** Whether x (in the list's coordinates, which this row shares horizontally) is on the shown menu. */
	boolean isInMenu(float x)
	{
		return x >= getRight() - offset;
	}

	void setOffset(int newOffset)
	{
		offset = Math.max(0, Math.min(getMenuWidth(), newOffset));
		applyOffset();
	}

	void smoothOpen()
	{
		slideTo(getMenuWidth());
	}

	void smoothClose()
	{
		slideTo(0);
	}

	void closeNow()
	{
		if (animator != null)
		{
			animator.cancel();
		}
		setOffset(0);
	}

	private void slideTo(int target)
	{
		if (animator != null)
		{
			animator.cancel();
		}
		animator = ValueAnimator.ofInt(offset, target);
		animator.setDuration(SLIDE_MS);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				setOffset((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	private void applyOffset()
	{
		if (content != null)
		{
			content.setTranslationX(-offset);
		}
		menuView.setTranslationX(-offset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		if (content != null)
		{
			measureChild(content, widthMeasureSpec, heightMeasureSpec);
			width = resolveSize(content.getMeasuredWidth(), widthMeasureSpec);
			height = content.getMeasuredHeight();
		}
		// The menu is as high as the row, each item as wide as its setWidth.
		menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int width = r - l;
		int height = b - t;
		if (content != null)
		{
			content.layout(0, 0, width, height);
		}
		menuView.layout(width, 0, width + menuView.getMeasuredWidth(), height);
		applyOffset();
	}
}
