/*
 * Keeps the recent-conversation list in the SQLite table table_chattingHistory_recent through one
 * shared instance whose database and currentLoginUid come from BaseOperateTable. getInstance must
 * run before any query so the instance points at the logged-in uid's
 * SystemMessageSQLiteOpenHelper, and release drops the instance so the next getInstance builds a
 * new one. insertListInfo works as an upsert: it asks findListInfo first and, on a hit, hands off
 * to updateListInfoByFriendUid instead of inserting. The data methods are synchronized on the
 * instance, and the query methods build ChattingListInfo objects column by column from the cursor.
 */
package com.drateria.locationmanager.chat.cache;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import com.drateria.base.util.CheckUtils;
import com.drateria.base.util.Logger;
import com.drateria.base.util.Printer;
import com.drateria.locationmanager.chat.bean.ChattingListInfo;
import com.drateria.locationmanager.chat.database.SystemMessageSQLiteOpenHelper;

import java.util.ArrayList;

/**
 * 操作聊天历史记录列表表
 */
public final class ChattingListTable extends BaseOperateTable {
    /**
     * The single shared instance, set by the first getInstance call and cleared by release.
     */
    private static ChattingListTable instance = null;

    private ChattingListTable(Application application, String currentUid){
        super(application, currentUid);
    }

    /**
     * Returns the shared table. Only the first call's arguments construct it. On later calls,
     * dbHelper is swapped to that uid's SystemMessageSQLiteOpenHelper only when setCurrentLoginUid reports
     * a change.
     */
    public static synchronized ChattingListTable getInstance(
            Application application, String currentUid){
        // 只创建一次实例
        if(CheckUtils.isEmpty(instance)){
            instance = new ChattingListTable(application, currentUid);
        }
        // 判断是否需要重新设置数据库
        if(instance.setCurrentLoginUid(currentUid)){
            instance.dbHelper = SystemMessageSQLiteOpenHelper.getInstance(application, currentUid);
        }
        return instance;
    }

    @Override
    public void release() {
        super.release();
        // Clearing the static reference after the base release means a later getInstance
        // constructs a fresh table rather than handing back this released object.
        instance = null;
    }

    /**
     * 插入最近会话到数据库中
     * 如果已经存在，则更新；如果不存在则新增
     */
    public synchronized long insertListInfo(ChattingListInfo listInfo){
        Logger.log("TAG", "OperateHistoryListTable.insertListTable: " +
                        "listInfo=" + listInfo);
        // When CheckUtils.isEmpty rejects listInfo, -1 is returned and nothing is written.
        if(CheckUtils.isEmpty(listInfo)){
            Printer.print("新增聊天记录列表项失败，消息对象不能为空");
            return -1;
        }
        // 若存在该会话，则更新
        if (!CheckUtils.isEmpty(findListInfo(listInfo.getMeOrFirendUid(),
                listInfo.getFirendOrGroupId()))) {
            // The existence check goes through findListInfo, so for a friendOrGroupId of 7 or more
            // characters meOrFriendUid must match too. The update path then rewrites every row
            // with that friendOrGroupUid, whatever its currentUid, and returns the changed-row
            // count rather than a row id.
            return updateListInfoByFriendUid(listInfo.getFirendOrGroupId(),
                    listInfo);
        }
        // 新增会话列表
        ContentValues value = new ContentValues();
        // For a new row, nickname and avatar are added only when non-empty, so without them those
        // columns are left unset at the table's default.
        value.put("currentUid",
                listInfo.getCurrentUid());
        value.put("meOrFriendUid",
                listInfo.getMeOrFirendUid());
        value.put("friendOrGroupUid",
                listInfo.getFirendOrGroupId());
        value.put("content",
                listInfo.getContent());
        value.put("msgType",
                listInfo.getMsgType());
        value.put("sendTime",
                listInfo.getSendTime());
        value.put("flag",
                listInfo.getFlag());
        Logger.log("TAG", "OperateHistoryListTable.insertListTable: " +
                "nickName=" + listInfo.getNickName());
        if (!CheckUtils.isEmpty(listInfo.getNickName())) {
            value.put("friendOrGroupName",
                    listInfo.getNickName());
        }
        Logger.log("TAG", "OperateHistoryListTable.insertListTable: " +
                "avatar=" + listInfo.getAvatar());
        if (!CheckUtils.isEmpty(listInfo.getAvatar())) {
            value.put("avatar",
                    listInfo.getAvatar());
        }
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
        return database.insert(
                "table_chattingHistory_recent",
                null,
                value);
    }

