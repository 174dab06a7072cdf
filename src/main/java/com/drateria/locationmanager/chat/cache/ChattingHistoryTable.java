/*
 * Stores and reads one-to-one chat messages in the SQLite table table_chattingHistory_single for
 * the current login account, and keeps the conversation list held by ChattingListTable in step
 * with it. One shared instance is handed out by getInstance, which swaps in the database helper
 * for a uid whenever setCurrentLoginUid returns true; release drops that instance so the next call
 * builds a new one. insertMessage rejects duplicates first, then inserts or updates the
 * conversation row and stores that call's return as the message's foreignId before inserting the
 * message itself. The readers query by the friendUid and mUid columns newest first, drop media
 * rows that have no local path, and reverse the result to oldest first. deleteMsgById removes one
 * row and then rebuilds the conversation entry from the newest remaining message, or hands the
 * message to the base class when none remain.
 */
package com.drateria.locationmanager.chat.cache;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import com.drateria.base.util.CheckUtils;
import com.drateria.base.util.Logger;
import com.drateria.base.util.Printer;
import com.drateria.locationmanager.chat.audio.UnicodeConverter;
import com.drateria.locationmanager.chat.bean.BaseMessageInfo;
import com.drateria.locationmanager.chat.bean.ChattingListInfo;
import com.drateria.locationmanager.chat.bean.ChattingMessageInfo;
import com.drateria.locationmanager.chat.database.SystemMessageSQLiteOpenHelper;
import com.drateria.locationmanager.util.ShowUtils;

import java.util.ArrayList;
import java.util.Collections;

public final class ChattingHistoryTable extends OperateBaseChatTable
{
    
    /**
     * The one shared instance, created by getInstance and cleared by release, so every caller
     * works on the same object and the same currentLoginUid.
     */
    private static ChattingHistoryTable instance;
    
    /**
     * Private so instances come only from getInstance; the application and uid go straight to the
     * base class.
     */
    private ChattingHistoryTable(Application application, String mCurrentUid)
    {
        super(application, mCurrentUid);
    }
    
    /**
     * Synchronized and static, so two concurrent first calls cannot build two instances. On every
     * call, even with an existing instance, the uid is passed to setCurrentLoginUid; when that
     * returns true the dbHelper is replaced by SystemMessageSQLiteOpenHelper's helper for that
     * uid, so switching accounts moves later queries to that account's helper.
     */
    public synchronized static ChattingHistoryTable getInstance(Application application, String mCurrentUid)
    {
        if (CheckUtils.isEmpty(instance))
        {
            instance = new ChattingHistoryTable(application, mCurrentUid);
        }
        
        // Also runs right after construction; whether it returns true for the same uid just given
        // to the constructor is decided by the base class.
        if (instance.setCurrentLoginUid(mCurrentUid))
        {
            instance.dbHelper = SystemMessageSQLiteOpenHelper.getInstance(application, mCurrentUid);
        }
        
        return instance;
    }
    
    /**
     * 释放资源
     */
    @Override
    public void release()
    {
        // The base class is released first, and only then is the static reference cleared, so the
        // next getInstance call constructs a fresh object instead of reusing this one.
        super.release();
        instance = null;
    }
    
