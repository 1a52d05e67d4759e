/*
 * Stores links between users and devices in an SQLite table. Each row pairs a user id with a
 * device serial, a role id, a name and a bind flag, and the user and device pair is unique.
 * Lookups return the rows for a device, the rows for a user, the row for one user and device pair,
 * or the first row of a device holding one fixed role id. Each method gets its database from the
 * DBManager singleton, reads rows by column position from SELECT *, and wraps each write in a
 * transaction committed only when a row changed. addOrUpdate looks the pair up first to choose
 * between update and add.
 */
package com.branoro.msmartsdk.access.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.msmartsdk.access.entity.UserDevice;

import java.util.ArrayList;
import java.util.List;

public class UserDeviceDao extends BaseDao<UserDevice> {

    public static final String tableName = "user_device";
    public static final String selectAllSql = String.format("SELECT * FROM '%s'", tableName);
    public static final String selectByUserIdSql = String.format("SELECT * FROM '%s' WHERE user_id = ?", tableName);
    public static final String selectByDeviceSnSql = String.format("SELECT * FROM '%s' WHERE device_sn = ?", tableName);
    public static final String selectByDeviceSnAndUserIdSql = String.format("SELECT * FROM '%s' WHERE device_sn = ? AND user_id = ?", tableName);
    /**
     * Both values are bound as parameters; queryByDeviceAndOwner supplies the role id as a fixed
     * string.
     */
    public static final String selectByDeviceSnAndRoleIdSql = String.format("SELECT * FROM '%s' WHERE device_sn = ? AND role_id = ?", tableName);

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public String getCreateTableSql() {
        // The column order gives the cursor indexes 0 to 4 used by every read method. There is no
        // single-column key. Instead, the UNIQUE constraint on the user and device pair makes a
        // second insert of the same pair fail, which is why addOrUpdate checks first. is_bind is
        // written as the text true or false.
        return String.format("CREATE TABLE '%s'(%s)", tableName,
                "'user_id' TEXT NOT NULL," +
                        "'device_sn' TEXT NOT NULL," +
                        "'role_id' TEXT NOT NULL," +
                        "'device_name' TEXT," +
                        "'is_bind' BOOLEAN NOT NULL," +
                        "UNIQUE ('user_id','device_sn')");
    }

    @Override
    public boolean addOrUpdate(UserDevice userDevice) {
        // The pair lookup decides the branch. The boolean results of update and add are not passed
        // on, and the method returns true after either branch, so the return value does not tell a
        // caller whether a row was written.
        if (queryByDeviceAndUser(userDevice.getDeviceSN(), userDevice.getUserID()) != null) {
            update(userDevice);
        } else {
            add(userDevice);
        }

        return true;
    }

