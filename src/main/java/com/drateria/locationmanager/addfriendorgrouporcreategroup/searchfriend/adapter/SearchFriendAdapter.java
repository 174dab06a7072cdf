/*
 * Binds a list of SearchUserResult entries to list rows that show an avatar, a uid and a nickname.
 * The adapter keeps the list reference the caller passes in, so later changes to that list appear
 * after notifyDataSetChanged. Rows are recycled, with each row's ViewHolder stored in its tag.
 */
package com.drateria.locationmanager.addfriendorgrouporcreategroup.searchfriend.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateria.base.util.Logger;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.addfriendorgrouporcreategroup.searchfriend.bean.SearchUserResult;
import com.drateria.locationmanager.util.ImageLoaderHelper;

import java.util.List;

/**
 * 搜索的适配器
 */
public class SearchFriendAdapter extends BaseAdapter {
	private String tag = this.getClass().getSimpleName();
	private Context context;//上下文对象
	private List<SearchUserResult> results;//数据源
	
	public SearchFriendAdapter(Context context,List<SearchUserResult> results) {
		this.context = context;
		this.results = results;
	}

	@Override
	public int getCount() { 
		// A null list reports zero rows, so the list view never calls getItem or getView on it.
		return  results != null? results.size():0;
	}
 
	@Override
	public Object getItem(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) { //position:列表项的位置 convertView:代表了刚才滚出屏幕以外的那个view 
		SearchUserResult result = results.get(position);
		ViewHolder  iholder;
		// Only a new row inflates the layout and looks up its child views. A recycled row reuses
		// the holder saved in its tag, which avoids repeating findViewById on every bind.
		if(convertView == null){
			  convertView = View.inflate(context, R.layout.item_group_frd, null);
			  iholder = new ViewHolder();
			  iholder.avatarView = (ImageView)convertView.findViewById(R.id.iv_frd_photo);
				iholder.nicknameView = (TextView)convertView.findViewById(R.id.tv_frd_nickname);
				iholder.uidView = (TextView)convertView.findViewById(R.id.tv_frd_uid);
				convertView.setTag(iholder);
			  }else{
			  iholder =(ViewHolder) convertView.getTag();
		  }
		Logger.debug(tag, "iholder:" + iholder);
		ImageLoaderHelper.getInstance().displayImage(result.getAvatar(), iholder.avatarView);
			// Both texts get a ":" prefix, so uid 10001 shows as ":10001".
			iholder.uidView.setText(":" + result.getUid());
		iholder.nicknameView.setText(":" + result.getNm());
		
		return convertView;
	}

	private static class ViewHolder {
		ImageView avatarView;
		TextView uidView;
		TextView nicknameView;
	}
	
}
