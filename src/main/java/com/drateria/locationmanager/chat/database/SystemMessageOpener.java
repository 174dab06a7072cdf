/*
 * Returns the single system-message helper through SystemMessageSQLiteOpenHelper.getInstance,
 * rebuilding it whenever currentUid changes.
 */
package com.drateria.locationmanager.chat.database;

import android.app.Application;

/* 通知DB*/
public class SystemMessageOpener {
    public static synchronized SystemMessageSQLiteOpenHelper getSystemMessageHelper(Application application, String currentUid) {

        return SystemMessageSQLiteOpenHelper.getInstance(application, currentUid);
    }
}
