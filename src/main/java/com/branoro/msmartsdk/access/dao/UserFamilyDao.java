/*
 * Maps UserFamily objects to rows of the user_family SQLite table, which links a user ID to a
 * family ID with a role, a default-family flag and a nickname. The table allows at most one row
 * per user and family pair. Every read or write gets the database from the DBManager singleton.
 * Each write runs in its own transaction, committed only once setTransactionSuccessful is reached,
 * so an early return or an exception leaves endTransaction to roll it back. Reads run SELECT * and
 * fill entities by column index, using the column order set in getCreateTableSql, and turn the
 * stored "true"/"false" text back into a boolean.
 */
package com.branoro.msmartsdk.access.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.msmartsdk.access.entity.UserFamily;

import java.util.ArrayList;
import java.util.List;

public class UserFamilyDao extends BaseDao<UserFamily> {

    public static final String tableName = "user_family";

    public static final String selectAllSql = String.format("SELECT * FROM '%s'",tableName);

    /**
     * Filter values go in as ? bind arguments, so IDs are never pasted into the SQL text; only the
     * constant table name is formatted in when the class loads.
     */
    public static final String queryByUserSql = String.format("SELECT * FROM '%s' WHERE user_id = ?",tableName);

    public static final String queryByFamilySql = String.format("SELECT * FROM '%s' WHERE family_id = ?",tableName);

    public static final String queryByFamilyAndUserSql = String.format("SELECT * FROM '%s' WHERE family_id = ? AND user_id = ? ",tableName);


