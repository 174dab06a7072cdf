/*
 * Supplies the cells of one emoji grid page, with each ChatEmoji shown as an image cell and the
 * delete entry and blank filler entries drawn differently.
 */
package com.drateria.locationmanager.chat.face.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drateria.base.adapter.BaseListAdapter;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.chat.face.bean.ChatEmoji;

import java.util.ArrayList;
import java.util.List;

public final class EmojiGridAdapter extends BaseListAdapter {

	private Context context;
	private List<ChatEmoji> emojis;

	/**
	 * Keeps its own reference to the list so that count, item and view lookups all read the same
	 * data. When isNull reports no list, an empty one is used and getCount returns 0.
	 */
	public EmojiGridAdapter(Context context, List<ChatEmoji> emojis) {
		super(context, emojis);
		this.context = context;
		this.emojis = emojis;
		if (isNull(emojis)) {
			this.emojis = new ArrayList<ChatEmoji>();
		}
	}

	@Override
	public int getCount() {
		return emojis.size();
	}

	@Override
	public Object getItem(int position) {
		return emojis.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates the cell once and caches its ImageView in the tag, so recycled views skip
		// findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.chatting_viewpager_pager_face_item, null);

			holder.icon = (ImageView) convertView.findViewById(R.id.item_iv_face);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// There are three cases. The delete icon resource shows its image with the background
		// cleared. An entry with an empty character shows nothing. Any other emoji shows its image
		// and is stored as the icon's tag.
		if (emojis.get(position).getId() == R.drawable.face_del_icon) {
			convertView.setBackgroundDrawable(null);
			holder.icon.setImageResource(emojis.get(position).getId());
		} else if (TextUtils.isEmpty(emojis.get(position).getCharacter())) {
			convertView.setBackgroundDrawable(null);
			holder.icon.setImageDrawable(null);
		} else {
			holder.icon.setTag(emojis.get(position));
			holder.icon.setImageResource(emojis.get(position).getId());
		}

		return convertView;
	}

	private class ViewHolder {
		public ImageView icon;
	}
}