    /**
     * 新增消息，插入消息表
     * 
     * @param msgInfo
     *            消息对象
     * @return
     */
    public synchronized long insertMessage(ChattingMessageInfo msgInfo)
    {
        Logger.debug("TAG", "OperateChatTable.insertMessageTable: msg=" + msgInfo);
        // An empty message returns -1 before anything is written to either table.
        if (CheckUtils.isEmpty(msgInfo))
        {
            Printer.print("\u65b0\u589e\u6d88\u606f\u5931\u8d25\uff0c\u6d88\u606f\u5bf9\u8c61\u4e0d\u80fd\u4e3a\u7a7a");
            return -1L;
        }
        
        // After this log, the duplicate check returns -212 before any write, so a repeated message
        // neither adds a row nor changes the conversation list entry.
        Logger.debug("TAG", "OperateChatTable.insertMessageTable: \u5f53\u524d\u767b\u9646\u8d26\u6237id=" + currentLoginUid);
        // 查询重复
        if (hasDuplicateMessage(msgInfo))
        {
            // 重复
            return -212L;
        }
        
        // The preview text for the conversation entry comes from
        // ShowUtils.getEncryptHistoryContent and is passed through UnicodeConverter.decodeUnicode
        // when the entry is built.
        String strcontent = ShowUtils.getEncryptHistoryContent(application, msgInfo);
        // 聊天会话
        ChattingListTable listTable = ChattingListTable.getInstance(application, currentLoginUid);
        // 当前消息对话是否在历史列表中？
        ChattingListInfo chattingListInfo =
            listTable.findListInfo(msgInfo.getFromId(), msgInfo.getFriendUid());
        // The lookup result is used only to decide between update and insert; its fields are not
        // carried over.
        Logger.debug("TAG",
            "OperateChatTable.insertMessageTable: \u5f53\u524d\u6d88\u606f\u5bf9\u8bdd\u662f\u5426\u5728\u5386\u53f2\u5217\u8868\u4e2d\uff1f="
                + chattingListInfo);
        
        // 是否存在
        boolean isAlreadyHasHistory = !CheckUtils.isEmpty(chattingListInfo);
        
        // isAlreadyHasHistory must be computed before this reassignment, because the variable is
        // overwritten here with a new entry built entirely from the incoming message, whether or
        // not an entry already existed.
        chattingListInfo =
            new ChattingListInfo(currentLoginUid, msgInfo.getFromId(), msgInfo.getFriendUid(),
                msgInfo.getFromName(), UnicodeConverter.getInstance().decodeUnicode(strcontent), msgInfo.getMsgType(),
                msgInfo.getTimestamp(), msgInfo.getFlag(), msgInfo.getFromAvatar());
        Logger.debug("TAG",
            "OperateChatTable.insertMessageTable: \u804a\u5929\u4f1a\u8bdd\u4fe1\u606fchattingListInfo="
                + chattingListInfo);
        
        // 插入或更新历史会话信息
        long foreignIdInHistory =
            isAlreadyHasHistory ? ChattingListTable.getInstance(application, currentLoginUid).updateListInfo(
                chattingListInfo) : ChattingListTable.getInstance(application, currentLoginUid).insertListInfo(
                chattingListInfo);
        // foreignIdInHistory is whatever updateListInfo or insertListInfo returned, stored as a
        // string on the message and then written to the foreignId column, which ties the message
        // row to its conversation entry.
        msgInfo.setForeignIdInHistory(String.valueOf(foreignIdInHistory));
        
        Logger.debug("TAG", "OperateChatTable.insertMessageTable: message=" + msgInfo);
        // Note the column mapping: friendUid receives getFromId and mUid receives getFriendUid.
        // The read and delete methods filter with friendUid as their first id and mUid as their
        // second, so callers must pass ids in that order.
        ContentValues messageValues = new ContentValues();
        messageValues.put("msgId", msgInfo.getMsgId());
        messageValues.put("flag", msgInfo.getFlag());
        messageValues.put("friendUid", msgInfo.getFromId());
        messageValues.put("mUid", msgInfo.getFriendUid());
        messageValues.put("msgType", msgInfo.getMsgType());
        messageValues.put("body", msgInfo.getMsgBody());
        messageValues.put("nickname", msgInfo.getFromName());
        messageValues.put("msgUrl", msgInfo.getMsgUrl());
        messageValues.put("msgLocalPath", msgInfo.getMsgLocalPath());
        messageValues.put("msgIsSendSuccessed", msgInfo.getIsSendSuccessed());
        messageValues.put("timestamp", msgInfo.getTimestamp());
        messageValues.put("audioLength", msgInfo.getAudioLength());
        messageValues.put("fileName", msgInfo.getFileName());
        // This relies on setForeignIdInHistory having run above; moving the conversation update
        // after building these values would write a stale foreignId.
        messageValues.put("foreignId", msgInfo.getForeignIdInHistory());
        // 插入消息表
        return database.insert("table_chattingHistory_single", null, messageValues);
    }
    
