/*
 * Stores push messages in one SQLite table whose columns are the PushEntity field names, all of
 * them TEXT. Each method gets the database through the DBManager singleton, so
 * DBManager.initDatabase must have run before any call. Writes run inside a transaction that is
 * marked successful only on the success path. Reads map columns 1 to 5 back into a PushEntity by
 * position and skip column 0, because PushEntity recomputes its key from message and receive time.
 * Exceptions are printed and become false, null, or an empty or partly filled list.
 */
package com.branoro.msmartsdk.b2blibs.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.msmartsdk.b2blibs.data.entity.PushEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送消息的访问类
 */
public class PushDao extends BaseDao<PushEntity> {

    public static final String TAG = "PushDao";

    public static final String tableName = "push";
    public static final String selectAllSql = String.format("SELECT * FROM '%s'", tableName);
    /**
     * The key is bound as a query argument through the placeholder rather than formatted into the
     * SQL.
     */
    public static final String selectByPrimaryKeySql = String.format("SELECT * FROM '%s' WHERE %s=?",
            tableName,
            PushEntity.FIELD_PRIMARY_KEY);
    public static final String selectByUserIdSql = String.format("SELECT * FROM '%s' WHERE %s=?",
            tableName,
            PushEntity.FIELD_USER_ID);

    /**
     * 获取到表的创建语句
     *
     * @return 创表语句
     */
    @Override
    public String getCreateTableSql() {
        // The column order fixes the positions the read methods use: 0 key, 1 user id, 2 message,
        // 3 receive time, 4 push type, 5 is_read, which matches the PushEntity constructor's
        // argument order.
        String field = String.format("'%s' TEXT PRIMARY KEY NOT NULL,'%s' TEXT,'%s' TEXT,'%s' TEXT,'%s' TEXT,'%s' TEXT",
                PushEntity.FIELD_PRIMARY_KEY,
                PushEntity.FIELD_USER_ID,
                PushEntity.FIELD_MESSAGE,
                PushEntity.FIELD_RECEIVE_TIME,
                PushEntity.FIELD_PUSH_TYPE,
                PushEntity.FIELD_IS_READ);
        return String.format(createTableFormat, tableName, field);
    }

