/*
 * Records which option a user chose for a topic in the SQLite table topicChooseInfo; save keeps
 * one row per topicId and userId pair. The single instance from getInstance creates the table on
 * first use. save calls check to update an existing pair or insert a new one, and find and
 * findTopicId read the stored choice back. Ints bound into varchar columns are stored as text
 * under SQLite's text affinity, so lookups that pass userId + "" still match. Failures are logged
 * through UtilComm.log and turned into default results.
 */
package com.pellerex.homi.common.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pellerex.homi.common.util.UtilComm;

public class TopicChooseInfoDao {
	/**
	 * 表 名 
	 */
	private static final String TABLE_NAME = "topicChooseInfo";
	private static TopicChooseInfoDao instance = null;

	public static synchronized TopicChooseInfoDao getInstance() {
		if (instance == null) {
			instance = new TopicChooseInfoDao();
		}
		return instance;
	}

	private TopicChooseInfoDao() {
		create();
	}

	/**
	 * 创建表
	 */
	private void create() {
		UtilComm.log("创建答案表表");
		try {
			String sql = "CREATE TABLE IF NOT EXISTS "
					+ TABLE_NAME
					+ "(topicId varchar(100),chooseId varchar(50),userId varchar(50),field_1 varchar(200),field_2 varchar(200),field_3 varchar(200))";
			SQLiteDatabase db = HomiDbHelper.getInstance().getWritableDatabase();
			db.execSQL(sql);
		} catch (SQLException ex) {
			UtilComm.log("创建答案表配失败");
			ex.printStackTrace();
		}
	}

	/**
	 * 保存答卷消息 ,如果已经存在，则更新这一条信息
	 * 
	 * @param topicId
	 *            话题的ID
	 * @param chooseId
	 *            答卷的选项的ID
	 * @param userId
	 *            进行答题的用户
	 */
	public void save(String topicId, int chooseId, int userId) {
		try {
			// check counts the rows for this topicId and userId. A positive count takes the UPDATE
			// path, and a failed check takes the INSERT path.
			if ( check( topicId, userId)) {
				String sql = "UPDATE "
						+ TABLE_NAME
						+ " SET topicId=? ,chooseId=? ,userId=? WHERE topicId=? and userId=?";
				// Five arguments fill five placeholders: the three new values, then topicId and
				// userId for the WHERE clause, with userId passed as a string there.
				Object[] bindArgs = new Object[] { topicId, chooseId, userId, topicId, userId + "" };
				SQLiteDatabase db = HomiDbHelper.getInstance().getWritableDatabase();
				db.execSQL(sql, bindArgs);
			} else {
				String sql = "INSERT INTO "
						+ TABLE_NAME
						+ "(topicId,chooseId,userId) VALUES (?,?,?)";
				// Only three columns are set; field_1 to field_3 stay null.
				Object[] bindArgs = new Object[] { topicId, chooseId, userId };
				SQLiteDatabase db = HomiDbHelper.getInstance().getWritableDatabase();
				db.execSQL(sql, bindArgs);
			}
		} catch (Exception e) {
			UtilComm.log("创建答案表配表失败 ="+e.getMessage());
			e.printStackTrace();
		}
	}

	/***
	 * 检查答案配表中是都已经存在该用户该话题的答案
	 */
	public boolean check(String topicId, int userId) {
		boolean result = false;
		Cursor c = null;
		try {
			String sql = "SELECT count(*) FROM " + TABLE_NAME
					+ " WHERE topicId=? and userId=?";
			SQLiteDatabase db = HomiDbHelper.getInstance().getReadableDatabase();
			String[] selectionArgs = new String[] { topicId, userId + "" };
			c = db.rawQuery(sql, selectionArgs);
			// count(*) always returns exactly one row, so the moveToFirst result is not tested;
			// getLong(0) is the number of matching rows, for example 1 after one save.
			c.moveToFirst();
			UtilComm.log("创建答案表配表FANHUO cursor.getLong(0) ="+c.getLong(0));
			if (c.getLong(0) > 0) {
				result = true;
			}
		} catch (Exception e) {
			UtilComm.log("点击了话题列表选择l那个呢报错了＝"+e.getMessage());
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * 通过话题的 ID 和 userId
	 * 
	 * @param id
	 *            话题 id
	 * @param userId
	 *            用户的id
	 * @return 选择的答卷的选项ID,如果没有记录,则为10
	 */
	public int find(String id, int userId) {
		Cursor c = null;
		UtilComm.log("创建答案表配 话题的ID ＝"+id);
		try {
			String sql = "SELECT topicId , chooseId FROM " + TABLE_NAME
					+ " WHERE topicId=? and userId=?";

			String[] selectionArgs = new String[] { id, userId + "" };
			SQLiteDatabase db = HomiDbHelper.getInstance().getReadableDatabase();
			c = db.rawQuery(sql, selectionArgs);
			// Only the first matching row is used, and column 1 is chooseId, converted from its
			// stored text by getInt. When the query throws, the catch falls through to the final
			// return, which gives the same 10.
			if (c.moveToFirst()) {
				UtilComm.log("创建答案表配cursor.getInt(0) ＝"+c.getInt(0));
				UtilComm.log("创建答案表配cursor.getInt(1) ＝"+c.getInt(1));
				return c.getInt(1);
			} else {
				return 10;
			}
		} catch (Exception e) {
			UtilComm.log("创建答案表配c出错 ＝"+e.getMessage());
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return 10;
	}
	/**
	 * 检查是否存在该话题的答卷记录
	 * 
	 * @param withTopicId
	 *            话题 id
	 */
	public boolean findTopicId(long withTopicId) {
		Cursor c = null;
		UtilComm.log("创建答案表配 话题的ID ＝"+withTopicId);
		try {
			String sql = "SELECT topicId , chooseId FROM " + TABLE_NAME
					+ " WHERE topicId=?";
			
			String[] selectionArgs = new String[] { withTopicId + "" };
			SQLiteDatabase db = HomiDbHelper.getInstance().getReadableDatabase();
			c = db.rawQuery(sql, selectionArgs);
			// Matches rows for this topic from any user. The result is whether the first row's
			// topicId, read as an int, is positive: a stored topicId of '0' gives false even
			// though a row exists, and non-numeric text reads as 0.
			if (c.moveToFirst()) {
				UtilComm.log("创建答案表配cursor.getInt(0) ＝"+c.getInt(0));
				UtilComm.log("创建答案表配cursor.getInt(1) ＝"+c.getInt(1));
				return c.getInt(0)>0;
			} else {
				return false;
			}
		} catch (Exception e) {
			UtilComm.log("创建答案表配c出错 ＝"+e.getMessage());
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return false;
	}
	/**
	 * 删除这个表的所有的内容
	 */
	public void delete() {
		// Clears the rows of every user but keeps the table.
		try {
			String sql = "DELETE FROM " + TABLE_NAME;
			SQLiteDatabase db = HomiDbHelper.getInstance().getReadableDatabase();
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Drops the table outright; the private constructor runs create only once, so this instance
	 * does not create the table again.
	 */
	public void deleteTable() {
		try {
			String sql = "drop table " + TABLE_NAME;
			SQLiteDatabase db = HomiDbHelper.getInstance().getReadableDatabase();
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
