/*
 * Shows a folder's images as thumbnails the user can pick. Picks are kept as paths in the static
 * PendingQueue.entries list, shared beyond this adapter. Up to six paths can be picked. A tap
 * toggles a path in or out and dims or clears its thumbnail. It then calls PriorityUiCallback with
 * 1 when any path is picked and 0 otherwise. Mode 1 makes the whole row the tap target. Any other
 * mode makes only the select marker respond and swallows taps on the image.
 */
package com.drateria.locationmanager.chat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.drateria.base.util.Logger;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.config.PendingQueue;

import java.util.List;

/**
 * 显示本地的文件夹中的图片列表的适配器
 */
public class SelectImageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<String> paths;
	private PriorityUiCallback callback;
	/**
	 * A value of 1 means picking images, where the whole row toggles. Any other value means
	 * forwarding, where only the select marker toggles.
	 */
	private int mode;
	/**
	 * Path of the row being bound or last tapped. getView and both click handlers overwrite it.
	 */
	private String currentPath;
	/**
	 * Holder of the row bound most recently. getView reassigns it on every call.
	 */
	private ViewHolder holder;

	public SelectImageAdapter(Context context, List<String> paths, PriorityUiCallback callback, int mode) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.paths = paths;
		this.callback = callback;
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return paths == null ? 0 : paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		currentPath = paths.get(position);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.select_image_item, null);
			// item中的部件
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Glide.with(context).load("file://" + currentPath).centerCrop().placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher)
		.into(holder.imageView);
		// 需要重新更改，否则转发的时候是利用缓存，带有遮罩层
		holder.imageView.setColorFilter(null);
		holder.selectView.setColorFilter(null);
		if (mode == 1) {
			//选择图片
			holder.itemLayout.setTag(position);
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The handler finds the image and marker through the clicked layout, not
					// through the shared holder field. That field may point to another row by the
					// time of the tap.
					int position = (Integer) v.getTag();
					currentPath = paths.get(position);
					ImageView image = (ImageView) v.findViewById(R.id.select_image_item_image);
					ImageView select = (ImageView) v.findViewById(R.id.select_image_item_select);
					Logger.debug("TAG", "SelectImageAdapter.onClick: " + "position=" + position + ", path=" + currentPath);
					// 选中为true，如果Entries列表中已经存在，那么就是取消状态
					if (PendingQueue.entries.contains(currentPath)) {

						PendingQueue.entries.remove(currentPath);
						select.setSelected(false);
						image.setColorFilter(null);
					} else if(PendingQueue.entries.size() < 6){
						PendingQueue.entries.add(currentPath);
						select.setSelected(true);
						image.setColorFilter(Color.parseColor("#77000000"));
					}else {
						Toast.makeText(context, "您最多可以选择6张", Toast.LENGTH_SHORT).show();
					}

					// 有图片被选中时通知刷新界面
					if (PendingQueue.entries.size() > 0) {
						callback.refreshPriorityUI(1);
					} else {
						callback.refreshPriorityUI(0);
					}
				}
			});
		} else {
			//转发图片
			/*
			 * 点击图片的时候，不做任何动作
			 */
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			// The marker carries the position, and rowImage captures this row's image view. The
			// handler therefore dims the right thumbnail even after holder is reassigned.
			holder.selectView.setTag(position);
			final ImageView rowImage = holder.imageView;
			holder.selectView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (int) v.getTag();
					currentPath = paths.get(position);
					Logger.debug("TAG", "SelectImageAdapter.onClick: " + "position=" + position + ", path=" + currentPath);
					
					// 选中为true，如果Entries列表中已经存在，那么就是取消状态
					if (PendingQueue.entries.contains(currentPath)) {
						
						// Removing a path that is already queued unselects the marker and clears
						// the filter, so a second tap undoes the first.
						PendingQueue.entries.remove(currentPath);
						v.setSelected(false);
						rowImage.setColorFilter(null);
					} else if(PendingQueue.entries.size() < 6){
						PendingQueue.entries.add(currentPath);
						v.setSelected(true);
						rowImage.setColorFilter(Color.parseColor("#77000000"));
					}else {
						Toast.makeText(context, "您最多可以选择6张", Toast.LENGTH_SHORT).show();
					}
					Logger.debug("TAG", "SelectImageAdapter.onClick: " + "select is = " + v.isSelected());
					
					// 有图片被选中时通知刷新界面
					if (PendingQueue.entries.size() > 0) {
						callback.refreshPriorityUI(1);
					} else {
						callback.refreshPriorityUI(0);
					}
				}
			});
		}
		
		
		// Runs after the listeners are set. It restores the marker and dimming from the queue, so
		// a recycled row shows the state of its new path rather than its old one.
		if (PendingQueue.entries.contains(currentPath)) {
			holder.selectView.setSelected(true);
			holder.imageView.setColorFilter(Color.parseColor("#77000000"));
		} else {
			holder.selectView.setSelected(false);
			holder.imageView.setColorFilter(null);
		}

		return convertView;
	}

	
	/**
	 * Finds the row layout, the thumbnail and the marker once per inflated row.
	 */
	class ViewHolder{
		private RelativeLayout itemLayout;
		private ImageView imageView;
		private ImageView selectView;
		private ViewHolder(View convertView) {
			itemLayout = (RelativeLayout) convertView.findViewById(R.id.select_image_item_rl);
			imageView = (ImageView) convertView.findViewById(R.id.select_image_item_image);
			selectView = (ImageView) convertView.findViewById(R.id.select_image_item_select);
		}
	}

	/**
	 * Implemented by the caller. It is called after every tap that reaches a select handler, even
	 * one that only shows the limit toast.
	 */
	public interface PriorityUiCallback {
		/**
		 * 根据选中状态做出相应的ui 的改变
		 * @param state 有选中的图片时为1，否则为0
		 */
		void refreshPriorityUI(int state);
	}

}
