/*
 * Stores User records in an SQLite table keyed by user id, and converts them to and from User
 * objects one field at a time. Each method gets the database from the DBManager singleton's
 * helper. Reads use the readable handle, and writes run inside a transaction that commits only
 * when the write reports a change. Reads build objects from SELECT * by column position, so the
 * column order in getCreateTableSql is what the cursor indexes depend on. addOrUpdate and addBatch
 * first look a user up with query to choose between update and insert. Errors are printed and
 * become null, an empty list or false instead of being thrown.
 */
package com.branoro.msmartsdk.access.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.msmartsdk.access.entity.User;

import java.util.ArrayList;
import java.util.List;

public class UserDao extends BaseDao<User> {

    public static final String tableName = "user";
    public static final String selectAllSql = String.format("SELECT * FROM '%s'", tableName);
    /**
     * The user id is bound through the ? placeholder rather than formatted into the SQL text, so
     * only the table name is fixed when this string is built.
     */
    public static final String selectByUserIdSql = String.format("SELECT * FROM '%s' WHERE user_id=?", tableName);

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public String getCreateTableSql() {
        // The column order here fixes the cursor indexes 0 to 9 used in query and queryAll, so
        // adding or reordering columns means changing those indexes too. user_id is the primary
        // key, so inserting a second row with the same id fails; callers that may hit an existing
        // row should go through addOrUpdate or addBatch.
        return String.format("CREATE TABLE '%s'(%s)", tableName, "'user_id' TEXT PRIMARY KEY NOT NULL," +
                "'user_nick_name' TEXT," +
                "'user_signature' TEXT," +
                "'user_sex' TEXT," +
                "'user_age' TEXT," +
                "'user_address' TEXT," +
                "'user_telephone' TEXT," +
                "'user_email' TEXT," +
                "'user_mobile' TEXT," +
                "'user_pic_url' TEXT");
    }

    @Override
    public boolean addOrUpdate(User user) {
        // A non-null result from query means a row with this id exists, so that row is updated;
        // otherwise a new row is inserted. The result of whichever write ran is returned as is.
        if (query(user.getUserID()) != null) {
            return update(user);
        }

        return add(user);
    }

    /**
     * Returns the user with this id, or null when no row matches or the read throws.
     */
    public User query(String user_id) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        Cursor cursor = null;
        User user = null;

        try {
            cursor = db.rawQuery(selectByUserIdSql, new String[]{user_id});
            // moveToFirst together with the break at the end makes this loop run at most once, so
            // it acts as an if and only the first row is read. The primary key allows at most one
            // matching row anyway.
            while (cursor.moveToFirst()) {
                user = new User();
                // Indexes follow the CREATE TABLE order, from 0 for user_id to 9 for user_pic_url.
                user.setUserID(cursor.getString(0));
                user.setUserNickName(cursor.getString(1));
                user.setUserSignature(cursor.getString(2));
                user.setUserSex(cursor.getString(3));
                user.setUserAge(cursor.getString(4));
                user.setUserAddress(cursor.getString(5));
                user.setUserTelephone(cursor.getString(6));
                user.setUserEmail(cursor.getString(7));
                user.setUserMobile(cursor.getString(8));
                user.setUserPicUrl(cursor.getString(9));
                break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // cursor is still null if rawQuery threw, hence the check before closing.
            if (cursor != null) {
                cursor.close();
            }
        }

        return user;
    }

    @Override
    public List<User> queryAll() {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        List<User> resultList = new ArrayList<User>();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(selectAllSql, null);
            while (cursor.moveToNext()) {
                User user = new User();
                user.setUserID(cursor.getString(0));
                user.setUserNickName(cursor.getString(1));
                user.setUserSignature(cursor.getString(2));
                user.setUserSex(cursor.getString(3));
                user.setUserAge(cursor.getString(4));
                user.setUserAddress(cursor.getString(5));
                user.setUserTelephone(cursor.getString(6));
                user.setUserEmail(cursor.getString(7));
                user.setUserMobile(cursor.getString(8));
                user.setUserPicUrl(cursor.getString(9));
                resultList.add(user);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return resultList;
    }

    @Override
    public boolean add(User user) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("user_id", user.getUserID());
            contentValues.put("user_nick_name", user.getUserNickName());
            contentValues.put("user_signature", user.getUserSignature());
            contentValues.put("user_sex", user.getUserSex());
            contentValues.put("user_age", user.getUserAge());
            contentValues.put("user_address", user.getUserAddress());
            contentValues.put("user_telephone", user.getUserTelephone());
            contentValues.put("user_email", user.getUserEmail());
            contentValues.put("user_mobile", user.getUserMobile());
            contentValues.put("user_pic_url", user.getUserPicUrl());
            long insertId = db.insert(tableName, null, contentValues);
            // insert returns the new rowid, or -1 on failure. Only a positive id marks the
            // transaction successful. endTransaction in finally then commits or rolls back, and it
            // still runs after the early return.
            if (insertId > 0) {
                db.setTransactionSuccessful();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return false;
    }

    @Override
    public boolean addBatch(List<User> datas) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();

        int count = 0;
        try {
            for (User user : datas) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("user_id", user.getUserID());
                contentValues.put("user_nick_name", user.getUserNickName());
                contentValues.put("user_signature", user.getUserSignature());
                contentValues.put("user_sex", user.getUserSex());
                contentValues.put("user_age", user.getUserAge());
                contentValues.put("user_address", user.getUserAddress());
                contentValues.put("user_telephone", user.getUserTelephone());
                contentValues.put("user_email", user.getUserEmail());
                contentValues.put("user_mobile", user.getUserMobile());
                contentValues.put("user_pic_url", user.getUserPicUrl());

                // Existence is checked per user: an existing id is updated by matching user_id,
                // and a new id is inserted.
                boolean isExisted = query(user.getUserID()) != null;
                if (isExisted) {
                    int result = db.update(tableName, contentValues, "user_id = ?", new String[]{user.getUserID()});
                    if (result > 0) {
                        count++;
                    }
                } else {
                    long returnId = db.insert(tableName, null, contentValues);
                    if (returnId > 0) {
                        count++;
                    }
                }
            }

            // Reached once the loop finishes without an exception, so successful writes are
            // committed even when some item counted nothing. An exception skips this line and
            // rolls back every write in the batch.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        // True only when every item wrote a row. For example, with 3 users and 2 successful
        // writes, count is 2 and the result is false. An empty list gives 0 == 0, so it returns
        // true.
        return (count == datas.size());
    }

    @Override
    public boolean delete(User user) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            if (db.delete(tableName, "user_id = ?", new String[]{user.getUserID()}) > 0) {
                db.setTransactionSuccessful();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return false;
    }

    @Override
    public boolean update(User user) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("user_id", user.getUserID());
            contentValues.put("user_nick_name", user.getUserNickName());
            contentValues.put("user_signature", user.getUserSignature());
            contentValues.put("user_sex", user.getUserSex());
            contentValues.put("user_age", user.getUserAge());
            contentValues.put("user_address", user.getUserAddress());
            contentValues.put("user_telephone", user.getUserTelephone());
            contentValues.put("user_email", user.getUserEmail());
            contentValues.put("user_mobile", user.getUserMobile());
            contentValues.put("user_pic_url", user.getUserPicUrl());
            int result = db.update(tableName, contentValues, "user_id = ?", new String[]{user.getUserID()});

            if (result > 0) {
                db.setTransactionSuccessful();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return false;
    }

    @Override
    public boolean deleteBatch(List<User> users) {
        return false;
    }
}
