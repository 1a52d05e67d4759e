/*
 * Persists family records in an SQLite table keyed by family_id, using the same transaction
 * pattern for each write. A transaction is marked successful only when a row is affected and ended
 * in finally; exceptions are printed and turn into false. Unlike an upsert, add only inserts, so
 * addBatch and addOrUpdate consult query first to pick update or insert for each id. Cursor reads
 * depend on the seven columns staying in the order declared by getCreateTableSql.
 */
package com.branoro.msmartsdk.access.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.msmartsdk.access.entity.Family;

import java.util.ArrayList;
import java.util.List;

public class FamilyDao extends BaseDao<Family>
{
	public static final String tableName = "family";

	public static final String queryByIdSql = String.format("SELECT * FROM '%s' WHERE %s = ?", tableName, "family_id");

	public static final String queryAllSql = String.format("SELECT * FROM '%s'", tableName);


	@Override
	public boolean addBatch(List<Family> familyList)
	{
		SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();

		//开始事务操作
		db.beginTransaction();

		//插入前数据量
		int size = familyList.size();
		// Counts rows actually written. For 4 families where one insert fails, count ends at 3,
		// the other three rows are still committed and false is returned. An empty list returns
		// true.
		int count = 0;

		try
		{
			for(Family family : familyList)
			{
				ContentValues cv = new ContentValues();
				cv.put("family_id", family.getFamilyID());
				cv.put("family_number", family.getFamilyNumber());
				cv.put("family_name", family.getFamilyName());
				cv.put("family_description", family.getFamilyDescription());
				cv.put("family_address", family.getFamilyAddress());
				cv.put("family_coordinate", family.getFamilyCoordinate());
				cv.put("family_create_time", family.getFamilyCreateTime());

				//若表中已存在,则更新
				if (query(family.getFamilyID()) != null)
				{
					cv.put("family_create_time", family.getFamilyCreateTime());
					long result = db.update(tableName, cv, "family_id=?", new String[]{family.getFamilyID()});
					if (result > 0)
					{
						count++;
					}
				}
				else
				{
					// insert returns -1 on a constraint failure, such as a null family_number or
					// family_name against NOT NULL. That counts as a miss without aborting the
					// batch.
					if (db.insert(tableName, null, cv) > 0)
					{
						count++;
					}
				}
			}
			//标记事务成功
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			// An exception skips setTransactionSuccessful, so every row of the batch is rolled
			// back, and count stays below size when it is thrown inside the loop.
			e.printStackTrace();
		}
		finally
		{
			//结束事务
			db.endTransaction();
		}

		//若写入成功的数据量与预期相同则返回true
		return count == size;
	}

	@Override
	public boolean deleteBatch(List<Family> familyList)
	{
		SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
		//开始事务操作
		db.beginTransaction();
		//删除前数据量
		int size = familyList.size();
		int count = 0;
		try
		{
			for(Family family : familyList)
			{
				// A family_id with no stored row deletes nothing, so it lowers count and makes the
				// batch report false while other deletions still commit.
				long result = db.delete(tableName, "family_id=?", new String[]{family.getFamilyID()});
				if (result > 0)
				{
					count++;
				}
			}

			//标记事务成功
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			//结束事务
			db.endTransaction();
		}

		//若删除成功的数据量与预期相同则返回true
		return count == size;
	}

	@Override
	public String getCreateTableSql()
	{
		// Column positions 0 to 6 are family_id, family_number, family_name, family_description,
		// family_address, family_coordinate and family_create_time. Only the first three reject
		// null.
		return String.format("CREATE TABLE '%s'(%s)", tableName,
				"'family_id' TEXT PRIMARY KEY NOT NULL,'family_number' TEXT NOT NULL,'family_name' TEXT NOT NULL,'family_description' TEXT,'family_address' TEXT,'family_coordinate' TEXT,'family_create_time' TEXT");
	}

