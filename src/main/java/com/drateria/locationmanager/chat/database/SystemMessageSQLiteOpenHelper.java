/*
 * Keeps one SQLite helper for the current user's database and creates that database's seven
 * tables: system messages, group and one-to-one chat history, friends, groups, recent chats and
 * unread counts. getInstance first runs resetName, which closes and drops the existing helper when
 * the uid changes and recomputes the file name. It then runs ensureInstance, which builds a helper
 * on dbName at schema version 2 if none exists. All of these static steps run under the class lock
 * that getInstance holds. An empty uid changes nothing, so the call returns the existing helper,
 * or a new one on whatever dbName already holds.
 */
package com.drateria.locationmanager.chat.database;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.drateria.base.util.CheckUtils;
import com.drateria.base.util.Logger;

public class SystemMessageSQLiteOpenHelper extends BaseSQLiteOpenHelper {
    private static SystemMessageSQLiteOpenHelper instance;

    public static synchronized SystemMessageSQLiteOpenHelper getInstance(Application application, String currentUid) {
        resetName(currentUid);
        ensureInstance(application);
        return instance;
    }

    private static void resetName(String currentUid) {
        Logger.info("TAG", "SystemMessageSQLiteOpenHelper.resetName: currentUid=" + currentUid);
        if (CheckUtils.isEmpty(currentUid)) {
            Logger.error("TAG", "SystemMessageSQLiteOpenHelper.resetName: currentUid==null!");
            return;
        }
        // True for the first uid and for any change; the helper has to be rebuilt because its file
        // name is fixed when it is constructed.
        boolean needReBuildDB = setCurrentLoginUid(currentUid);
        if (needReBuildDB) {//需重建DB，将instance置为null
            // The previous helper is closed before its reference is dropped.
            if (instance != null) {
                instance.close();
            }
            instance = null;
        }
        // Runs after the check, so for a new uid dbName already names the new file when
        // ensureInstance runs; for example, switching from 7 to 9 closes the helper for u7_user.db
        // and sets u9_user.db.
        setDataBaseName(currentUid);
    }

    private static void ensureInstance(Application application) {
        if (instance == null) {
            // Version 2 matches the upgrade step in onUpgrade; a null factory means
            // SQLiteDatabase's default cursors are used.
            instance = new SystemMessageSQLiteOpenHelper(application, dbName, null, 2);
        }
    }

    private SystemMessageSQLiteOpenHelper(Application application, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(application, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {


        // onCreate runs only when the database file is first created, and it builds the version 2
        // schema directly.
        String sql1 = "CREATE TABLE table_sysMessage(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "sUid TEXT, sRequid TEXT, sReqname TEXT, sGroupid TEXT, sGroupname TEXT, sAvatar TEXT, sTimestamp TEXT, sReqtype INTEGER, smType INTEGER, sHandleResult INTEGER, show_title TEXT, show_content TEXT, history_id TEXT)";
        Logger.info("TAG", "UserSQLiteOpenHelper.onCreate: 1.系统消息表sql=" + sql1);
        db.execSQL(sql1);


        String sql2 = "CREATE TABLE table_chattingHistory_group ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "uid TEXT, "
                + "fromid TEXT,"
                + "nickname TEXT, "
                + "avatar TEXT, "
                + "gid TEXT, "
                + "grpName TEXT, "
                + "body TEXT, "
                + "localPath TEXT, "
                + "msgUrl TEXT, "
                + "fileName TEXT, "
                + "msgType TEXT, "
                + "audioLength TEXT, "
                + "is_send_successed TEXT, "
                + "timestamp TEXT, "
                + "isGrpAudioListened INTEGER, "
                + "foreignIndex TEXT, "
                + "isGrpFlag TEXT)";
        Logger.info("TAG", "UserSQLiteOpenHelper.onCreate: 2.群聊消息列表sql=" + sql2);
        db.execSQL(sql2);


        String sql3 = "CREATE TABLE table_contacts_frends (_id INTEGER PRIMARY KEY AUTOINCREMENT, fid varchar,"
                + "fname varchar, "
                + "fmark varchar ,"
                + "favatar varchar"
                + ")";
        Logger.info("TAG", "UserSQLiteOpenHelper.onCreate: 3.好友列表sql=" + sql3);
        db.execSQL(sql3);


        String sql4 = "CREATE TABLE table_contacts_groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, gcuid varchar, gid varchar, "
                + "gmodel integer,"
                + "gctime varchar, "
                + "gnm varchar, "
                + "favatar varchar"
                + ")";
        Logger.info("TAG", "UserSQLiteOpenHelper.onCreate: 4.群组表sql=" + sql4);
        db.execSQL(sql4);


        String sql5 = "CREATE TABLE table_chattingHistory_single ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "msgId TEXT, "
                + "flag TEXT, "
                + "friendUid TEXT, "
                + "mUid TEXT, "
                + "msgType TEXT, "
                + "body TEXT, "
                + "audioLength TEXT, "
                + "nickname TEXT, "
                + "msgUrl TEXT, "
                + "msgLocalPath TEXT , "
                + "fileName TEXT , "
                + "msgIsSendSuccessed INTEGER,"
                + "timestamp TEXT, "
                + "foreignId TEXT, "
                + "isAudioListened INTEGER)";
        Logger.info("TAG", "ChatSQLiteOpenHelper.onCreate: 5.一对一聊天消息列表sql=" + sql5);
        db.execSQL(sql5);


        // avatar is already part of this table, so a database created fresh at version 2 never
        // needs the ALTER in onUpgrade.
        String sql6 = "CREATE TABLE table_chattingHistory_recent(_id INTEGER PRIMARY KEY AUTOINCREMENT, meOrFriendUid TEXT, currentUid TEXT, friendOrGroupUid TEXT, friendOrGroupName TEXT, content TEXT, msgType TEXT, sendTime TEXT, flag TEXT, avatar TEXT)";
        // avatar头像字段
        Logger.info("TAG", "ChatSQLiteOpenHelper.onCreate: 6.最近聊天记录列表sql=" + sql6);
        db.execSQL(sql6);


        String sql7 = "CREATE TABLE table_chattingHistory_unread(_id INTEGER PRIMARY KEY AUTOINCREMENT, currentUid TEXT, friendOrGroupid TEXT, count INTEGER)";
        Logger.info("TAG", "ChatSQLiteOpenHelper.onCreate: 6.未读消息气泡表sql=" + sql7);
        db.execSQL(sql7);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Handles only the step from 1 to 2, which adds the avatar column that onCreate already
        // includes; any other pair of versions leaves the schema unchanged.
        if (oldVersion == 1 && newVersion == 2) {
            String sql = "ALTER TABLE table_chattingHistory_recent ADD avatar TEXT";
            Logger.info("TAG", "ChatSQLiteOpenHelper.onUpgrade: 1.最近聊天记录列表sql=" + sql);
            db.execSQL(sql);
        }
    }
}
