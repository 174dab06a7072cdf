/*
 * Feeds chat messages to a list, building one row view per message kind and direction.
 * getItemViewType maps each message's type string and its "IN" flag to one of eight type codes, so
 * the list only hands back a recycled row for a matching kind. getView then either builds a new
 * item through createChatItemView or reuses the recycled one, and in both cases binds the message
 * with setUpView. New rows are only built when the context is a BaseChattingActivity.
 */
package com.drateria.locationmanager.chat.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drateria.base.adapter.BaseListAdapter;
import com.drateria.base.util.Logger;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.chat.activity.BaseChattingActivity;
import com.drateria.locationmanager.chat.base.WhereBaseChattingActivity;
import com.drateria.locationmanager.chat.bean.BaseMessageInfo;
import com.drateria.locationmanager.chat.validate.MessageValidator;
import com.drateria.locationmanager.chat.view.item.BaseChatItemView;
import com.drateria.locationmanager.chat.view.item.ChatItemAudio;
import com.drateria.locationmanager.chat.view.item.ChatItemFile;
import com.drateria.locationmanager.chat.view.item.ChatItemPic;
import com.drateria.locationmanager.chat.view.item.ChatItemText;
import com.drateria.locationmanager.view.xlistview.XListView;

import java.util.List;

/**
 * 显示聊天消息列表的adapter
 */
public class ChattingMsgAdapter extends BaseListAdapter<BaseMessageInfo> {
	
	private ListView listView;
	
	/** 当前用户ID */
	private String currentUid;
	
	/** 当前聊天对象的uid（可以是好友，群） */
	private String toUid;

	/** 聊天类型：单聊 或者 群组 */
	private boolean groupChat;
	
	/** 聊天消息UI样式 */
	private MessageValidator chatStyle;
	
	/**
	 * Type codes returned by getItemViewType. Each message kind has an IN code and an OUT code,
	 * giving the codes 0 to 7.
	 */
	private static final int DEFAULT_CHAT_ITEM = -1;
	private static final int CHAT_ITEM_TXT_IN = 0;
	private static final int CHAT_ITEM_TXT_OUT = 1;
	private static final int CHAT_ITEM_PIC_IN = 2;
	private static final int CHAT_ITEM_PIC_OUT = 3;
	private static final int CHAT_ITEM_FILE_IN = 4;
	private static final int CHAT_ITEM_FILE_OUT = 5;
	private static final int CHAT_ITEM_AUDIO_IN = 6;
	private static final int CHAT_ITEM_AUDIO_OUT = 7;
	
	/**
	 * Returned by getViewTypeCount. It must stay equal to the highest type code plus one, here 7 +
	 * 1 = 8.
	 */
	public static int viewTypeCount = 8;
	
	/**
	 * Set on every getView call to the row view just returned and to its parent.
	 */
	private View currentView;
	private ViewGroup currentParent;
	/**
	 * 构造方法：
	 * 
	 * @param listView
	 * @param context
	 * @param list
	 * @param currentUid
	 * @param toUid
	 * @param groupChat
	 */
	public ChattingMsgAdapter(XListView listView, WhereBaseChattingActivity context, List<? extends BaseMessageInfo> list, 
	        String currentUid, String toUid, boolean groupChat) {
		super(context, list);
		this.listView = listView;
		this.currentUid = currentUid;
		this.toUid = toUid;
		this.groupChat = groupChat;
		Logger.debug("TAG", "BaseChattingMsgAdapter.BaseChattingMsgAdapter: currentUid=" + currentUid + ", toUid=" + toUid + ", msgs="+list);
	}
	
	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		BaseMessageInfo msg = getItem(position);
		Logger.debug("TAG", "BaseChattingMsgAdapter.getView: position="+position + ", msg="+msg);
		
