package com.drateria.locationmanager.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.chat.bean.LocalImageInfo;

import java.util.List;

/**
 * 本地选择图片的界面显示的适配器，包含图片的文件夹名称，图片的数目
 */
public class LocalImageAdapter extends BaseAdapter {
	/**
	 * Protected, so a subclass can read the folder list. Every method indexes straight into it,
	 * and getCount needs it to be non-null.
	 */
	protected List<LocalImageInfo> images;
	private LayoutInflater inflater;
	private Context context;

	public LocalImageAdapter(Context context, List<LocalImageInfo> images) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to reuse, so the layout is inflated and its
		// views kept in a ViewHolder tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.local_image_item, null);
			holder.iconView = (ImageView) convertView.findViewById(R.id.loacl_image_item_icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.loacl_image_item_name);
			holder.numberView = (TextView) convertView.findViewById(R.id.loacl_image_item_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		Glide.with(context).load("file://" + images.get(position).getTopImagePath()).centerCrop().placeholder(R.drawable.ic_launcher)
		.error(R.drawable.ic_launcher).into(holder.iconView);
		
		// trim drops leading and trailing whitespace from the folder name. A count of 12 displays
		// as 12张.
		holder.nameView.setText(images.get(position).getFolderName().trim());
		holder.numberView.setText(Integer.toString(images.get(position).getImageCounts()) + "张");
		
		return convertView;
	}

	static class ViewHolder {
		ImageView iconView;
		TextView nameView;
		TextView numberView;
	}
}
