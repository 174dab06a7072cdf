/*
 * Stores, pages and updates group chat messages in the SQLite table "table_chattingHistory_group"
 * for the current login uid, and keeps the chat list table's per-group summary row in step with
 * it. A single shared instance comes from getInstance, which swaps in the database helper for the
 * given uid whenever setCurrentLoginUid reports a change. Inserting runs a duplicate check, then
 * inserts or updates the chat list summary, and stores that call's result in the message row as
 * foreignIndex. Reads fetch rows newest first, drop media rows that have no local file, then
 * reverse the list so callers get oldest first. Send state is kept in "is_send_successed" as 0
 * while sending, 1 when sent and -1 when failed, and every public operation is synchronized on the
 * instance.
 */
package com.drateria.locationmanager.chat.cache;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import com.drateria.base.util.CheckUtils;
import com.drateria.base.util.Logger;
import com.drateria.base.util.Printer;
import com.drateria.locationmanager.chat.bean.BaseMessageInfo;
import com.drateria.locationmanager.chat.bean.ChattingListInfo;
import com.drateria.locationmanager.chat.bean.GroupMessageInfo;
import com.drateria.locationmanager.chat.audio.UnicodeConverter;
import com.drateria.locationmanager.chat.database.SystemMessageSQLiteOpenHelper;
import com.drateria.locationmanager.util.ShowUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Final singleton over the group history table, using the database, application and
 * currentLoginUid fields inherited from OperateBaseChatTable.
 */
public final class OperateGroupChatTable extends OperateBaseChatTable {

    /**
     * Private so that instances only come from getInstance.
     */
    private OperateGroupChatTable(Application context, String currentLoginUid) {
        super(context, currentLoginUid);
    }

    @Override
    public void release() {
        super.release();
        // Clearing the static reference makes the next getInstance call build a fresh object
        // instead of returning a released one.
        instance = null;
    }

    /**
     * Read and written only inside the class-locked getInstance or in release.
     */
    private static OperateGroupChatTable instance;

    /**
     * The first call creates the instance, and later calls reuse it whatever context is passed;
     * the uid is checked on every call.
     */
    public static synchronized OperateGroupChatTable getInstance(Application context, String currentLoginUid) {
        if (CheckUtils.isEmpty(instance)) {
            instance = new OperateGroupChatTable(context, currentLoginUid);
        }
        // Only when setCurrentLoginUid returns true is dbHelper replaced by the helper for the new
        // uid, and the log line records the old helper before the swap.
        if (instance.setCurrentLoginUid(currentLoginUid)) {
            Logger.debug("TAG", "OperateGroupChatTable.getInstance: helper=" + instance.dbHelper);
            instance.dbHelper = SystemMessageSQLiteOpenHelper.getInstance(context, currentLoginUid);
        }
        return instance;
    }