		BaseChatItemView chatItemView = null;
		// A null contentView means the list has no recycled row of this type, so a new item is
		// built for the message kind. Otherwise the recycled view is cast to BaseChatItemView and
		// reused as it is.
		if(contentView == null) {
			if(context instanceof BaseChattingActivity) {
				chatItemView = createChatItemView((BaseChattingActivity)context, msg, position);
			}else {
				Logger.error("TAG", "BaseChattingMsgAdapter.getView: context is not based of BaseChattingActivity!");
			}
		}else {
			chatItemView = (BaseChatItemView)contentView;
		}
		//绑定view的内容，不需要在重现创建的时候绑定，同样需要在view的内容发生变更的时候，可以调用此方法，重新绑定内容，进行更新数据。
		chatItemView.setUpView(msg, position, chatStyle);
		currentView = chatItemView;
		currentParent = parent;
		return chatItemView;
	}
	

	@Override
	public int getViewTypeCount() {
		return viewTypeCount;
	}

	@Override
	public int getItemViewType(int position) {
		BaseMessageInfo bmi = getItem(position);

		if (bmi == null) {
			return DEFAULT_CHAT_ITEM;
		}

		// txt and txtf give 0 or 1, pic and gif give 2 or 3, file gives 4 or 5, and audio gives 6
		// or 7. For example, a pic message whose flag is OUT yields 3.
		int type = -1;
		switch (bmi.getMsgType()) {
		case "txt":
		case "txtf":
			// "IN".equals is null-safe, so a null flag counts as outgoing.
			if ("IN".equals(bmi.getFlag())) {
				type = CHAT_ITEM_TXT_IN;
			} else {
				type = CHAT_ITEM_TXT_OUT;
			}
			break;
		case "pic":
		case "gif":
			if ("IN".equals(bmi.getFlag())) {
				type = CHAT_ITEM_PIC_IN;
			} else {
				type = CHAT_ITEM_PIC_OUT;
			}

			break;
		case "file":
			if ("IN".equals(bmi.getFlag())) {
				type = CHAT_ITEM_FILE_IN;
			} else {
				type = CHAT_ITEM_FILE_OUT;
			}
			break;
		case "audio":
			if ("IN".equals(bmi.getFlag())) {
				type = CHAT_ITEM_AUDIO_IN;
			} else {
				type = CHAT_ITEM_AUDIO_OUT;
			}
			break;
		// Unknown types get DEFAULT_CHAT_ITEM, the same value returned for a null item.
		default:
			type = DEFAULT_CHAT_ITEM;
			break;
		}
		return type;
	}
	
	/**
	 * 创建 ChatItemView
	 * @param baseChattingActivity
	 * @param bmi
	 * @param position
	 * @return
	 */
	protected BaseChatItemView createChatItemView(BaseChattingActivity baseChattingActivity,
			BaseMessageInfo bmi, int position) {
		BaseChatItemView item = null;
		// Groups the same type strings as getItemViewType, so the view built here matches the type
		// the list used to pick recycled rows.
		switch (bmi.getMsgType()) {
		case "txt":
		case "txtf":
			item = new ChatItemText(baseChattingActivity, bmi, position, this, groupChat);
			break;
		case "file":
			item = new ChatItemFile(baseChattingActivity, bmi, position, this, groupChat);
			break;
		case "pic":
		case "gif":
			item = new ChatItemPic(baseChattingActivity, bmi, position, this, groupChat);
			break;
		case "audio":
			item = new ChatItemAudio(baseChattingActivity, bmi, position, this, groupChat);
			break;

		// An unknown type logs an error and calls showToast with the no_chat_item_type string. It
		// then falls back to a text item, so a view is still returned.
		default:
			Logger.error("TAG", "BaseChattingMsgAdapter.createChatItemView: 创建item时，发生异常类型");
			showToast(baseChattingActivity, baseChattingActivity.getResources().getString(R.string.no_chat_item_type));
			item = new ChatItemText(baseChattingActivity, bmi, position, this, groupChat);
			break;
		}

		return item;
	}
}
