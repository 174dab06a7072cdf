/*
 * Hosts three pages (friend search, group search and group creation) in a ViewPager, with three
 * clickable tabs and an underline image that slides under the active tab. onCreate injects the
 * views, then initData builds the fragment list, sizes the underline to one tab width and attaches
 * the adapter, and setListener then wires the tabs and page changes. Page scrolling moves the
 * underline by rewriting its left margin. Page selection recolours the tab labels and swaps the
 * title. The adapter gives each fragment a "uid" argument taken from the application's user info.
 */
package com.drateria.locationmanager.addfriendorgrouporcreategroup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateria.locationmanager.R;
import com.drateria.locationmanager.activity.HomeActivity;
import com.drateria.locationmanager.addfriendorgrouporcreategroup.creategroup.CreateGroupFragment;
import com.drateria.locationmanager.addfriendorgrouporcreategroup.searchfriend.SearchFrienddFragment;
import com.drateria.locationmanager.addfriendorgrouporcreategroup.searchgroup.SearchGroupFragment;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.base.WhereBaseFragmentActivity;
import com.drateria.locationmanager.util.DensityUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加朋友或群组,搜索朋友,搜索群组,创建群组三部分
 * 
 */
public class AddFriendOrGroupOrCreateGroupActivity extends WhereBaseFragmentActivity implements ViewPager.OnPageChangeListener,View.OnClickListener {

    @ViewInject(R.id.viewpager)
	private ViewPager viewPager;
	@ViewInject(R.id.tab_first)
	private LinearLayout firstTab;
	@ViewInject(R.id.tab_second)
	private LinearLayout secondTab;
	@ViewInject(R.id.tab_third)
	private LinearLayout thirdTab;
	@ViewInject(R.id.text_first)
	private TextView firstText;
	@ViewInject(R.id.text_second)
	private TextView secondText;
	@ViewInject(R.id.text_third)
	private TextView thirdText;
	private ImageView tabUnderLine;
	private int screenWidth;
	private int currentIndex;
	private int fragSize;
	/**
	 * Shared by the adapter, the underline sizing and the scroll math; its size sets the tab
	 * width.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private PagerAdapter pagerAdapter;
	
	 @Override
	 protected void initTitle() {
		 setTitle(R.string.search_friend_title);
		 setLeft(true,R.drawable.selector_btn_back, R.string.back);
	 }
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addmoreactivity);
		ViewUtils.inject(this);
        init(this);
		initData();
		setListener();
		setSwipeBackEnable(true);
	}
	
	private void initData() {
		// The screen size map value is cast to Integer and later divided by the page count.
		screenWidth = (Integer) DensityUtil.getInstance().getScreenSize(this).get("screenWidth");
		fragments.add(new SearchFrienddFragment());
		fragments.add(new SearchGroupFragment());
		fragments.add(new CreateGroupFragment());
		fragSize = fragments.size();
		// Must run after the fragments are added, because the underline width is screenWidth
		// divided by their count.
		initTabUnderLine();
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// A limit of 2 keeps both neighbouring pages alive, so with three pages none of them is
		// destroyed while swiping.
		viewPager.setOffscreenPageLimit(2);
	}
	
	private void setListener() {
		firstTab.setOnClickListener(this);
		secondTab.setOnClickListener(this);
		thirdTab.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);
	}
	
	@Override
	public void onPageScrollStateChanged(int paramInt) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int paramInt) {
		// Dragging forward from the current page: with screenWidth 1080 and 3 pages the tab width
		// is 360, so an offset of 0.5 at page 0 gives a left margin of 180.
		if (currentIndex == position) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabUnderLine.getLayoutParams();
			// The second term uses integer division, so with screenWidth 1000 and 3 pages each tab
			// step is 333.
			lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / fragments.size()) + currentIndex * (screenWidth / fragments.size()));
			tabUnderLine.setLayoutParams(lp);
		} else if (currentIndex > position) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabUnderLine.getLayoutParams();
			lp.leftMargin = (int) (-(1-positionOffset) * (screenWidth * 1.0 / fragments.size()) + (position + 1) * (screenWidth / fragments.size()));
			tabUnderLine.setLayoutParams(lp);
		}
	}
	
	@Override
	public void onPageSelected(int position) {
		// Every label turns black first, so only the selected one keeps the highlight colour.
		resetTabTextView();
		// The new index drives which branch onPageScrolled takes on the next drag.
		currentIndex = position;
		switch (position) {
		case 0:
			firstText.setTextColor(getResources().getColor(R.color.text_8));
			setTitle(R.string.search_friend_title);
			break;
		case 1:
			secondText.setTextColor(getResources().getColor(R.color.text_8));
			setTitle(R.string.search_group_title);
			break;
		case 2:
			thirdText.setTextColor(getResources().getColor(R.color.text_8));
			setTitle(R.string.create_group_title);
			break;
		}
	}
	
	private void initTabUnderLine() {
		tabUnderLine = (ImageView) findViewById(R.id.tab_under_line);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)tabUnderLine.getLayoutParams();
		lp.width = screenWidth / fragments.size();
		tabUnderLine.setLayoutParams(lp);
	}
	
	private class TabPagerAdapter extends FragmentPagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The fragments come from the prebuilt list rather than being created here; each gets
			// a Bundle holding the current user's uid, which the pages read as their "uid"
			// argument.
			String uid = ((WhereApplication)getApplication()).getUserInfo().getUid();
			Fragment f = fragments.get(position);
			Bundle args = new Bundle();
			args.putString("uid", uid);
			f.setArguments(args);
			return f;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
	
	private void resetTabTextView() {
		firstText.setTextColor(getResources().getColor(R.color.black));
		secondText.setTextColor(getResources().getColor(R.color.black));
		thirdText.setTextColor(getResources().getColor(R.color.black));
	}
	
	@Override
	public void onClick(View v) {
		// The three tab ids jump the pager to pages 0, 1 and 2; tv_left closes the keyboard and
		// exits to HomeActivity.
		switch (v.getId()) {
		case R.id.tab_first:
			viewPager.setCurrentItem(0);
			break;
		case R.id.tab_second:
			viewPager.setCurrentItem(1);
			break;
		case R.id.tab_third:
			viewPager.setCurrentItem(2);
			break;
		case R.id.tv_left:
		    closeKeyboard();
	        startExitActivity(HomeActivity.class, true);
			break;
		default:
			break;
		}
	}
}