    /**
     * 判断消息是否已存在于消息表中
     * 
     * @param messageInfo
     *            消息对象
     * @return 已存在返回true
     */
    private boolean hasDuplicateMessage(ChattingMessageInfo messageInfo)
    {
        Logger.debug("TAG",
            "OperateChatTable.removeRepeatChatMessage: \u5f53\u524d\u67e5\u8be2\u6570\u636e\u8868\u540d=table_chattingHistory_single, \u5f53\u524d\u767b\u9646\u8d26\u6237id="
                + currentLoginUid);
        
        // Starts null so the shared close check at the end also works for message types that run
        // no query at all.
        Cursor cursor = null;
        // 文本
        if ("txt".equals(messageInfo.getMsgType()) || "txtf".equals(messageInfo.getMsgType()))
        {
            // Text messages count as duplicates when both the timestamp and the body match an
            // existing row.
            String selection = "timestamp = ? and body = ? ";
            String[] args = new String[] {messageInfo.getTimestamp(), messageInfo.getMsgBody()};
            // Only _id is selected because the check needs nothing but the existence of a row.
            cursor = database.query("table_chattingHistory_single", new String[] {"_id"}, selection, args, null, null, null);
            // Any matching row means a duplicate; the cursor is closed before returning true.
            if (cursor != null && cursor.moveToFirst())
            {
                if (!cursor.isClosed() && !cursor.isClosed())
                {
                    cursor.close();
                }
                return true;
            }
        }
        // 音频 or 图片 or 文件
        else if ("audio".equals(messageInfo.getMsgType()) || "pic".equals(messageInfo.getMsgType())
            || "gif".equals(messageInfo.getMsgType()) || "file".equals(messageInfo.getMsgType()))
        {
            // Audio, picture, gif and file messages count as duplicates when the timestamp and
            // msgUrl match.
            String selection = "timestamp = ? and msgUrl = ? ";
            String[] args = new String[] {messageInfo.getTimestamp(), messageInfo.getMsgUrl()};
            cursor = database.query("table_chattingHistory_single", new String[] {"_id"}, selection, args, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                if (!cursor.isClosed() && !cursor.isClosed())
                {
                    cursor.close();
                }
                return true;
            }
        }
        // Reached when no row matched or when the type is none of those listed; such other types
        // are never treated as duplicates and are always inserted.
        if (cursor != null && !cursor.isClosed())
        {
            cursor.close();
        }
        return false;
    }
    
    /**
     * 删除聊天记录
     * 
     * @param currentLoginUid
     * @param selfUid
     * @return
     */
    public synchronized long deleteChatRecords(String currentLoginUid, String selfUid)
    {
        // Either id being empty returns -1 and deletes nothing.
        if (CheckUtils.isEmpty(currentLoginUid) || CheckUtils.isEmpty(selfUid))
        {
            Printer.print("\u5220\u9664\u804a\u5929\u8bb0\u5f55\u65f6\uff0c\u7528\u6237id\u4e0d\u80fd\u4e3a\u7a7a");
            return -1L;
        }
        
        // The parameter currentLoginUid shadows the inherited field, so the caller's value is
        // matched against friendUid and selfUid against mUid; the return is the number of rows
        // deleted.
        String timestramp = "friendUid = ? and mUid = ? ";
        String[] selectionArgs = new String[] {currentLoginUid, selfUid};
        return database.delete("table_chattingHistory_single", timestramp, selectionArgs);
    }
    
    public synchronized long deleteAllMessages()
    {
        // Matches only on mUid equal to the stored login uid, with no condition on friendUid; the
        // return is the number of rows deleted.
        String[] selectionArgs = new String[] {currentLoginUid};
        return database.delete("table_chattingHistory_single", "mUid = ? ", selectionArgs);
    }
    
    /**
     * 根据文件地址更新消息发送状态
     * 
     * @param msgId
     *            消息id
     * @param url
     *            文件地址，为空表示发送失败
     */
    public synchronized long updateSendStatusWithUrl(Long msgId, String url)
    {
        Logger.debug("UPDATETAG", "OperateChatTable.updateMessageSendFileSuccessedById: id=" + msgId + ", msgUrl="
            + url);
        if (CheckUtils.isEmpty(msgId + "") && msgId >= 0L)
        {
            Printer.print("\u66f4\u65b0\u804a\u5929\u8bb0\u5f55\u662f\u5426\u5df2\u53d1\u9001\u6210\u529f\u65f6\uff0c\u6d88\u606fid\u4e0d\u80fd\u4e3a\u7a7a");
            return -1L;
        }
        
        ContentValues msgInfoValues = new ContentValues();
        // Status encoding used across this table: 1 means sent, -1 means failed, and 0 is the
        // unsent value that markUnsentAsFailed looks for; an empty url stores -1.
        msgInfoValues.put("msgIsSendSuccessed", CheckUtils.isEmpty(url) ? -1 : 1);
        // msgId is matched against the row's _id column, not the msgId column; the return is the
        // number of rows updated.
        return database.update("table_chattingHistory_single", msgInfoValues, "_id = ? ", new String[] {msgId + ""});
    }
    