    /**
     * 删除一个聊天记录列表项
     */
    public synchronized long deleteById(String id){
        if (CheckUtils.isEmpty(id)) {
            Printer.print("删除聊天记录项时，id不能为空");
            return -1;
        }
        String[] args = {id };
        // Deletes by _id alone, with no currentUid condition, and returns the number of rows
        // removed.
        return database.delete(
                "table_chattingHistory_recent",
                "_id = ? ",
                args);
    }

    /**
     * 删除一个聊天记录列表项
     */
    public synchronized long deleteByUid(String uid){
        if(CheckUtils.isEmpty(uid)){
            Printer.print("删除聊天记录项时，用户id不能为空");
            return -1;
        }
        // 删除气泡
        OperateBubblingTable operateBubblingTable =
                OperateBubblingTable.getInstance(application, currentLoginUid);
        // Bubbling entries for uid are cleared through OperateBubblingTable for the same login uid
        // first. This runs before the row delete and even when no conversation row matches.
        operateBubblingTable.deleteBubbling("", uid);

        // Only the conversation with uid itself: not the group conversations whose last message
        // came from uid.
        String[] args = {currentLoginUid, uid};
        return database.delete(
                "table_chattingHistory_recent",
                "currentUid = ? and friendOrGroupUid = ? ",
                args);
    }

    /**
     * 删除所有聊天记录列表项
     */
    public synchronized long deleteAll(){
        // There is no selection, so this removes the rows of every currentUid in the table, not
        // only currentLoginUid's, and returns the count removed.
        return database.delete(
                "table_chattingHistory_recent",
                null,
                null);
    }

    /**
     * 修改一个聊天记录列表项
     */
    public synchronized long updateListInfo(ChattingListInfo listInfo){
        Logger.log("TAG", "OperateHistoryListTable.updateListByUId: " +
                "listInfo=" + listInfo);
        if(CheckUtils.isEmpty(listInfo)){
            Printer.print("更新聊天记录项时，数据不能为空");
            return -1;
        }
        ContentValues value = new ContentValues();
        value.put("currentUid",
                listInfo.getCurrentUid());
        value.put("meOrFriendUid",
                listInfo.getMeOrFirendUid());
        value.put("friendOrGroupUid",
                listInfo.getFirendOrGroupId());
        // Nickname and avatar are overwritten only when the bean carries non-empty values, so an
        // empty one keeps the stored name or avatar.
        if (!CheckUtils.isEmpty(listInfo.getNickName())) {
            value.put("friendOrGroupName",
                    listInfo.getNickName());
        }
        value.put("content",
                listInfo.getContent());
        value.put("msgType",
                listInfo.getMsgType());
        value.put("sendTime",
                listInfo.getSendTime());
        value.put("flag",
                listInfo.getFlag());
        if (!CheckUtils.isEmpty(listInfo.getAvatar())) {
            value.put("avatar",
                    listInfo.getAvatar());
        }

        // Rows are matched on the meOrFriendUid and friendOrGroupUid pair alone, with no
        // currentUid condition. The return is the number of rows changed, 0 when none match, and
        // no row is inserted here.
        String[] args = {listInfo.getMeOrFirendUid(),
                listInfo.getFirendOrGroupId()};
        return database.update(
                "table_chattingHistory_recent",
                value,
                "meOrFriendUid = ? and friendOrGroupUid = ? ",
                args);
    }

