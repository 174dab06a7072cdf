/*
 * Binds a list of GroupListResult search matches to rows that show an avatar, the group ID, the
 * decoded name and a mode label. The adapter holds the list reference it is given, so the fragment
 * can clear and refill that list in place and only needs notifyDataSetChanged to redraw. Rows are
 * recycled, with each view's ViewHolder stored in its tag.
 */
package com.drateria.locationmanager.addfriendorgrouporcreategroup.searchgroup.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateria.locationmanager.R;
import com.drateria.locationmanager.chat.audio.TranscodeUtils;
import com.drateria.locationmanager.chat.bean.GroupListResult;
import com.drateria.locationmanager.util.ImageLoaderHelper;

import java.util.List;

public class GroupSearchAdapter extends BaseAdapter {

	private Context context;
	private List<GroupListResult>  groups;

	
	public GroupSearchAdapter(Context context, List<GroupListResult> groups) {
		super();
		this.context = context;
		this.groups = groups;
	
	}

	@Override
	public int getCount() {
		// The list must be non-null, and the fragment creates it before building this adapter.
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupListResult result = groups.get(position);
		ViewHolder  iholder;
		if(convertView == null){
			  convertView = View.inflate(context, R.layout.item_list_groupcontacts, null);
			  iholder = new ViewHolder();
			  iholder.avatarView = (ImageView)convertView.findViewById(R.id.iv_group_photo);
			  iholder.idView = (TextView)convertView.findViewById(R.id.grp_id);
			  iholder.nameView = (TextView)convertView.findViewById(R.id.grp_name);
			  iholder.modelView = (TextView)convertView.findViewById(R.id.grp_model);
				convertView.setTag(iholder);
			  }else{
			  iholder =(ViewHolder) convertView.getTag();
		  }
		ImageLoaderHelper.getInstance().displayImage(result.getAvatar(), iholder.avatarView);
		iholder.idView.setText(result.getGid());
		// Model "1" maps to mode1 and "2" to mode2. Any other value, such as "3", maps to mode3.
		if(result.getModel().equals("1")){
			iholder.modelView.setText(R.string.mode1);
		}else if(result.getModel().equals("2")){
			iholder.modelView.setText(R.string.mode2);
		}else{
			iholder.modelView.setText(R.string.mode3);
		}
		// The name passes through TranscodeUtils.decode before display. The fragment sends name
		// searches through the same utility's encodeToHex.
		iholder.nameView.setText(TranscodeUtils.getInstance().decode(result.getNm()));
		return convertView;
	}

	private static class ViewHolder {
		ImageView avatarView;
		TextView   idView;
		TextView nameView;
		TextView modelView;
	}
	
}
