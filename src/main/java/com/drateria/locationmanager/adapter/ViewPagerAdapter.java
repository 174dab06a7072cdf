/*
 * Minimal pager adapter over a list of prebuilt views supplied by the caller. It uses the
 * View-container forms of instantiateItem and destroyItem, casting the container to ViewPager.
 */
package com.drateria.locationmanager.adapter;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.drateria.base.adapter.BasePagerAdapter;

import java.util.ArrayList;

public class ViewPagerAdapter extends BasePagerAdapter {
    private ArrayList<View> views;

    public ViewPagerAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // A null list gives no pages.
        return views != null ? views.size() : 0;
    }

    @Override
    public Object instantiateItem(View view, int position) {
        ((ViewPager) view).addView(views.get(position), 0);
        // The view itself is the page key, so isViewFromObject's identity check matches it.
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(View containter, int position, Object object) {
        ((ViewPager) containter).removeView(views.get(position));
    }

}
