/*
 * Caches the logged-in user's friend and group lists in two SQLite tables through one shared
 * instance of this class. Callers get it from getInstance, which builds it once and replaces the
 * open helper whenever setCurrentLoginUid reports a change of uid. The insert methods replace a
 * whole table: they clear it and then write every item. The update and query methods match a
 * single row by fid or gid. The query methods turn rows into FriendInfo or GroupListResult
 * objects, or return plain strings.
 */
package com.drateria.locationmanager.chat.cache;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drateria.base.util.CheckUtils;
import com.drateria.base.util.Logger;
import com.drateria.locationmanager.chat.bean.FriendInfo;
import com.drateria.locationmanager.chat.bean.GroupListResult;
import com.drateria.locationmanager.chat.database.SystemMessageSQLiteOpenHelper;

import java.util.ArrayList;

public class ContactsDatabase extends BaseOperateTable {


    /**
     * The one shared object. It stays set until release nulls it.
     */
    private static ContactsDatabase         instance;

    private ContactsDatabase(Application application, String currentLoginUid) {
        super(application, currentLoginUid);
    }

    @Override
    public void release() {
        super.release();
        // Nulling the field makes the next getInstance build a new object instead of handing back
        // the released one.
        instance = null;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. Later calls with
     * another uid reuse the same object; only its helper changes.
     */
    public synchronized static ContactsDatabase getInstance(Application application, String currentLoginUid) {
        if (CheckUtils.isEmpty(instance)) {
            instance = new ContactsDatabase(application, currentLoginUid);
        }

        // switching to another user needs a helper for that user's database
        if (instance.setCurrentLoginUid(currentLoginUid)) {
            instance.dbHelper = SystemMessageSQLiteOpenHelper.getInstance(application, currentLoginUid);
        }

        return instance;
    }

    /*=======================操作contact表模块中的好友列表===========================*/
    public void insertFriends(ArrayList<FriendInfo> friendInfoList) {
        // A list that CheckUtils treats as empty leaves the cached rows untouched, so such a list
        // never wipes the table.
        if (CheckUtils.isEmpty(friendInfoList) == false) {
            // Clearing first turns this into a full replacement. Duplicate friends in the input
            // are still inserted as separate rows.
            clearFriends();

            // One ContentValues is reused for every row. Each pass overwrites the same four keys,
            // so every insert carries only the current friend's values.
            ContentValues cv = new ContentValues();
            for (FriendInfo f : friendInfoList) {
                cv.put("favatar", f.getAvatar());
                cv.put("fid", f.getUid());
                cv.put("fname", f.getNm());
                cv.put("fmark", f.getMark());
                database.insert("table_contacts_frends",null, cv);
            }
        }
    }

    /**
     * Passing a null where-clause deletes every row. The result is the number of rows removed.
     */
    public int clearFriends() {
        return database.delete("table_contacts_frends", null, null);
    }

    /**
     * Returns the number of rows changed. That is 0 when no row has this fid, and more than 1 if
     * the fid is stored twice.
     */
    public int updateFriendMark(String mark,String friendId) {
        ContentValues cv = new ContentValues();
        cv.put("fmark", mark);
        return database.update("table_contacts_frends", cv, "fid = ? ", new String[] {
                friendId
        });
    }

    public int updateFriendAvatar(String avatar,String friendId) {
        ContentValues cv = new ContentValues();
        cv.put("favatar", avatar);
        return database.update("table_contacts_frends", cv, "fid = ? ", new String[] {
                friendId
        });
    }

    /**
     * Returns null when no row matches. If several rows share the fid, only the first one is read.
     */
    public FriendInfo queryFriend(String friendId) {
        FriendInfo friendInfo = null;
        String selection = "fid = ? ";
        String[] selectionArgs = {
                friendId
        };

        Cursor cursor = database.query("table_contacts_frends", null, selection, selectionArgs, null, null, null);
        Logger.log("TAG", "OperateContactsTable.queryFriendOne: cursor=" + cursor);
        if (cursor.moveToFirst()) {
            String _id = cursor.getString(cursor.getColumnIndex("_id"));
            String fid = cursor.getString(cursor.getColumnIndex("fid"));
            String fname = cursor.getString(cursor.getColumnIndex("fname"));
            String favatar = cursor.getString(cursor.getColumnIndex("favatar"));
            String fmark = cursor.getString(cursor.getColumnIndex("fmark"));
            friendInfo = new FriendInfo(_id, fid, fname, favatar, fmark);
        }

        // The cursor is closed before returning so it does not keep holding its resources.
        if (cursor.isClosed() == false) {
            cursor.close();
        }
        return friendInfo;
    }

    /**
     * Returns an empty list, never null, when the table has no rows.
     */
    public ArrayList<FriendInfo> queryAllFriends() {
        ArrayList<FriendInfo> friendList = new ArrayList<FriendInfo>();
        Cursor cursor = database.query("table_contacts_frends", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String _id = cursor.getString(cursor.getColumnIndex("_id"));
            String fid = cursor.getString(cursor.getColumnIndex("fid"));
            String fname = cursor.getString(cursor.getColumnIndex("fname"));
            String favatar = cursor.getString(cursor.getColumnIndex("favatar"));
            String fmark = cursor.getString(cursor.getColumnIndex("fmark"));
            FriendInfo f = new FriendInfo(_id, fid, fname, favatar, fmark);
            friendList.add(f);
        }

        if (cursor.isClosed() == false) {
            cursor.close();
        }
        return friendList;
    }

    /**
     * Returns null both when no friend matches and when the stored avatar is null.
     */
    public String queryFriendAvatar(String friendId) {
        String avatar = null;
        String[] columns = {
                "favatar"
        };
        String selection = "fid = ? ";
        String[] selectionArgs = {
                friendId
        };
        Cursor cursor = database.query("table_contacts_frends", columns, selection, selectionArgs, null, null, null);
        if (cursor.moveToFirst()) {
            avatar = cursor.getString(cursor.getColumnIndex("favatar"));
        }
        if (cursor.isClosed() == false) {
            cursor.close();
        }
        return avatar;
    }

    /**
     * Always returns a two-element array: index 0 is the name and index 1 is the mark. Both stay
     * null when nothing matches, so callers cannot tell a missing friend from null fields by
     * looking at the array.
     */
    public String[] queryFriendNameAndMark(String friendId) {
        String[] arrays = new String[2];
        String[] columns = {
                "fname", "fmark"
        };
        String selection = "fid = ? ";
        String[] selectionArgs = {
                friendId
        };
        Cursor cursor = database.query("table_contacts_frends", columns, selection, selectionArgs, null, null, null);
        if (cursor.moveToFirst()) {
            arrays[0] = cursor.getString(cursor.getColumnIndex("fname"));
            arrays[1] = cursor.getString(cursor.getColumnIndex("fmark"));
        }
        if (cursor.isClosed() == false) {
            cursor.close();
        }
        return arrays;
    }

    /*=======================操作contact表模块中的群列表===========================*/

    public void insertGroups(ArrayList<GroupListResult> groupList) {
        // Has the same replace-all behaviour as insertFriends. Each item writes six columns into
        // the group table.
        if (CheckUtils.isEmpty(groupList) == false) {
            clearGroups();
            ContentValues cv = new ContentValues();
            for (GroupListResult g : groupList) {
                cv.put("favatar", g.getAvatar());
                cv.put("gctime", g.getCtime());
                cv.put("gid", g.getGid());
                cv.put("gmodel", g.getModel());
                cv.put("gnm", g.getNm());
                cv.put("gcuid", g.getCuid());
                database.insert("table_contacts_groups",null, cv);
            }
        }
    }

    /**
     * Deletes through the handle returned by openDatabase, not the inherited database field.
     */
    public int clearGroups() {
        SQLiteDatabase database = openDatabase();
        return database.delete("table_contacts_groups",null,null);
    }

    /**
     * Changes only the avatar, model and name. The creation time and gcuid keep their stored
     * values, and the row is chosen by groupInfo's gid.
     */
    public int updateGroup(GroupListResult groupInfo) {
        SQLiteDatabase database = openDatabase();
        ContentValues values = new ContentValues();
        values.put("favatar",groupInfo.getAvatar());
        values.put("gmodel",groupInfo.getModel());
        values.put("gnm",groupInfo.getNm());
        String whereClause = "gid = ? ";
        int update = database.update("table_contacts_groups", values, whereClause, new String[]{groupInfo.getGid()});
        return update;
    }

    public GroupListResult queryGroup(String groupId) {
        GroupListResult g = null;
        String whereClause = "gid = ? ";
        Cursor cursor = database.query("table_contacts_groups", null, whereClause, new String[] {
                groupId
        }, null, null, null);
        if (cursor.moveToFirst()) {
            // The gid comes from the argument instead of the cursor. This is the same value, since
            // the query matched on it.
            String gid = groupId;
            String gcuid = cursor.getString(cursor.getColumnIndex("gcuid"));
            String gctime = cursor.getString(cursor.getColumnIndex("gctime"));
            String gnm = cursor.getString(cursor.getColumnIndex("gnm"));
            String gmodel = cursor.getString(cursor.getColumnIndex("gmodel"));
            String favatar = cursor.getString(cursor.getColumnIndex("favatar"));
            g = new GroupListResult(gid, gcuid, gctime, gnm, gmodel, favatar);
        }
        if (cursor.isClosed() == false) {
            cursor.close();
        }
        // Returns null when no group has this gid.
        return g;
    }
}
