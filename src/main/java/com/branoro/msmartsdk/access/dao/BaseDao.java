/*
 * Defines the shared contract for table-backed data access objects. Subclasses supply the table
 * name, the create SQL and the add, update, delete and query operations. The base class drops and
 * recreates the table, and clears all rows through the helper held by DBManager.
 */
package com.branoro.msmartsdk.access.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public abstract class BaseDao<Entity> {
    /**
     * 表创建sql语句
     */
    public final static String createTableFormat = "CREATE TABLE '%s'(%s)";

    public abstract boolean add(Entity entity);

    public abstract boolean addBatch(List<Entity> entityList);

    public abstract boolean addOrUpdate(Entity entity);

    public abstract boolean update(Entity entity);

    public abstract boolean delete(Entity entity);

    public abstract boolean deleteBatch(List<Entity> entityList);

    /**
     * Runs the delete in a transaction and returns false both on an exception and when no row was
     * removed, so clearing an already empty table reports false.
     */
    public boolean deleteAll() {
        SQLiteDatabase database = DBManager.getInstance().getDBHelper().getWritableDatabase();
        database.beginTransaction();
        try {
            int result = database.delete(getTableName(), null, null);
            if (result > 0) {
                database.setTransactionSuccessful();
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    public abstract List<Entity> queryAll();

    public abstract String getCreateTableSql();

    public abstract String getTableName();

    /**
     * Drops any existing table of the same name before creating it, so running this on a populated
     * database discards that table's rows.
     */
    public void onCreateTable(SQLiteDatabase database) {
        database.execSQL(String.format("DROP TABLE IF EXISTS '%s'", getTableName()));
        String sql = getCreateTableSql();
        database.execSQL(sql);
    }
}
