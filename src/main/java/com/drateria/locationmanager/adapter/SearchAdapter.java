/*
 * List adapter for friend search results, where each row shows an avatar and a name. With no
 * remark the row shows nm; otherwise it shows "remark(nm)" with the bracketed nm part in gray.
 * Rows reuse their views through a SearchViewHolder kept in the view's tag.
 */
package com.drateria.locationmanager.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateria.locationmanager.R;
import com.drateria.locationmanager.chat.bean.FriendInfo;
import com.drateria.locationmanager.util.ImageLoaderHelper;
import com.drateria.locationmanager.view.CircleImageView;

import java.util.List;

public class SearchAdapter extends com.drateria.base.adapter.BaseListAdapter {
    private List<FriendInfo> friends;
    private Context context;

    public SearchAdapter(Context context, List<FriendInfo> friends) {
        super(context, friends);
        this.context = context;
        this.friends = friends;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of an exception.
        return friends == null ? 0 : friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendInfo friend = friends.get(position);
        SearchViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_loc_search, null);
            viewHolder = new SearchViewHolder();
            viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.civ_item_loc_photo);
            viewHolder.nickname = (TextView) convertView.findViewById(R.id.tv_item_loc_nm);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SearchViewHolder) convertView.getTag();
        }
        // The avatar is set on every bind so a recycled row does not keep a previous friend's
        // image.
        ImageLoaderHelper.getInstance().displayImage(friend.getAvatar(), viewHolder.avatar);
        String mark = friend.getMark();
        String nm = friend.getNm();
        // A null or empty remark falls back to plain nm.
        if ("".equals(mark) || mark == null) {
            viewHolder.nickname.setText(nm);
        } else {
            // Example: remark "Bob" and nm "Robert" give "Bob(Robert)", 11 characters long.
            String text = mark + "(" + nm + ")";
            Spannable sp = new SpannableStringBuilder(text);
            // The gray span runs from the end of the remark to the end of the text, so for
            // "Bob(Robert)" it covers indices 3 to 11, "(Robert)"; INCLUSIVE at the end means text
            // appended later is also gray.
            sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color._gray)), mark.length(), text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            viewHolder.nickname.setText(sp);
        }
        return convertView;
    }

    private class SearchViewHolder {
        CircleImageView avatar;
        TextView nickname;
    }
}
