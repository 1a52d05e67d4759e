/*
 * Stores which family each device serial number belongs to, and whether it is activated, in a
 * three-column SQLite table reached through the DBManager singleton's helper. Every read maps a
 * row by column position (family, serial, activation flag) into a FamilyDevice. Each single-row
 * write opens its own transaction and commits only when the statement affected at least one row,
 * so a false return from those methods leaves the table unchanged. The serial column is unique, so
 * a serial lives in at most one row, and addOrUpdate moves a device by calling deleteByDevice and
 * then add.
 */
package com.branoro.msmartsdk.access.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.msmartsdk.access.entity.FamilyDevice;

import java.util.ArrayList;
import java.util.List;

public class FamilyDeviceDao extends BaseDao<FamilyDevice> {

    public static final String tableName = "family_device";

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public String getCreateTableSql() {
        StringBuilder sb = new StringBuilder();

        // The UNIQUE on device_sn alone already limits each serial to one row, so a device belongs
        // to at most one family; while that constraint stays, the composite UNIQUE on family and
        // serial adds no further limit.
        sb.append("'family_id' INTEGER NOT NULL,")
                .append("'device_sn' TEXT NOT NULL UNIQUE,")
                .append("'is_activated' BOOLEAN NOT NULL,")
                .append("UNIQUE ('family_id','device_sn')");

        // Identifiers are single-quoted, giving for example CREATE TABLE
        // 'family_device'('family_id' INTEGER NOT NULL, ...).
        return String.format("CREATE TABLE '%s'(%s)", getTableName(), sb.toString());
    }

    /**
     * The readers index cursor columns 0, 1 and 2, which works because SELECT * returns columns in
     * CREATE TABLE order: family_id, device_sn, is_activated.
     */
    public static final String selectAllSql = String.format("SELECT * FROM '%s'", tableName);
    /**
     * The ? placeholders are bound from the String[] passed to rawQuery, so caller values never
     * become part of the SQL text.
     */
    public static final String familyIdQuerySql = String.format("SELECT * FROM '%s' WHERE family_id = ?", tableName);
    public static final String deviceSnQuerySql = String.format("SELECT * FROM '%s' WHERE device_sn = ?", tableName);

    /**
     * Returns an empty list, not null, when the table is empty or the query throws; rows read
     * before an exception stay in the list.
     */
    @Override
    public List<FamilyDevice> queryAll() {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        List<FamilyDevice> data = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectAllSql, null);
            FamilyDevice familyDevice = null;
            while (cursor.moveToNext()) {
                familyDevice = new FamilyDevice();
                // family_id has INTEGER affinity, so a numeric ID comes back through getString as
                // decimal text, e.g. 12 becomes "12".
                familyDevice.setFamilyID(cursor.getString(0));
                familyDevice.setDeviceSN(cursor.getString(1));
                // is_activated is written as the text "true" or "false"; SQLite keeps it as text
                // because it cannot be read as a number, and parseBoolean turns "true" back into
                // true and anything else, including null, into false.
                String isActivated = cursor.getString(2);
                familyDevice.setActivated(Boolean.parseBoolean(isActivated));

                data.add(familyDevice);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor both on normal exit and after a caught
            // exception.
            if (cursor != null) {
                cursor.close();
            }
        }

