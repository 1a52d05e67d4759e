/*
 * Stores device-type-to-display-name pairs in an SQLite table keyed by device type, using the
 * writable or readable database from DBManager's helper. Each write runs in its own transaction,
 * which is marked successful only when the statement affected a row. endTransaction in the finally
 * block then commits that case and rolls back every other one, including exceptions, which are
 * printed rather than thrown. The single-row query is the existence check that add, addBatch and
 * addOrUpdate use to choose update or insert per key. Reads map columns by position, relying on
 * the column order set in getCreateTableSql.
 */
package com.branoro.msmartsdk.access.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.msmartsdk.access.entity.DeviceTypeName;

import java.util.ArrayList;
import java.util.List;

public class DeviceTypeNameDao extends BaseDao<DeviceTypeName>
{
	public static final String tableName = "device_type_name";

	/**
	 * COLLATE NOCASE makes this lookup ignore ASCII case, so a stored key "tv" is found when asked
	 * for "TV".
	 */
	public static final String queryByTypeSql = String.format("SELECT * FROM '%s' WHERE %s = ? COLLATE NOCASE",
			tableName, "device_type");

	public static final String queryAllSql = String.format("SELECT * FROM '%s'", tableName);


	@Override
	public boolean addBatch(List<DeviceTypeName> deviceTypeNameList)
	{
		SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();

		//开始事务操作
		db.beginTransaction();

		//预期写入的数据量
		int size = deviceTypeNameList.size();
		// Counts rows actually written. An insert returning -1 or an update touching no rows
		// leaves it short without stopping the loop or the commit: for 3 items where one insert
		// fails, count ends at 2, the other two rows are committed and false is returned. An empty
		// list gives 0 == 0 and returns true.
		int count = 0;

		try
		{
			for(DeviceTypeName deviceTypeName : deviceTypeNameList)
			{
				ContentValues cv = new ContentValues();
				cv.put("device_type", deviceTypeName.getDeviceType());
				cv.put("device_type_name", deviceTypeName.getDeviceTypeName());

				//若表中已存在,则更新
				if (query(deviceTypeName.getDeviceType()) != null)
				{
					long result = db.update(tableName, cv, "device_type=?", new String[]{deviceTypeName.getDeviceType()});
					if (result > 0)
					{
						count++;
					}
				}
				else
				{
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
			// An exception skips setTransactionSuccessful, so the whole batch is rolled back; when
			// thrown inside the loop, count also stays below size and false is returned.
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
	public boolean deleteBatch(List<DeviceTypeName> deviceTypeNameList)
	{
		SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
		//开始事务操作
		db.beginTransaction();
		//删除前数据量
		int size = deviceTypeNameList.size();
		int count = 0;
		try
		{
			for(DeviceTypeName deviceTypeName : deviceTypeNameList)
			{
				// delete returns the number of rows removed, so a key with no row counts as a miss
				// and makes the result false while the other deletions still commit.
				long result = db.delete(tableName, "device_type=?", new String[]{deviceTypeName.getDeviceType()});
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
		// The declared column order fixes the cursor indexes used by query and queryAll: 0 is
		// device_type, 1 is device_type_name.
		return String.format("CREATE TABLE '%s'(%s)", tableName,
				"'device_type' TEXT PRIMARY KEY NOT NULL,'device_type_name' TEXT NOT NULL");
	}

	/**
	 * Returns the first row matching the key, or null when there is none or the query throws; the
	 * cursor is closed in every case.
	 */
	public DeviceTypeName query(String did)
	{
		SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
		Cursor c = null;
		try
		{
			c = db.rawQuery(queryByTypeSql, new String[]{did});
			while (c.moveToNext())
			{
				DeviceTypeName deviceTypeName = new DeviceTypeName();
				deviceTypeName.setDeviceType(c.getString(0));
				deviceTypeName.setDeviceTypeName(c.getString(1));
				return deviceTypeName;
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
	public List<DeviceTypeName> queryAll()
	{
		// Always returns a list, empty when the table is empty or the read fails, and holding only
		// the rows read before the failure if an exception occurs midway.
		SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
		Cursor c = null;
		//创建用于存储查询结果的列表
		List<DeviceTypeName> resultList = new ArrayList<>();
		try
		{
			c = db.rawQuery(queryAllSql, null);
			//循环读取Cursor中的数据
			while (c.moveToNext())
			{
				DeviceTypeName deviceTypeName = new DeviceTypeName();
				deviceTypeName.setDeviceType(c.getString(0));
				deviceTypeName.setDeviceTypeName(c.getString(1));
				resultList.add(deviceTypeName);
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
	 * Acts as an upsert: an existing key is updated, otherwise inserted. Returning false inside
	 * the try leaves the transaction unmarked, so endTransaction rolls it back.
	 */
	@Override
	public boolean add(DeviceTypeName deviceTypeName)
	{
		SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
		//开始执行命令
		db.beginTransaction();
		try
		{
			ContentValues cv = new ContentValues();
			cv.put("device_type", deviceTypeName.getDeviceType());
			cv.put("device_type_name", deviceTypeName.getDeviceTypeName());

			//若表中已存在,则更新
			if (query(deviceTypeName.getDeviceType()) != null)
			{
				long result = db.update(tableName, cv, "device_type=?", new String[]{deviceTypeName.getDeviceType()});
				if (result > 0)
				{
					//标记事务成功
					db.setTransactionSuccessful();
					return true;
				}
				return false;
			}
			else
			{
				if (db.insert(tableName, null, cv) > 0)
				{
					//标记事务成功
					db.setTransactionSuccessful();
					return true;
				}
				return false;
			}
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
	public boolean addOrUpdate(DeviceTypeName deviceTypeName)
	{
		// An existing key goes to update, which never inserts; a missing key goes to add.
		if (query(deviceTypeName.getDeviceType()) != null)
		{
			return update(deviceTypeName);
		}
		else
		{
			return add(deviceTypeName);
		}
	}

	@Override
	public boolean delete(DeviceTypeName deviceTypeName)
	{
		SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
		//开始执行命令
		db.beginTransaction();
		try
		{
			// Only a delete that removes at least one row is committed and reported as true; a
			// missing key returns false.
			long result = db.delete(tableName, "device_type=?", new String[]{deviceTypeName.getDeviceType()});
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
	public boolean update(DeviceTypeName deviceTypeName)
	{
		SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
		//开始执行命令
		db.beginTransaction();
		try
		{
			ContentValues cv = new ContentValues();
			cv.put("device_type", deviceTypeName.getDeviceType());
			cv.put("device_type_name", deviceTypeName.getDeviceTypeName());
			// device_type is written with the same value it is matched on, so the key itself is
			// never changed here.
			long result = db.update(tableName, cv, "device_type=?", new String[]{deviceTypeName.getDeviceType()});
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
