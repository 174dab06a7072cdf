/*
 * Pager adapter for one friend's location records, building every page view up front in the
 * constructor. There is one page per FrdLbsInfo, holding the friend's name, the location
 * description and the formatted time. instantiateItem and destroyItem only add and remove these
 * prebuilt views from the container. Pages are matched to views by identity.
 */
package com.drateria.locationmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateria.base.adapter.BasePagerAdapter;
import com.drateria.base.util.Logger;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.chat.audio.DateFormatter;
import com.drateria.locationmanager.chat.bean.FriendInfo;
import com.drateria.locationmanager.location.bean.FrdLbsInfo;

import java.util.ArrayList;
import java.util.List;

public class LocShowMarkerPagerAdapter extends BasePagerAdapter {
    private String tag = LocShowMarkerPagerAdapter.class.getSimpleName();
    private Context context;
    private List<View> views;
    private List<FrdLbsInfo> frdLbsInfos;
    private FriendInfo friend;

    public LocShowMarkerPagerAdapter(Context context, FriendInfo friend, List<FrdLbsInfo> frdLbsInfos) {
        this.context = context;
        this.frdLbsInfos = frdLbsInfos;
        this.friend = friend;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Pages are built in the constructor, so friend and frdLbsInfos must be non-null when the
        // adapter is created.
        this.views = createPageViews(inflater);
    }

    private List<View> createPageViews(LayoutInflater inflater) {
        List<View> _views = new ArrayList<View>();
        for (int i = 0; i < frdLbsInfos.size(); i++) {
            View view = inflater.inflate(R.layout.item_locshow_viewpager, null);
            TextView tv_marker_frd_name = (TextView) view.findViewById(R.id.tv_marker_frd_name);
            TextView tv_marker_frd_locdesc = (TextView) view.findViewById(R.id.tv_marker_frd_locdesc);
            TextView tv_marker_frd_loctime = (TextView) view.findViewById(R.id.tv_marker_frd_loctime);
            FrdLbsInfo frdLbsInfo = frdLbsInfos.get(i);
            // The remark comes first; nm is used only if it is not the empty string, and otherwise
            // the layout's own text stays.
            if (!isEmpty(friend.getMark())) {
                tv_marker_frd_name.setText(friend.getMark());
            } else {
                if (!"".equals(friend.getNm())) {
                    tv_marker_frd_name.setText(friend.getNm());
                }
            }
            tv_marker_frd_locdesc.setText(frdLbsInfo.getDesc());
            // Times are in seconds; 1000L makes the product long, so 2,000,000,000 s becomes
            // 2,000,000,000,000 ms without int overflow.
            tv_marker_frd_loctime.setText(DateFormatter.getInstance().formatMinute(Long.valueOf(frdLbsInfo.getTm() * 1000L)));

            Logger.log(tag, "ViewPager 中的子marker 中好友的姓名:" + tv_marker_frd_name.getText());
            _views.add(view);
        }
        return _views;
    }

    @Override
    public int getCount() {
        // Zero when no pages were built; otherwise the number of records, which matches the page
        // count for the list given at construction.
        return views.size() > 0 ? frdLbsInfos.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in the list and is added again by instantiateItem.
        container.removeView(views.get(position));
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // The prebuilt view itself is returned as the key, so the identity check in
        // isViewFromObject matches it.
        container.addView(view, 0);
        return view;
    }

}