    @Override
    public boolean add(PushEntity push) {
        SQLiteDatabase database = DBManager.getInstance().getDatabaseHelper().getWritableDatabase();
        database.beginTransaction();
        try {
            ContentValues contentValues = push.getContentValues();
            // insert returns the new row id, or -1 when it fails, for example on a key that
            // already exists, so that case gives false.
            if (database.insert(tableName, null, contentValues) > 0) {
                database.setTransactionSuccessful();
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Ending without setTransactionSuccessful rolls back, so a false result leaves the
            // table unchanged.
            database.endTransaction();
        }
    }

    @Override
    public List<PushEntity> queryAll() {
        SQLiteDatabase database = DBManager.getInstance().getDatabaseHelper().getReadableDatabase();
        Cursor cursor = null;
        List<PushEntity> results = new ArrayList<>();

        try {
            cursor = database.rawQuery(selectAllSql, null);
            // Boolean.valueOf gives true only for the text "true" (case ignored); any other stored
            // text or null reads as false.
            while (cursor.moveToNext()) {
                PushEntity item = new PushEntity(
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        Boolean.valueOf(cursor.getString(5))
                );
                results.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return results;
    }

    @Override
    public PushEntity queryByPrimaryKey(String primaryKey) {
        SQLiteDatabase database = DBManager.getInstance().getDatabaseHelper().getReadableDatabase();
        Cursor cursor = null;
        PushEntity item = null;
        try {
            cursor = database.rawQuery(selectByPrimaryKeySql, new String[]{primaryKey});
            // The key is the primary key, so at most one row matches; the result is null when none
            // does or the query fails.
            if (cursor.moveToFirst()) {
                item = new PushEntity(
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        Boolean.valueOf(cursor.getString(5))
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return item;
    }

    @Override
    public boolean update(PushEntity push) {
        SQLiteDatabase database = DBManager.getInstance().getDatabaseHelper().getWritableDatabase();
        database.beginTransaction();
        try {
            ContentValues contentValues = push.getContentValues();
            // The key comes from the entity's current message and receive time; if either changed
            // since the row was written, the key differs, no row matches and false is returned.
            if (database.update(tableName,
                    contentValues,
                    String.format("%s=?", PushEntity.FIELD_PRIMARY_KEY),
                    new String[]{String.valueOf(push.getPrimaryKey())}) > 0) {
                database.setTransactionSuccessful();
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return false;
    }

    @Override
    public boolean addOrUpdate(PushEntity entity) {
        return false;
    }

    @Override
    public boolean delete(PushEntity push) {
        SQLiteDatabase database = DBManager.getInstance().getDatabaseHelper().getWritableDatabase();
        database.beginTransaction();
        try {
            // Only message and receive time decide the match, so any PushEntity with the same two
            // values deletes the stored row whatever its other fields hold.
            if (database.delete(tableName,
                    String.format("%s=?", PushEntity.FIELD_PRIMARY_KEY),
                    new String[]{String.valueOf(push.getPrimaryKey())}) > 0) {
                database.setTransactionSuccessful();
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return false;
    }

    @Override
    public boolean addBatch(List<PushEntity> models) {
        SQLiteDatabase database = DBManager.getInstance().getDatabaseHelper().getWritableDatabase();
        database.beginTransaction();
        int successCount = 0;
        try {
            // Each item is updated if its key is already present and inserted otherwise, so a key
            // repeated within the list is inserted once and then updated.
            for (PushEntity push : models) {
                ContentValues contentValues = push.getContentValues();
                PushEntity query = queryByPrimaryKey(String.valueOf(push.getPrimaryKey()));
                boolean isSuccess = false;
                if (query == null) {
                    isSuccess = database.insert(tableName, null, contentValues) > 0;
                } else {
                    int count = database.update(tableName,
                            contentValues,
                            String.format("%s=?", PushEntity.FIELD_PRIMARY_KEY),
                            new String[]{String.valueOf(push.getPrimaryKey())});
                    isSuccess = count > 0;
                }
                if (isSuccess) {
                    successCount++;
                }
            }
            // The transaction commits even when some items failed; only a thrown exception rolls
            // back the whole batch.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        // True only when every item succeeded; an empty list gives 0 == 0 and so true.
        return successCount == models.size();
    }

    @Override
    public boolean deleteBatch(List<PushEntity> models) {
        SQLiteDatabase database = DBManager.getInstance().getDatabaseHelper().getWritableDatabase();
        database.beginTransaction();


        int successCount = 0;
        try {
            for (PushEntity push : models) {
                // A key not found in the table lowers the count, so false can be returned even
                // though the other rows were deleted and committed.
                if (database.delete(tableName,
                        String.format("%s=?", PushEntity.FIELD_PRIMARY_KEY),
                        new String[]{String.valueOf(push.getPrimaryKey())}) > 0) {
                    successCount++;
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        // Empty list: 0 == 0, so true.
        return successCount == models.size();
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    /**
     * 通过userId搜索所有
     *
     * @return 如果没有数据则返回空集
     */
    public List<PushEntity> queryByUserId(String userId) {
        SQLiteDatabase database = DBManager.getInstance().getDatabaseHelper().getReadableDatabase();
        Cursor cursor = null;
        List<PushEntity> results = new ArrayList<>();
        try {
            cursor = database.rawQuery(selectByUserIdSql, new String[]{userId});
            while (cursor.moveToNext()) {
                PushEntity item = new PushEntity(
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        Boolean.valueOf(cursor.getString(5))
                );
                results.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return results;
    }

    public boolean deleteAllByUserId(String userId) {
        SQLiteDatabase database = DBManager.getInstance().getDatabaseHelper().getWritableDatabase();
        database.beginTransaction();
        try {
            // True only when at least one row is removed; a user with no rows gives false with
            // nothing changed.
            if (database.delete(getTableName(),
                    String.format("%s=?", PushEntity.FIELD_USER_ID),
                    new String[]{userId}) > 0) {
                database.setTransactionSuccessful();
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
    }
}