    /**
     * 插入一条消息
     *
     * @param messageInfo 消息内容
     * @return 新的主键id
     */
    public synchronized long insertMessage(GroupMessageInfo messageInfo) {
        // A null or empty message is rejected with -1 before any database access.
        if (CheckUtils.isEmpty(messageInfo)) {
            Printer.print("新增消息失败，消息对象不能为空");
            return -1;
        }

        // 检查插入的是否为重复消息（不包括相关已处理过的入库消息）
        boolean isDuplicate = isDuplicateMessage(messageInfo);

        // -212 lets callers tell a duplicate apart from -1, which signals an empty message or a
        // failed insert, and from a real row id.
        if (isDuplicate) {
            // 重复消息
            return -212;
        }

        // This encrypted and decoded text is only used as the chat list summary, while the message
        // row stores the raw getMsgBody value.
        String msgBody = ShowUtils.getEncryptHistoryContent(application,messageInfo);

        Logger.debug("TAG", "OperateGroupChatTable.insertGrpMessageTable: msg=" + messageInfo);
        Logger.debug("TAG", "OperateGroupChatTable.insertGrpMessageTable: contentBefore=" + UnicodeConverter.getInstance().decodeUnicode(msgBody));
        // 关联插入chattingList历史聊天记录表
        ChattingListInfo listInfo = new ChattingListInfo(currentLoginUid, messageInfo.getFromId(),
                messageInfo.getGroupid(), messageInfo.getGroupname(),
                UnicodeConverter.getInstance().decodeUnicode(msgBody), messageInfo.getMsgType(),
                messageInfo.getTimestamp(), messageInfo.getFlag(), messageInfo.getFromAvatar());

        // 判断当前是否以前已经保存了聊天记录
        ChattingListInfo localListInfo = ChattingListTable.getInstance(application, currentLoginUid)
                .findListInfo(currentLoginUid, messageInfo.getGroupid());

        // 作为当前插入的消息外键id，设置到消息中
        messageInfo.setForeignIdInHistory(String.valueOf(
                CheckUtils.isEmpty(localListInfo) ?
                        ChattingListTable.getInstance(application, currentLoginUid)
                                .insertListInfo(listInfo) :
                        ChattingListTable.getInstance(application, currentLoginUid)
                                .updateListInfoByFriendUid(messageInfo.getGroupid(), listInfo)));

        // At this point foreignIdInHistory holds the chat list insert or update result as a
        // string, so the summary row has already been written before the message row is inserted.
        Logger.debug("TAG", "OperateGroupChatTable.insertGrpMessageTable: msgBody=" + messageInfo.getMsgBody());
        // The "uid" column comes from currentLoginUid rather than from the message, which is what
        // the uid-filtered reads and deletes below match on.
        ContentValues value = new ContentValues();
        value.put("uid", currentLoginUid);
        value.put("gid", messageInfo.getGroupid());
        value.put("fromid", messageInfo.getFromId());
        value.put("nickname", messageInfo.getFromName());
        value.put("avatar", messageInfo.getFromAvatar());
        value.put("grpName", messageInfo.getGroupname());
        value.put("body", messageInfo.getMsgBody());
        value.put("localPath", messageInfo.getMsgLocalPath());
        value.put("msgUrl", messageInfo.getMsgUrl());
        value.put("fileName", messageInfo.getFilename());
        value.put("msgType", messageInfo.getMsgType());
        value.put("audioLength", messageInfo.getAudioLength());
        value.put("is_send_successed", messageInfo.getIsSendSuccessed());
        value.put("timestamp", messageInfo.getTimestamp());
        value.put("isGrpAudioListened", messageInfo.getIsAudioListened());
        value.put("isGrpFlag", messageInfo.getFlag());
        value.put("foreignIndex", messageInfo.getForeignIdInHistory());
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
        return database.insert("table_chattingHistory_group", null, value);
    }

    /**
     * 检查是否为重复消息（除去相关已处理的相关入库消息）
     *
     * @param msgInfo 需要检查的消息实体对象
     * @return true：是插入失败的重复消息；false：不是重复消息
     */
    private boolean isDuplicateMessage(GroupMessageInfo msgInfo) {
        // Text messages count as duplicates when a row has the same timestamp and body. For
        // example, a second "txt" message with timestamp "100" and body "hi" matches the first
        // one's row and returns true, whatever its uid or gid.
        if ("txt".equals(msgInfo.getMsgType()) || "txtf".equals(msgInfo.getMsgType())) {
            String selection = "timestamp = ? and body = ? ";
            String[] selectionArgs = {msgInfo.getTimestamp(), msgInfo.getMsgBody()};
            Cursor cursor = database.query("table_chattingHistory_group", new String[]{"_id"}, selection, selectionArgs, null, null, null);
            // The cursor is closed before the early return so the query does not leak it.
            if (null != cursor && cursor.moveToFirst()) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                return true;
            }
            if (null != cursor) {
                cursor.close();
            }
        } else if ("audio".equals(msgInfo.getMsgType()) || "pic".equals(msgInfo.getMsgType())
                || "file".equals(msgInfo.getMsgType()) || "gif".equals(msgInfo.getMsgType())) {
            // Media messages are matched on timestamp plus msgUrl instead of body; any msgType
            // other than the six listed here is never treated as a duplicate.
            String selectionTwo = "timestamp = ? and msgUrl = ? ";
            String[] selectionArgsTwo = {msgInfo.getTimestamp(), msgInfo.getMsgUrl()};
            Cursor cursor = database.query("table_chattingHistory_group", new String[]{"_id"}, selectionTwo, selectionArgsTwo, null, null, null);
            if (null != cursor && cursor.moveToFirst()) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                return true;
            }
            if (null != cursor) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 根据群id删除群消息
     */
    public synchronized long deleteByGroupId(String groupId) {
        // An empty group id returns -1 and deletes nothing, including from the chat list.
        if (CheckUtils.isEmpty(groupId)) {
            Printer.print("删除群聊天记录项时，群组id不能为空");
            return -1;
        }
        // 删除聊天列表中对应的记录
        ChattingListTable.getInstance(application, currentLoginUid).deleteByUid(groupId);
        // The chat list entry is removed first, then every history row for this uid and group; the
        // return value is the number of history rows deleted.
        String where = "uid = ?  and gid = ? ";
        String[] whereArgs = {currentLoginUid, groupId};
        return database.delete("table_chattingHistory_group", where, whereArgs);
    }

