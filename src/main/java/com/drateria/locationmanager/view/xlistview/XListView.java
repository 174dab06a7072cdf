package com.drateria.locationmanager.view.xlistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ListView;

import com.drateria.locationmanager.R;

/**
 * 下拉刷新/上拉加载的ListView.
 * <p>
 * Pulled down at its top, a header opens; released beyond {@link #HEADER_READY_DP} it stays open
 * with a spinning indicator and {@link XListViewListener#onRefresh()} is called, until
 * {@link #stopRefresh()}. Pulled up at its bottom, a footer opens the same way and released beyond
 * {@link #FOOTER_READY_DP} calls {@link XListViewListener#onLoadMore()}, until {@link #stopLoadMore()}.
 * The header is the first list position, so item positions given to click listeners are one more
 * than the adapter's.
 * <p>
 * In paged mode ({@link #setPageInfo(int, int)}) the header shows "没有更多消息了" instead of the
 * indicator once the last page is shown.
 */
public class XListView extends ListView
{
	private static final int HEADER_READY_DP = 60;  //释放后刷新的下拉距离
	private static final int FOOTER_READY_DP = 50;  //释放后加载的上拉距离
	private static final float PULL_RATIO = 1.8f;  //手指移动距离与控件拉开距离之比
	private static final int SPRING_BACK_MS = 250;

	/** 下拉刷新、上拉加载的回调 */
	public interface XListViewListener
	{
		void onRefresh();

		void onLoadMore();
	}

	private XListViewListener listener;
	private final View headerContent;
	private final View headerLoading;
	private final View headerIndicator;
	private final View headerNoMore;
	private final View footerContent;
	private final int headerReadyHeight;
	private final int footerReadyHeight;
	private ValueAnimator headerAnimator;
	private ValueAnimator footerAnimator;

	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled = true;
	private boolean refreshing;
	private boolean loading;
	private boolean hasMorePages = true;
	private float lastY = -1;

	public XListView(Context context)
	{
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs)
	{
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		headerReadyHeight = Math.round(HEADER_READY_DP * density);
		footerReadyHeight = Math.round(FOOTER_READY_DP * density);

		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerLoading = header.findViewById(R.id.xlistview_header_loading);
		headerIndicator = header.findViewById(R.id.iv_header_loading);
		headerNoMore = header.findViewById(R.id.tv_notload);
		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);

		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		setHeaderDividersEnabled(false);
		setFooterDividersEnabled(false);
		// The opening header and footer take the place of the edge glow.
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	public void setXListViewListener(XListViewListener listener)
	{
		this.listener = listener;
	}

	/** 是否允许下拉刷新 */
	public void setPullRefreshEnable(boolean enable)
	{
		pullRefreshEnabled = enable;
		if (!enable && !refreshing)
		{
			animateHeight(true, 0);
		}
	}

	/** 是否允许上拉加载 */
	protected void setPullLoadEnable(boolean enable)
	{
		pullLoadEnabled = enable;
		if (!enable && !loading)
		{
			animateHeight(false, 0);
		}
	}

	/** 根据是否有更多(历史)数据决定是否显示下拉头 */
	public void setShowModeByIsMoreDate(boolean isMoreData)
	{
		setPullRefreshEnable(isMoreData);
	}

	/**
	 * 分页信息: currentPage counts from 0; while currentPage + 1 &lt; pageCount a pull loads more,
	 * afterwards the header says there is no more.
	 */
	public void setPageInfo(int currentPage, int pageCount)
	{
		hasMorePages = currentPage + 1 < pageCount;
		updateHeaderState();
	}

	/** Same as {@link #setPageInfo(int, int)} (the group chat's name for it). */
	public void setPagerInfo(int currentPager, int pagerCount)
	{
		setPageInfo(currentPager, pagerCount);
	}

	/** 刷新结束, 收起下拉头 */
	public void stopRefresh()
	{
		if (refreshing)
		{
			refreshing = false;
			updateHeaderState();
		}
		animateHeight(true, 0);
	}