    @Override
    public List<UserDevice> queryAll() {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        List<UserDevice> resultList = new ArrayList<UserDevice>();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(selectAllSql, null);
            while (cursor.moveToNext()) {
                UserDevice userDevice = new UserDevice();
                userDevice.setUserID(cursor.getString(0));
                userDevice.setDeviceSN(cursor.getString(1));
                userDevice.setRoleID(cursor.getString(2));
                userDevice.setDeviceName(cursor.getString(3));
                // Boolean.parseBoolean yields true only for the text true, in any letter case. The
                // writers store true or false, so any other stored value reads back as false.
                userDevice.setBind(Boolean.parseBoolean(cursor.getString(4)));
                resultList.add(userDevice);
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

    /**
     * Returns all rows for this device serial, one per linked user. The list is empty when none
     * match or the read fails.
     */
    public List<UserDevice> queryByDevice(String deviceSN) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        List<UserDevice> resultList = new ArrayList<UserDevice>();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(selectByDeviceSnSql, new String[]{deviceSN});
            while (cursor.moveToNext()) {
                UserDevice userDevice = new UserDevice();
                userDevice.setUserID(cursor.getString(0));
                userDevice.setDeviceSN(cursor.getString(1));
                userDevice.setRoleID(cursor.getString(2));
                userDevice.setDeviceName(cursor.getString(3));
                userDevice.setBind(Boolean.parseBoolean(cursor.getString(4)));
                resultList.add(userDevice);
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

    /**
     * Returns all rows for this user id, one per linked device. The list is empty when none match
     * or the read fails.
     */
    public List<UserDevice> queryByUser(String userID) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        List<UserDevice> resultList = new ArrayList<UserDevice>();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(selectByUserIdSql, new String[]{userID});
            while (cursor.moveToNext()) {
                UserDevice userDevice = new UserDevice();
                userDevice.setUserID(cursor.getString(0));
                userDevice.setDeviceSN(cursor.getString(1));
                userDevice.setRoleID(cursor.getString(2));
                userDevice.setDeviceName(cursor.getString(3));
                userDevice.setBind(Boolean.parseBoolean(cursor.getString(4)));
                resultList.add(userDevice);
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

    /**
     * Returns the row for this exact user and device pair, or null. The UNIQUE constraint allows
     * at most one match, and the break stops after the first row.
     */
    public UserDevice queryByDeviceAndUser(String deviceSN, String userID) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        Cursor cursor = null;
        UserDevice userDevice = null;

        try {
            cursor = db.rawQuery(selectByDeviceSnAndUserIdSql, new String[]{deviceSN, userID});
            while (cursor.moveToNext()) {
                userDevice = new UserDevice();
                userDevice.setUserID(cursor.getString(0));
                userDevice.setDeviceSN(cursor.getString(1));
                userDevice.setRoleID(cursor.getString(2));
                userDevice.setDeviceName(cursor.getString(3));
                userDevice.setBind(Boolean.parseBoolean(cursor.getString(4)));
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return userDevice;
    }

    /**
     * Returns the first row of this device whose role_id equals the fixed string 1003, or null.
     * The query sets no ordering, so if several rows of one device hold that role, which one comes
     * back depends on SQLite's scan order.
     */
    public UserDevice queryByDeviceAndOwner(String deviceSN) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        Cursor cursor = null;
        UserDevice userDevice = null;

        try {
            cursor = db.rawQuery(selectByDeviceSnAndRoleIdSql, new String[]{deviceSN, "1003"});
            while (cursor.moveToNext()) {
                userDevice = new UserDevice();
                userDevice.setUserID(cursor.getString(0));
                userDevice.setDeviceSN(cursor.getString(1));
                userDevice.setRoleID(cursor.getString(2));
                userDevice.setDeviceName(cursor.getString(3));
                userDevice.setBind(Boolean.parseBoolean(cursor.getString(4)));
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return userDevice;
    }

    @Override
    public boolean add(UserDevice userDevice) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("user_id", userDevice.getUserID());
            contentValues.put("device_sn", userDevice.getDeviceSN());
            contentValues.put("role_id", userDevice.getRoleID());
            contentValues.put("device_name", userDevice.getDeviceName());
            contentValues.put("is_bind", userDevice.isBind() ? "true" : "false");
            long insertId = db.insert(tableName, null, contentValues);
            // insert yields -1 on failure. Because the table has no explicit integer key, rowids
            // start at 1, so a positive id means the row went in and the transaction may commit.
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

    /**
     * Removes every link to this device, for all users, in one statement. Returns true when at
     * least one row was removed and false when none existed.
     */
    public boolean deleteByDevice(String deviceSN) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            if (db.delete(tableName, "device_sn = ?", new String[]{deviceSN}) > 0) {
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
    public boolean delete(UserDevice userDevice) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            if (db.delete(tableName, "user_id = ? AND device_sn = ?",
                    new String[]{userDevice.getUserID(), userDevice.getDeviceSN()}) > 0) {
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
    public boolean update(UserDevice userDevice) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("user_id", userDevice.getUserID());
            contentValues.put("device_sn", userDevice.getDeviceSN());
            contentValues.put("role_id", userDevice.getRoleID());
            contentValues.put("device_name", userDevice.getDeviceName());
            contentValues.put("is_bind", userDevice.isBind() ? "true" : "false");
            int result = db.update(tableName, contentValues, "user_id = ? AND device_sn = ?",
                    new String[]{userDevice.getUserID(), userDevice.getDeviceSN()});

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
    public boolean addBatch(List<UserDevice> datas) {
        return false;
    }

    @Override
    public boolean deleteBatch(List<UserDevice> datas) {
        return false;
    }
}