    /**
     * 更新消息发送状态
     * 
     * @param msgId
     *            消息id
     * @param isSuccess
     *            是否发送成功
     */
    public synchronized long updateSendStatus(Long msgId, boolean isSuccess)
    {
        if (CheckUtils.isEmpty(msgId + "") && msgId >= 0L)
        {
            Printer.print("\u66f4\u65b0\u804a\u5929\u8bb0\u5f55\u662f\u5426\u5df2\u53d1\u9001\u6210\u529f\u65f6\uff0c\u6d88\u606fid\u4e0d\u80fd\u4e3a\u7a7a");
            return -1L;
        }
        
        ContentValues msgInfoValues = new ContentValues();
        // Same encoding as updateSendStatusWithUrl: true stores 1, false stores -1.
        msgInfoValues.put("msgIsSendSuccessed", isSuccess ? 1 : -1);
        return database.update("table_chattingHistory_single", msgInfoValues, "_id = ? ", new String[] {msgId + ""});
    }
    
    /**
     * 将所有未发送状态消息，改为发送失败
     * 
     * @return
     */
    public synchronized long markUnsentAsFailed()
    {
        // Every row still at 0 is set to -1, and the number of rows changed is returned.
        ContentValues msgInfoValues = new ContentValues();
        msgInfoValues.put("msgIsSendSuccessed", -1);
        return database.update("table_chattingHistory_single",
            msgInfoValues,
            "msgIsSendSuccessed = ? ",
            new String[] {"0"});
    }
    
    /**
     * 根据数据库唯一标识当前model的id更新本地保存路径
     * 
     * @param mId
     *            数据库唯一标识当前model的id
     * @param fileSavePath
     *            本地保存路径
     * @return
     */
    public synchronized long updateLocalPath(String mId, String fileSavePath)
    {
        // An empty row id returns -1 without touching the table.
        if (CheckUtils.isEmpty(mId))
        {
            Printer.print("\u66f4\u65b0\u804a\u5929\u8bb0\u5f55\u672c\u5730\u4fdd\u5b58\u7684\u8def\u5f84\u65f6\uff0c\u6d88\u606fid\u4e0d\u80fd\u4e3a\u7a7a");
            return -1L;
        }
        
        ContentValues msgInfoValues = new ContentValues();
        msgInfoValues.put("msgLocalPath", fileSavePath);
        // Saving a local path also marks the row as sent (1) and recomputes audioLength from the
        // file at that path through the inherited getAudioLength.
        msgInfoValues.put("msgIsSendSuccessed", 1);
        msgInfoValues.put("audioLength", getAudioLength(fileSavePath));
        return database.update("table_chattingHistory_single", msgInfoValues, "_id = ? ", new String[] {mId});
    }
    
    public synchronized long markAudioListened(String mId)
    {
        // An empty row id returns -1; otherwise only the isAudioListened flag of that row is set
        // to 1.
        if (CheckUtils.isEmpty(mId))
        {
            Printer.print("\u66f4\u65b0\u804a\u5929\u8bb0\u5f55\u672c\u5730\u4fdd\u5b58\u7684\u8def\u5f84\u65f6\uff0c\u6d88\u606fid\u4e0d\u80fd\u4e3a\u7a7a");
            return -1L;
        }
        
        ContentValues msgInfoValues = new ContentValues();
        msgInfoValues.put("isAudioListened", 1);
        return database.update("table_chattingHistory_single", msgInfoValues, "_id = ? ", new String[] {mId});
    }
    