	/** 加载结束, 收起上拉尾 */
	public void stopLoadMore()
	{
		loading = false;
		animateHeight(false, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (lastY < 0)
				{
					lastY = ev.getRawY();
				}
				float dy = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				int headerHeight = height(headerContent);
				int footerHeight = height(footerContent);
				if (pullRefreshEnabled && !refreshing && (headerHeight > 0 || dy > 0 && isAtTop()))
				{
					// The list stays at its top while the header opens or closes.
					setHeight(headerContent, Math.max(0, Math.round(headerHeight + dy / PULL_RATIO)));
					updateHeaderState();
					setSelection(0);
				}
				else if (pullLoadEnabled && !loading && (footerHeight > 0 || dy < 0 && !canScrollVertically(1)))
				{
					setHeight(footerContent, Math.max(0, Math.round(footerHeight - dy / PULL_RATIO)));
					setSelection(getCount() - 1);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				lastY = -1;
				boolean released = ev.getActionMasked() == MotionEvent.ACTION_UP;
				if (!refreshing && height(headerContent) > 0)
				{
					if (released && pullRefreshEnabled && height(headerContent) >= headerReadyHeight)
					{
						startRefresh();
					}
					else
					{
						animateHeight(true, 0);
					}
				}
				if (!loading && height(footerContent) > 0)
				{
					if (released && pullLoadEnabled && height(footerContent) >= footerReadyHeight)
					{
						startLoadMore();
					}
					else
					{
						animateHeight(false, 0);
					}
				}
				break;
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * The first item is shown whole. The closed header has no height, so the list may not lay it
	 * out and then starts at the first item.
	 */
	private boolean isAtTop()
	{
		return getFirstVisiblePosition() <= getHeaderViewsCount()
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	private void startRefresh()
	{
		refreshing = true;
		updateHeaderState();
		animateHeight(true, headerReadyHeight);
		if (listener != null)
		{
			listener.onRefresh();
		}
	}

	private void startLoadMore()
	{
		loading = true;
		animateHeight(false, footerReadyHeight);
		if (listener != null)
		{
			listener.onLoadMore();
		}
	}

	/** 下拉头显示: 无更多 / 箭头(下拉中, 超过刷新距离时朝上) / 旋转(刷新中) */
	private void updateHeaderState()
	{
		headerNoMore.setVisibility(hasMorePages ? View.GONE : View.VISIBLE);
		headerLoading.setVisibility(hasMorePages ? View.VISIBLE : View.GONE);
		if (refreshing)
		{
			if (headerIndicator.getAnimation() == null)
			{
				RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				spin.setDuration(800);
				spin.setRepeatCount(Animation.INFINITE);
				spin.setInterpolator(new LinearInterpolator());
				headerIndicator.startAnimation(spin);
			}
		}
		else
		{
			headerIndicator.clearAnimation();
			headerIndicator.setRotation(height(headerContent) >= headerReadyHeight ? 180 : 0);
		}
	}

	private void animateHeight(final boolean header, int target)
	{
		final View view = header ? headerContent : footerContent;
		ValueAnimator running = header ? headerAnimator : footerAnimator;
		if (running != null)
		{
			running.cancel();
		}
		if (height(view) == target)
		{
			return;
		}
		ValueAnimator animator = ValueAnimator.ofInt(height(view), target);
		animator.setDuration(SPRING_BACK_MS);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				setHeight(view, (Integer) animation.getAnimatedValue());
				if (header && !refreshing)
				{
					updateHeaderState();
				}
			}
		});
		if (header)
		{
			headerAnimator = animator;
		}
		else
		{
			footerAnimator = animator;
		}
		animator.start();
	}

	private static int height(View view)
	{
		return view.getLayoutParams().height;
	}

	private static void setHeight(View view, int height)
	{
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params.height != height)
		{
			params.height = height;
			view.setLayoutParams(params);
		}
	}
}