    /**
     *  修改表中某用户的昵称
     */
    public synchronized long updateNickName(String fromUid, String nickName){
        Logger.log("TAG", "OperateHistoryListTable.updateListByUId: " +
                "fromUid=" + fromUid + ", nickName=" + nickName);
        if(CheckUtils.isEmpty(fromUid)){
            Printer.print("更新聊天记录项时，用户id不能为空");
            return -1;
        }
        ContentValues value = new ContentValues();
        value.put("friendOrGroupName", nickName);
        // Only the conversation with fromUid. nickName is written even when empty.
        String[] args = {currentLoginUid, fromUid};
        return database.update(
                "table_chattingHistory_recent",
                value,
                "currentUid = ? and friendOrGroupUid = ? ",
                args);
    }

    /**
     * 查询所有最近会话列表
     */
    public synchronized ArrayList<ChattingListInfo> selectAll(){
        ChattingListInfo listInfo = null;
        Logger.log("TAG", "OperateHistoryListTable.selectListTable: startSelect, " +
                "uid=" + currentLoginUid + ", name=table_chattingHistory_recent");
        // Only the logged-in uid's rows are read, newest sendTime first. The returned list is
        // empty, not null, when nothing matches.
        Cursor cursor = database.query("table_chattingHistory_recent",
                null,
                "currentUid = ? ",
                new String[]{currentLoginUid},
                null,
                null,
                "sendTime desc ");
        ArrayList<ChattingListInfo> selectResult = new
                ArrayList<ChattingListInfo>();
        if (!CheckUtils.isEmpty(cursor)) {
            while(!cursor.isClosed() && cursor.moveToNext()){
                // Each row maps to a ChattingListInfo in the constructor's column order: _id,
                // currentUid, meOrFriendUid, friendOrGroupUid, friendOrGroupName, content,
                // msgType, sendTime, flag, avatar. Every value is read as a string.
                listInfo = new ChattingListInfo(
                        cursor.getString(cursor.getColumnIndex(
                                "_id")),
                        cursor.getString(cursor.getColumnIndex(
                                "currentUid")),
                        cursor.getString(cursor.getColumnIndex(
                                "meOrFriendUid")),
                        cursor.getString(cursor.getColumnIndex(
                                "friendOrGroupUid")),
                        cursor.getString(cursor.getColumnIndex(
                                "friendOrGroupName")),
                        cursor.getString(cursor.getColumnIndex(
                                "content")),
                        cursor.getString(cursor.getColumnIndex(
                                "msgType")),
                        cursor.getString(cursor.getColumnIndex(
                                "sendTime")),
                        cursor.getString(cursor.getColumnIndex(
                                "flag")),
                        cursor.getString(cursor.getColumnIndex(
                                "avatar")));
                Logger.log("TAG", "OperateHistoryListTable.selectListTable: " +
                        "select.info=" + listInfo);
                selectResult.add(listInfo);
            }
        }
        if(!cursor.isClosed()){
            cursor.close();
        }
        return selectResult;
    }