    /**
     * 获取总页数
     * 
     * @param currentLoginUid
     *            当前登陆账户id
     * @param selfUid
     *            对方用户id
     * @return
     */
    public synchronized int getPageCount(String currentLoginUid, String selfUid)
    {
        // Either id being empty gives 0 pages.
        if (CheckUtils.isEmpty(currentLoginUid) || CheckUtils.isEmpty(selfUid))
        {
            Printer.print("\u67e5\u8be2\u804a\u5929\u8bb0\u5f55\u65f6\uff0c\u7528\u6237id\u4e0d\u80fd\u4e3a\u7a7a");
            return 0;
        }
        
        String timestramp = "friendUid = ? and mUid = ? ";
        String[] selectionArgs = new String[] {currentLoginUid, selfUid};
        // Only _id is selected because just the row count is needed.
        Cursor cursor =
            database.query("table_chattingHistory_single", new String[] {"_id"}, timestramp, selectionArgs, null, null, null);
        // Pages hold 15 rows and the count rounds up: 31 rows give 31 / 15 = 2 with remainder 1,
        // so 3 pages; 30 rows give exactly 2; 0 rows give 0.
        int totalCount = CheckUtils.isEmpty(cursor) ? 0 : cursor.getCount();
        if (!cursor.isClosed() && !cursor.isClosed())
        {
            cursor.close();
        }
        
        // 每页15条
        return totalCount % 15 == 0 ? totalCount / 15 : totalCount / 15 + 1;
    }
    
    /**
     * 分页查询聊天记录
     * 
     * @param currentLoginUid
     *            当前登陆账户id
     * @param selfUid
     *            对方用户id
     * @param pageindex
     *            页码
     * @return
     */
    public synchronized ArrayList<ChattingMessageInfo> selectMessagesByPage(String currentLoginUid, String selfUid,
        int pageindex)
    {
        Logger.debug("UPDATETAG", "OperateChatTable.selectMessageByUId: fromId=" + currentLoginUid + ", toId="
            + selfUid);
        // Empty ids or a negative page return null, which callers must tell apart from an empty
        // list.
        if (CheckUtils.isEmpty(currentLoginUid) || CheckUtils.isEmpty(selfUid))
        {
            Printer.print("\u67e5\u8be2\u804a\u5929\u8bb0\u5f55\u65f6\uff0c\u7528\u6237id\u4e0d\u80fd\u4e3a\u7a7a");
            return null;
        }
        
        if (pageindex < 0)
        {
            Printer.print("");
            return null;
        }
        
        String timestramp = "friendUid = ? and mUid = ? ";
        String[] selectionArgs = new String[] {currentLoginUid, selfUid};
        // The limit string is "offset, count" over a newest-first order: page 0 gives "0, 15", the
        // 15 newest rows, and page 2 gives "30, 15", rows 31 to 45 counting back from the newest.
        Cursor cursor =
            database.query("table_chattingHistory_single",
                null,
                timestramp,
                selectionArgs,
                null,
                null,
                "timestamp desc",
                pageindex * 15 + ", 15");
        
        ArrayList<ChattingMessageInfo> messageList = new ArrayList<ChattingMessageInfo>();
        if (!CheckUtils.isEmpty(cursor))
        {
            // Each row becomes a ChattingMessageInfo, with foreignId set separately afterwards;
            // the column names must match those written by insertMessage.
            while (!cursor.isClosed() && cursor.moveToNext())
            {
                ChattingMessageInfo messageInfo =
                    new ChattingMessageInfo(cursor.getString(cursor.getColumnIndex("_id")), // 列id
                        cursor.getString(cursor.getColumnIndex("msgId")), // msgId
                        cursor.getString(cursor.getColumnIndex("flag")), // 聊天标识
                        cursor.getString(cursor.getColumnIndex("friendUid")), // 发送者uid
                        cursor.getString(cursor.getColumnIndex("mUid")), // 接收者uid
                        cursor.getString(cursor.getColumnIndex("msgType")), // 消息类型
                        cursor.getString(cursor.getColumnIndex("body")), // 消息内容
                        cursor.getString(cursor.getColumnIndex("nickname")), // 消息发送者昵称
                        cursor.getString(cursor.getColumnIndex("msgUrl")), // 多媒体地址
                        cursor.getString(cursor.getColumnIndex("msgLocalPath")), // 本地保存路径
                        cursor.getInt(cursor.getColumnIndex("msgIsSendSuccessed")), // 是否已发送成功
                        cursor.getString(cursor.getColumnIndex("timestamp")), // 发送时间戳
                        cursor.getString(cursor.getColumnIndex("audioLength")),
                        cursor.getString(cursor.getColumnIndex("fileName")),
                        cursor.getInt(cursor.getColumnIndex("isAudioListened")));
                messageInfo.setForeignIdInHistory(cursor.getString(cursor.getColumnIndex("foreignId")));
                messageList.add(messageInfo);
            }
        }
        
        // The filter runs after the page has been cut, so a page can hold fewer than 15 items,
        // while getPageCount still counts the dropped rows.
        for (int i = 0; i < messageList.size(); i++)
        {
            ChattingMessageInfo msgInfo = messageList.get(i);
            Logger.debug("UPDATETAG", "OperateChatTable.selectMessageByUId: i=" + i + ", msgInfo=" + msgInfo);
            // 多媒体消息：如果本地路径为空，删除当前model
            if ("audio".equals(msgInfo.getMsgType()) || "pic".equals(msgInfo.getMsgType())
                || "gif".equals(msgInfo.getMsgType()) || "file".equals(msgInfo.getMsgType()))
            {
                if (CheckUtils.isEmpty(msgInfo.getMsgLocalPath()))
                {
                    // The post-decrement keeps the index in step with the shrinking list: removing
                    // index 3 sets i to 2, and the loop increment returns it to 3, where the next
                    // element has shifted.
                    messageList.remove(i--);
                }
            }
        }
        
        if (!cursor.isClosed() && !cursor.isClosed())
        {
            cursor.close();
        }
        
        // Reversing turns the newest-first page into oldest-first order for the caller.
        Collections.reverse(messageList);
        return messageList;
    }
    
