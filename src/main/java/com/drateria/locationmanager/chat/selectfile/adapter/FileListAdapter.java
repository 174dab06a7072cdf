/*
 * Binds each FileInfo of the file browser to a list row. The row shows its icon, name and
 * modification time, plus either a child count for directories or a formatted size for files. Rows
 * are reused through a ViewHolder kept in the view's tag.
 */
package com.drateria.locationmanager.chat.selectfile.adapter;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateria.locationmanager.R;
import com.drateria.locationmanager.chat.audio.DateFormatter;
import com.drateria.locationmanager.chat.selectfile.bean.FileInfo;
import com.drateria.locationmanager.chat.selectfile.icon.FileIconManager;

import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<FileInfo> fileInfos;

	public FileListAdapter(Context context, ArrayList<FileInfo> fileInfos) {
		this.context = context;
		this.fileInfos = fileInfos;
	}

	@Override
	public int getCount() {
		return fileInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return fileInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        // Looks up the row's views once on inflation and stores them in the tag so recycled rows
        // reuse them.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.file_browser_item, null);

            holder.icon = (ImageView) convertView.findViewById(R.id.iv_file_image);
            holder.count = (TextView) convertView.findViewById(R.id.tv_file_count);
            holder.name = (TextView) convertView.findViewById(R.id.tv_file_name);
            holder.size = (TextView) convertView.findViewById(R.id.tv_file_size);
            holder.modifiedTime = (TextView) convertView.findViewById(R.id.tv_modified_time);
            holder.sizeContainer = convertView.findViewById(R.id.ll_filesize_big);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Directories show the child count and hide the size, and files do the opposite, so a
        // recycled row never keeps the other kind's fields visible.
        if (fileInfos.get(position).IsDir) {
            holder.count.setVisibility(View.VISIBLE);
            holder.size.setVisibility(View.GONE);
		} else {
            holder.count.setVisibility(View.GONE);
            holder.size.setVisibility(View.VISIBLE);
		}
		
		// 2097152 is 2 × 1024 × 1024 bytes, so the ll_filesize_big container appears only for
		// entries over 2 MiB and is hidden again when a row is reused.
		if (fileInfos.get(position).fileSize > 2097152) {
            holder.sizeContainer.setVisibility(View.VISIBLE);
		} else {
            holder.sizeContainer.setVisibility(View.GONE);
		}
		
		holder.icon.setImageDrawable(fileInfos.get(position).icon);
        holder.count.setText("(" + fileInfos.get(position).count + ")");
        holder.name.setText(fileInfos.get(position).fileName);
        // The size text comes from FileIconManager's formatSize, reached through the application
        // context.
        holder.size.setText(FileIconManager.getInstance(((Application) context.getApplicationContext())).formatSize(fileInfos.get(position).fileSize));
        // lastModified is turned into its decimal string before DateFormatter formats it.
        holder.modifiedTime.setText(DateFormatter.getInstance().formatTimestamp("" + fileInfos.get(position).lastModified));

		return convertView;
	}

    class ViewHolder {
		ImageView icon;
		TextView count;
		TextView name;
		TextView size;
		TextView modifiedTime;
		View sizeContainer;
	}
}
