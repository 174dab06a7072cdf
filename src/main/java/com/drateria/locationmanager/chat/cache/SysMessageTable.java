/*
 * Stores system messages in table_sysMessage and keeps one conversation row, found in
 * ChattingListTable under "1000000", in step with them. insertSysMessage rejects duplicates
 * through existsSysMessage, then inserts or updates that conversation row and stores the resulting
 * id in the message's history_id before inserting the message itself. deleteSysMessage removes one
 * message, then either rebuilds that row from the remaining message with the highest _id or
 * deletes it when none are left. Like ChattingListTable, it is a shared instance bound to the
 * logged-in uid through getInstance and dropped by release, and its queries filter on sUid =
 * currentLoginUid.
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
import com.drateria.locationmanager.chat.systemmessage.bean.SysMessage;

import java.util.ArrayList;

public class SysMessageTable extends BaseOperateTable {
    /**
     * Shared instance, created on the first getInstance call and cleared by release.
     */
    private static SysMessageTable instance = null;

    private SysMessageTable(Application application, String currentUid) {
        super(application, currentUid);
    }

    /**
     * Same shared-instance rule as ChattingListTable: a change of login uid switches dbHelper to
     * that uid's SystemMessageSQLiteOpenHelper.
     */
    public static synchronized SysMessageTable getInstance(Application
                                                                   application,
                                                           String currentUid) {
        if (CheckUtils.isEmpty(instance)) {
            instance = new SysMessageTable(application, currentUid);
        }
        if (instance.setCurrentLoginUid(currentUid)) {
            instance.dbHelper = SystemMessageSQLiteOpenHelper.getInstance(application,
                    currentUid);
        }
        return instance;
    }

    @Override
    public void release() {
        super.release();
        // Dropping the reference makes the next getInstance build a new table instead of returning
        // this released one.
        instance = null;
    }

    /**
     * Returns the new table_sysMessage row id, or -1 for an empty message, a duplicate, or an
     * insert that fails or throws.
     */
    public synchronized long insertSysMessage(SysMessage sysMsg) {
        long insertId = -1;
        if (CheckUtils.isEmpty(sysMsg)) {
            Printer.print("新增系统消息，系统消息对象不能为空");
            return insertId;
        }
        // A duplicate is a row equal on the six columns existsSysMessage compares. It returns -1
        // before any conversation row is touched.
        if (existsSysMessage(sysMsg)) {
            return insertId;
        }

        ChattingListInfo listInfo = new ChattingListInfo(sysMsg);
        Logger.log("TAG", "OperateSysMessageTable.insertSysMessage: 创建会话列表消息" +
                "sysMsg=" + listInfo);

        ChattingListTable operateHistoryListTable = ChattingListTable
                .getInstance(application, currentLoginUid);
        // "1000000" has seven characters, so findListInfo matches both meOrFriendUid and
        // friendOrGroupUid against it for the logged-in uid.
        ChattingListInfo existHistory = operateHistoryListTable
                .findListInfo
                        ("1000000",
                         "1000000");
        Logger.log("TAG", "OperateSysMessageTable.insertSysMessage: 查询历史会话消息最新" +
                "existHistory=" + existHistory);
        long indexId = -1;
        // With no row yet, insertListInfo adds one and returns its row id. Otherwise
        // updateListInfo rewrites the rows matching the bean's meOrFriendUid and friendOrGroupUid
        // pair and returns a count.
        if (CheckUtils.isEmpty(existHistory)) {
            indexId = operateHistoryListTable.insertListInfo(listInfo);
            Logger.log("TAG", "OperateSysMessageTable.insertSysMessage: 插入通知会话" +
                    "id=" + indexId);
        } else {
            indexId = operateHistoryListTable.updateListInfo(listInfo);
            Logger.log("TAG", "OperateSysMessageTable.insertSysMessage: 更新通知会话" +
                    "id=" + indexId);
        }
        // Kept as history_id: the row id only when the row was inserted here, an update count
        // otherwise.
        sysMsg.setIndexIdInHistory(String.valueOf(indexId));

        ContentValues value = new ContentValues();
        Logger.log("TAG", "OperateSysMessageTable.insertSysMessage: startPutValue, msg=" + sysMsg);
        try{
            // sUid is taken from getSid, while selectAll, deleteSysMessage and existsSysMessage
            // filter on currentLoginUid. A row is visible to them only when the two values agree.
            value.put("sUid", sysMsg.getSid());
            value.put("sRequid", sysMsg.getsRequid
                    ());
            value.put("sReqname", sysMsg.getsReqname
                    ());
            value.put("sGroupid", sysMsg.getsGroupid
                    ());
            value.put("sGroupname", sysMsg.getsGroupname
                    ());
            value.put("sAvatar", sysMsg.getsAvatar
                    ());
            value.put("sTimestamp", sysMsg
                    .getsTimestamp
                            ());
            value.put("sReqtype", sysMsg.getsReqtype
                    ());
            value.put("smType", sysMsg.getSmType
                    ());
            value.put("sHandleResult", sysMsg
                    .getsHandleResult
                            ());
            value.put("show_title", sysMsg
                            .getShowTitle
                                    ()
            );
            value.put("show_content", sysMsg
                    .getShowContent
                            ());
            value.put("history_id",
                    sysMsg.getIndexIdInHistory());
            Logger.log("TAG", "OperateSysMessageTable.insertSysMessage: value=" + value);

            insertId = database.insert(
                    "table_sysMessage",
                    null,
                    value);
        }catch(Exception e){
            // An exception while building or inserting the values is logged and leaves insertId at
            // -1. The conversation row written above stays as it is.
            e.printStackTrace();
            Logger.log("TAG", "OperateSysMessageTable.insertSysMessage: " +
                    "e=" + e.getMessage());
        }
        return insertId;
    }

    /**
     * Deletes one message of the logged-in uid by _id, then resyncs the conversation row. Returns
     * the first delete's count, and the resync runs even when that count is 0.
     */
    public synchronized long deleteSysMessage(SysMessage sysMessage) {
        if (CheckUtils.isEmpty(sysMessage) ||
                CheckUtils.isEmpty(sysMessage.get_id())) {
            Printer.print("删除系统消息，系统消息id有误");
            return -1;
        }
        String[] args = {currentLoginUid, sysMessage.get_id()};
        long ret =  database.delete(
                "table_sysMessage",
                "sUid = ? and _id = ? ",
                args);
        // 更新会话列表
        ArrayList<SysMessage> results = selectAll();
        Logger.log("TAG", "OperateSysMessageTable.deleteSysMessageById: " +
                "查询到的当前用户聊天记录=" + results);
        // When no messages remain, the "1000000" conversation row is removed.
        if(CheckUtils.isEmpty(results) || results.size() <= 0){
            // 没有系统消息记录，删除该会话
            ChattingListTable listTable = ChattingListTable.getInstance(application, currentLoginUid);
            ChattingListInfo sysConversation = listTable.findListInfo("1000000", "1000000");
            long deleteIndex = sysConversation == null ? 0 : listTable.deleteById(sysConversation.get_id());
            Logger.log("TAG", "OperateSysMessageTable.deleteSysMessageById: " +
                    "删除系统消息会话deleteIndex=" + deleteIndex);
        }else{
            // 更新会话列表
            SysMessage result = results.get(0);
            ChattingListInfo historyChat = new ChattingListInfo(result);
            Logger.log("TAG", "OperateSysMessageTable.deleteSysMessageById: " +
                    "历史聊天更新historyChat=" + historyChat);
            long updateIndex = ChattingListTable
                    .getInstance(application, currentLoginUid)
                    .updateListInfo(historyChat);
            Logger.log("TAG", "OperateSysMessageTable.deleteSysMessageById: " +
                    "更新系统消息会话updateIndex=" + updateIndex);
        }
        return ret;
    }

    /**
     * Returns -1 and deletes nothing while any row has sHandleResult 0 and smType 4, 0 or 3. That
     * check has no sUid condition, so such rows of any uid block it. Otherwise it deletes all of
     * the logged-in uid's messages and returns the count, leaving the conversation row unchanged.
     */
    public synchronized long deleteAll(){
        String sql = new StringBuilder()
                .append("sHandleResult")
                .append("=").append("?").append(" AND ")
                .append("(")
                .append("smType")
                .append("=").append("?").append(" OR ")
                .append("smType")
                .append("=").append("?").append(" OR ")
                .append("smType")
                .append("=").append("?")
                .append(")")
                .toString();
        // The values are bound in order: the first fills sHandleResult and the next three fill the
        // smType alternatives.
        String [] args = new String[] {
                String.valueOf(0),
                String.valueOf(4),
                String.valueOf(0),
                String.valueOf(3)
        };

        Cursor cursor = database.query(
                "table_sysMessage",
                null,
                sql,
                args,
                null, null, null);
        boolean hasPending = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        if(hasPending){
            return -1;
        }else{
            String[] array = {currentLoginUid};
            return database.delete(
                    "table_sysMessage",
                    "sUid = ? ",
                    array);
        }
    }

    /**
     * Returns the logged-in uid's messages, highest _id first, or an empty list when there are
     * none.
     */
    public synchronized ArrayList<SysMessage> selectAll() {
        String [] args = {currentLoginUid};
        Cursor cursor = database.query(
                "table_sysMessage",
                null,
                "sUid = ? ",
                args,
                null,
                null,
                "_id desc");
        ArrayList<SysMessage> selectResult =
                new ArrayList<SysMessage>();
        if (!CheckUtils.isEmpty(cursor)) {
            while (!cursor.isClosed() && cursor.moveToNext()) {
                // sReqtype, smType and sHandleResult are read as ints and the other columns as
                // strings. history_id, show_title and show_content are applied with setters after
                // construction.
                SysMessage message = new SysMessage(
                        cursor.getString(cursor.getColumnIndex(
                                "_id")),
                        cursor.getString(cursor.getColumnIndex(
                                "sUid")),
                        cursor.getString(cursor.getColumnIndex(
                                "sRequid")),
                        cursor.getString(cursor.getColumnIndex(
                                "sReqname")),
                        cursor.getString(cursor.getColumnIndex(
                                "sAvatar")),
                        cursor.getString(cursor.getColumnIndex(
                                "sGroupid")),
                        cursor.getString(cursor.getColumnIndex(
                                "sGroupname")),
                        cursor.getInt(cursor.getColumnIndex(
                                "sReqtype")),
                        cursor.getInt(cursor.getColumnIndex(
                                "smType")),
                        cursor.getInt(cursor.getColumnIndex(
                                "sHandleResult")),
                        cursor.getString(cursor.getColumnIndex(
                                "sTimestamp"))
                );
                message.setIndexIdInHistory(cursor
                        .getString(cursor.getColumnIndex("history_id")));
                message.setShowTitle(cursor.getString(cursor
                        .getColumnIndex("show_title")));
                message.setShowContent(cursor.getString(cursor
                        .getColumnIndex("show_content")));
                selectResult.add(message);
            }
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
        return selectResult;
    }

    /**
     * Sets sHandleResult on one message of the logged-in uid. Only -2, -1 and 1 are accepted; any
     * other value returns -1 without a write. On success it returns the number of rows changed.
     */
    public long updateHandleResult(String smid,
                                   @SysMessage.HandlerResult int handleResult) {
        if (CheckUtils.isEmpty(smid)) {
            Printer.print("更新系统消息，系统消息id有误");
            return -1;
        }
        if (handleResult != -2 &&
                handleResult != -1 &&
                handleResult != 1) {
            Printer.print("更新系统消息，系统消息的处理结果有误");
            return -1;
        }
        String[] params = {currentLoginUid, smid};
        ContentValues value = new ContentValues();
        value.put("sHandleResult", handleResult);
        return database.update("table_sysMessage", value,
                "sUid = ? and _id = ? ",
                params);
    }

    /**
     * Returns true when a stored row of the logged-in uid matches sysMsg on sRequid, sReqtype,
     * sHandleResult, sTimestamp and smType. The numeric fields are compared as their
     * String.valueOf text.
     */
    public synchronized boolean existsSysMessage(SysMessage sysMsg) {
        StringBuilder where = new StringBuilder();
        where.append("sUid").append(" = ?")
                .append(" and ").append("sRequid")
                .append(" = ?")
                .append(" and ").append("sReqtype")
                .append(" = ?")
                .append(" and ").append("sHandleResult")
                .append(" = ?")
                .append(" and ").append("sTimestamp")
                .append(" = ?")
                .append(" and ").append("smType")
                .append(" = ?");
        String[] args = new String[]{
                currentLoginUid,
                sysMsg.getsRequid(),
                String.valueOf(sysMsg.getsReqtype()),
                String.valueOf(sysMsg.getsHandleResult()),
                String.valueOf(sysMsg.getsTimestamp()),
                String.valueOf(sysMsg.getSmType())
        };
        Cursor cursor = database.query("table_sysMessage", null, where.toString(), args, null, null,
                null);
        boolean isExists = false;
        if (!CheckUtils.isEmpty(cursor) && !cursor.isClosed() && cursor
                .getCount() > 0) {
            isExists = true;
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return isExists;
    }
}
