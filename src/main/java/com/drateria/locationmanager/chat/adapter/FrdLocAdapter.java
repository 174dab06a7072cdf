/*
 * Lists a friend's reported locations, one row per entry showing its description and a formatted
 * time. The adapter reads from the list object given to the constructor. It reuses inflated rows
 * through a ViewHolder kept in each view's tag.
 */
package com.drateria.locationmanager.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateria.base.adapter.BaseListAdapter;
import com.drateria.base.util.Logger;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.chat.audio.DateFormatter;
import com.drateria.locationmanager.location.bean.FrdLbsInfo;

import java.util.List;

public  class FrdLocAdapter extends BaseListAdapter {

	/**
	 * Caches the two text views of an inflated row, so reused rows skip findViewById.
	 */
	private static class ViewHolder {
		TextView descView;
		TextView timeView;
	}

	private String logTag = FrdLocAdapter.class.getSimpleName();
	private List<FrdLbsInfo> locations;
	private Context context;

	public FrdLocAdapter(Context context, List<FrdLbsInfo> info) {
		super(context, info);
		this.context = context;
		this.locations = info;
	}

	@Override
	public int getCount() {
		return locations.size();
	}

	@Override
	public Object getItem(int i) {
		return locations.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup group) {
		ViewHolder holder;
		// On first use of a row, the layout is inflated and its holder stored in the tag. Recycled
		// rows get the holder back from that tag.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.item_list_frdcard_loc, null);
			holder.descView = (TextView) convertView
					.findViewById(R.id.tv_card_locdesc);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.tv_card_loctime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The description and the time are both read fresh from the list at this position, so a
		// reused row never keeps its previous entry's text.
		holder.descView.setText(locations.get(position).getDesc());
		Logger.debug(logTag,
				"好友上传位置long类型时间:" + locations.get(position).getTm());
		// 上传时间以秒为单位，转为毫秒
		holder.timeView.setText(DateFormatter.getInstance().formatMinute(
				Long.valueOf(locations.get(position).getTm() * 1000L)));

		return convertView;
	}

}
