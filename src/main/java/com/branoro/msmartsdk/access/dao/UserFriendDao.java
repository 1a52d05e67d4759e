/*
 * Maps UserFriend objects to the user_friend SQLite table, where each row links a user ID to a
 * friend ID with an optional note name, and each pair appears at most once. The database comes
 * from the DBManager singleton. Each write runs in its own transaction, which commits only after
 * setTransactionSuccessful, so early returns and exceptions roll it back in endTransaction. Reads
 * run SELECT * with ? bind arguments and build entities by column index, following the order
 * declared in getCreateTableSql.
 */
package com.branoro.msmartsdk.access.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.msmartsdk.access.entity.UserFriend;

import java.util.ArrayList;
import java.util.List;

public class UserFriendDao extends BaseDao<UserFriend> {

    public static final String tableName = "user_friend";

    public static final String selectAllSql = String.format("SELECT * FROM '%s'", tableName);

    public static final String queryByUserSql = String.format("SELECT * FROM '%s' WHERE user_id=?", tableName);

    public static final String queryByUserAndFriendSql = String.format("SELECT * FROM '%s' WHERE user_id=? AND friend_id=?", tableName);

    @Override
    public boolean addBatch(List<UserFriend> data) {
        return false;
    }

    @Override
    public boolean deleteBatch(List<UserFriend> data) {
        return false;
    }

    /**
     * Removes every friend link of the user. Returns false when the user had none or the delete
     * threw; in both cases the transaction ends without being marked successful.
     */
    public boolean deleteByUser(String userId) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            int ret = db.delete(tableName, "user_id = ?", new String[]{userId});
            if (ret <= 0) {
                return false;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }


    @Override
    public String getTableName() {
        return tableName;
    }

    /**
     * The declared order sets cursor indexes 0 to 2 for the query methods, so reordering columns
     * breaks those reads. The UNIQUE pair keeps at most one row per user and friend.
     */
    @Override
    public String getCreateTableSql() {
        StringBuilder sReturn = new StringBuilder();
        sReturn.append("'user_id' TEXT NOT NULL,");
        sReturn.append("'friend_id' TEXT NOT NULL,");
        sReturn.append("'friend_note_name' TEXT,");
        sReturn.append("UNIQUE ('user_id','friend_id')"); /*没有主键*/
        return String.format("CREATE TABLE '%s'(%s)", tableName, sReturn);
    }

    /**
     * Lists every friend row of the given user. A user with no friends gives an empty list, and on
     * an exception the rows read before it are returned.
     */
    public List<UserFriend> query(String userId) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();

        List<UserFriend> userFriends = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(queryByUserSql, new String[]{userId});
            while (cursor.moveToNext()) {
                UserFriend userFriend = new UserFriend();
                 /*
                  * 通过列下标获取值
                  * key                    		index
                  * user_id                  	0
				  * friend_id                  	1
				  * friend_note_name            2
                  */
                userFriend.setUserID(cursor.getString(0));
                userFriend.setFriendID(cursor.getString(1));
                userFriend.setFriendNoteName(cursor.getString(2));
                userFriends.add(userFriend);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // cursor is still null if rawQuery threw, so it is closed only when it was actually
            // opened.
            if (cursor != null) {
                cursor.close();
            }
        }
        return userFriends;
    }

    /**
     * Uses the same mapping as query but reads the whole table with no bind arguments.
     */
    @Override
    public List<UserFriend> queryAll() {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();

        List<UserFriend> userFriends = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectAllSql, null);
            while (cursor.moveToNext()) {
                UserFriend userFriend = new UserFriend();
                 /*
                  * 通过列下标获取值
                  * key                    		index
                  * user_id                  	0
				  * friend_id                  	1
				  * friend_note_name            2
                  */
                userFriend.setUserID(cursor.getString(0));
                userFriend.setFriendID(cursor.getString(1));
                userFriend.setFriendNoteName(cursor.getString(2));
                userFriends.add(userFriend);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userFriends;
    }

    /**
     * Returns the row for the pair, or null when none exists or the query fails. Because of the
     * UNIQUE constraint, moveToNext can find at most one row.
     */
    public UserFriend queryByUserAndFriend(String userId, String friendId) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(queryByUserAndFriendSql, new String[]{userId, friendId});
            if (cursor.moveToNext()) {
                UserFriend userFriend = new UserFriend();
                 /*
                  * 通过列下标获取值
                  * key                    		index
                  * user_id                  	0
				  * friend_id                  	1
				  * friend_note_name            2
                  */
                userFriend.setUserID(cursor.getString(0));
                userFriend.setFriendID(cursor.getString(1));
                userFriend.setFriendNoteName(cursor.getString(2));
                return userFriend;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * A pair already present violates the UNIQUE constraint, so insert returns -1 and the method
     * returns false without committing.
     */
    @Override
    public boolean add(UserFriend data) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("user_id", data.getUserID());
            values.put("friend_id", data.getFriendID());
            values.put("friend_note_name", data.getFriendNoteName());
            long ret = db.insert(tableName, null, values);
            if (ret <= 0) {
                return false;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Looks up the pair first to choose between update and add. The two steps are separate calls,
     * each with its own transaction.
     */
    @Override
    public boolean addOrUpdate(UserFriend data) {
        UserFriend user = queryByUserAndFriend(data.getUserID(), data.getFriendID());
        if (user != null) {
            update(data);
        } else {
            add(data);
        }
        return true;
    }

    /**
     * Matches only on the user and friend IDs; the note name carried by data is not compared.
     */
    @Override
    public boolean delete(UserFriend data) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            int ret = db.delete(tableName, "user_id = ? AND friend_id = ?", new String[]{data.getUserID(), data.getFriendID()});
            if (ret <= 0) {
                return false;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Writes the key columns back with the same values used in the WHERE clause, so in effect only
     * friend_note_name changes. Returns false when the pair has no row.
     */
    @Override
    public boolean update(UserFriend data) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("user_id", data.getUserID());
            values.put("friend_id", data.getFriendID());
            values.put("friend_note_name", data.getFriendNoteName());
            int ret = db.update(tableName, values, "user_id = ? AND friend_id = ?", new String[]{data.getUserID(), data.getFriendID()});
            if (ret <= 0) {
                return false;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }
}
