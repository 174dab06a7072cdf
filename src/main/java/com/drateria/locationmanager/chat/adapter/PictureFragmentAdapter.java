/*
 * Serves a list of picture page fragments to a pager, one page per list entry.
 */
package com.drateria.locationmanager.chat.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 图片
 */
public class PictureFragmentAdapter extends FragmentPagerAdapter {
	/*
	 * 图片页面
	 */
	private List<Fragment> fragments;

	public PictureFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		// A null list reports zero pages, so the pager shows none.
		return fragments == null ? 0 : fragments.size();
	}
}
