package com.drateria.locationmanager.chat.cache;

import android.app.Application;

import com.drateria.base.util.CheckUtils;
import com.drateria.base.util.Logger;
import com.drateria.locationmanager.chat.audio.SoundPlayer;
import com.drateria.locationmanager.chat.bean.BaseMessageInfo;

import java.io.IOException;

/**
 * Base of the message tables (ChattingHistoryTable for single chats, OperateGroupChatTable for
 * group chats).
 */
public abstract class OperateBaseChatTable extends BaseOperateTable
{
	protected OperateBaseChatTable(Application application, String currentUid)
	{
		super(application, currentUid);
	}

	/**
	 * Removes the conversation of msgInfo from the recent-chats list
	 * (table_chattingHistory_recent). The subclasses delete the message row itself and call this
	 * when it was the conversation's last message. The conversation is found by the current user
	 * and msgInfo's toId (the friend in single chats, the group in group chats).
	 *
	 * @return the number of conversation rows deleted
	 */
	public synchronized long deleteMsgById(BaseMessageInfo msgInfo)
	{
		if (CheckUtils.isEmpty(msgInfo) || CheckUtils.isEmpty(msgInfo.getToId()))
		{
			return -1;
		}
		int rows = database.delete("table_chattingHistory_recent",
				"currentUid = ? and friendOrGroupUid = ? ",
				new String[] {currentLoginUid, msgInfo.getToId()});
		Logger.debug("TAG", "OperateBaseChatTable.deleteMsgById: conversation " + msgInfo.getToId()
				+ " removed, rows=" + rows);
		return rows;
	}

	/**
	 * The length label of a voice file stored with its local path, as the audio item shows it
	 * ("12s"); "" when the file cannot be measured.
	 */
	protected String getAudioLength(String filePath)
	{
		try
		{
			int length = SoundPlayer.getInstance().getMediaLength(filePath);
			if (length >= 0)
			{
				return length + "s";
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return "";
	}
}
