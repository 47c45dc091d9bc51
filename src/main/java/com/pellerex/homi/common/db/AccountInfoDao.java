/*
 * Stores saved login accounts in one SQLite table, using the database from the shared
 * HomiDbHelper. The single instance is created lazily and creates the table when it is built, so
 * every later call assumes the table exists. save calls check to choose between UPDATE and INSERT
 * keyed on userId. find and findRecent read one row back into a UserInfo, while getCount, delete
 * and deleteTable act on the whole table. Every method catches and prints its own exceptions, so
 * failures come back as false, 0, null or a silent no-op instead of a thrown error.
 */
package com.pellerex.homi.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.other.UserInfo;

/**
 * 帐号管理
 */
public class AccountInfoDao {
    private static final String TABLE_NAME 			= "Account";				// 表名
    /**
     * The one shared instance, set on the first getInstance call.
     */
    private static AccountInfoDao instance 			= null;
    
    /**
     * Synchronized so two threads calling at once cannot both build an instance and both run
     * create.
     */
    public static synchronized AccountInfoDao getInstance() {
    	if(instance == null) {
    		instance = new AccountInfoDao();
    	}
    	return instance;
	}
    
	private AccountInfoDao() {
		// Table creation runs once per process, when the singleton is built; IF NOT EXISTS makes
		// it harmless on an existing database.
		create();
	}
	
