/*
 * Shows friends with their avatar and name and, in select mode, a check box whose state lives on
 * each FridInfoResult. The label is the friend's mark, falling back to the nickname when the mark
 * is empty or null. Toggling a box flips the item's own selected flag. The choice therefore
 * survives row recycling and can be read back from the list afterwards.
 */
package com.drateria.locationmanager.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateria.base.adapter.BaseListAdapter;
import com.drateria.base.util.Logger;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.chat.bean.FridInfoResult;
import com.drateria.locationmanager.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class FriendSelectAdapter extends BaseListAdapter {
	private String logTag = FriendSelectAdapter.class
			.getSimpleName();
	private Context context;
	private List<FridInfoResult> friends;
	/**
	 * When true, rows show a check box bound to each friend's selected flag. When false, the box
	 * is hidden.
	 */
	public boolean selectMode = false;

	public FriendSelectAdapter(Context context,
			List<FridInfoResult> list, boolean selectMode) {
		super(context, list);
		this.context = context;
		this.friends = list;
		this.selectMode = selectMode;
		// When no list is given, a fresh empty list is used, so getCount and
		// getView work on a list of their own.
		if (friends == null) {
			friends = new ArrayList<FridInfoResult>();
		}
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public Object getItem(int i) {
		return friends.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup group) {
		ViewHolder holder;

		final FridInfoResult info = friends.get(i);
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.add_group_item, null);
			holder = new ViewHolder();

			holder.nicknameView = (TextView) convertView.findViewById(R.id.tv_contacts_nickname);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_contacts_photo);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoaderHelper.getInstance().displayImage(
				info.getAvatar(),holder.avatarView);
		Logger.debug(logTag, "info.getAvarta():" + info.getAvatar());
		// Either an empty mark or a null mark shows getNm instead.
		if("".equals(info.getMark())||info.getMark()==null){
			holder.nicknameView.setText(info.getNm());
		} else {
			holder.nicknameView.setText(info.getMark());
		}
		Logger.debug(logTag, "获取成员的备注" + info.getMark());


		if (selectMode) {
			holder.checkBox.setVisibility(View.VISIBLE);
			// 复用的视图上还挂着上一项的监听，先移除，免得 setChecked 改动上一项的选中状态
			holder.checkBox.setOnCheckedChangeListener(null);
			// The checked state is set from the model before the new listener is attached, so this
			// setChecked call fires no listener.
			holder.checkBox.setChecked(info.isSelectd());
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					Logger.debug(logTag, "点击复选框" + info.isSelectd());
					// The listener flips the flag rather than copying isChecked. The two stay in
					// step because the box was set from the flag before the listener went on.
					if (info.isSelectd()) {
						info.setSelectd(false);
					} else {
						info.setSelectd(true);
					}
					Logger.debug(logTag, "点击之后复选框" + info.isSelectd()
							+ info.getNm());

				}
			});
			// Also copies the flag into the view's selected state, which is separate from its
			// checked state.
			if (info.isSelectd()) {
				holder.checkBox.setSelected(true);
			} else {
				holder.checkBox.setSelected(false);
			}
		} else {
			// Outside select mode, the box is GONE, so it takes no space in the row.
			holder.checkBox.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	public static class ViewHolder {
		public TextView nicknameView;
		public ImageView avatarView;
		public CheckBox checkBox;
	}
}