    /**
     * No where clause, so rows of every uid are removed; returns the deleted row count.
     */
    public synchronized long deleteAll() {

        return database.delete("table_chattingHistory_group", null, null);
    }

    /**
     * 获取当前会话窗口聊天记录
     *
     * @param fromId 群组id
     */
    public synchronized ArrayList<GroupMessageInfo> getMessagesPage(String fromId, int page) {
        // Returns null rather than an empty list for an empty id.
        if (CheckUtils.isEmpty(fromId)) {
            Printer.print("查询聊天记录时，用户id不能为空");
            return null;
        }
        String selection = "uid = ? and gid = ? ";
        String[] selectionArgs = {currentLoginUid, fromId};
        // Page is zero-based with 15 rows per page, and the limit string is "offset, count". For
        // example, page 2 gives "30, 15", which is the 31st to 45th newest rows.
        Cursor cursor = database.query("table_chattingHistory_group", null, selection, selectionArgs, null, null, "timestamp desc", (page * 15) + ", " + 15);
        ArrayList<GroupMessageInfo> resultList = new ArrayList<>();
        if (!CheckUtils.isEmpty(cursor)) {
            // The isClosed check stops the loop if the cursor gets closed during iteration.
            while (!cursor.isClosed() && cursor.moveToNext()) {
                // return -1 if there is no matched column.
                GroupMessageInfo info = new GroupMessageInfo(cursor.getString(cursor
                        .getColumnIndex("_id")), cursor.getString(cursor
                        .getColumnIndex("fromid")), cursor.getString(cursor
                        .getColumnIndex("nickname")), cursor.getString(cursor
                        .getColumnIndex("avatar")), cursor.getString(cursor
                        .getColumnIndex("gid")),cursor.getString(cursor
                        .getColumnIndex("grpName")),cursor.getString(cursor
                        .getColumnIndex("body")),cursor.getString(cursor
                        .getColumnIndex("localPath")),cursor.getString(cursor
                        .getColumnIndex("msgUrl")),cursor.getString(cursor
                        .getColumnIndex("fileName")),cursor.getString(cursor
                        .getColumnIndex("msgType")),cursor.getString(cursor
                        .getColumnIndex("audioLength")),cursor.getInt(cursor
                        .getColumnIndex("is_send_successed")),cursor.getString(cursor
                        .getColumnIndex("timestamp")),cursor.getInt(cursor
                        .getColumnIndex("isGrpAudioListened")),cursor.getString(cursor
                        .getColumnIndex("isGrpFlag")) );
                // foreignIndex is not a constructor argument, so it is copied on separately to
                // keep the link to the chat list row.
                info.setForeignIdInHistory(cursor.getString(cursor.getColumnIndex("foreignIndex")));
                resultList.add(info);
            }
        }

        // 过滤到已经发送到服务器而本地未更新localPath下载地址的图片、语音和文件消息
        for (int i = 0; i < resultList.size(); i++) {
            GroupMessageInfo info = resultList.get(i);
            Logger.debug("TAG", "OperateGroupChatTable.selectGrpMessageByUId: i=" + i + ", msgInfo=" + info);
            // Audio, picture, gif and file rows without a local path are dropped, and i--
            // re-checks the element that shifted into slot i. A page can therefore hold fewer than
            // 15 messages even when more exist.
            if (("audio".equals(info.getMsgType()) || "pic".equals(info.getMsgType())
                    || "gif".equals(info.getMsgType()) || "file".equals(info.getMsgType())) &&
                    CheckUtils.isEmpty(info.getMsgLocalPath())) {
                resultList.remove(i);
                i--;
            }
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        // The query returned newest first, so reversing gives display order. For example,
        // timestamps 30, 20, 10 become 10, 20, 30.
        Collections.reverse(resultList);
        return resultList;
    }

    /**
     * Same mapping and filtering as getMessagesPage but without a limit; deleteMsgById relies on
     * its last element being the newest message.
     */
    public synchronized ArrayList<GroupMessageInfo> getAllMessages(String fromId) {
        if (CheckUtils.isEmpty(fromId)) {
            Printer.print("查询聊天记录时，用户id不能为空");
            return null;
        }
        String selection = "uid = ? and gid = ? ";
        String[] selectionArgs = {currentLoginUid, fromId};
        Cursor cursor = database.query("table_chattingHistory_group", null, selection, selectionArgs, null, null, "timestamp desc");
        ArrayList<GroupMessageInfo> resultList = new ArrayList<>();
        if (!CheckUtils.isEmpty(cursor)) {
            while (!cursor.isClosed() && cursor.moveToNext()) {
                // return -1 if there is no matched column.
                GroupMessageInfo info = new GroupMessageInfo(cursor.getString(cursor
                        .getColumnIndex("_id")), cursor.getString(cursor
                        .getColumnIndex("fromid")), cursor.getString(cursor
                        .getColumnIndex("nickname")), cursor.getString(cursor
                        .getColumnIndex("avatar")), cursor.getString(cursor
                        .getColumnIndex("gid")),cursor.getString(cursor
                        .getColumnIndex("grpName")),cursor.getString(cursor
                        .getColumnIndex("body")),cursor.getString(cursor
                        .getColumnIndex("localPath")),cursor.getString(cursor
                        .getColumnIndex("msgUrl")),cursor.getString(cursor
                        .getColumnIndex("fileName")),cursor.getString(cursor
                        .getColumnIndex("msgType")),cursor.getString(cursor
                        .getColumnIndex("audioLength")),cursor.getInt(cursor
                        .getColumnIndex("is_send_successed")),cursor.getString(cursor
                        .getColumnIndex("timestamp")),cursor.getInt(cursor
                        .getColumnIndex("isGrpAudioListened")),cursor.getString(cursor
                        .getColumnIndex("isGrpFlag")) );
                info.setForeignIdInHistory(cursor.getString(cursor.getColumnIndex("foreignIndex")));
                resultList.add(info);
            }
        }

        // 过滤到已经发送到服务器而本地未更新localPath下载地址的图片、语音和文件消息
        for (int i = 0; i < resultList.size(); i++) {
            GroupMessageInfo info = resultList.get(i);
            Logger.debug("TAG", "OperateGroupChatTable.selectGrpAllMessageByUId: i=" + i + ", msgInfo=" + info);
            if (("audio".equals(info.getMsgType()) || "pic".equals(info.getMsgType())
                    || "gif".equals(info.getMsgType()) || "file".equals(info.getMsgType()))
                    && CheckUtils.isEmpty(info.getMsgLocalPath())) {
                resultList.remove(i);
                i--;
            }
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        Collections.reverse(resultList);
        return resultList;
    }


    /**
     * 更新消息数据
     *
     * @param localPath 消息的本地保存路径
     * @return 更新的记录条数
     */
    public synchronized long updateLocalPath(String id, String localPath) {
        // An empty id returns -1 without updating.
        if (CheckUtils.isEmpty(id)) {
            Printer.print("更新聊天记录本地保存的路径时，消息id不能为空");
            return -1;
        }
        Printer.print("更新聊天记录本地保存的路径时，消息id不能为空");
        ContentValues value = new ContentValues();
        value.put("localPath", localPath);
        // audioLength is recomputed from the new file through the inherited getAudioLength, and
        // the row is also marked sent.
        value.put("audioLength", getAudioLength(localPath));
        value.put("is_send_successed", 1);// 更新是否己发送成功状态
        String where = "_id = ? ";
        String[] whereArgs = {id};
        // Returns the number of rows updated, 0 if no row has this _id.
        return database.update("table_chattingHistory_group", value, where, whereArgs);
    }


    /**
     * Counts every row of the group, before the media filter, so the count lines up with the
     * offsets getMessagesPage uses.
     */
    public synchronized int getPageCount(String fromId) {
        int pageCount = 0;
        if (CheckUtils.isEmpty(fromId)) {
            Printer.print("查询聊天记录时，用户id不能为空");
            return pageCount;
        }
        String selection = "uid = ? and gid = ? ";
        String[] selectionArgs = {currentLoginUid, fromId};
        Cursor cursor = database.query("table_chattingHistory_group", new String[]{"_id"}, selection, selectionArgs, null, null, null);
        int totalCount = 0;
        if (!CheckUtils.isEmpty(cursor)) {
            totalCount = cursor.getCount();
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        // Ceiling division by 15: 30 rows give 2 pages, 31 give 3, and 0 give 0.
        if (totalCount % 15 == 0) {
            pageCount = totalCount / 15;
        } else {
            pageCount = totalCount / 15 + 1;
        }

        return pageCount;
    }

    public synchronized long updateMsgUrlAndSendState(Long id, String msgUrl) {
        // A null or negative id returns -1 before touching the table.
        if (id == null || id < 0) {
            Printer.print("更新聊天记录是否已发送成功时，消息id不能为空");
            return -1;
        }
        ContentValues value = new ContentValues();
        // An empty URL marks the message failed (-1), and any other URL marks it sent (1); the URL
        // itself is stored either way.
        value.put("is_send_successed", CheckUtils.isEmpty(msgUrl) ? -1 : 1);// 更新是否己发送成功状态
        value.put("msgUrl", msgUrl);
        String where = "_id = ? ";
        String[] whereArgs = {id + ""};
        return database.update("table_chattingHistory_group", value, where, whereArgs);
    }

    public synchronized long updateSendState(Long id, boolean isSuceess) {
        if (id == null || id < 0) {
            Printer.print("更新聊天记录是否已发送成功时，消息id不能为空");
            return -1;
        }
        ContentValues value = new ContentValues();
        // Maps the flag to the same 1 or -1 codes used in updateMsgUrlAndSendState.
        value.put("is_send_successed", isSuceess ? 1 : -1);// 更新是否己发送成功状态
        String where = "_id = ? ";
        String[] whereArgs = {id + ""};
        return database.update("table_chattingHistory_group", value, where, whereArgs);
    }

    /**
     * 将数据库中发送中状态的消息更新发送失败
     */
    public synchronized long markUnsentAsFailed() {
        // Every row still in state 0, meaning sending, becomes -1, meaning failed, for every uid;
        // returns the number of rows changed.
        ContentValues value = new ContentValues();
        value.put("is_send_successed", -1);
        String where = "is_send_successed = ? ";
        String[] whereArgs = {"0"};
        return database.update("table_chattingHistory_group", value, where, whereArgs);
    }

    /**
     * 更新在线语音的播放状态
     *
     * @param grpMessageId 群聊记录id
     */
    public synchronized long updateAudioListened(String grpMessageId) {
        Logger.debug("TAG", "OperateGroupChatTable.updateGrpMessageListenedStateById: id=" + grpMessageId);
        // An empty id returns -1, and only a non-empty id sets isGrpAudioListened to 1.
        if (CheckUtils.isEmpty(grpMessageId)) {
            Printer.print("更新聊天记录本地保存的路径时，消息id不能为空");
            return -1;
        }
        ContentValues value = new ContentValues();
        value.put("isGrpAudioListened", 1);
        String where = "_id = ? ";
        String[] whereArgs = {grpMessageId};
        return database.update("table_chattingHistory_group", value, where, whereArgs);
    }

    @Override
    public synchronized long deleteMsgById(BaseMessageInfo messageInfo) {
        String where = "_id = ? ";
        String[] whereArgs = {messageInfo.getId()};
        int rows = database.delete("table_chattingHistory_group", where, whereArgs);
        Logger.debug("TAG", "OperateGroupChatTable.deleteMsgById: 当前列表删除id=" + rows);
        ArrayList<GroupMessageInfo> messageInfoList = getAllMessages(messageInfo.getToId());
        Logger.debug("TAG", "OperateGroupChatTable.deleteMsgById: 查询到的当前用户聊天记录=" + messageInfoList);
        // 如果还有聊天记录，用最后一条更新历史聊天列表
        if (!CheckUtils.isEmpty(messageInfoList) && messageInfoList.size() > 0) {
            // getAllMessages returns oldest first, so the last element is the newest remaining
            // message.
            GroupMessageInfo grpMsg = messageInfoList.get(messageInfoList.size() - 1);
            String temMsgBody = ShowUtils.getEncryptHistoryContent(application,grpMsg);
            ChattingListInfo historyChat = new ChattingListInfo(currentLoginUid,
                    grpMsg.getFromId(), grpMsg.getGroupid(), grpMsg.getGroupname(),
                    UnicodeConverter.getInstance().decodeUnicode(temMsgBody), grpMsg.getMsgType(),
                    grpMsg.getTimestamp(), grpMsg.getFlag(), grpMsg.getFromAvatar());
            Logger.debug("TAG", "OperateGroupChatTable.deleteMsgById: 历史聊天更新historyChat=" + historyChat);
            // The summary is rebuilt through the same encrypt-and-decode step that insertMessage
            // uses, so it looks like a freshly inserted entry.
            ChattingListTable.getInstance(application, currentLoginUid).updateListInfoByFriendUid
                    (grpMsg.getToId(), historyChat);
        } else {
            // No messages remain in the group, so cleanup goes to the base implementation with the
            // original message.
            super.deleteMsgById(messageInfo);
        }
        return rows;
    }


    /**
     * 获取当前会话窗口的图片消息记录
     *
     * @param fromId 群组id
     */
    public synchronized ArrayList<GroupMessageInfo> getMediaMessagesPage(String fromId, int page) {
        // Pages only picture and gif messages of a group, filtered by gid alone, with the same
        // 15-row pages and oldest-first result as getMessagesPage.
        Logger.debug("UPDATETAG", "OperateChatTable.selectMessageByUId: groupId=" + fromId);
        if (CheckUtils.isEmpty(fromId)) {
            Printer.print("查询聊天记录时，用户id不能为空");
            return null;
        } else if (page < 0) {
            Printer.print("");
            return null;
        }

        // The parentheses keep the OR inside the gid condition, so only this group's pic or gif
        // rows match.
        String selection = "gid = ? and (msgType= ? or msgType=?)";
        String[] selectionArgs = {fromId, "pic", "gif"};
        // Same "offset, 15" limit as getMessagesPage. For example, page 1 gives "15, 15".
        Cursor cursor = database.query("table_chattingHistory_group", null, selection, selectionArgs,
                null, null, "timestamp desc", (page * 15) + ", " + 15);
        ArrayList<GroupMessageInfo> resultList = new ArrayList<>();
        if (!CheckUtils.isEmpty(cursor)) {
            while (!cursor.isClosed() && cursor.moveToNext()) {
                // return -1 if there is no matched column.
                GroupMessageInfo info = new GroupMessageInfo(cursor.getString(cursor
                        .getColumnIndex("_id")), cursor.getString(cursor
                        .getColumnIndex("fromid")), cursor.getString(cursor
                        .getColumnIndex("nickname")), cursor.getString(cursor
                        .getColumnIndex("avatar")), cursor.getString(cursor
                        .getColumnIndex("gid")),cursor.getString(cursor
                        .getColumnIndex("grpName")),cursor.getString(cursor
                        .getColumnIndex("body")),cursor.getString(cursor
                        .getColumnIndex("localPath")),cursor.getString(cursor
                        .getColumnIndex("msgUrl")),cursor.getString(cursor
                        .getColumnIndex("fileName")),cursor.getString(cursor
                        .getColumnIndex("msgType")),cursor.getString(cursor
                        .getColumnIndex("audioLength")),cursor.getInt(cursor
                        .getColumnIndex("is_send_successed")),cursor.getString(cursor
                        .getColumnIndex("timestamp")),cursor.getInt(cursor
                        .getColumnIndex("isGrpAudioListened")),cursor.getString(cursor
                        .getColumnIndex("isGrpFlag")) );

                info.setForeignIdInHistory(cursor.getString(cursor.getColumnIndex
                        ("foreignIndex")));
                resultList.add(info);
            }
        }

        // 过滤到已经发送到服务器而本地未更新localPath下载地址的图片、语音和文件消息
        for (int i = 0; i < resultList.size(); i++) {
            GroupMessageInfo msgInfo = resultList.get(i);
            Logger.debug("UPDATETAG", "OperateChatTable.selectMessageByUId: i=" + i + ", msgInfo=" +
                    msgInfo);
            // Only pic and gif rows reach this point, so this drops any of them that have no local
            // path yet, and i-- re-checks the element shifted into slot i.
            if (("audio".equals(msgInfo.getMsgType()) || "pic".equals(msgInfo.getMsgType())
                    || "gif".equals(msgInfo.getMsgType()) || "file".equals(msgInfo
                    .getMsgType())) &&
                    CheckUtils.isEmpty(msgInfo.getMsgLocalPath())) {
                resultList.remove(i);
                i--;
            }
        }
        if (!cursor.isClosed() && !cursor.isClosed()) {
            cursor.close();
        }
        // Reversed from newest-first query order to oldest first.
        Collections.reverse(resultList);

        return resultList;
    }
}