    /**
     * 获取所有聊天记录
     * 
     * @param currentLoginUid
     *            当前登陆账户id
     * @param selfUid
     *            对方用户id
     * @return
     */
    public synchronized ArrayList<ChattingMessageInfo> selectAllMessages(String currentLoginUid, String selfUid)
    {
        // Same id check as the paged query: empty ids return null.
        if (CheckUtils.isEmpty(currentLoginUid) || CheckUtils.isEmpty(selfUid))
        {
            Printer.print("\u67e5\u8be2\u804a\u5929\u8bb0\u5f55\u65f6\uff0c\u7528\u6237id\u4e0d\u80fd\u4e3a\u7a7a");
            return null;
        }
        
        String timestramp = "friendUid = ? and mUid = ? ";
        String[] selectionArgs = new String[] {currentLoginUid, selfUid};
        // No limit, so the whole conversation between the two ids is loaded newest first.
        Cursor cursor =
            database.query("table_chattingHistory_single", null, timestramp, selectionArgs, null, null, "timestamp desc");
        
        ArrayList<ChattingMessageInfo> messageList = new ArrayList<ChattingMessageInfo>();
        if (!CheckUtils.isEmpty(cursor))
        {
            while (!cursor.isClosed() && cursor.moveToNext())
            {
                ChattingMessageInfo messageInfo =
                    new ChattingMessageInfo(cursor.getString(cursor.getColumnIndex("_id")), // 列id
                        cursor.getString(cursor.getColumnIndex("msgId")), // msgId
                        cursor.getString(cursor.getColumnIndex("flag")), // 聊天标识
                        cursor.getString(cursor.getColumnIndex("friendUid")), // 发送者uid
                        cursor.getString(cursor.getColumnIndex("mUid")), // 接收者uid
                        cursor.getString(cursor.getColumnIndex("msgType")), // 消息类型
                        cursor.getString(cursor.getColumnIndex("body")), // 消息内容
                        cursor.getString(cursor.getColumnIndex("nickname")), // 消息发送者昵称
                        cursor.getString(cursor.getColumnIndex("msgUrl")), // 多媒体地址
                        cursor.getString(cursor.getColumnIndex("msgLocalPath")), // 本地保存路径
                        cursor.getInt(cursor.getColumnIndex("msgIsSendSuccessed")), // 是否已发送成功
                        cursor.getString(cursor.getColumnIndex("timestamp")), // 发送时间戳
                        cursor.getString(cursor.getColumnIndex("audioLength")),
                        cursor.getString(cursor.getColumnIndex("fileName")),
                        cursor.getInt(cursor.getColumnIndex("isAudioListened")));
                messageInfo.setForeignIdInHistory(cursor.getString(cursor.getColumnIndex("foreignId")));
                messageList.add(messageInfo);
            }
        }
        
        // Same filter as the paged query: media rows with an empty local path are dropped from the
        // result, though they stay in the table.
        for (int i = 0; i < messageList.size(); i++)
        {
            ChattingMessageInfo msgInfo = messageList.get(i);
            Logger.debug("TAG", "OperateChatTable.selectAllMessageByUId: i=" + i + ", msgInfo=" + msgInfo);
            // 多媒体消息：如果本地路径为空，删除当前model
            if ("audio".equals(msgInfo.getMsgType()) || "pic".equals(msgInfo.getMsgType())
                || "gif".equals(msgInfo.getMsgType()) || "file".equals(msgInfo.getMsgType()))
            {
                if (CheckUtils.isEmpty(msgInfo.getMsgLocalPath()))
                {
                    messageList.remove(i--);
                }
            }
        }
        
        if (!cursor.isClosed())
        {
            cursor.close();
        }
        
        // After reversal the last element is the newest kept message; deleteMsgById relies on this
        // order.
        Collections.reverse(messageList);
        return messageList;
    }
    
