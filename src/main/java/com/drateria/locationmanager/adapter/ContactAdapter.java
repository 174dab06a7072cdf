/*
 * List adapter for the contacts list, where each row shows a friend's avatar and a display name.
 * The name is the remark, or nm when isEmpty reports the remark empty. Row views are reused
 * through a ContactViewHolder kept in the view's tag. The adapter holds the caller's list by
 * reference, so changes to that list show after the adapter is notified.
 */
package com.drateria.locationmanager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateria.locationmanager.R;
import com.drateria.locationmanager.chat.bean.FriendInfo;
import com.drateria.locationmanager.util.ImageLoaderHelper;
import com.drateria.locationmanager.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends com.drateria.base.adapter.BaseListAdapter {
    private Context context;
    private List<FriendInfo> friends = new ArrayList<FriendInfo>();

    public ContactAdapter(Context context, List<FriendInfo> friends) {
        super(context, friends);
        this.context = context;
        this.friends = friends;
    }


    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it follows position rather than a particular friend.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder viewHolder;
        // Inflates only when there is no recycled view; a recycled view gives back its holder
        // without new findViewById calls.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_list_contacts, null);
            viewHolder = new ContactViewHolder();
            viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.iv_contacts_photo);
            viewHolder.nickname = (TextView) convertView.findViewById(R.id.tv_contacts_nickname);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ContactViewHolder) convertView.getTag();
        }

        // The avatar is set for every bind, so a recycled row's old image is replaced.
        ImageLoaderHelper.getInstance().displayImage(friends.get(position).getAvatar(), viewHolder.avatar);
        viewHolder.nickname.setText(isEmpty(friends.get(position).getMark())? friends.get(position).getNm():friends.get(position).getMark());

        return convertView;
    }

    /**
     * Static holder caching the two child views of one row.
     */
    private static class ContactViewHolder {
        CircleImageView avatar;
        TextView nickname;
    }
}
