package com.drateria.locationmanager.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drateria.base.adapter.BaseListAdapter;
import com.drateria.base.util.CheckUtils;
import com.drateria.base.util.Logger;
import com.drateria.jni.crypto.NativeCipher;
import com.drateria.jni.crypto.StreamCipherHelper;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.activity.HomeActivity;
import com.drateria.locationmanager.base.WhereBaseFragment;
import com.drateria.locationmanager.chat.activity.ChattingActivity;
import com.drateria.locationmanager.chat.activity.GroupChattingActivity;
import com.drateria.locationmanager.chat.audio.DateFormatter;
import com.drateria.locationmanager.chat.audio.TranscodeUtils;
import com.drateria.locationmanager.chat.bean.BubblingBean;
import com.drateria.locationmanager.chat.bean.ChattingListInfo;
import com.drateria.locationmanager.chat.bean.FriendInfo;
import com.drateria.locationmanager.chat.bean.GroupListResult;
import com.drateria.locationmanager.chat.cache.ChattingListTable;
import com.drateria.locationmanager.chat.cache.ContactsDatabase;
import com.drateria.locationmanager.chat.cache.OperateBubblingTable;
import com.drateria.locationmanager.chat.systemmessage.SysMessageListActivity;
import com.drateria.locationmanager.chat.systemmessage.bean.SysMessage;
import com.drateria.locationmanager.util.ImageLoaderHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 最近会话 -- the first tab of HomeActivity: one row per conversation (friend, group, system
 * notices) of the current user, newest first, with its unread count. Reloaded when it is shown
 * again and when a message arrives (broadcasts). A tap opens the conversation.
 */
public class MsgListFragment extends WhereBaseFragment implements AdapterView.OnItemClickListener
{
	/** sent when a conversation got a message that is not read yet */
	public static final String ACTION_REFRESH_HISTORY_LIST = "com.drateria.lm.refreshChattingHistoryList.action.broadcast";

	/** sent when a system notice arrived */
	public static final String ACTION_SYS_MESSAGE = "com.drateria.lm.SysMessage.action.broadcast";

	/** group names are stored as 4 lowercase hex digits per character */
	private static final Pattern HEX_NAME = Pattern.compile("^([0-9a-f]{4})+$");

	/** 会话列表 */
	@ViewInject(R.id.sclv_msglist) private ListView msgListView;

	/** 会话 */
	private final ArrayList<ChattingListInfo> conversations = new ArrayList<ChattingListInfo>();

	/** 未读数：会话id -> 条数 */
	private final HashMap<String, Integer> unreadCounts = new HashMap<String, Integer>();

	private ConversationAdapter adapter;

