/*
 * Frame layout that takes over the activity's decor content and lets a rightward horizontal drag
 * slide the page off to close the activity. attachToActivity moves the decor's first child into
 * this layout and puts the layout in its place. onInterceptTouchEvent records the down point and
 * claims the gesture once it clearly moves right. onTouchEvent then scrolls the content with the
 * finger, and on release starts a Scroller animation either off screen or back to zero.
 * computeScroll drives that animation frame by frame and finishes the activity at the end when
 * shouldFinish is set. A ViewPager under the finger that is past its first page keeps the gesture
 * for itself; onLayout recollects those pagers after each layout.
 */
package com.drateria.base.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 向右滑动关闭Activity的布局
 *
 */
class SwipeBackLayout extends FrameLayout {

	private Activity activity;
	/**
	 * Rebuilt by onLayout after every layout pass and read by onInterceptTouchEvent to leave
	 * horizontal drags to pagers.
	 */
	private List<ViewPager> viewPagers = new LinkedList<ViewPager>();
	private boolean swipeEnabled = true;
	private int touchSlop;
	private Scroller scroller;
	/**
	 * After attachToActivity this is the SwipeBackLayout itself, so scrolling it moves all of its
	 * children together.
	 */
	private View contentView;// 父view,包含了我们编写的布局内容

	/**
	 * lastX is the previous move's raw X, used to scroll step by step. downX and downY are the raw
	 * down point, used to tell a horizontal drag from a vertical one.
	 */
	private int lastX;// 记录上一次触摸的X坐标
	private int downX;
	private int downY;
	private boolean dragging;
	private boolean shouldFinish;
	/**
	 * Layout width in pixels; the release threshold and the finish animation are measured against
	 * it.
	 */
	private int width;