    /**
     * 创建表
     */
    private void create() {
    	UtilComm.log("创建账号管理表");
        try {
			// Every column is varchar(200); no method here reads or writes field_1 to field_3.
			String sql = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME
	                +"(userId varchar(200),"									// 用户ID
	                +"nickname varchar(200),"
	                +"username varchar(200),"
	                +"password varchar(200),"
	                +"field_1 varchar(200),"
	                +"field_2 varchar(200),"
	                +"field_3 varchar(200)"
	                +")";
			HomiDbHelper helper = HomiDbHelper.getInstance();  
			SQLiteDatabase db = helper.getWritableDatabase();
			db.execSQL(sql);
		} catch (Exception e) {
			UtilComm.log("创建账号管理表出错了。");
			e.printStackTrace();
		}
    }
    
    
    /**
     * 存储
     */
    public void save(UserInfo userInfo) {
    	String sql = null;
    	Object[] bindArgs = null;
    	try {
    		
    		// 判断用户ID是否已存在
    		UtilComm.log("检查数据库有无记录check(userInfo)   ="+check(userInfo));
        	// check runs its own count query. When a row with this userId exists, the row is
        	// updated by userId; otherwise a new row is inserted, so saving the same userId twice
        	// updates the row instead of adding another.
        	if(check(userInfo)) {
        		sql = "UPDATE " + TABLE_NAME + " SET nickname=?,username=?,password=?,time=? WHERE userId=?";
        		// Bind order must match the placeholders: the four SET values come first and
        		// userId comes last for the WHERE clause.
        		bindArgs = new Object[] {userInfo.getNickName(), userInfo.getUsername(), userInfo.getPassword(), userInfo.getTime(), userInfo.getUserId()};
        	} else {
        		sql = "INSERT INTO " + TABLE_NAME + "(userId,nickname,username,password,time) VALUES (?,?,?,?,?)";
        		// Here userId comes first, to match the column list of the INSERT.
        		bindArgs = new Object[] {userInfo.getUserId(), userInfo.getNickName(),userInfo.getUsername(), userInfo.getPassword(), userInfo.getTime()};
        	}
        	HomiDbHelper helper = HomiDbHelper.getInstance();  
    		SQLiteDatabase db = helper.getWritableDatabase();
    		// Values go in as bound arguments, not concatenated into the SQL, so quotes inside a
    		// name or password do not break the statement.
    		db.execSQL(sql, bindArgs);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    
    /**
     * Returns true when at least one row has this userId. Any error, including a null userInfo, is
     * caught and gives false.
     */
    public boolean check(UserInfo userInfo) {
    	String sql = null;
    	String[] selectionArgs = null;
    	Cursor cursor = null;
    	try {
    		sql = "SELECT count(*) FROM " + TABLE_NAME + " WHERE userId=? ";
            // Concatenating with "" turns the id into text for rawQuery; a null id becomes the
            // text null.
            selectionArgs = new String[] { "" + userInfo.getUserId() };
            HomiDbHelper helper = HomiDbHelper.getInstance();  
    		SQLiteDatabase db = helper.getReadableDatabase();
            cursor = db.rawQuery(sql, selectionArgs);
            // count(*) always yields exactly one row, so the result of moveToFirst needs no check.
            cursor.moveToFirst();
            if (cursor.getLong(0) > 0) return true;
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) cursor.close();
        }
        return false;
    }
    
   
    /**
     * 查询记录数量
     */
    public long getCount() {
        String sql = null;
        Cursor cursor = null;
        try {
            sql = "SELECT count(*) FROM " + TABLE_NAME;
            HomiDbHelper helper = HomiDbHelper.getInstance();  
    		SQLiteDatabase db = helper.getReadableDatabase();
            cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            // Returns the row count. On error, control falls through to return 0, so 0 can also
            // mean the query failed.
            return cursor.getLong(0);
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return 0;
    }
    
    
    /**
     * 根据用户ID查询用户
     */
    public UserInfo find(int userId) {
    	Cursor cursor = null;
        try {
        	// Column indexes 0 to 4 below follow this SELECT list, so reordering the list means
        	// changing the getters as well.
        	String sql = "SELECT userId,nickname,username,password,time FROM " + TABLE_NAME + " WHERE userId=?";
        	String[] selectionArgs = new String[] { "" + userId};
        	HomiDbHelper helper = HomiDbHelper.getInstance();  
    		SQLiteDatabase db = helper.getReadableDatabase();
        	cursor = db.rawQuery(sql, selectionArgs);
            // With no match, moveToFirst is false and null is returned; if several rows share the
            // userId, only the first is used.
            if (cursor.moveToFirst()) {
            	UserInfo userInfo = new UserInfo();
            	userInfo.setUserId(cursor.getInt(0));
            	userInfo.setNickName(cursor.getString(1));
            	userInfo.setUsername(cursor.getString(2));
            	userInfo.setPassword(cursor.getString(3));
            	userInfo.setTime(cursor.getString(4));
                return userInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }
    
    /**
     * 获取时间最近的用户
     */
    public UserInfo findRecent() {
    	Cursor cursor = null;
        try {
        	// Rows are sorted newest time first and only the top row is read; an empty table gives
        	// null.
        	String sql = "SELECT userId,nickname,username,password,time FROM " + TABLE_NAME + " order by time desc";
        	HomiDbHelper helper = HomiDbHelper.getInstance();  
    		SQLiteDatabase db = helper.getReadableDatabase();
        	cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
            	UserInfo userInfo = new UserInfo();
            	userInfo.setUserId(cursor.getInt(0));
            	userInfo.setNickName(cursor.getString(1));
            	userInfo.setUsername(cursor.getString(2));
            	userInfo.setPassword(cursor.getString(3));
            	userInfo.setTime(cursor.getString(4));
                return userInfo;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }
    
   
    /**
     * 清空
     */
    public void delete() {
    	String sql = null;
    	try {
    		// Removes every row but keeps the table, unlike deleteTable.
    		sql = "DELETE FROM " + TABLE_NAME;
    		HomiDbHelper helper = HomiDbHelper.getInstance();  
    		SQLiteDatabase db = helper.getReadableDatabase();
        	db.execSQL(sql);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    
    /**
     * 删除表
     */
    public void deleteTable() 
    {
    	String sql = null;
    	try {
    		// After the drop, the other methods hit a missing table and their errors are caught,
    		// because create runs only when the singleton is first built.
    		sql = "DROP TABLE " + TABLE_NAME;
    		HomiDbHelper helper = HomiDbHelper.getInstance();  
    		SQLiteDatabase db = helper.getReadableDatabase();
        	db.execSQL(sql);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
}
