/*
 * Keeps the installed version code of each plugin in a single-table SQLite database named
 * "PluginVer". Each row is keyed by type and subType joined with "_". The process-wide instance
 * from getInstance must have init called once before any other method, because dbHelper is
 * assigned only there. Writes go through upsert, which updates the row when the key exists and
 * inserts it otherwise. query splits each key back into its type and subType.
 */
package com.branoro.msmartsdk.h5;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class PluginVerDB {
    public final String TAG = "PluginVerDB";
    public volatile static PluginVerDB instance;

    public PluginVerDBHelper dbHelper;

    public boolean initialized = false;

    public PluginVerDB() {

    }

    public static PluginVerDB getInstance() {
        if (instance == null) {
            synchronized (PluginVerDB.class) {
                if (instance == null) {
                    instance = new PluginVerDB();
                }
            }
        }
        return instance;
    }

    /**
     * Only the first call creates the helper and returns true. Later calls return false and keep
     * the first context.
     */
    public boolean init(Context context) {
        if (initialized) {
            return false;
        }
        dbHelper = new PluginVerDBHelper(context, "PluginVer", null, 1);
        initialized = true;
        return true;
    }

    /**
     * Runs upsert inside a transaction. An exception is logged and swallowed, and endTransaction
     * then rolls back because the transaction was never marked successful.
     */
    public synchronized void add(final String type, final String subType, String verCode) {
        LogUtils.d(TAG, "add type:" + type + " subType" + subType + " verCode:" + verCode);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            upsert(type, subType, verCode, database);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Each element is {type, subType, verCode}. Elements with any null field are skipped. All rows
     * share one transaction, so an exception in any upsert rolls back the whole batch.
     */
    public synchronized void addBatch(List<String[]> batch) {
        if (batch != null && batch.size() > 0) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            try {
                for (String[] plugin : batch) {
                    if (plugin[0] != null && plugin[1] != null && plugin[2] != null) {
                        upsert(plugin[0], plugin[1], plugin[2], database);
                    }
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }
    }

    public synchronized void delete(String type, String subType) {
        LogUtils.d(TAG, "delete type:" + type + " subType:" + subType);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Must build the key the same way as upsert, type + "_" + subType, or no row matches.
        String key = type + "_" + subType;
        database.delete(PluginVerDBHelper.TABLE_PLUGIN, PluginVerDBHelper.TYPE + "=?", new String[]{key});
    }

    public synchronized void deleteAll() {
        LogUtils.d(TAG, "deleteAll");
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.delete(PluginVerDBHelper.TABLE_PLUGIN, null, null);
    }

    /**
     * Columns are read by position: 0 is the type key and 1 is verCode, following the column order
     * in onCreate. A key such as "T1_2" is split back into "T1" and "2". Returns an empty list
     * when the table has no rows.
     */
    public synchronized List<String[]> query() {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor cursor = database.query(PluginVerDBHelper.TABLE_PLUGIN, null, null, null, null, null, null);
        List<String[]> verions = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String type = cursor.getString(0);
                String version = cursor.getString(1);
                String[] keys = type.split("_");
                verions.add(new String[]{keys[0], keys[1], version});
            }
            cursor.close();
        }

        return verions;
    }

    /**
     * Checks whether the key exists, then updates or inserts the row. The unique constraint on the
     * type column keeps at most one row per key.
     */
    private synchronized void upsert(String type, String subType, String verCode, SQLiteDatabase database) throws Exception {
        String key = type + "_" + subType;
        ContentValues contentValues = new ContentValues();
        contentValues.put(PluginVerDBHelper.TYPE, key);
        contentValues.put(PluginVerDBHelper.VERSION_CODE, verCode);
        Cursor cursor = database.query(PluginVerDBHelper.TABLE_PLUGIN, new String[]{PluginVerDBHelper.TYPE},
                PluginVerDBHelper.TYPE + "=?", new String[]{key}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            database.update(PluginVerDBHelper.TABLE_PLUGIN, contentValues, PluginVerDBHelper.TYPE + "=?", new String[]{key});
        } else {
            database.insert(PluginVerDBHelper.TABLE_PLUGIN, null, contentValues);
        }
    }

    public class PluginVerDBHelper extends SQLiteOpenHelper {
        public static final String TAG = "PluginVerDBHelper";
        public static final String TABLE_PLUGIN = "pluginVer_table";
        public static final String TYPE = "type";
        public static final String VERSION_CODE = "verCode";

        public PluginVerDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table " + TABLE_PLUGIN + "(type text unique, verCode  text)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        }
    }
}
