/*
 * Stores and loads Device records in a ten-column SQLite table keyed by serial number, for the
 * BaseDao contract. Each write method builds ContentValues from the Device getters, and each read
 * maps cursor columns 0 to 9 back through the setters. The self-contained methods take their
 * database from DBManager and run each write in its own transaction, catching and printing
 * exceptions and returning false or null. The overloads that take a SQLiteDatabase open no
 * transaction and let exceptions propagate, so the caller owns the transaction and its commit.
 * Column positions in getCreateTableSql must match the cursor indexes used by every read method.
 */
package com.branoro.msmartsdk.access.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.msmartsdk.access.entity.Device;

import java.util.ArrayList;
import java.util.List;

public class DeviceDao extends BaseDao<Device> {
    /**
     * Table name shared by the SQL constants, the create statement and every insert, update and
     * delete call.
     */
    public final static String tableName = "device";
    /**
     * SELECT * returns columns in table-creation order, which is why the readers can use fixed
     * indexes 0 to 9.
     */
    public final static String selectBySnSql = String.format("SELECT * FROM '%s' WHERE device_sn = ?", tableName);
    public final static String selectAllSql = String.format("SELECT * FROM '%s'", tableName);
    /**
     * device_id is declared UNIQUE, so this lookup matches at most one row.
     */
    public final static String selectByIdSql=String.format("SELECT * FROM '%s' WHERE device_id = ?",tableName);
    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public boolean add(Device device) {
        // The whole write runs in a transaction: unless setTransactionSuccessful is reached,
        // endTransaction in the finally block rolls the insert back.
        SQLiteDatabase db=DBManager.getInstance().getDBHelper().getWritableDatabase();
        boolean executeResult=false;
        db.beginTransaction();
        try {
            ContentValues cv=new ContentValues();
            cv.put("device_sn",device.getDeviceSN());
            cv.put("device_id",device.getDeviceID());
            cv.put("device_name",device.getDeviceName());
            cv.put("device_ssid",device.getDeviceSSID());
            cv.put("device_type",device.getDeviceType());
            // The model number is stored in the device_subtype column, and query maps index 5 back
            // into setDeviceModelNum.
            cv.put("device_subtype",device.getDeviceModelNum());
            cv.put("device_protocol_version",device.getDeviceProtocolVersion());
            // Booleans are stored as the text "true" or "false", and the readers turn them back
            // with Boolean.parseBoolean.
            cv.put("is_lan_online",device.isLanOnline()?"true":"false");
            cv.put("is_wan_online",device.isWanOnline()?"true":"false");
            cv.put("device_description",device.getDeviceDescription());
            // SQLiteDatabase.insert returns the new row id, or -1 on failure such as a duplicate
            // device_sn or device_id, so any result of 0 or less becomes false.
            executeResult=db.insert(tableName,null,cv)>0;
            if(!executeResult){
                // Returning here still runs the finally block, which ends the transaction without
                // marking it successful.
                return false;
            }
            db.setTransactionSuccessful();
        }
        catch (Exception ex){
            ex.printStackTrace();
            return false;
        }
        finally {
            db.endTransaction();
        }
        return true;
    }

    @Override
    public boolean update(Device device) {
        SQLiteDatabase db=DBManager.getInstance().getDBHelper().getWritableDatabase();
        boolean executeResult=false;
        db.beginTransaction();
        try {
            ContentValues cv=new ContentValues();
            cv.put("device_sn",device.getDeviceSN());
            cv.put("device_id",device.getDeviceID());
            cv.put("device_name",device.getDeviceName());
            cv.put("device_ssid",device.getDeviceSSID());
            cv.put("device_type",device.getDeviceType());
            cv.put("device_subtype",device.getDeviceModelNum());
            cv.put("device_protocol_version",device.getDeviceProtocolVersion());
            cv.put("is_lan_online",device.isLanOnline()?"true":"false");
            cv.put("is_wan_online",device.isWanOnline()?"true":"false");
            cv.put("device_description",device.getDeviceDescription());
            // Rows are matched by device_sn, so an update whose serial is not in the table changes
            // zero rows and returns false.
            executeResult=db.update(tableName,cv,"device_sn=?",new String[]{device.getDeviceSN()})>0;
            if(!executeResult){
                return false;
            }
            db.setTransactionSuccessful();
        }
        catch (Exception ex){
            ex.printStackTrace();
            return false;
        }
        finally {
            db.endTransaction();
        }
        return true;
    }