	/**
	 * Returns the first matching row or null. The loop body returns on its first pass, so at most
	 * one row is read; with no match moveToFirst is false and null follows.
	 */
	public Family query(String familyId)
	{
		SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
		Cursor c = null;
		try
		{
			c = db.rawQuery(queryByIdSql, new String[]{familyId});
			while (c.moveToFirst())
			{
				Family family = new Family();
				family.setFamilyID(c.getString(0));
				family.setFamilyNumber(c.getString(1));
				family.setFamilyName(c.getString(2));
				family.setFamilyDescription(c.getString(3));
				family.setFamilyAddress(c.getString(4));
				family.setFamilyCoordinate(c.getString(5));
				family.setFamilyCreateTime(c.getString(6));
				return family;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		return null;
	}

	@Override
	public List<Family> queryAll()
	{
		// Always returns a list, empty when the table is empty or the read fails. Rows read before
		// a mid-read exception stay in it.
		SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
		Cursor c = null;
		//创建用于存储查询结果的列表
		List<Family> resultList = new ArrayList<>();
		try
		{
			c = db.rawQuery(queryAllSql, null);
			//循环读取Cursor中的数据
			while (c.moveToNext())
			{
				Family family = new Family();
				family.setFamilyID(c.getString(0));
				family.setFamilyNumber(c.getString(1));
				family.setFamilyName(c.getString(2));
				family.setFamilyDescription(c.getString(3));
				family.setFamilyAddress(c.getString(4));
				family.setFamilyCoordinate(c.getString(5));
				family.setFamilyCreateTime(c.getString(6));
				resultList.add(family);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		//查询结束
		return resultList;
	}

	/**
	 * Plain insert: when family_id already exists, the primary key rejects it, insert returns -1,
	 * and the method returns false with the transaction rolled back.
	 */
	@Override
	public boolean add(Family family)
	{
		SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
		//开始执行命令
		db.beginTransaction();
		try
		{
			ContentValues cv = new ContentValues();
			cv.put("family_id", family.getFamilyID());
			cv.put("family_number", family.getFamilyNumber());
			cv.put("family_name", family.getFamilyName());
			cv.put("family_description", family.getFamilyDescription());
			cv.put("family_address", family.getFamilyAddress());
			cv.put("family_coordinate", family.getFamilyCoordinate());
			cv.put("family_create_time", family.getFamilyCreateTime());
			if (db.insert(tableName, null, cv) > 0)
			{
				//标记事务成功
				db.setTransactionSuccessful();
				return true;
			}
			return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			//结束事务
			db.endTransaction();
		}
		return false;
	}

	@Override
	public boolean addOrUpdate(Family family)
	{
		// An existing id goes to update and a missing one to add, which never updates.
		if (query(family.getFamilyID()) != null)
		{
			return update(family);
		}
		else
		{
			return add(family);
		}
	}

	@Override
	public boolean delete(Family family)
	{
		SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
		//开始执行命令
		db.beginTransaction();
		try
		{
			// Only a delete removing at least one row is committed and returns true.
			long result = db.delete(tableName, "family_id=?", new String[]{family.getFamilyID()});
			if (result > 0)
			{
				//标记事务成功
				db.setTransactionSuccessful();
				return true;
			}
			return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			//结束事务
			db.endTransaction();
		}
		return false;
	}

	@Override
	public boolean update(Family family)
	{
		SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
		//开始执行命令
		db.beginTransaction();
		try
		{
			ContentValues cv = new ContentValues();
			cv.put("family_id", family.getFamilyID());
			cv.put("family_number", family.getFamilyNumber());
			cv.put("family_name", family.getFamilyName());
			cv.put("family_description", family.getFamilyDescription());
			cv.put("family_address", family.getFamilyAddress());
			cv.put("family_coordinate", family.getFamilyCoordinate());
			cv.put("family_create_time", family.getFamilyCreateTime());
			// Every column is rewritten from the entity, so null getters clear the optional
			// columns. Zero matched rows leaves the transaction unmarked and returns false.
			long result = db.update(tableName, cv, "family_id=?", new String[]{family.getFamilyID()});
			if (result > 0)
			{
				//标记事务成功
				db.setTransactionSuccessful();
				return true;
			}
			return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			//结束事务
			db.endTransaction();
		}
		return false;
	}

	@Override
	public String getTableName()
	{
		return tableName;
	}
}