    /**
     * Inserts every entity in one transaction and counts the inserts that gave back a row ID.
     * SQLiteDatabase.insert reports a failed row, such as a duplicate user and family pair hitting
     * the UNIQUE constraint, as -1 instead of throwing. Such rows are skipped, the others are
     * still committed, and the method returns false. An empty list inserts nothing and returns
     * true, since 0 equals 0.
     */
    @Override
    public boolean addBatch(List<UserFamily> data) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        int result = 0;
        db.beginTransaction();
        try {
            for (UserFamily userFamily : data) {
                ContentValues values = new ContentValues();
                values.put("user_id", userFamily.getUserID());
                values.put("family_id", userFamily.getFamilyID());
                values.put("role_id", userFamily.getRoleID());
                values.put("is_default_family", userFamily.isDefaultFamily()?"true":"false");
                values.put("family_nickname", userFamily.getNickName());
                long ret = db.insert(tableName, null, values);
                if (ret > 0){
                    result++;
                }
            }
            // Reached only when nothing in the loop threw; otherwise endTransaction discards every
            // row inserted so far.
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }
        return result == data.size();
    }

    /**
     * Deletes each entity's row by its user and family pair inside one transaction; an entity with
     * no matching row is passed over without error.
     */
    @Override
    public boolean deleteBatch(List<UserFamily> data) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            for (UserFamily userFamily : data) {
                db.delete(tableName, "user_id = ? AND family_id = ?", new String[]{userFamily.getUserID(),userFamily.getFamilyID()});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return false;
    }

    /**
     * Removes every membership row of the family. Returns false when no row matched or the delete
     * threw; the early return skips setTransactionSuccessful, but the finally block still ends the
     * transaction.
     */
    public boolean deleteByFamily(String familyId){
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            int ret = db.delete(tableName, "family_id = ? ", new String[]{familyId});
            if (ret == 0) {
                return false;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Removes the row for this family and user pair. The UNIQUE constraint allows at most one such
     * row, so a true result means exactly one row was deleted.
     */
    public boolean deleteByFamilyAndUser(String familyId,String userId){
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            int ret = db.delete(tableName, "family_id = ? AND user_id = ?", new String[]{familyId,userId});
            if (ret == 0) {
                return false;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Works like deleteByFamily but is keyed on the user, so it clears the user's membership in
     * all families at once.
     */
    public boolean deleteByUser(String userId){
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            int ret = db.delete(tableName, "user_id = ? ", new String[]{userId});
            if (ret == 0) {
                return false;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    /**
     * The column order here fixes indexes 0 to 4, which every query method reads with
     * cursor.getString, so adding or reordering a column means changing those reads too. The
     * UNIQUE pair on user_id and family_id is the only thing that blocks duplicate memberships.
     */
    @Override
    public String getCreateTableSql() {
        StringBuilder sReturn = new StringBuilder();
        sReturn.append("'user_id' TEXT NOT NULL,");
        sReturn.append("'family_id' TEXT NOT NULL,");
        sReturn.append("'role_id' TEXT,");
        sReturn.append("'is_default_family' BOOLEAN NOT NULL,");
        sReturn.append("'family_nickname' TEXT,");
        sReturn.append("UNIQUE ('user_id','family_id')"); /*没有主键*/
        // Yields CREATE TABLE 'user_family'(...) with the column list from the builder placed
        // between the parentheses.
        return String.format("CREATE TABLE '%s'(%s)", tableName, sReturn);
    }

    /**
     * Returns all rows, or an empty list for an empty table, never null. If a read throws, the
     * entities built so far are returned and the rest are dropped.
     */
    @Override
    public List<UserFamily> queryAll() {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        List<UserFamily> userFamilies = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectAllSql,null);
            while (cursor.moveToNext()){
                UserFamily userFamily = new UserFamily();
                 /*
                    通过列下标获取值
                    key                     index
                    user_id                 0
                    family_id               1
                    role_id                 2
                    is_default_family       3
                    family_nickname         4
                  */
                userFamily.setUserID(cursor.getString(0));
                userFamily.setFamilyID(cursor.getString(1));
                userFamily.setRoleID(cursor.getString(2));
                // getString(3) returns the stored text, so "true" becomes true, and "false", any
                // other text or a null value becomes false.
                userFamily.setDefaultFamily(Boolean.parseBoolean(cursor.getString(3)));
                userFamily.setNickName(cursor.getString(4));
                userFamilies.add(userFamily);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // cursor stays null when rawQuery itself throws, and this check keeps the finally
            // block from failing on it.
            if (cursor != null){
                cursor.close();
            }
        }
        return userFamilies;
    }

    /**
     * Lists the user's memberships, one entity per family; an unknown user gives an empty list.
     */
    public List<UserFamily> queryByUser(String userId){
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        List<UserFamily> userFamilies = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(queryByUserSql,new String[]{userId});
            while (cursor.moveToNext()){
                UserFamily userFamily = new UserFamily();
                 /*
                    通过列下标获取值
                    key                     index
                    user_id                 0
                    family_id               1
                    role_id                 2
                    is_default_family       3
                    family_nickname         4
                  */
                userFamily.setUserID(cursor.getString(0));
                userFamily.setFamilyID(cursor.getString(1));
                userFamily.setRoleID(cursor.getString(2));
                userFamily.setDefaultFamily(Boolean.parseBoolean(cursor.getString(3)));
                userFamily.setNickName(cursor.getString(4));
                userFamilies.add(userFamily);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return userFamilies;
    }

    /**
     * Lists the members of one family, with the same column mapping and error handling as
     * queryAll.
     */
    public List<UserFamily> queryByFamily(String familyId){
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        List<UserFamily> userFamilies = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(queryByFamilySql,new String[]{familyId});
            while (cursor.moveToNext()){
                UserFamily userFamily = new UserFamily();
                 /*
                    通过列下标获取值
                    key                     index
                    user_id                 0
                    family_id               1
                    role_id                 2
                    is_default_family       3
                    family_nickname         4
                  */
                userFamily.setUserID(cursor.getString(0));
                userFamily.setFamilyID(cursor.getString(1));
                userFamily.setRoleID(cursor.getString(2));
                userFamily.setDefaultFamily(Boolean.parseBoolean(cursor.getString(3)));
                userFamily.setNickName(cursor.getString(4));
                userFamilies.add(userFamily);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return userFamilies;
    }

    /**
     * Looks up one membership row and returns null when none matches or the query throws;
     * addOrUpdate relies on this null to choose between insert and update.
     */
    public UserFamily queryByFamilyIdAndUserId(String familyId, String userId){
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(queryByFamilyAndUserSql,new String[]{familyId,userId});
            /*
            通过列下标获取值
            key                     index
            user_id                 0
            family_id               1
            role_id                 2
            is_default_family       3
            family_nickname         4
          */
            if (cursor.moveToNext()){
                UserFamily userFamily = new UserFamily();
                userFamily.setUserID(cursor.getString(0));
                userFamily.setFamilyID(cursor.getString(1));
                userFamily.setRoleID(cursor.getString(2));
                userFamily.setDefaultFamily(Boolean.parseBoolean(cursor.getString(3)));
                userFamily.setNickName(cursor.getString(4));
                return userFamily;
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Inserts one row in its own transaction. A duplicate pair makes insert return -1, so the
     * method returns false and nothing is committed.
     */
    @Override
    public boolean add(UserFamily data) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("user_id", data.getUserID());
            values.put("family_id", data.getFamilyID());
            values.put("role_id", data.getRoleID());
            values.put("is_default_family", data.isDefaultFamily()?"true":"false");
            values.put("family_nickname", data.getNickName());
            long ret = db.insert(tableName, null, values);
            if (ret <= 0){
                return false;
            }
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Picks update when a row for the pair already exists and add otherwise. The lookup and the
     * write are separate calls, each running its own transaction.
     */
    @Override
    public boolean addOrUpdate(UserFamily data) {
        UserFamily user = queryByFamilyIdAndUserId(data.getFamilyID(),data.getUserID());
        if (user != null){
            update(data);
        }else {
            add(data);
        }
        return true;
    }

    /**
     * Matches on the entity's user and family IDs only; its role, flag and nickname play no part
     * in choosing the row.
     */
    @Override
    public boolean delete(UserFamily data) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            int ret = db.delete(tableName, "user_id = ? AND family_id = ?", new String[]{data.getUserID(),data.getFamilyID()});
            if (ret == 0) {
                return false;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Rewrites the role, default flag and nickname of the row found by user and family. The key
     * columns are only used to find the row, so this cannot move a membership to another user or
     * family. Returns false when no row matched.
     */
    @Override
    public boolean update(UserFamily data) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();

        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("role_id", data.getRoleID());
            values.put("is_default_family", data.isDefaultFamily()?"true":"false");
            values.put("family_nickname", data.getNickName());
            int ret = db.update(tableName, values, "user_id = ? AND family_id = ?", new String[]{data.getUserID(),data.getFamilyID()});
            if (ret <= 0) {
                return false;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }
}