    /**
     * 分页查询图片聊天记录
     * 
     * @param currentLoginUid
     *            当前登陆账户id
     * @param selfUid
     *            对方用户id
     * @param pageindex
     *            页码
     * @return
     */
    public synchronized ArrayList<ChattingMessageInfo> selectPicMessagesByPage(String currentLoginUid, String selfUid,
        int pageindex)
    {
        Logger.debug("UPDATETAG", "OperateChatTable.selectPicMsgsByUId: fromId=" + currentLoginUid + ", toId="
            + selfUid);
        // Empty ids or a negative page return null, as in selectMessagesByPage.
        if (CheckUtils.isEmpty(currentLoginUid) || CheckUtils.isEmpty(selfUid))
        {
            Printer.print("\u67e5\u8be2\u804a\u5929\u8bb0\u5f55\u65f6\uff0c\u7528\u6237id\u4e0d\u80fd\u4e3a\u7a7a");
            return null;
        }
        
        if (pageindex < 0)
        {
            Printer.print("");
            return null;
        }
        
        // Here mUid is matched to selfUid and friendUid to currentLoginUid, in that order in the
        // arguments, and only pic or gif rows qualify.
        String timestramp = "mUid = ? and friendUid = ? and (msgType= ? or msgType=?)";
        String[] selectionArgs = new String[] {selfUid, currentLoginUid, "pic", "gif"};
        // Paging works as in selectMessagesByPage: the offset is pageindex * 15 over newest-first
        // rows.
        Cursor cursor =
            database.query("table_chattingHistory_single",
                null,
                timestramp,
                selectionArgs,
                null,
                null,
                "timestamp desc",
                pageindex * 15 + ", 15");
        
        ArrayList<ChattingMessageInfo> messageList = new ArrayList<ChattingMessageInfo>();
        if (!CheckUtils.isEmpty(cursor))
        {
            while (!cursor.isClosed() && cursor.moveToNext())
            {
                ChattingMessageInfo messageInfo =
                    new ChattingMessageInfo(cursor.getString(cursor.getColumnIndex("_id")), // 列id
                        cursor.getString(cursor.getColumnIndex("msgId")), // msgId
                        cursor.getString(cursor.getColumnIndex("flag")), // 聊天标识
                        cursor.getString(cursor.getColumnIndex("friendUid")), // 发送者uid
                        cursor.getString(cursor.getColumnIndex("mUid")), // 接收者uid
                        cursor.getString(cursor.getColumnIndex("msgType")), // 消息类型
                        cursor.getString(cursor.getColumnIndex("body")), // 消息内容
                        cursor.getString(cursor.getColumnIndex("nickname")), // 消息发送者昵称
                        cursor.getString(cursor.getColumnIndex("msgUrl")), // 多媒体地址
                        cursor.getString(cursor.getColumnIndex("msgLocalPath")), // 本地保存路径
                        cursor.getInt(cursor.getColumnIndex("msgIsSendSuccessed")), // 是否已发送成功
                        cursor.getString(cursor.getColumnIndex("timestamp")), // 发送时间戳
                        cursor.getString(cursor.getColumnIndex("audioLength")),
                        cursor.getString(cursor.getColumnIndex("fileName")),
                        cursor.getInt(cursor.getColumnIndex("isAudioListened")));
                messageInfo.setForeignIdInHistory(cursor.getString(cursor.getColumnIndex("foreignId")));
                messageList.add(messageInfo);
            }
        }
        
        // Since the query admits only pic and gif, this filter can drop only picture or gif rows
        // with no local path.
        for (int i = 0; i < messageList.size(); i++)
        {
            ChattingMessageInfo msgInfo = messageList.get(i);
            Logger.debug("UPDATETAG", "OperateChatTable.selectMessageByUId: i=" + i + ", msgInfo=" + msgInfo);
            // 多媒体消息：如果本地路径为空，删除当前model
            if ("audio".equals(msgInfo.getMsgType()) || "pic".equals(msgInfo.getMsgType())
                || "gif".equals(msgInfo.getMsgType()) || "file".equals(msgInfo.getMsgType()))
            {
                if (CheckUtils.isEmpty(msgInfo.getMsgLocalPath()))
                {
                    messageList.remove(i--);
                }
            }
        }
        
        // The cursor is closed only after the list has been fully built and filtered.
        if (!cursor.isClosed() && !cursor.isClosed())
        {
            cursor.close();
        }
        
        // Reversed so the page is oldest first, like the other readers.
        Collections.reverse(messageList);
        return messageList;
    }
    
