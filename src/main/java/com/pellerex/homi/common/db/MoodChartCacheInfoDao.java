/*
 * Caches one mood-chart record per user in a SQLite table keyed on userId alone, using
 * HomiDbHelper's shared database. The constructor creates the table if it is missing. save acts as
 * an upsert by calling checkRecord and then updating or inserting, and find reads the row back
 * into a MoodChartCacheInfo. deleteTable drops the table and then creates it again empty, and
 * errors in each method are caught and printed or ignored.
 */
package com.pellerex.homi.common.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.pellerex.homi.model.mood.MoodChartCacheInfo;

public class MoodChartCacheInfoDao {

	private static final String TABLE_NAME = "moodChartCache";
	/**
	 * Because userId is the only primary key, each user holds at most one cached chart, and save
	 * replaces it.
	 */
	private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS moodChartCache(userId varchar(100),content varchar(2000),"
			+ "date varchar(100),primary key (userId))";

	private static MoodChartCacheInfoDao instance = null;

	public static synchronized MoodChartCacheInfoDao getInstance() {
		if (instance == null) {
			instance = new MoodChartCacheInfoDao();
		}
		return instance;
	}

	public MoodChartCacheInfoDao() {
		create();
	}

	private void create() {
		try {
			HomiDbHelper.getInstance().getWritableDatabase()
					.execSQL(CREATE_TABLE_SQL);
		} catch (Exception ex) {
		}
	}

	/**
	 * Returns true when a row exists for the userId, and false when none exists or the query
	 * throws.
	 */
	public boolean checkRecord(String userId) {
		Cursor cursor = null;
		boolean result = false;
		try {
			String sql = "select * from " + TABLE_NAME + " where userId=?";
			String args[] = { userId };
			cursor = HomiDbHelper.getInstance().getReadableDatabase()
					.rawQuery(sql, args);
			if (cursor.moveToFirst()) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 插入一条记录
	 * 
	 * @param info
	 */
	public void save(MoodChartCacheInfo info) {
		try {
			if (checkRecord(info.getUserId() + "")) {
				// 数据已存在
				String sql = "update " + TABLE_NAME + " set content=?, date=? where userId =?";
				// The arguments are bound by position as content, date and then userId. userId is
				// passed as its own value here, while checkRecord receives it as a string.
				Object[] bindArgs = { info.getChartContent(),
						info.getDate(), info.getUserId() };
				HomiDbHelper.getInstance().getWritableDatabase()
						.execSQL(sql, bindArgs);
			} else {
				// 数据不存在
				ContentValues values = new ContentValues();
				values.put("userId", info.getUserId());
				values.put("content", info.getChartContent());
				values.put("date", info.getDate());
				HomiDbHelper.getInstance().getWritableDatabase()
						.insert(TABLE_NAME, null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询某个用户的心情图缓存
	 * @param userId
	 * @return
	 */
	public MoodChartCacheInfo find(int userId) {
		Cursor cursor = null;
		// The result is never null. When no cache exists, the object keeps its default field
		// values.
		MoodChartCacheInfo info = new MoodChartCacheInfo();
		try {
			// Indexes 0, 1 and 2 below follow this column order: content, date, userId.
			String sql = "SELECT content,date,userId"
					+ " FROM "
					+ TABLE_NAME
					+ " WHERE userId = ? ";
			String args[] = { userId + "" };
			cursor = HomiDbHelper.getInstance().getReadableDatabase()
					.rawQuery(sql, args);
			if (cursor.moveToFirst()) {
				info.setChartContent(cursor.getString(0));
				info.setDate(cursor.getLong(1));
				info.setUserId(cursor.getInt(2));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return info;
	}

	/**
	 * 删除某个人的心情图缓存
	 * 
	 * @param userId
	 */
	public void delelteAllForUser(int userId) {
		try {
			// Since userId is the primary key, this removes at most one row.
			String sql = "DELETE FROM " + TABLE_NAME + " where userId = ?";
			String args[] = { userId + "" };
			HomiDbHelper.getInstance().getReadableDatabase()
					.execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除表
	 */
	public void deleteTable() {
		try {
			// The table is recreated empty right after it is dropped.
			String sql = "drop table " + TABLE_NAME;
			HomiDbHelper.getInstance().getReadableDatabase()
					.execSQL(sql);
			// If the drop throws, for example because the table is absent, this create is skipped,
			// since both calls share one try block.
			create();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
