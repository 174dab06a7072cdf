/*
 * Base for per-user database helpers. It keeps the logged-in user id and the database file name
 * built from that id in static fields shared by every subclass. Each setter reports whether its
 * value changed, so a subclass can tell when to replace its helper.
 */
package com.drateria.locationmanager.chat.database;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import com.drateria.base.util.CheckUtils;
import com.drateria.base.util.Logger;

public abstract class BaseSQLiteOpenHelper extends SQLiteOpenHelper {
    /**
     * 当前登录用户的id
     */
    private static String currentLoginUid;
    /**
     * 存储对应当前用户（数据库名字）
     */
    protected static String dbName;

    public BaseSQLiteOpenHelper(Application context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * 数据库名称更新
     *
     * @param loginUid
     * @return 传入的账号是否与原来的账号相同，相同返回false，不相同返回true
     */
    protected static final boolean setDataBaseName(@NonNull String loginUid) {
        Logger.info("TAG", "BaseSQLiteOpenHelper.setDataBaseName: loginUid=" + loginUid + ", oldDBNAME=" + dbName);
        // For uid 42 the name is u42_user.db; calling again with 42 returns false and leaves the
        // name unchanged.
        if (!CheckUtils.isEmpty(dbName) && dbName.equals("u" + loginUid + "_user.db")) {
            return false;
        } else {
            dbName = "u" + loginUid + "_user.db";
            Logger.info("TAG", "BaseSQLiteOpenHelper.setDataBaseName: dbName=" + dbName);
            return true;
        }
    }

    /**
     * @param loginUid
     * @return 传入的账号是否与原来的账号相同，相同返回false，不相同返回true
     */
    protected static boolean setCurrentLoginUid(@NonNull String loginUid) {
        Logger.info("TAG", "BaseSQLiteOpenHelper.setCurrentLoginUid: loginUid=" + loginUid);
        // Whenever CheckUtils reports the stored id as empty, the call stores loginUid and returns
        // true.
        if (!CheckUtils.isEmpty(currentLoginUid) && currentLoginUid.equals(loginUid)) {
            return false;
        } else {
            currentLoginUid = loginUid;
            return true;
        }
    }
}