	public SwipeBackLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The platform's scaled touch slop, the minimum movement in pixels before a touch counts
		// as a drag.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scroller = new Scroller(context);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 将Activity的DecorView中的内容布局移入SwipeBackLayout，再把SwipeBackLayout添加到DecorView中。
	 * 
	 * @param activity
	 */
	public void attachToActivity(Activity activity) {
		this.activity = activity;
		
		TypedArray array = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowBackground });
		// Resource id of the theme's windowBackground, or 0 if the theme has none.
		int background = array.getResourceId(0, 0);
		array.recycle();

		ViewGroup decorChild = (ViewGroup) activity.getWindow().getDecorView();// 获取WindowManager上的顶层窗口
		ViewGroup contentView = (ViewGroup) decorChild.getChildAt(0);// 获取子布局内容,例如通过setContentView加载的布局内容
		contentView.setBackgroundResource(background);
		decorChild.removeView(contentView);
		addView(contentView);
		// The layout is already the parent of contentView at this point, so the field ends up
		// pointing at this layout.
		setContentView(contentView);
		decorChild.addView(this);
	}

	private void setContentView(View contentView) {
		this.contentView = (View) contentView.getParent();
	}

	public void setSwipeEnabled(boolean enabled) {
		this.swipeEnabled = enabled;
	}

	/**
	 * 向右横向滑动时拦截事件，交给自己的onTouchEvent处理
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!swipeEnabled) {
			return false;
		}

		ViewPager touchedViewPager = findTouchedViewPager(viewPagers, ev);
		// Only runs the swipe check when no pager is touched or the touched pager is on page 0. A
		// pager on a later page therefore keeps its own rightward swipes to go back a page.
		if (touchedViewPager == null || touchedViewPager.getCurrentItem() == 0) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = (int) ev.getRawX();
				downY = (int) ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				int offsetX = (int) ev.getRawX() - downX;
				int offsetY = (int) ev.getRawY() - downY;
				// 表示为滑动操作
				if (offsetX > touchSlop && Math.abs(offsetY) < touchSlop) {
					// 拦截事件，避免外部view同时响应事件
					return true;
				}
				break;
			}
			return super.onInterceptTouchEvent(ev);
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}

	/**
	 * <ul>
	 * FrameLayout收到手指点击事件后调用此方法，返回true表示消费此事件。
	 * <li>取出DOWN时手指按下的距离</li>
	 * <li>取出移动中手指相对于前一次的移动距离</li>
	 * <li>通过scrollBy滑动View，参数offsetX为负数的时候View向左移动</li>
	 * <li>判断当滑动超过当前View宽度一半的时候，关闭当前Activity</li>
	 * </ul>
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!swipeEnabled) {
			return false;
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int currentX = (int) ev.getRawX();
			// This is negative when the finger moves right, and scrollBy with a negative x shows
			// the content shifted right.
			int offsetX = lastX - currentX;
			lastX = currentX;

			// 根据滑动位移判断
			if (currentX - downX > touchSlop && Math.abs((int) ev.getRawY() - downY) < touchSlop) {
				dragging = true;
			}

			// The content only follows the finger while the finger is at or right of the down
			// point, so it does not move left of its starting place.
			if (currentX - downX >= 0 && dragging) {
				contentView.scrollBy(offsetX, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			dragging = false;
			// Example with width 1080: a release at scrollX -540 or less slides the page out and
			// finishes the activity; anything less gets scrolled back to 0.
			if (contentView.getScrollX() <= -width / 2) {
				shouldFinish = true;
				scrollToFinish();
			} else {
				scrollBackToOrigin();
				shouldFinish = false;
			}
			break;
		}

		// Every event is consumed while swiping is enabled, so the rest of the gesture arrives
		// here.
		return true;
	}

	/**
	 * 递归遍历所有子节点,并把所有的ViewPager收集出来
	 * 
	 * @param viewPagers
	 * @param viewGroup
	 */
	private void collectViewPagers(List<ViewPager> viewPagers, ViewGroup viewGroup) {
		// Depth-first, and the search does not descend into a ViewPager, so pagers nested inside
		// another pager are not collected.
		int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = viewGroup.getChildAt(i);
			if (view instanceof ViewPager) {
				viewPagers.add((ViewPager) view);
			} else if (view instanceof ViewGroup) {
				collectViewPagers(viewPagers, (ViewGroup) view);
			}
		}
	}

	/**
	 * 遍历所有的ViewPager，返回当前touched的ViewPager
	 * 
	 * @param viewPagers
	 * @param event
	 * @return
	 */
	private ViewPager findTouchedViewPager(List<ViewPager> viewPagers, MotionEvent event) {
		if (viewPagers != null && viewPagers.size() != 0) {
			Rect hitRect = new Rect();
			for (ViewPager viewPager : viewPagers) {
				int[] location = new int[2];
				viewPager.getLocationOnScreen(location);
				hitRect.set(location[0], location[1], location[0] + viewPager.getWidth(), location[1] + viewPager.getHeight());
				// Both the hit rectangle and the event point are in screen coordinates, and the
				// first pager in depth-first order that contains the point wins.
				if (hitRect.contains((int) event.getRawX(), (int) event.getRawY())) {
					return viewPager;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * <ul>
	 * 初始化View的状态
	 * <li>调用系统方法，注册这个View的大小信息</li>
	 * <li>第一次初始化View的时候这个数值应该是true</li>
	 * <li>初始化View的宽度，因为要根据滑动位移判断是否关闭Activity</li>
	 * <li>收集所有的ViewPager</li>
	 * </ul>
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			// width is refreshed only when the bounds change, but the pager list is rebuilt on
			// every layout so pagers that were added or removed are picked up.
			width = getWidth();
		}
		viewPagers.clear();
		collectViewPagers(viewPagers, this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.ViewGroup#dispatchDraw (android.graphics.Canvas)
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	private void scrollToFinish() {
		// Example: with width 1080 and scrollX -600, distance is 480. The scroll then moves by
		// -479 to end at -1079 over 480 ms, so the duration in milliseconds equals the pixels left
		// to cover.
		int distance = width + contentView.getScrollX();
		scroller.startScroll(contentView.getScrollX(), 0, -distance + 1, 0, Math.abs(distance));
		postInvalidate();
	}

	private void scrollBackToOrigin() {
		int scrollX = contentView.getScrollX();
		// Example: from scrollX -300 the scroll moves by +300 back to 0 over 300 ms.
		scroller.startScroll(contentView.getScrollX(), 0, -scrollX, 0, Math.abs(scrollX));
		postInvalidate();
	}

	/**
	 * scroller会自动根据startScroll的参数进行模拟位移,因此我们要做的就是通过invalidate来不断获取当前scroller的位置
	 * ,然后调用scrollTo方法来更新当前的ScrollX的位置
	 */
	@Override
	public void computeScroll() {
		// Scroller.computeScrollOffset returns true one last time when it reaches the end point
		// and marks itself finished, so the finish check below fires on that final frame.
		// postInvalidate keeps frames coming until then.
		if (scroller.computeScrollOffset()) {
			contentView.scrollTo(scroller.getCurrX(), scroller.getCurrY()); // startScroll时指明起止的方向
			postInvalidate();
			if (scroller.isFinished() && shouldFinish) {
				activity.finish();// 如果本次动画结束,并且需要执行finish的,那么关闭当前Activity
			}
		}
	}
}