    /**
     * 根据消息id删除model
     * 
     * @param msgInfo
     *            消息对象
     * @return 删除的行数
     */
    @Override
    public synchronized long deleteMsgById(BaseMessageInfo msgInfo)
    {
        // The row is deleted by its _id taken from msgInfo.getId.
        String[] selectionArgs = new String[] {msgInfo.getId()};
        int delRowsIdInHistoryTable = database.delete("table_chattingHistory_single", "_id = ? ", selectionArgs);
        // After the delete, the remaining conversation is reloaded through selectAllMessages with
        // the message's fromId and toId, so the list entry is rebuilt from what is left.
        Logger.debug("TAG", "OperateChatTable.deleteMsgById: \u5f53\u524d\u5217\u8868\u5220\u9664id=" + delRowsIdInHistoryTable);
        
        // 查询当前用户聊天记录
        ArrayList<? extends BaseMessageInfo> allChatRecords =
            selectAllMessages(msgInfo.getFromId(), msgInfo.getToId());
        Logger.debug("TAG",
            "OperateChatTable.deleteMsgById: \u67e5\u8be2\u5230\u7684\u5f53\u524d\u7528\u6237\u804a\u5929\u8bb0\u5f55="
                + allChatRecords);
        
        // 当前用户聊天记录不为空？
        if (!CheckUtils.isEmpty(allChatRecords) && allChatRecords.size() > 0)
        {
            // The last element is the newest remaining message, because selectAllMessages reverses
            // a newest-first query; media rows without a local path have already been left out.
            int lastPosition = allChatRecords.size() - 1;
            ChattingMessageInfo lastMsgInfo = (ChattingMessageInfo)allChatRecords.get(lastPosition);
            String strcontent = ShowUtils.getEncryptHistoryContent(application, lastMsgInfo);
            
            // Built from the same fields, and through the same preview conversion, that
            // insertMessage uses for a new message.
            ChattingListInfo historyChat =
                new ChattingListInfo(currentLoginUid, lastMsgInfo.getFromId(),
                    lastMsgInfo.getFriendUid(), lastMsgInfo.getFromName(),
                    UnicodeConverter.getInstance().decodeUnicode(strcontent), lastMsgInfo.getMsgType(),
                    lastMsgInfo.getTimestamp(), lastMsgInfo.getFlag(), lastMsgInfo.getFromAvatar());
            Logger.debug("TAG",
                "OperateChatTable.deleteMsgById: \u5386\u53f2\u804a\u5929\u66f4\u65b0historyChat=" + historyChat);
            // The existing conversation entry is updated to show the newest remaining message.
            ChattingListTable.getInstance(application, currentLoginUid).updateListInfo(historyChat);
        }
        else
        {
            Logger.debug("TAG",
                "OperateChatTable.deleteMsgById: \u5386\u53f2\u804a\u5929\u5220\u9664delMsg=" + msgInfo);
            // When nothing remains, null or empty, the same message is passed to the base class's
            // deleteMsgById.
            super.deleteMsgById(msgInfo);
        }
        
        // Returns only the number of rows deleted from the history table, not the result of the
        // conversation update.
        return delRowsIdInHistoryTable;
    }
}