        return data;
    }

    /**
     * Same row mapping as queryAll, limited to one family; an unknown family yields an empty list.
     */
    public List<FamilyDevice> queryByFamily(String familyID) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        List<FamilyDevice> data = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(familyIdQuerySql, new String[]{familyID});
            FamilyDevice familyDevice = null;
            while (cursor.moveToNext()) {
                familyDevice = new FamilyDevice();
                familyDevice.setFamilyID(cursor.getString(0));
                familyDevice.setDeviceSN(cursor.getString(1));
                String isActivated = cursor.getString(2);
                familyDevice.setActivated(Boolean.parseBoolean(isActivated));

                data.add(familyDevice);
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
     * Because device_sn is unique, at most one row matches, so only the first row is read; the
     * result is null when the serial is absent or the query throws.
     */
    public FamilyDevice queryByDevice(String deviceSN) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(deviceSnQuerySql, new String[]{deviceSN});
            FamilyDevice familyDevice = null;
            if (cursor.moveToNext()) {
                familyDevice = new FamilyDevice();
                familyDevice.setFamilyID(cursor.getString(0));
                familyDevice.setDeviceSN(cursor.getString(1));
                String isActivated = cursor.getString(2);
                familyDevice.setActivated(Boolean.parseBoolean(isActivated));
            }

            // Returning from inside try still runs the finally block, so the cursor is closed
            // before the caller gets the object.
            return familyDevice;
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
     * Returns a row only when the serial is stored under this exact family; the loop returns on
     * its first row, so it acts as a single-row lookup and falls through to null when nothing
     * matches or an exception is caught.
     */
    public FamilyDevice get(String familyID, String deviceSN) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        Cursor cursor = null;
        try {
            // Produces SELECT * FROM 'family_device' where family_id = ? AND device_sn = ? by
            // appending to the shared select statement.
            cursor = db.rawQuery(selectAllSql + " where family_id = ? AND device_sn = ?", new String[]{familyID, deviceSN});
            while (cursor.moveToNext()) {
                FamilyDevice familyDevice = new FamilyDevice();
                familyDevice.setFamilyID(cursor.getString(0));
                familyDevice.setDeviceSN(cursor.getString(1));
                String isActivated = cursor.getString(2);
                familyDevice.setActivated(Boolean.parseBoolean(isActivated));
                return familyDevice;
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
    public boolean add(FamilyDevice data) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("family_id", data.getFamilyID());
            values.put("device_sn", data.getDeviceSN());
            // The flag is stored as text so every reader can turn it back into a boolean with
            // Boolean.parseBoolean.
            values.put("is_activated", data.isActivated() ? "true" : "false");
            long id = db.insert(getTableName(), null, values);
            // insert returns -1 when the row is rejected, for example a serial already stored;
            // returning here skips setTransactionSuccessful, so endTransaction rolls back.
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
    public boolean update(FamilyDevice data) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("family_id", data.getFamilyID());
            values.put("is_activated", data.isActivated() ? "true" : "false");
            int id = db.update(getTableName(), values, "device_sn = ?", new String[]{data.getDeviceSN()});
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
    public boolean addOrUpdate(FamilyDevice data) {
        deleteByDevice(data.getDeviceSN());
        add(data);
        return true;
    }

    @Override
    public boolean addBatch(List<FamilyDevice> dataList) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        int addSuccessCount = 0;
        try {
            for (FamilyDevice familyDevice : dataList) {
                ContentValues values = new ContentValues();
                values.put("family_id", familyDevice.getFamilyID());
                values.put("device_sn", familyDevice.getDeviceSN());
                values.put("is_activated", familyDevice.isActivated() ? "true" : "false");
                long id = db.replace(getTableName(), null, values);
                if (id > 0) {
                    addSuccessCount++;
                }
            }
            // Reached only when no exception occurred; a thrown error rolls back every row written
            // so far, including ones already counted.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        // True only if every replace returned a row ID, e.g. 3 items and 3 successes; an empty
        // list gives 0 == 0 and so true, while an exception leaves the count below the size and
        // gives false.
        return addSuccessCount == dataList.size() ? true : false;
    }

    @Override
    public boolean delete(FamilyDevice data) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            int id = db.delete(getTableName(), "device_sn = ?", new String[]{data.getDeviceSN()});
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
    public boolean deleteAll() {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            int id = db.delete(getTableName(), null, null);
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
    public boolean deleteBatch(List<FamilyDevice> dataList) {
        return false;
    }

    /**
     * Removes every device row of the family; false when the family had no rows.
     */
    public boolean deleteByFamily(String familyID) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            int id = db.delete(getTableName(), "family_id = ? ", new String[]{familyID});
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

    /**
     * Called by addOrUpdate to clear a serial before re-inserting it; false when the serial was
     * not stored.
     */
    public boolean deleteByDevice(String deviceSN) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            int id = db.delete(getTableName(), "device_sn = ? ", new String[]{deviceSN});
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
}
