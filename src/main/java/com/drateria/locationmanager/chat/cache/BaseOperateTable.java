package com.drateria.locationmanager.chat.cache;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drateria.base.util.Logger;
import com.drateria.locationmanager.chat.database.SystemMessageSQLiteOpenHelper;

/**
 * Base of the per-user tables (ChattingListTable, ContactsDatabase, SysMessageTable,
 * OperateBubblingTable, and through OperateBaseChatTable ChattingHistoryTable and
 * OperateGroupChatTable). They all live in the one database file of the logged-in user
 * ("u<uid>_user.db", SystemMessageSQLiteOpenHelper) and share its helper and its open database.
 * <p>
 * Each subclass keeps one instance; its getInstance calls setCurrentLoginUid with the uid it is
 * given, which opens that user's database when the uid changes (or the database was closed by
 * release), and then works on the field database.
 */
public abstract class BaseOperateTable
{
	protected Application application;

	/** 当前登录用户的id (null until setCurrentLoginUid) */
	protected String currentLoginUid;

	/** the helper of the current user's database file */
	protected SQLiteOpenHelper dbHelper;

	/** the current user's database, open for writing */
	protected SQLiteDatabase database;

	protected BaseOperateTable(Application application, String currentUid)
	{
		this.application = application;
		// currentLoginUid is left unset: the setCurrentLoginUid(currentUid) that getInstance makes
		// right after construction opens the database.
	}

	/**
	 * Makes the table work for uid.
	 *
	 * @return true when the table (re)opened a database: uid differs from the one it worked for
	 *         (always on the first call), or its database had been closed; false when nothing
	 *         changed
	 */
	protected synchronized boolean setCurrentLoginUid(String uid)
	{
		if (currentLoginUid != null && currentLoginUid.equals(uid) && database != null
				&& database.isOpen())
		{
			return false;
		}
		Logger.debug("TAG", getClass().getSimpleName() + ".setCurrentLoginUid: uid=" + uid
				+ ", previous=" + currentLoginUid);
		currentLoginUid = uid;
		dbHelper = SystemMessageSQLiteOpenHelper.getInstance(application, uid);
		database = openDatabase();
		return true;
	}

	/**
	 * The current user's database, open for writing (the helper keeps one open database and gives
	 * it to every table).
	 */
	protected SQLiteDatabase openDatabase()
	{
		return dbHelper.getWritableDatabase();
	}

	/**
	 * 关闭用户数据库. Closes the database shared by all tables of the user, which is why its
	 * callers (HomeActivity.onDestroy, logout in SettingFragment) release every table together. A
	 * table asked for again afterwards opens it again (setCurrentLoginUid).
	 */
	public void release()
	{
		Logger.debug("TAG", getClass().getSimpleName() + ".release: uid=" + currentLoginUid);
		if (dbHelper != null)
		{
			dbHelper.close();
		}
		database = null;
		dbHelper = null;
		currentLoginUid = null;
	}
}
