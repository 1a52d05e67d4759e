/*
 * Keeps user accounts (ID, email, mobile, password) in an SQLite table keyed by user ID, opened
 * through the DBManager singleton's helper. Reads map columns by position into Account objects.
 * Each write runs in its own transaction and commits only when at least one row was affected.
 * addOrUpdate uses query to choose between update on a stored account and add for a new one.
 */
package com.branoro.msmartsdk.access.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.msmartsdk.access.entity.Account;

import java.util.ArrayList;
import java.util.List;

public class UserAccountDao extends BaseDao<Account> {

    public static final String tableName = "account";

    public static final String selectAllSql = String.format("SELECT * FROM '%s'", tableName);
    /**
     * Filters on the primary key, so at most one row comes back.
     */
    public static final String userIdQuerySql = String.format("SELECT * FROM '%s' WHERE user_id=?", tableName);

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public String getCreateTableSql() {
        StringBuilder builder = new StringBuilder();

        // user_email and user_mobile are declared without a type, so SQLite gives them no type
        // affinity and keeps values as given; only user_id and user_password reject null, so an
        // insert without a password fails.
        builder.append("'user_id' TEXT PRIMARY KEY NOT NULL,")
                .append("'user_email',")
                .append("'user_mobile',")
                .append("'user_password' TEXT NOT NULL");

        return String.format("CREATE TABLE '%s'(%s)", getTableName(), builder.toString());
    }

    @Override
    public List<Account> queryAll() {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        List<Account> data = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectAllSql, null);
            Account account;
            while (cursor.moveToNext()) {
                account = new Account();
                account.setUserID(cursor.getString(0));
                account.setUserEmail(cursor.getString(1));
                account.setUserMobile(cursor.getString(2));
                account.setUserPassword(cursor.getString(3));

                data.add(account);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return data;
    }

    /**
     * Returns the single matching account, or null when the ID is unknown or the query throws.
     */
    public Account query(String userId) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(userIdQuerySql, new String[]{userId});
            while (cursor.moveToNext()) {
                Account account = new Account();
                account.setUserID(cursor.getString(0));
                account.setUserEmail(cursor.getString(1));
                account.setUserMobile(cursor.getString(2));
                account.setUserPassword(cursor.getString(3));
                return account;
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

    @Override
    public boolean add(Account data) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("user_id", data.getUserID());
            values.put("user_email", data.getUserEmail());
            values.put("user_mobile", data.getUserMobile());
            values.put("user_password", data.getUserPassword());
            long id = db.insert(getTableName(), null, values);
            // insert returns -1 when the ID already exists or a NOT NULL column is null; returning
            // false here skips setTransactionSuccessful, so nothing is committed.
            if (id <= 0) {
                return false;
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return false;
    }

    @Override
    public boolean update(Account data) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            // user_id is written back with the same value it is matched on, so the key never
            // changes.
            values.put("user_id", data.getUserID());
            values.put("user_email", data.getUserEmail());
            values.put("user_mobile", data.getUserMobile());
            values.put("user_password", data.getUserPassword());
            int id = db.update(getTableName(), values, "user_id = ?", new String[]{data.getUserID()});

            // Zero affected rows means no account has this ID; false is returned and the
            // transaction rolls back.
            if (id <= 0) {
                return false;
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return false;
    }

    @Override
    public boolean addOrUpdate(Account data) {
        if (query(data.getUserID()) != null) {
            return update(data);
        } else {
            return add(data);
        }
    }

    @Override
    public boolean delete(Account data) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            int id = db.delete(getTableName(), "user_id = ?", new String[]{data.getUserID()});
            if (id <= 0) {
                return false;
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return false;
    }

    @Override
    public boolean addBatch(List<Account> dataList) {
        return false;
    }

    @Override
    public boolean deleteBatch(List<Account> dataList) {
        return false;
    }
}