    /**
     * Looks up one conversation row of the logged-in uid and returns null when firendId is empty
     * or nothing matches.
     */
    public synchronized ChattingListInfo findListInfo(String meOrFriendId,
                                                      String firendId){
        ChattingListInfo listInfo = null;
        if(CheckUtils.isEmpty(firendId)){
            Printer.print("判断用户聊天记录项是否存在，用户id不能为空");
            return listInfo;
        }
        String selection = null;
        String[] selectionArgs = null;
        // The length of firendId chooses the match. With 7 or more characters, e.g. "1000000",
        // both meOrFriendUid and friendOrGroupUid must match; shorter ids match on
        // friendOrGroupUid alone and ignore meOrFriendId.
        if (firendId.length() >= 7) {
            selection = "currentUid = ? and " +
                    "(" +
                    "meOrFriendUid = ? and "
                    + "friendOrGroupUid = ? " +
                    ")";
            selectionArgs = new String[]{currentLoginUid, meOrFriendId,
                    firendId};
        } else {
            selection = "currentUid = ? and "
                    + "friendOrGroupUid = ? ";
            selectionArgs = new String[]{currentLoginUid, firendId};
        }
        Cursor cursor = database.query("table_chattingHistory_recent",
                null,
                selection,
                selectionArgs,
                null,
                null,
                "sendTime asc ");
        if (!CheckUtils.isEmpty(cursor)) {
            // Results are ordered by sendTime ascending and only the first row is read, so when
            // several rows match the earliest one is returned.
            if(!cursor.isClosed() && cursor.moveToNext()){
                listInfo = new ChattingListInfo(
                        cursor.getString(cursor.getColumnIndex(
                                "_id")),
                        cursor.getString(cursor.getColumnIndex(
                                "currentUid")),
                        cursor.getString(cursor.getColumnIndex(
                                "meOrFriendUid")),
                        cursor.getString(cursor.getColumnIndex(
                                "friendOrGroupUid")),
                        cursor.getString(cursor.getColumnIndex(
                                "friendOrGroupName")),
                        cursor.getString(cursor.getColumnIndex(
                                "content")),
                        cursor.getString(cursor.getColumnIndex(
                                "msgType")),
                        cursor.getString(cursor.getColumnIndex(
                                "sendTime")),
                        cursor.getString(cursor.getColumnIndex(
                                "flag")),
                        cursor.getString(cursor.getColumnIndex(
                                "avatar")));
            }
        }

        if(!CheckUtils.isEmpty(cursor) && cursor.getCount() > 0){
        }
        if(!cursor.isClosed()){
            cursor.close();
        }
        return listInfo;
    }

    /**
     * Overwrites the conversation fields of every row whose friendOrGroupUid equals friendUid,
     * across all currentUid values. Unlike updateListInfo, it writes name and avatar even when
     * null or empty, and it leaves currentUid untouched. Returns the number of rows changed, or -1
     * for empty arguments.
     */
    public synchronized long updateListInfoByFriendUid(String friendUid,
                                                       ChattingListInfo
                                                               listInfo){
        if(CheckUtils.isEmpty(friendUid)){
            Printer.print("更新聊天记录项时，用户id不能为空");
            return -1;
        }
        if(CheckUtils.isEmpty(listInfo)){
            Printer.print("更新聊天记录项时，数据不能为空");
            return -1;
        }
        Logger.log("TAG", "OperateHistoryListTable.updateListByUId: " +
                "info=" + listInfo);
        ContentValues value = new ContentValues();
        value.put("meOrFriendUid",
                listInfo.getMeOrFirendUid());
        value.put("friendOrGroupUid",
                listInfo.getFirendOrGroupId());
        value.put("msgType",
                listInfo.getMsgType());
        value.put("sendTime",
                listInfo.getSendTime());
        value.put("friendOrGroupName",
                listInfo.getNickName());
        value.put("content",
                listInfo.getContent());
        value.put("flag",
                listInfo.getFlag());
        value.put("avatar",
                listInfo.getAvatar());
        String[] args = {friendUid};
        return database.update(
                "table_chattingHistory_recent",
                value,
                "friendOrGroupUid = ? ",
                args);

    }
    /**
     * Removes rows where the logged-in uid is meOrFriendUid and uid is friendOrGroupUid.
     * deleteByUid instead matches on currentUid and also clears bubbling.
     */
    public synchronized long deleteByFriendUid(String uid){
        if(CheckUtils.isEmpty(uid)){
            Printer.print("删除聊天记录项时，用户id不能为空");
            return -1;
        }

        String[] args = {uid, currentLoginUid };
        return database.delete(
                "table_chattingHistory_recent",
                "friendOrGroupUid = ? and "
                        + "meOrFriendUid = ?",
                args);
    }
}
