/*
 * Keeps topic audit notices in the SQLite table topicAudit, in the database shared through
 * HomiDbHelper, with notifyId as the lookup key. getInstance hands out one lazily built instance,
 * but the constructor is public, and each new instance re-runs CREATE TABLE IF NOT EXISTS. save
 * calls checkRecord to choose between UPDATE and INSERT on the same notifyId, so each notifyId
 * keeps one row when saved here. Numbers are turned into strings before binding, and reads convert
 * them back with getLong and getInt.
 */
package com.pellerex.homi.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pellerex.homi.model.message.TopicAuditMessageInfo;

import java.util.ArrayList;
import java.util.List;

public class TopicAuditInfoDao {

	/** 表名 */
	private static final String TABLE_NAME = "topicAudit";
	/** 创建表的sql */
	private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ "(notifyId varchar(100),createAt varchar(100),catetory varchar(20),topicTitle varchar(200),topicId varchar(100),topicTag varchar(200),topicOptions varchar(200),reason varchar(200),ownUserId varchar(100),field_1 varchar(200),field_2 varchar(200),field_3 varchar(200))";

	private static TopicAuditInfoDao instance = null;

	public static synchronized TopicAuditInfoDao getInstance() {
		if (instance == null) {
			instance = new TopicAuditInfoDao();
		}
		return instance;
	}
	public TopicAuditInfoDao() {
		create();
	}
	/**
	 * 创建表
	 */
	private void create() {
		// Any failure while creating the table is swallowed without a log, so it would first show
		// up as failing queries later.
		try {
			SQLiteDatabase db = HomiDbHelper.getInstance().getWritableDatabase();
			db.execSQL(CREATE_TABLE_SQL);
		} catch (Exception ex) {
		}
	}

	/**
	 * 获取该用户所有的 notifyId
	 */
	public List<String> getAllRecordIdForUser(int ownUserId) {
		// Lists the notifyId values of rows whose ownUserId text equals the user id, for example
		// where ownUserId='42'. An empty cursor skips the position loop, and an exception stops it
		// quietly, so the list is empty or partial rather than an error.
		List<String> notifyIds = new ArrayList<String>();
		Cursor c = null;
		try {
			String sql = "select notifyId from " + TABLE_NAME
					+ " where ownUserId='" + ownUserId + "'";
			SQLiteDatabase db = HomiDbHelper.getInstance().getReadableDatabase();
			c = db.rawQuery(sql, null);
			c.moveToFirst();
			while (c.getPosition() != c.getCount()) {
				notifyIds.add(c.getString(0));
				c.moveToNext();
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return notifyIds;
	}

	/**
	 * 查询 相关的ID
	 * 
	 * @param notifyId
	 */
	public boolean checkRecord(String notifyId) {
		boolean result = false;
		Cursor c = null;
		try {
			String sql = "select * from " + TABLE_NAME
					+ " where notifyId=?";
			String[] selectionArgs = new String[] { notifyId };
			SQLiteDatabase db = HomiDbHelper.getInstance().getReadableDatabase();
			c = db.rawQuery(sql, selectionArgs);
			// Only existence matters: any matching row gives true. A failed query quietly gives
			// false, which would make save insert.
			if (c.moveToFirst()) {
				result = true;
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * 根据 关联id 查询其他信息
	 * 
	 * @param notifyId
	 */
	public TopicAuditMessageInfo findRecord(String notifyId) {
		Cursor c = null;
		// Created up front so the caller always gets an object; with no matching row, or on error,
		// its fields keep their defaults.
		TopicAuditMessageInfo temp = new TopicAuditMessageInfo();
		try {
			String sql = "select notifyId,createAt,catetory,topicTitle,topicId,topicTag,topicOptions,reason from "
					+ TABLE_NAME
					+ " where notifyId=?";
			String[] selectionArgs = new String[] { notifyId };
			SQLiteDatabase db = HomiDbHelper.getInstance().getReadableDatabase();
			c = db.rawQuery(sql, selectionArgs);
			if (c.moveToFirst()) {
				temp.setNotifyId(c.getString(0));
				temp.setCreateAt(c.getLong(1));
				// catetory and topicId sit in varchar columns, and getInt converts the stored
				// text, for example '3' to 3; ownUserId is not read back.
				temp.setCatetory(c.getInt(2));
				temp.setTopicTitle(c.getString(3));
				temp.setTopicId(c.getInt(4));
				temp.setTopicTag(c.getString(5));
				temp.setTopicOptions(c.getString(6));
				temp.setReason(c.getString(7));
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return temp;
	}

	/**
	 * 保存信息
	 */
	public void save(TopicAuditMessageInfo temp) {
		try {
			if (checkRecord(temp.getNotifyId())) {
				String sql = "update "
						+ TABLE_NAME
						+ " set createAt=?,catetory=?,topicTitle=?,topicId=?,topicTag=?,topicOptions=?,reason=?,ownUserId=? where notifyId=?";
				// Every value is bound as a string, so a createAt of 1500 goes in as '1500'.
				// notifyId comes last to fill the WHERE placeholder.
				String[] bindArgs = new String[] { temp.getCreateAt() + "",
						temp.getCatetory() + "", temp.getTopicTitle(),
						temp.getTopicId() + "", temp.getTopicTag(),
						temp.getTopicOptions(), temp.getReason(),
						temp.getOwnUserId() + "", temp.getNotifyId() };
				SQLiteDatabase db = HomiDbHelper.getInstance().getWritableDatabase();
				db.execSQL(sql, bindArgs);
			} else {
				String sql = "insert into "
						+ TABLE_NAME
						+ "(notifyId,createAt,catetory,topicTitle,topicId,topicTag,topicOptions,reason,ownUserId) VALUES (?,?,?,?,?,?,?,?,?)";
				// The order must match the nine listed columns and placeholders; field_1 to
				// field_3 are left null.
				String[] bindArgs = new String[] { temp.getNotifyId(),
						temp.getCreateAt() + "", temp.getCatetory() + "",
						temp.getTopicTitle(), temp.getTopicId() + "",
						temp.getTopicTag(), temp.getTopicOptions(),
						temp.getReason(), temp.getOwnUserId() + "" };
				SQLiteDatabase db = HomiDbHelper.getInstance().getWritableDatabase();
				db.execSQL(sql, bindArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据关联的id 删除相应的消息
	 * 
	 * @param notifyId
	 */
	public void deleteRecord(String notifyId) {
		// Removes every row carrying this notifyId.
		try {
			String sql = "delete from " + TABLE_NAME + " where notifyId=?";
			Object[] bindArgs = new Object[] { notifyId };
			SQLiteDatabase db = HomiDbHelper.getInstance().getWritableDatabase();
			db.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除当前用户的所有的信息
	 * 
	 * @param ownUserId
	 */
	public void delelteAllForUser(int ownUserId) {
		// Deletes all audit rows for the user, comparing ownUserId as quoted text, for example
		// ownUserId='42'.
		try {
			String sql = "DELETE FROM " + TABLE_NAME + " where ownUserId='"
					+ ownUserId + "'";
			SQLiteDatabase db = HomiDbHelper.getInstance().getReadableDatabase();
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除当前表
	 */
	public void deleteTable() {
		// Drops the table, which is created again only when a new instance runs create.
		try {
			String sql = "drop table " + TABLE_NAME;
			SQLiteDatabase db = HomiDbHelper.getInstance().getReadableDatabase();
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