    @Override
    public boolean addOrUpdate(Device device) {
        // The lookup and the write below run in separate transactions, each opened by query and by
        // add or update.
        Device originDevice=query(device.getDeviceSN());
        if(originDevice==null){
            return this.add(device);
        }
        return update(device);
    }

    @Override
    public boolean addBatch(List<Device> itemList) {
        SQLiteDatabase db=DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        int execCount=0;
        try {
            // Every device is written inside one transaction, and each one is checked with query
            // first to choose between update and insert.
            for (Device device:itemList) {
                ContentValues cv=new ContentValues();
                cv.put("device_sn",device.getDeviceSN());
                cv.put("device_id",device.getDeviceID());
                cv.put("device_name",device.getDeviceName());
                cv.put("device_ssid",device.getDeviceSSID());
                cv.put("device_type",device.getDeviceType());
                cv.put("device_subtype",device.getDeviceModelNum());
                cv.put("device_protocol_version",device.getDeviceProtocolVersion());
                cv.put("is_lan_online",device.isLanOnline()?"true":"false");
                cv.put("is_wan_online",device.isWanOnline()?"true":"false");
                cv.put("device_description",device.getDeviceDescription());
                boolean isExist=(query(device.getDeviceSN()))!=null;
                boolean executeResult=false;
                if(isExist){
                    executeResult=db.update(tableName,cv,"device_sn=?",new String[]{device.getDeviceSN()})>0;
                }
                else{
                    executeResult=db.insert(tableName,null,cv)>0;
                }
                // Only writes that touched a row are counted. A failed insert returns -1 rather
                // than throwing, so the loop keeps going.
                if(executeResult) {
                    execCount++;
                }
            }
            // The transaction is committed even when some writes failed, so the rows that
            // succeeded are kept while the method still returns false. An exception skips this
            // line, so the whole batch rolls back.
            db.setTransactionSuccessful();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        finally {
            db.endTransaction();
        }
        // True only if every item was written. For example, 3 devices with 2 rows written gives 2
        // != 3 and returns false, while an empty list gives 0 == 0 and returns true.
        return execCount!=itemList.size()?false:true;
    }

    @Override
    public boolean delete(Device device) {
        SQLiteDatabase db=DBManager.getInstance().getDBHelper().getWritableDatabase();
        boolean executeResult=false;
        db.beginTransaction();
        try {
            // Only the serial number of the passed Device is used to find the row to remove.
            executeResult=db.delete(tableName,"device_sn=?",new String[]{device.getDeviceSN()})>0;
            if(!executeResult){
                return false;
            }
            db.setTransactionSuccessful();
        }
        catch (Exception ex){
            ex.printStackTrace();
            return false;
        }
        finally {
            db.endTransaction();
        }
        return true;
    }

    @Override
    public boolean deleteBatch(List<Device> itemList) {
        SQLiteDatabase db=DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        int execCount=0;
        try {
            for (Device device:itemList) {
                // A device whose serial is not in the table deletes zero rows and is not counted,
                // which makes the batch result false even though the other deletions are
                // committed.
                boolean executeResult=db.delete(tableName,"device_sn=?",new String[]{device.getDeviceSN()})>0;
                if(executeResult) {
                    execCount++;
                }
            }
            db.setTransactionSuccessful();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        finally {
            db.endTransaction();
        }
        return execCount!=itemList.size()?false:true;
    }

    @Override
    public boolean deleteAll() {
        SQLiteDatabase db=DBManager.getInstance().getDBHelper().getWritableDatabase();
        boolean executeResult=false;
        db.beginTransaction();
        try {
            // A null where clause deletes every row and returns the number removed, so calling
            // this on an already empty table returns false.
            executeResult=db.delete(tableName,null,null)>0;
            if(!executeResult){
                return false;
            }
            db.setTransactionSuccessful();
        }
        catch (Exception ex){
            ex.printStackTrace();
            return false;
        }
        finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Returns the first row whose device_sn equals keyCode, or null if there is no match or if the
     * query throws, because the exception is caught and only printed.
     */
    public Device query(String keyCode) {
        SQLiteDatabase db=DBManager.getInstance().getDBHelper().getReadableDatabase();
        Cursor cs=null;
        try {
            cs=db.rawQuery(selectBySnSql,new String[]{ keyCode });
            // The loop body returns on the first row, so at most one Device is built. device_sn is
            // the primary key, so only one row can match anyway.
            while (cs.moveToNext()){
                Device device=new Device();
                device.setDeviceSN(cs.getString(0));
                device.setDeviceID(cs.getString(1));
                device.setDeviceName(cs.getString(2));
                device.setDeviceSSID(cs.getString(3));
                device.setDeviceType(cs.getString(4));
                device.setDeviceModelNum(cs.getString(5));
                device.setDeviceProtocolVersion(cs.getString(6));
                // parseBoolean gives true only for "true", ignoring case. Any other text, or null,
                // reads as false.
                device.setLanOnline(Boolean.parseBoolean(cs.getString(7)));
                device.setWanOnline(Boolean.parseBoolean(cs.getString(8)));
                device.setDeviceDescription(cs.getString(9));
                return device;
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        finally {
            // cs stays null if rawQuery throws, so the check avoids a NullPointerException while
            // closing.
            if(cs!=null){
                cs.close();
            }
        }
        return null;
    }

    @Override
    public List<Device> queryAll() {
        SQLiteDatabase db=DBManager.getInstance().getDBHelper().getReadableDatabase();
        Cursor cs=null;
        List<Device> itemDeviceList=new ArrayList<>();
        try{
            cs=db.rawQuery(selectAllSql,null);
            while (cs.moveToNext()){
                Device device=new Device();
                device.setDeviceSN(cs.getString(0));
                device.setDeviceID(cs.getString(1));
                device.setDeviceName(cs.getString(2));
                device.setDeviceSSID(cs.getString(3));
                device.setDeviceType(cs.getString(4));
                device.setDeviceModelNum(cs.getString(5));
                device.setDeviceProtocolVersion(cs.getString(6));
                device.setLanOnline(Boolean.parseBoolean(cs.getString(7)));
                device.setWanOnline(Boolean.parseBoolean(cs.getString(8)));
                device.setDeviceDescription(cs.getString(9));
                itemDeviceList.add(device);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        finally {
            if(cs!=null){
                cs.close();
            }
        }
        return itemDeviceList;
    }

    @Override
    public String getCreateTableSql() {
        StringBuilder builder = new StringBuilder();
        builder.append("'device_sn' TEXT PRIMARY KEY NOT NULL,");
        builder.append("'device_id' TEXT NOT NULL UNIQUE,");
        builder.append("'device_name' TEXT NOT NULL,");
        builder.append("'device_ssid' TEXT ,");
        builder.append("'device_type' TEXT NOT NULL,");
        builder.append("'device_subtype' TEXT ,");
        builder.append("'device_protocol_version' TEXT ,");
        // SQLite has no real boolean storage, so these columns hold the "true" or "false" text
        // written by the add and update paths.
        builder.append("'is_lan_online' BOOLEAN NOT NULL,");
        builder.append("'is_wan_online' BOOLEAN NOT NULL,");
        builder.append("'device_description' TEXT");

        return String.format("CREATE TABLE '%s'(%s)", tableName,
                builder.toString());
    }

    /**
     * Deletes by serial number without needing a Device object, with the same transaction and
     * false-on-no-match rules as delete(Device).
     */
    public boolean delete(String deviceSN) {
        SQLiteDatabase db=DBManager.getInstance().getDBHelper().getWritableDatabase();
        boolean executeResult=false;
        db.beginTransaction();
        try {
            executeResult=db.delete(tableName,"device_sn=?",new String[]{deviceSN})>0;
            if(!executeResult){
                return false;
            }
            db.setTransactionSuccessful();
        }
        catch (Exception ex){
            ex.printStackTrace();
            return false;
        }
        finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Same mapping as query(String) but on a caller-supplied database, so it can run inside the
     * caller's open transaction.
     */
    public Device query(String keyCode, SQLiteDatabase db) {
        Cursor cs=null;
        try {
            cs=db.rawQuery(selectBySnSql,new String[]{ keyCode });
            while (cs.moveToNext()){
                Device device=new Device();
                device.setDeviceSN(cs.getString(0));
                device.setDeviceID(cs.getString(1));
                device.setDeviceName(cs.getString(2));
                device.setDeviceSSID(cs.getString(3));
                device.setDeviceType(cs.getString(4));
                device.setDeviceModelNum(cs.getString(5));
                device.setDeviceProtocolVersion(cs.getString(6));
                device.setLanOnline(Boolean.parseBoolean(cs.getString(7)));
                device.setWanOnline(Boolean.parseBoolean(cs.getString(8)));
                device.setDeviceDescription(cs.getString(9));
                return device;
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        finally {
            if(cs!=null){
                cs.close();
            }
        }
        return null;
    }

    /**
     * Opens no transaction and catches nothing, so the caller must wrap this call in its own
     * transaction and handle exceptions. A constraint conflict still returns false, because insert
     * reports it with -1 instead of throwing.
     */
    public boolean add(Device device, SQLiteDatabase db) throws Exception {
                ContentValues cv=new ContentValues();
                cv.put("device_sn",device.getDeviceSN());
                cv.put("device_id",device.getDeviceID());
                cv.put("device_name",device.getDeviceName());
                cv.put("device_ssid",device.getDeviceSSID());
                cv.put("device_type",device.getDeviceType());
                cv.put("device_subtype",device.getDeviceModelNum());
                cv.put("device_protocol_version",device.getDeviceProtocolVersion());
                cv.put("is_lan_online",device.isLanOnline()?"true":"false");
                cv.put("is_wan_online",device.isWanOnline()?"true":"false");
                cv.put("device_description",device.getDeviceDescription());
                return db.insert(tableName,null,cv)>0;
    }

    /**
     * Matches the row by device_sn like update(Device), but within the caller's transaction. It
     * returns false when no row has that serial.
     */
    public boolean update(Device device, SQLiteDatabase db) throws Exception {
        ContentValues cv=new ContentValues();
        cv.put("device_sn",device.getDeviceSN());
        cv.put("device_id",device.getDeviceID());
        cv.put("device_name",device.getDeviceName());
        cv.put("device_ssid",device.getDeviceSSID());
        cv.put("device_type",device.getDeviceType());
        cv.put("device_subtype",device.getDeviceModelNum());
        cv.put("device_protocol_version",device.getDeviceProtocolVersion());
        cv.put("is_lan_online",device.isLanOnline()?"true":"false");
        cv.put("is_wan_online",device.isWanOnline()?"true":"false");
        cv.put("device_description",device.getDeviceDescription());
        return db.update(tableName,cv,"device_sn=?",new String[]{device.getDeviceSN()})>0;
    }
    /**
     * Uses the same database for the existence check and the write, so both happen inside whatever
     * transaction the caller holds.
     */
    public boolean addOrUpdate(Device device, SQLiteDatabase db) throws Exception {
        Device originDevice=query(device.getDeviceSN(),db);
        if(originDevice==null){
            return this.add(device,db);
        }
        return update(device,db);
    }

    /**
     * Looks a device up by device_id instead of serial number. It returns null when there is no
     * match or the query throws.
     */
    public Device queryByDeviceID(String deviceId) {
        SQLiteDatabase db=DBManager.getInstance().getDBHelper().getReadableDatabase();
        Cursor cs=null;
        try {
            cs=db.rawQuery(selectByIdSql,new String[]{ deviceId });
            while (cs.moveToNext()){
                Device device=new Device();
                device.setDeviceSN(cs.getString(0));
                device.setDeviceID(cs.getString(1));
                device.setDeviceName(cs.getString(2));
                device.setDeviceSSID(cs.getString(3));
                device.setDeviceType(cs.getString(4));
                device.setDeviceModelNum(cs.getString(5));
                device.setDeviceProtocolVersion(cs.getString(6));
                device.setLanOnline(Boolean.parseBoolean(cs.getString(7)));
                device.setWanOnline(Boolean.parseBoolean(cs.getString(8)));
                device.setDeviceDescription(cs.getString(9));
                return device;
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        finally {
            if(cs!=null){
                cs.close();
            }
        }
        return null;
    }
}
