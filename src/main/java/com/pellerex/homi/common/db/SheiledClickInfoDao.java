/*
 * Keeps a comment count for each (eventId, userId) pair in a SQLite table, through a singleton
 * whose constructor creates the table. save() upserts by calling check() first. findUserInfo()
 * returns the stored count or 10000. checkCount() counts every row. The query methods share the
 * cursor field: each assigns it, reads it, and closes and nulls it in finally, and
 * closeDatabases() closes it as well.
 */
package com.pellerex.homi.common.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pellerex.homi.common.util.UtilComm;

/**
* @Description: 数据库存储屏蔽事件信息
*
 */
public class SheiledClickInfoDao {
	private static SheiledClickInfoDao instance = null;
	private final static String tableName = "SheiledClickInfo";
	/**
	 * Shared by check(), findUserInfo() and checkCount(); each leaves it null after use.
	 */
	private Cursor cursor;

	public synchronized static SheiledClickInfoDao getInstance() {
		if (instance == null) {
			instance = new SheiledClickInfoDao();
		}
		return instance;
	}

	public SheiledClickInfoDao() {
		create();
	}
	
    /**
     * 新建表
     */
    private void create()
    {
        final String sql;     
	    try
	    {
	    	// No key is declared, so one row per pair holds only because save() checks before
	    	// inserting.
	    	sql = "CREATE TABLE IF NOT EXISTS SheiledClickInfo(" +
				"eventId varchar(100),"+
				"numComment varchar(200) ," +
				"userId varchar(100)" +
				")"; 
	    	
	    	SQLiteDatabase db=HomiDbHelper.getInstance().getWritableDatabase();	    	
	    	db.execSQL(sql );

	    }
	    catch (SQLException ex)
	    {
	    	// Only android.database.SQLException is caught here; any other exception leaves the
	    	// constructor and getInstance().
	    	UtilComm.log("数据库创建失败。。。＝" + ex.getMessage());
	    	ex.printStackTrace();
	    }
    }
    
	
	/**
	 * The argument order (loginId, recordId, numComment) differs from check(eventId, userId),
	 * which save() calls with the ids swapped into place.
	 */
	public void save(int loginId,long recordId,int numComment)
	{
            try {
                 //判断是否有更新或插入
          		if (check(recordId,loginId))
          		{
          	        //更新语句
           	        final String sql = "UPDATE SheiledClickInfo SET numComment=? ,userId=? WHERE eventId=? and userId=? ";
           	        // Order follows the SET placeholders, then WHERE: numComment, userId, eventId, userId.
           	        Object[] bindArgs = {numComment,loginId,recordId,loginId};
              
           	        // userId is set to the same loginId used in WHERE, so in effect only
           	        // numComment changes.
           	        SQLiteDatabase db = HomiDbHelper.getInstance().getWritableDatabase();
           	        db.execSQL(sql, bindArgs);
          		}
          		else 
          		{
           	        //插入语句
           	        final String sql = "INSERT INTO SheiledClickInfo(eventId,numComment,userId) " + 
           			"VALUES (?,?,?)";
           	        // The order follows the column list: eventId, numComment, userId.
           	        Object[] bindArgs = {recordId,numComment,loginId};
               
           	        SQLiteDatabase db = HomiDbHelper.getInstance().getWritableDatabase();
           	        db.execSQL(sql, bindArgs);
          		}
            } catch (Exception e) {
                UtilComm.log("数据库baocun出错。。。" + e.getMessage());
                e.printStackTrace();
            }
    }
	
	
	/**
	 * 查找该用户在该事件下保存的评论数，未找到时返回10000
	 */
	public int findUserInfo(int userId,long eventId)
	{
		SQLiteDatabase db = null;
		// Stays 10000 when the query throws as well as when no row matches. If duplicate rows
		// exist, the loop leaves the last row's value.
		int retInt=10000;
		final String sql;
		try
		{
			sql="SELECT numComment FROM SheiledClickInfo WHERE eventId=? and userId=?";
			
			db = HomiDbHelper.getInstance().getReadableDatabase();
			// Both ids are bound as strings to match the text columns; for example, eventId 77
			// binds "77".
			cursor = db.rawQuery(sql, new String[]{String.valueOf(eventId),""+userId});
			
			cursor.moveToFirst();
			while (true)
			{
                // On an empty result the position already equals count 0, so the loop breaks at
                // once and keeps 10000.
                if (cursor.getPosition() == cursor.getCount())
                {
                    break;
                }
				retInt= cursor.getInt(0);
				cursor.moveToNext();
			}		
		}
		catch (Exception e)
		{
			 UtilComm.log("数据库查找失败。。。＝" + e.getMessage());
             e.printStackTrace(); 
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}		
		return retInt;		
	}
	
	
	public boolean check(final long eventId,int userId)
	{
		long num = 0L;
		final String sql;
		try
		{
			sql="SELECT count(*) FROM SheiledClickInfo WHERE eventId=? and userId=? ";
			SQLiteDatabase db = HomiDbHelper.getInstance().getReadableDatabase();
			cursor = db.rawQuery(sql,new String[]{""+eventId,""+userId});
			
			cursor.moveToFirst();
			// count(*) always yields exactly one row, so moveToFirst succeeds. For example, two
			// duplicate rows give 2.
			num= cursor.getLong(0);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
		// Any positive count means the pair exists.
		return num > 0 ? true : false;
	}
	
	
	public int checkCount()
	{
		int num = 0;
		final String sql;
		try
		{
			sql="SELECT count(*) FROM SheiledClickInfo";
			SQLiteDatabase db = HomiDbHelper.getInstance().getReadableDatabase();
			cursor = db.rawQuery(sql,null);
			
			cursor.moveToFirst();
			num= cursor.getInt(0);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
		return num;
	}
	
	
	/***
	 * 删除数据
	 */
	public void delelteAll()
	{
		try
		{
			String sql = "DELETE FROM SheiledClickInfo";
			// Removes every row for all users and events.
			SQLiteDatabase db = HomiDbHelper.getInstance().getReadableDatabase();
			db.execSQL(sql);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	
	public void delelteAllById(int userId,long eventId)
	{
		try
		{
			String sql = "DELETE FROM SheiledClickInfo WHERE eventId=? and userId=?";
			SQLiteDatabase db = HomiDbHelper.getInstance().getReadableDatabase();
			// Deletes only the rows matching the pair, bound as strings like the lookups.
			db.execSQL(sql,new String[]{""+eventId,""+userId});
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	
	public void  deleteTable()
	{
		try										
		{
			String sql ="drop table "+tableName;
			SQLiteDatabase db=HomiDbHelper.getInstance().getReadableDatabase();
			db.execSQL(sql);
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	
	public void closeDatabases()										
    {
		try 
		{
			// The shared cursor is closed before the database handle from the helper.
			if (cursor != null)
			{
				cursor.close();
				cursor = null;
			}
			HomiDbHelper.getInstance().getWritableDatabase().close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
    }
	

}
