package com.branoro.msmartsdk.b2blibs.data;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Dao 基类
 *
 * @param <Entity>
 */
public abstract class BaseDao<Entity> {
    /**
     * Template for getCreateTableSql: the first %s is the table name, which ends up single-quoted,
     * and the second is the column list. onCreateTable drops any table of the same name first, so
     * creating it again discards every stored row.
     */
    public static final String createTableFormat = "CREATE TABLE '%s'(%s)";

    /**
     * 获取主表的创建语句
     *
     * @return
     */
    public abstract String getCreateTableSql();

    /**
     * 获取主表表名
     *
     * @return the name of table
     */
    public abstract String getTableName();

    /**
     * 创建表
     *
     * @param db
     */
    public void onCreateTable(SQLiteDatabase db) {
        // if table already exists, drop it
        db.execSQL(String.format("DROP TABLE IF EXISTS '%s'", getTableName()));

        // create a new table
        db.execSQL(getCreateTableSql());
    }

    /**
     * 添加一条记录
     *
     * @param entity
     *
     * @return
     */
    public abstract boolean add(Entity entity);

    /**
     * 搜索所有
     *
     * @return 如果没有数据则返回空集
     */
    public abstract List<Entity> queryAll();

    /**
     * 通过主键查找
     *
     * @param primaryKey
     *
     * @return
     */
    public abstract Entity queryByPrimaryKey(String primaryKey);

    /**
     * 更新信息
     *
     * @param entity
     *
     * @return
     */
    public abstract boolean update(Entity entity);

    /**
     * 添加或者更新
     *
     * @param entity
     *
     * @return
     */
    public abstract boolean addOrUpdate(Entity entity);

    /**
     * 删除一条记录
     *
     * @param entity
     *
     * @return
     */
    public abstract boolean delete(Entity entity);

    /**
     * 批量操作
     *
     * @param models
     *
     * @return
     */
    public abstract boolean addBatch(List<Entity> models);

    /**
     * 批量删除操作
     *
     * @param models
     *
     * @return
     */
    public abstract boolean deleteBatch(List<Entity> models);
}
