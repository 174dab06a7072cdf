/*
 * Lists groups with their avatar, id, a mode label and a decoded name. Rows are inflated once and
 * reused through a ViewHolder stored in the view tag. Each call rebinds every field from the
 * GroupListResult at that position.
 */
package com.drateria.locationmanager.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateria.base.adapter.BaseListAdapter;
import com.drateria.base.util.Logger;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.chat.audio.TranscodeUtils;
import com.drateria.locationmanager.chat.bean.GroupListResult;
import com.drateria.locationmanager.util.ImageLoaderHelper;
import com.drateria.locationmanager.view.CircleImageView;

import java.util.List;

public class GroupListAdapter extends BaseListAdapter{

    private String logTag = GroupListAdapter.class.getSimpleName();

    private List<GroupListResult> groups;
    private Context context;

    public GroupListAdapter(Context context, List<GroupListResult> list) {

        super(context,list);
        this.context = context;
        this.groups = list;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int i) {
        return groups.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // The item is read before the view check, so new and recycled rows bind the same result.
        GroupListResult result = groups.get(i);
        if(null == view) {
            view = View.inflate(context, R.layout.item_list_groupcontacts, null);
            holder= new ViewHolder();
            holder.photoView = (CircleImageView) view.findViewById(R.id.iv_group_photo);
            holder.idView = (TextView) view.findViewById(R.id.grp_id);
            holder.nameView = (TextView) view.findViewById(R.id.grp_name);
            holder.modelView = (TextView)view.findViewById(R.id.grp_model);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        Logger.debug(logTag,"获取群网络图片，"+result.getAvatar());


        // ImageLoaderHelper loads the avatar address into the round photo view.
        ImageLoaderHelper.getInstance().displayImage(result.getAvatar(),holder.photoView);
        holder.idView.setText(result.getGid());
        // Model "1" shows mode1 and "2" shows mode2. Any other value, such as "3" or an empty
        // string, shows mode3.
        if(result.getModel().equals("1")) {
            holder.modelView.setText(R.string.mode1);
        } else if (result.getModel().equals("2")) {
            holder.modelView.setText(R.string.mode2);
        }else {
            holder.modelView.setText(R.string.mode3);
        }

        // The stored name goes through TranscodeUtils.decode before display, so the row shows the
        // decoded text.
        holder.nameView.setText(TranscodeUtils.getInstance().decode(result.getNm()));

        return view;
    }
    private static class ViewHolder {
        CircleImageView photoView;
        TextView nameView;
        TextView idView;
        TextView modelView;

    }

}
