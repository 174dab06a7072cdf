package com.drateria.locationmanager.chat.face.manager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.drateria.base.util.CheckUtils;
import com.drateria.locationmanager.chat.face.adapter.EmojiGridAdapter;
import com.drateria.locationmanager.adapter.ViewPagerAdapter;
import com.drateria.locationmanager.chat.face.bean.ChatEmoji;
import com.drateria.locationmanager.chat.face.emoji.EmojiManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * <ul>
 * 描述:emoji的显示处理
 * <li>1.根据当前所在的页，保存这个页中的适配器：pageAdapters 对应于这个页中的每个表情</li>
 * </ul>
 */
public final class EmojiPagerManager implements OnItemClickListener {

	private Context context;
	/** 每个表情页的view */
	private ArrayList<View> pageViews;

	/** 存放每个表情页中每个表情项 */
	private List<EmojiGridAdapter> pageAdapters;

	/** GridView条目点击事件 */
	private OnItemClickListener itemClickListener;

	private ViewPager viewPager;
	/** 表情数据 : 分页加载 */
	private List<List<ChatEmoji>> emojiPages;

	/** 被选中的页码数 */
	private int selectedPage;

	/**
	 * A single shared instance, held weakly so it lives no longer than the views that use it. Each
	 * getInstance call while it exists re-runs init with the new arguments.
	 */
	private static WeakReference<EmojiPagerManager> instance;

	/**
	 * 静态单例 内部只能持有一份
	 * 
	 * @param context
	 *            上下文
	 * @param viewPager
	 *            显示管理器
	 * @param itemClickListener
	 *            item的点击事件
	 * @return pagerManger
	 */
	public static synchronized EmojiPagerManager getInstance(Context context, ViewPager viewPager, OnItemClickListener itemClickListener) {
		// When the instance already exists, init rebuilds every page and sets a new adapter on the
		// given pager. Earlier pages and adapters are dropped.
		EmojiPagerManager manager = instance == null ? null : instance.get();
		if (CheckUtils.isNull(manager)) {
			manager = new EmojiPagerManager(context, viewPager, itemClickListener);
			instance = new WeakReference<EmojiPagerManager>(manager);
		} else {
			manager.init(context, viewPager, itemClickListener);
		}

		return manager;
	}

	private EmojiPagerManager(Context context, ViewPager viewPager, OnItemClickListener itemClickListener) {
		init(context, viewPager, itemClickListener);
	}

	/**
	 * 根据选中的页码，和index位置锁定表情对象
	 * 
	 * @param position
	 *            选中
	 * @return emoji表情
	 */
	public ChatEmoji getEmoji(int position) {
		// Looks the position up in the page held in selectedPage. The caller must update it
		// through setSelectedPage on every page change, or clicks resolve against the wrong page's
		// emojis.
		return (ChatEmoji) pageAdapters.get(selectedPage).getItem(position);
	}

	public void setSelectedPage(int selectedPage) {
		this.selectedPage = selectedPage;
	}

	/**
	 * 初始化数据
	 * 
	 * @param context
	 *            上下文
	 * @param viewPager
	 *            显示管理器
	 * @param itemClickListener
	 *            item点击事件
	 */
	private void init(Context context, ViewPager viewPager, OnItemClickListener itemClickListener) {
		// Reset because the pages are rebuilt below and the pager starts again at its first page.
		selectedPage = 0;

		this.context = context;
		this.viewPager = viewPager;
		this.itemClickListener = itemClickListener;

		// 获得每页的表情
		EmojiManager manager = EmojiManager.getInstance(context);
		emojiPages = manager.getPages();

		// 创建每页的表情视图
		createPages();

		this.viewPager.setAdapter(new ViewPagerAdapter(pageViews));
	}

	/**
	 * Only swaps the reference. No adapter is set on the new pager, but selectPage will act on it.
	 */
	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	/**
	 * 选中指定的页面
	 * 
	 * @param page
	 *            选中的页面
	 */
	public void selectPage(int page) {
		// The shown page is the one getEmoji resolves against.
		this.selectedPage = page;
		this.viewPager.setCurrentItem(page);
	}

	/**
	 * 显示指定的页面（面板打开时）
	 * 
	 * @param page
	 *            显示的页面
	 */
	public void showPage(int page) {
		selectPage(page);
	}

	/**
	 * 设置当前页面（翻页时及面板打开时）
	 * 
	 * @param page
	 *            当前页面
	 */
	public void setCurrentPage(int page) {
		selectPage(page);
	}

	private void createPages() {
		pageViews = new ArrayList<View>();
		pageAdapters = new ArrayList<EmojiGridAdapter>();
		// Builds one GridView and one adapter per page. The index in pageAdapters matches the page
		// index, which getEmoji depends on.
		for (int i = 0; i < emojiPages.size(); i++) {
			GridView view = new GridView(context);

			EmojiGridAdapter adapter = new EmojiGridAdapter(context, emojiPages.get(i));
			view.setAdapter(adapter);
			pageAdapters.add(adapter);
			// Clicks go through this class, so a null listener is ignored rather than called.
			view.setOnItemClickListener(this);
			view.setNumColumns(7);
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setHorizontalSpacing(1);
			view.setVerticalSpacing(1);
			view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			view.setCacheColorHint(0);
			view.setPadding(5, 0, 5, 0);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			view.setGravity(Gravity.CENTER);
			pageViews.add(view);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (CheckUtils.isNull(itemClickListener)) {
			return;
		}
		itemClickListener.onItemClick(parent, view, position, id);
	}
}