	private BroadcastReceiver refreshReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View mView = inflater.inflate(R.layout.fragment_msgall_list, container, false);
		ViewUtils.inject(this, mView);
		adapter = new ConversationAdapter(getActivity(), conversations);
		msgListView.setAdapter(adapter);
		msgListView.setOnItemClickListener(this);
		registerRefreshReceiver();
		return mView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Back from a chat its unread count is gone and its last message may have changed.
		loadConversations();
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		if (!hidden)
		{
			loadConversations();
		}
	}

	@Override
	public void onDestroyView()
	{
		if (refreshReceiver != null)
		{
			getActivity().unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
		}
		super.onDestroyView();
	}

	private void registerRefreshReceiver()
	{
		refreshReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				logInfo(className, "MsgListFragment.onReceive: " + intent.getAction());
				loadConversations();
			}
		};
		IntentFilter filter = new IntentFilter(ACTION_REFRESH_HISTORY_LIST);
		filter.addAction(ACTION_SYS_MESSAGE);
		getActivity().registerReceiver(refreshReceiver, filter);
	}

	/**
	 * Reads the conversations and unread counts of the current user and shows them; the unread
	 * total on the home tab follows.
	 */
	private void loadConversations()
	{
		if (getActivity() == null || adapter == null || CheckUtils.isEmpty(currentUid))
		{
			return;
		}
		ArrayList<ChattingListInfo> rows = ChattingListTable.getInstance(getWhereApplication(), currentUid).selectAll();
		ArrayList<BubblingBean> bubblings = OperateBubblingTable.getInstance(getWhereApplication(), currentUid).selectAll();
		conversations.clear();
		conversations.addAll(rows);
		unreadCounts.clear();
		for (BubblingBean bubbling : bubblings)
		{
			unreadCounts.put(bubbling.getBubbingFriendOrGroupId(), bubbling.getBubbingCount());
		}
		Logger.debug("TAG", "MsgListFragment.loadConversations: conversations=" + conversations.size()
				+ ", unread=" + unreadCounts);
		adapter.notifyDataSetChanged();
		if (getActivity() instanceof HomeActivity)
		{
			((HomeActivity) getActivity()).updateNotreadState();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		ChattingListInfo info = conversations.get(position);
		String chatId = info.getFirendOrGroupId();
		Intent intent;
		if (SysMessage.SYSTEM_ID.equals(chatId))
		{
			intent = new Intent(getActivity(), SysMessageListActivity.class);
		}
		else if (isFriendId(chatId))
		{
			intent = new Intent(getActivity(), ChattingActivity.class);
			intent.putExtra("uid", chatId);
			intent.putExtra("nickName", getFriendName(info));
			intent.putExtra("avatar", getFriendAvatar(info));
		}
		else
		{
			intent = new Intent(getActivity(), GroupChattingActivity.class);
			intent.putExtra("grpID", chatId);
			// GroupChattingActivity decodes the name itself, so it gets the stored (hex) form.
			GroupListResult group = ContactsDatabase.getInstance(getWhereApplication(), currentUid).queryGroup(chatId);
			intent.putExtra("grpName", group != null ? group.getNm() : info.getNickName());
		}
		startEnterActivity(intent);
	}

	/**
	 * User uids have 7 characters, group ids fewer.
	 */
	private boolean isFriendId(String chatId)
	{
		return chatId != null && chatId.length() == 7;
	}

	/**
	 * The friend's remark, else his name (contacts), else the name stored with the conversation,
	 * else his uid.
	 */
	private String getFriendName(ChattingListInfo info)
	{
		FriendInfo friend = ContactsDatabase.getInstance(getWhereApplication(), currentUid).queryFriend(info.getFirendOrGroupId());
		if (friend != null && !CheckUtils.isEmpty(friend.getMark()))
		{
			return friend.getMark();
		}
		if (friend != null && !CheckUtils.isEmpty(friend.getNm()))
		{
			return friend.getNm();
		}
		if (!CheckUtils.isEmpty(info.getNickName()))
		{
			return info.getNickName();
		}
		return info.getFirendOrGroupId();
	}

	private String getFriendAvatar(ChattingListInfo info)
	{
		String avatar = ContactsDatabase.getInstance(getWhereApplication(), currentUid).queryFriendAvatar(info.getFirendOrGroupId());
		return CheckUtils.isEmpty(avatar) ? info.getAvatar() : avatar;
	}

	/**
	 * The group's name (contacts, else stored with the conversation, decoded from hex), else its
	 * id.
	 */
	private String getGroupName(ChattingListInfo info, GroupListResult group)
	{
		String name = group != null && !CheckUtils.isEmpty(group.getNm()) ? group.getNm() : info.getNickName();
		if (CheckUtils.isEmpty(name))
		{
			return info.getFirendOrGroupId();
		}
		return HEX_NAME.matcher(name).matches() ? TranscodeUtils.getInstance().decode(name) : name;
	}

	/**
	 * The last message of the conversation as text. The stored preview is encrypted like the
	 * message itself (ShowUtils.getEncryptHistoryContent): the key comes from (sender, time,
	 * receiver); in a single chat the stored ids are me and the friend whatever the direction, so
	 * for an incoming message the friend is the sender. System notices are stored plain.
	 */
	private String getPreview(ChattingListInfo info)
	{
		String content = info.getContent();
		if (SysMessage.SYSTEM_ID.equals(info.getFirendOrGroupId()) || CheckUtils.isEmpty(content))
		{
			return content;
		}
		try
		{
			byte[] hash;
			if (isFriendId(info.getFirendOrGroupId()) && "IN".equals(info.getFlag()))
			{
				hash = StreamCipherHelper.getInstance().computeHash(info.getFirendOrGroupId(), info.getSendTime(), info.getMeOrFirendUid());
			}
			else
			{
				hash = StreamCipherHelper.getInstance().computeHash(info.getMeOrFirendUid(), info.getSendTime(), info.getFirendOrGroupId());
			}
			return StreamCipherHelper.getInstance().decryptString(NativeCipher.getInstance().firstHalf(hash),
					NativeCipher.getInstance().secondHalf(hash), content);
		}
		catch (Exception e)
		{
			Logger.debug("TAG", "MsgListFragment.getPreview: not decrypted, e=" + e.getMessage());
			return content;
		}
	}

	/**
	 * 会话列表适配器
	 */
	private class ConversationAdapter extends BaseListAdapter<ChattingListInfo>
	{
		ConversationAdapter(Context context, List<ChattingListInfo> list)
		{
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.item_list_msglist, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			ChattingListInfo info = getItem(position);
			String chatId = info.getFirendOrGroupId();
			if (SysMessage.SYSTEM_ID.equals(chatId))
			{
				holder.nameView.setText(R.string.system_noto);
				showIcon(holder.photoView, R.drawable.message_system);
			}
			else if (isFriendId(chatId))
			{
				holder.nameView.setText(getFriendName(info));
				ImageLoaderHelper.getInstance().displayImage(getFriendAvatar(info), holder.photoView);
			}
			else
			{
				GroupListResult group = ContactsDatabase.getInstance(getWhereApplication(), currentUid).queryGroup(chatId);
				holder.nameView.setText(getGroupName(info, group));
				if (group != null && !CheckUtils.isEmpty(group.getAvatar()))
				{
					ImageLoaderHelper.getInstance().displayImage(group.getAvatar(), holder.photoView);
				}
				else
				{
					showIcon(holder.photoView, R.drawable.defult_group_photo);
				}
			}
			holder.timeView.setText(DateFormatter.getInstance().formatRelativeTime(info.getSendTime()));
			holder.msgView.setText(getPreview(info));
			Integer unread = unreadCounts.get(chatId);
			if (unread == null || unread <= 0)
			{
				holder.unreadView.setVisibility(View.GONE);
			}
			else
			{
				holder.unreadView.setText(unread > 99 ? "99+" : String.valueOf(unread));
				holder.unreadView.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		/**
		 * A fixed picture; a load still pending for this recycled row must not replace it.
		 */
		private void showIcon(ImageView view, int resId)
		{
			ImageLoader.getInstance().cancelDisplayTask(view);
			view.setImageResource(resId);
		}
	}

	private static class ViewHolder
	{
		final ImageView photoView;
		final TextView nameView;
		final TextView timeView;
		final TextView msgView;
		final TextView unreadView;

		ViewHolder(View itemView)
		{
			photoView = (ImageView) itemView.findViewById(R.id.iv_recent_photo);
			nameView = (TextView) itemView.findViewById(R.id.tv_recent_nickname);
			timeView = (TextView) itemView.findViewById(R.id.tv_recent_time);
			msgView = (TextView) itemView.findViewById(R.id.tv_recent_msg);
			unreadView = (TextView) itemView.findViewById(R.id.wd_notread_count);
		}
	}
}
