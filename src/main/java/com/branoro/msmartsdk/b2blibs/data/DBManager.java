/*
 * Keeps one shared SQLiteOpenHelper and a map of DAOs keyed by class name. initDatabase must run
 * first: it registers a PushDao, builds the helper and opens the database. On a new database file,
 * opening makes the helper's onCreate run each registered DAO's drop-and-create. Until then
 * getDatabaseHelper and getPushDao return null.
 */
package com.branoro.msmartsdk.b2blibs.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Hashtable;
import java.util.Map;

public final class DBManager {

    public static DBManager instance;

    public volatile SQLiteOpenHelper databaseHelper;
    public static final int DB_VERSION = 1;
    /**
     * onCreate walks these values, so only DAOs put here before the database is first opened get a
     * table.
     */
    public final Map<String, BaseDao> daos = new Hashtable<String, BaseDao>();

    public static synchronized DBManager getInstance() {
        if (instance == null)
            instance = new DBManager();
        return instance;
    }

    public SQLiteOpenHelper getDatabaseHelper() {
        return databaseHelper;
    }


    public PushDao getPushDao() {
        if (databaseHelper != null)
            return (PushDao) daos.get(PushDao.class.getName());
        return null;
    }

    public synchronized void initDatabase(Context context,
                                          String dbName,
                                          int dbVersion
    ) {
        // Once a helper exists, later calls are ignored, even with a different name or version.
        if (databaseHelper == null) {
            // init push
            PushDao pushDao = new PushDao();
            daos.put(PushDao.class.getName(), pushDao);
            databaseHelper = new DatabaseHelper(context.getApplicationContext(), dbName, null, dbVersion);
            // get or create db
            databaseHelper.getReadableDatabase();
        }
    }

    public class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // create all tables
            for (BaseDao dao : daos.values()) {
                // Each DAO drops any table of its name and then creates it fresh.
                dao.onCreateTable(db);
            }
        }

        /**
         * Left empty, so raising the version keeps the existing tables as they are.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
        }
    }
}
