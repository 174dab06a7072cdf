package com.drateria.locationmanager.chat.cache;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.drateria.base.util.CheckUtils;
import com.drateria.base.util.Logger;
import com.drateria.locationmanager.chat.bean.BubblingBean;

import java.util.ArrayList;

/**
 * 未读消息气泡表 (table_chattingHistory_unread): one counter of unread messages per conversation
 * (friend uid, group id, or "1000000" for the system notices) of the current user.
 */
public final class OperateBubblingTable extends BaseOperateTable
{
	private static OperateBubblingTable instance;

	private OperateBubblingTable(Application application, String currentUid)
	{
		super(application, currentUid);
	}

	public static synchronized OperateBubblingTable getInstance(Application application, String currentUid)
	{
		if (CheckUtils.isEmpty(instance))
		{
			instance = new OperateBubblingTable(application, currentUid);
		}
		// Opens the given user's database when the uid changed.
		instance.setCurrentLoginUid(currentUid);
		return instance;
	}

	@Override
	public void release()
	{
		super.release();
		instance = null;
	}

	/**
	 * Adds bean's count to the counter of its conversation, creating the counter when there is
	 * none.
	 *
	 * @return the new row id, 1 when an existing counter was raised, -1 for an empty bean
	 */
	public synchronized long addBubbling(BubblingBean bean)
	{
		if (CheckUtils.isEmpty(bean) || CheckUtils.isEmpty(bean.getBubbingFriendOrGroupId()))
		{
			return -1;
		}
		SQLiteStatement raise = database.compileStatement("UPDATE table_chattingHistory_unread "
				+ "SET count = count + ? WHERE currentUid = ? AND friendOrGroupid = ?");
		try
		{
			raise.bindLong(1, bean.getBubbingCount());
			raise.bindString(2, currentLoginUid);
			raise.bindString(3, bean.getBubbingFriendOrGroupId());
			if (raise.executeUpdateDelete() > 0)
			{
				return 1;
			}
		}
		finally
		{
			raise.close();
		}
		ContentValues values = new ContentValues();
		values.put("currentUid", currentLoginUid);
		values.put("friendOrGroupid", bean.getBubbingFriendOrGroupId());
		values.put("count", bean.getBubbingCount());
		return database.insert("table_chattingHistory_unread", null, values);
	}

	/**
	 * Removes a counter: the one with row id bubblingId, or when that is empty, the current
	 * user's counter of friendOrGroupId (the conversation was read).
	 *
	 * @return the number of counters removed
	 */
	public synchronized long deleteBubbling(String bubblingId, String friendOrGroupId)
	{
		if (!CheckUtils.isEmpty(bubblingId))
		{
			return database.delete("table_chattingHistory_unread", "_id = ? AND currentUid = ?",
					new String[] {bubblingId, currentLoginUid});
		}
		if (CheckUtils.isEmpty(friendOrGroupId))
		{
			return -1;
		}
		return database.delete("table_chattingHistory_unread", "currentUid = ? AND friendOrGroupid = ?",
				new String[] {currentLoginUid, friendOrGroupId});
	}

	/**
	 * Removes all counters of the current user.
	 */
	public synchronized long deleteAllBubblings()
	{
		return database.delete("table_chattingHistory_unread", "currentUid = ?",
				new String[] {currentLoginUid});
	}

	/**
	 * 未读消息总数 of the current user.
	 */
	public synchronized int getNotReadCount()
	{
		int count = 0;
		Cursor cursor = database.rawQuery(
				"SELECT SUM(count) FROM table_chattingHistory_unread WHERE currentUid = ?",
				new String[] {currentLoginUid});
		try
		{
			if (cursor.moveToFirst())
			{
				count = cursor.getInt(0);
			}
		}
		finally
		{
			cursor.close();
		}
		Logger.debug("TAG", "OperateBubblingTable.getNotReadCount: count=" + count);
		return count;
	}

	/**
	 * The counters of the current user, one per conversation with unread messages.
	 */
	public synchronized ArrayList<BubblingBean> selectAll()
	{
		ArrayList<BubblingBean> bubblings = new ArrayList<BubblingBean>();
		Cursor cursor = database.query("table_chattingHistory_unread",
				new String[] {"_id", "friendOrGroupid", "count"}, "currentUid = ?",
				new String[] {currentLoginUid}, null, null, null);
		try
		{
			while (cursor.moveToNext())
			{
				bubblings.add(new BubblingBean(cursor.getInt(0), cursor.getString(1), cursor.getInt(2)));
			}
		}
		finally
		{
			cursor.close();
		}
		return bubblings;
	}
}
