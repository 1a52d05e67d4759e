/*
 * Holds the app's one SQLite helper and one instance of each DAO type, keyed by class name.
 * initDatabase must be called first. It registers every DAO, then builds the helper and opens the
 * database. On a new file, opening makes SQLite call onCreate, and each registered DAO creates its
 * table. Until then the typed getters return null; afterwards they look the DAO up in the shared
 * map and cast it. DAOs reach the database again through getInstance().getDBHelper().
 */
package com.branoro.msmartsdk.access.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Hashtable;
import java.util.Map;

public final class DBManager {
    /**
     * 数据库信息
     */
    public static final String DB_NAME = "MSMART_SDK3";
    public static final int DB_VERSION = 1;

    /**
     * 持有者
     */
    public final Map<String, BaseDao> daoMap = new Hashtable<>();
    /**
     * Null until initDatabase constructs the helper, and volatile so getters on other threads see
     * the assignment.
     */
    public volatile SQLiteOpenHelper dbHelper;

    public static DBManager instance;

    /**
     * Creates the manager lazily, and synchronized so concurrent first calls cannot build two
     * instances.
     */
    public static synchronized DBManager getInstance() {
        if (instance == null) {
            instance = new DBManager();
        }
        return instance;
    }

    public SQLiteOpenHelper getDBHelper(){
        return this.dbHelper;
    }

    /**
     * Returns null before initialization, so callers must initialize first or check the result;
     * the other typed getters follow the same rule.
     */
    public DeviceDao getDeviceDao() {
        if (this.dbHelper != null) {
            return (DeviceDao) daoMap.get(DeviceDao.class.getName());
        }
        return null;
    }

    public DeviceTypeNameDao getDeviceTypeNameDao() {
        if (this.dbHelper != null) {
            return (DeviceTypeNameDao) daoMap.get(DeviceTypeNameDao.class.getName());
        }
        return null;
    }

    public FamilyDao getFamilyDao() {
        if (this.dbHelper != null) {
            return (FamilyDao) daoMap.get(FamilyDao.class.getName());
        }
        return null;
    }

    public FamilyDeviceDao getFamilyDeviceDao() {
        if (this.dbHelper != null) {
            return (FamilyDeviceDao) daoMap.get(FamilyDeviceDao.class.getName());
        }
        return null;
    }

    public UserAccountDao getUserAccountDao() {
        if (this.dbHelper != null) {
            return (UserAccountDao) daoMap.get(UserAccountDao.class.getName());
        }
        return null;
    }

    public UserDao getUserDao() {
        if (this.dbHelper != null) {
            return (UserDao) daoMap.get(UserDao.class.getName());
        }
        return null;
    }

    public UserDeviceDao getUserDeviceDao() {
        if (this.dbHelper != null) {
            return (UserDeviceDao) daoMap.get(UserDeviceDao.class.getName());
        }
        return null;
    }

    public UserFamilyDao getUserFamilyDao() {
        if (this.dbHelper != null) {
            return (UserFamilyDao) daoMap.get(UserFamilyDao.class.getName());
        }
        return null;
    }

    public UserFriendDao getUserFriendDao() {
        if (this.dbHelper != null) {
            return (UserFriendDao) daoMap.get(UserFriendDao.class.getName());
        }
        return null;
    }

    /**
     * 数据库初始化
     */
    public synchronized void initDatabase(Context ctx, String name, int version){
        try {
            // Once a helper exists, later calls do nothing, even when they pass a different name
            // or version.
            if (this.dbHelper == null){
                //DAO
                DeviceDao deviceDao = new DeviceDao();
                DeviceTypeNameDao deviceTypeNameDao = new DeviceTypeNameDao();
                UserAccountDao userAccountDao = new UserAccountDao();
                UserDao userDao = new UserDao();
                UserDeviceDao userDeviceDao = new UserDeviceDao();
                UserFriendDao userFriendDao = new UserFriendDao();
                UserFamilyDao userFamilyDao = new UserFamilyDao();
                FamilyDao familyDao = new FamilyDao();
                FamilyDeviceDao familyDeviceDao = new FamilyDeviceDao();
                // The map must be filled before the helper opens the database, because onCreate
                // iterates it to create the tables.
                daoMap.put(DeviceDao.class.getName(),deviceDao);
                daoMap.put(DeviceTypeNameDao.class.getName(), deviceTypeNameDao);
                daoMap.put(UserAccountDao.class.getName(),userAccountDao);
                daoMap.put(UserDao.class.getName(),userDao);
                daoMap.put(UserDeviceDao.class.getName(),userDeviceDao);
                daoMap.put(UserFriendDao.class.getName(),userFriendDao);
                daoMap.put(UserFamilyDao.class.getName(),userFamilyDao);
                daoMap.put(FamilyDao.class.getName(),familyDao);
                daoMap.put(FamilyDeviceDao.class.getName(),familyDeviceDao);
                //Helper
                this.dbHelper = new DBManager.DatabaseHelper(ctx.getApplicationContext(), name, null, version);
                // Opening here forces creation or the version check at once, and on a fresh file
                // it runs onCreate. An exception is only printed. If it happens at this point
                // dbHelper is already set, so a later call will not retry.
                this.dbHelper.getReadableDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-static inner class, so onCreate can reach the owning manager's DAO map.
     */
    public class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, dbName, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            // Each DAO drops and recreates its own table inside the transaction in which
            // SQLiteOpenHelper runs onCreate.
            for (BaseDao dao : DBManager.this.daoMap.values()) {
                dao.onCreateTable(database);
            }
        }

        /**
         * Left empty, so raising the version number changes no table.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        @Override
        public void onOpen(SQLiteDatabase db) {

        }

        /**
         * The empty override stops the default SQLiteOpenHelper behaviour of throwing when the
         * file has a higher version than requested.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
